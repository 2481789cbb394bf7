/*
 * Hosts the avatar picking flow in two fragment containers: one holds the album list or a single
 * album's images, the other holds the image editor. onCreate builds the three fragments once and
 * shows either the editor, when launched with a photo path, or the album list. Later calls reuse
 * those fragments with new arguments under named back stack entries, which popImageTarget and the
 * back button undo.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.album.AlbumInfo
import com.bi.minivideo.main.R

class AvatarChooseAlbumActivity : AppCompatActivity() {

  lateinit var mAllAlbumFragment: AllAlbumFragment

  lateinit var mSingleAlbumFragment: SingleAlbumFragment

  lateinit var mAvatarEditFragment: AvatarEditFragment

  var startTime: Long = 0L

  fun finishWithResult() {
    setResult(Activity.RESULT_OK)
    finish()
  }

  /**
   * Pops the editor entry and anything above it, returning to whichever album view was shown
   * beneath.
   */
  fun popImageTarget() {
    supportFragmentManager.popBackStack("IMAGE_TARGET",
        FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  fun initFragments() {
    mAllAlbumFragment = AllAlbumFragment()
    mSingleAlbumFragment = SingleAlbumFragment()
    mAvatarEditFragment = AvatarEditFragment() // 输入图片编辑
    val bitmapAfterTakePhoto =
        if (intent != null) intent.getBooleanExtra("BITMAP_AFTER_TAKE_PHOTO", false) else false
    val imagePath = if (intent != null) intent.getStringExtra("IMAGE_PATH") else null
    // The editor opens directly only when BITMAP_AFTER_TAKE_PHOTO is true and IMAGE_PATH is
    // non-empty; otherwise the album list is shown, and neither first transaction is put on the
    // back stack.
    if (bitmapAfterTakePhoto && !TextUtils.isEmpty(imagePath)) {
      val arg = Bundle()
      arg.putString("IMAGE_PATH", imagePath)
      arg.putBoolean("BITMAP_AFTER_TAKE_PHOTO", true)
      mAvatarEditFragment.arguments = arg
      supportFragmentManager.beginTransaction()
          .replace(imageTargetContainerId, mAvatarEditFragment)
          .commit()
    } else {
      supportFragmentManager.beginTransaction()
          .replace(albumContainerId, mAllAlbumFragment)
          .commit()
    }
  }

  fun initViews() {
    // Cancel goes through onBackPressed, so it first pops any back stack entry and closes the
    // activity only when the stack is empty.
    findViewById<TextView>(R.id.cancelEntry).setOnClickListener { onBackPressed() }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_avatar_choose_album)
    initViews()
    initFragments()
  }

  fun setTitle(titleStr: String) {
    findViewById<TextView>(R.id.bucket_name_title).text = titleStr
  }

  fun showSingleAlbum(imageBucket: AlbumInfo) {
    val arg = Bundle()
    val imageList = imageBucket.imageList
    // The cast requires the bucket's image list to be an ArrayList at runtime.
    arg.putStringArrayList("IMAGE_LIST", imageList as java.util.ArrayList<String>)
    mSingleAlbumFragment.arguments = arg
    supportFragmentManager.beginTransaction().replace(albumContainerId, mSingleAlbumFragment)
        .addToBackStack("SINGLE_ALBUM")
        .commit()
    setTitle(imageBucket.bucketName)
  }

  fun showImageTarget(image: String) {
    val arg = Bundle()
    arg.putString("IMAGE_PATH", image)
    mAvatarEditFragment.arguments = arg
    supportFragmentManager.beginTransaction()
        .replace(imageTargetContainerId, mAvatarEditFragment)
        .addToBackStack("IMAGE_TARGET")
        .commit()
  }

  fun setStatusBarColor(@ColorInt color: Int) {
    // Window.statusBarColor exists only from API 21, so older devices keep their current color.
    if (Build.VERSION.SDK_INT < 21) {
      return
    }
    if (window == null) {
      return
    }
    window.statusBarColor = color
  }

  companion object

  private var albumContainerId = R.id.album_fragment_container

  private var imageTargetContainerId = R.id.image_target_fragment_container
}
