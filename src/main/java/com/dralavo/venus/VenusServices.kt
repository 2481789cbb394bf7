package com.dralavo.venus

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.Gson
import com.venus.Venus2
import com.yy.bi.videoeditor.interfaces.FaceDetectService
import com.yy.bi.videoeditor.interfaces.ImageEffectService
import java.io.File

/** The image editor's masks from the Venus engine (Axis gives it through its binder). */
class VenusServiceImpl : VenusService {

    override fun fetchSegmentMask(bitmap: Bitmap, flag: Boolean): Bitmap? = VenusEngine.segmentMask(bitmap)

    override fun fetchHeadForAlphaMask(bitmap: Bitmap, selectUid: Int): Bitmap? = VenusEngine.segmentMask(bitmap)
}

/** The template editor's face detection (ServiceLocator's slot) from the Venus engine. */
class VenusFaceDetectService : FaceDetectService {

    override fun hasFace(bitmap: Bitmap): Boolean = VenusEngine.detectFaces(bitmap) != null

    override fun getLandmarksV2(bitmap: Bitmap): Venus2.VN2_FaceFrameDataArr? = VenusEngine.detectFaces(bitmap)
}

/** The template editor's image effects (ServiceLocator's slot) from the Venus engine. */
class VenusImageEffectService : ImageEffectService {

    /** The landmarks are saved as the JSON of the engine's face data. */
    override fun detectFaceAndSaveLandmarkV2(imagePath: String?, landmarkPath: String): Boolean {
        val bitmap = imagePath?.let { BitmapFactory.decodeFile(it) } ?: return false
        val faces = VenusEngine.detectFaces(bitmap) ?: return false
        File(landmarkPath).writeText(Gson().toJson(faces))
        return true
    }

    override fun fetchCartoon(bitmap: Bitmap) = ImageEffectService.CartoonResult(0, null, VenusEngine.stylize(bitmap))

    override fun fetchComic(bitmap: Bitmap): Bitmap? = VenusEngine.stylize(bitmap)

    override fun fetchSegmentMask(bitmap: Bitmap, flag: Boolean): Bitmap? = VenusEngine.segmentMask(bitmap)

    override fun fetchCatDogMask(bitmap: Bitmap, flag: Boolean): Bitmap? = VenusEngine.segmentMask(bitmap)

    override fun fetchHair(bitmap: Bitmap, flag: Boolean): Bitmap? = VenusEngine.segmentMask(bitmap)

    override fun fetchSky(bitmap: Bitmap, flag: Boolean): Bitmap? = VenusEngine.segmentMask(bitmap)

    override fun fetchClothes(bitmap: Bitmap, flag: Boolean): Bitmap? = VenusEngine.segmentMask(bitmap)
}
