/*
 * Converts sticker, double and text layer placement between two spaces: the background video's
 * pixel space, where EffectWrapper stores transforms, and view coordinates inside an edit
 * rectangle. Each create method builds a new layer and sizes it from the effect's UI config. It
 * then maps the stored outer and inner transforms into the rectangle, falling back to the video
 * centre, unit scale and zero rotation when a transform is missing. covertTransform runs the
 * opposite mapping, writing a DoubleLayer's current placement back into two TransformInfo objects,
 * so an unchanged layer converts back to its stored video coordinates up to float rounding. Both
 * directions divide by the rectangle and video sizes.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Rect
import app.log2.LogFacade
import com.ai.material.pro.bean.EffectWrapper
import kotlin.jvm.JvmStatic

/**
 * 帮助类，用来组装各种layer
 */
class Layers {
    companion object {
        /**
         * Reference width used to scale the config width: realWidth is width * 544 / bgVideoWidth
         * * rect width.
         */
        private const val DESIGN_WIDTH = 544f
        private const val DESIGN_HEIGHT = 960f

        /**
         * Writes into the passed outer and inner objects in place; nothing is returned.
         */
        @JvmStatic
        fun covertTransform(
            outer: EffectWrapper.TransformInfo, inner: EffectWrapper.TransformInfo, layer: DoubleLayer,
            editRect: Rect, bgVideoWidth: Int, bgVideoHeight: Int
        ) {
            // Inverse of the create mapping: the view offset from the rect's left edge, as a
            // fraction of rect width, scaled to video pixels. Example: layer.x 370, left 100, rect
            // width 540, video width 1080 gives 270 / 540 * 1080 = 540.
            outer.x = (layer.x - editRect.left) / editRect.width() * bgVideoWidth
            outer.y = (layer.y - editRect.top) / editRect.height() * bgVideoHeight
            // Rotation and scale are copied unchanged because they need no coordinate conversion.
            outer.rotate = layer.rotation
            outer.scale = layer.scale

            inner.x =
                (layer.innerX - editRect.left) / editRect.width() * bgVideoWidth
            inner.y =
                (layer.innerY - editRect.top) / editRect.height() * bgVideoHeight
            inner.rotate = layer.innerRotation
            inner.scale = layer.innerScale

            // Collects one comma-prefixed entry per NaN field; a rect of zero width or height with
            // the layer on its edge gives 0 / 0 and so NaN for x or y.
            var nanDescription = ""
            if ((outer.x).isNaN()) {
                nanDescription += ",outer.x is NaN"
            }
            if ((outer.y).isNaN()) {
                nanDescription += ",outer.y is NaN"
            }
            if ((outer.rotate).isNaN()) {
                nanDescription += ",outer.rotate is NaN"
            }
            if ((outer.scale).isNaN()) {
                nanDescription += ",outer.scale is NaN"
            }

            if ((inner.x).isNaN()) {
                nanDescription += ",inner.x is NaN"
            }
            if ((inner.y).isNaN()) {
                nanDescription += ",inner.y is NaN"
            }
            if ((inner.rotate).isNaN()) {
                nanDescription += ",inner.rotate is NaN"
            }
            if ((inner.scale).isNaN()) {
                nanDescription += ",inner.scale is NaN"
            }
            // Only logs; any NaN values stay in the TransformInfo objects.
            if (nanDescription != "") {
                LogFacade.i(
                    "Layers",
                    "covertTransform $nanDescription, editRect{w=${editRect.width()},h=${editRect.height()}}," +
                            "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
                )
            }
        }

        @JvmStatic
        fun createStickerLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): StickerLayer {
            val layer = StickerLayer(context)
            // Default position in video pixels, used when a transform is absent, so the layer
            // lands at the rect's centre.
            val centerX = bgVideoWidth / 2f
            val centerY = bgVideoHeight / 2f
            // Config width, or 0.3 when absent, in reference units, converted to view pixels.
            // Example: 0.3 * 544 / 1080 * 540 = 81.6.
            layer.realWidth =
                (ew.uiInfoConf?.width?.toFloat() ?: 0.3f) * DESIGN_WIDTH / bgVideoWidth * rect.width()
            // Height follows from the aspect ratio (width / height); aspect 2 turns 81.6 into
            // 40.8, and a missing aspect gives a square.
            layer.realHeight = layer.realWidth / (ew.uiInfoConf?.aspect?.toFloat() ?: 1f)

            // Maps the video-pixel x into the rect. Example: stored x 540, video width 1080, rect
            // left 100, width 540 gives 100 + 0.5 * 540 = 370.
            layer.x =
                rect.left + (ew.outerTransformInfo?.x
                    ?: centerX) / bgVideoWidth * rect.width()
            layer.y =
                rect.top + (ew.outerTransformInfo?.y
                    ?: centerY) / bgVideoHeight * rect.height()
            // Scale and rotation come from the stored transform unchanged, since they do not
            // depend on the rect.
            layer.scale = ew.outerTransformInfo?.scale ?: 1.0f
            layer.rotation = ew.outerTransformInfo?.rotate ?: 0f

            // The inner transform uses the same mapping but falls back independently of the outer
            // one, so either may be missing on its own.
            layer.innerX =
                rect.left + (ew.innerTransformInfo?.x
                    ?: centerX) / bgVideoWidth * rect.width()
            layer.innerY =
                rect.top + (ew.innerTransformInfo?.y
                    ?: centerY) / bgVideoHeight * rect.height()
            layer.innerScale = ew.innerTransformInfo?.scale ?: 1.0f
            layer.innerRotation = ew.innerTransformInfo?.rotate ?: 0f

            // Logs the resulting view-space values so a misplaced layer can be traced to its
            // inputs.
            LogFacade.i(
                "Layers",
                "CreateStickerLayer, x=${layer.x},y=${layer.y},realWidth=${layer.realWidth},realHeight=${layer.realHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation},innerX=${layer.innerX},innerY=${layer.innerY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }

        /**
         * Same sizing and position mapping as createStickerLayer, plus the outer movability flag.
         */
        @JvmStatic
        fun createDoubleLayer(
            context: Context, ew: EffectWrapper, rect: Rect,
            bgVideoWidth: Int, bgVideoHeight: Int
        ): DoubleLayer {
            val layer = DoubleLayer(context)
            val centerX = bgVideoWidth / 2f
            val centerY = bgVideoHeight / 2f
            layer.realWidth =
                (ew.uiInfoConf?.width?.toFloat()
                    ?: 0.3f) * DESIGN_WIDTH / bgVideoWidth * rect.width()
            layer.realHeight =
                layer.realWidth / (ew.uiInfoConf?.aspect?.toFloat() ?: 1f)

            layer.x =
                rect.left + (ew.outerTransformInfo?.x
                    ?: centerX) / bgVideoWidth * rect.width()
            layer.y =
                rect.top + (ew.outerTransformInfo?.y
                    ?: centerY) / bgVideoHeight * rect.height()
            layer.scale = ew.outerTransformInfo?.scale ?: 1.0f
            layer.rotation = ew.outerTransformInfo?.rotate ?: 0f

            layer.innerX =
                rect.left + (ew.innerTransformInfo?.x
                    ?: centerX) / bgVideoWidth * rect.width()
            layer.innerY =
                rect.top + (ew.innerTransformInfo?.y
                    ?: centerY) / bgVideoHeight * rect.height()
            layer.innerScale =
                ew.innerTransformInfo?.scale ?: 1.0f
            layer.innerRotation = ew.innerTransformInfo?.rotate ?: 0f
            // the outer layer can't be moved when the template fixes its position (positionFixed == 1)
            layer.isOuterMovable = (
                ew.uiInfoConf?.editableTemplate?.let {
                    // A null uiInfoConf or editableTemplate leaves the outer layer movable.
                    it.positionFixed != 1
                } ?: true
            )

            LogFacade.i(
                "Layers",
                "CreateDoubleLayer, x=${layer.x},y=${layer.y},realWidth=${layer.realWidth},realHeight=${layer.realHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation},innerX=${layer.innerX},innerY=${layer.innerY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }

        /**
         * Identical mapping to createStickerLayer but builds a TextLayer; no movability flag is
         * set.
         */
        @JvmStatic
        fun createTextLayer(
            context: Context, ew: EffectWrapper, rect: Rect,
            bgVideoWidth: Int, bgVideoHeight: Int
        ): TextLayer {
            val layer = TextLayer(context)
            val centerX = bgVideoWidth / 2f
            val centerY = bgVideoHeight / 2f
            layer.realWidth =
                (ew.uiInfoConf?.width?.toFloat()
                    ?: 0.3f) * DESIGN_WIDTH / bgVideoWidth * rect.width()
            layer.realHeight =
                layer.realWidth / (ew.uiInfoConf?.aspect?.toFloat() ?: 1f)

            layer.x =
                rect.left + (ew.outerTransformInfo?.x ?: centerX) / bgVideoWidth * rect.width()
            layer.y =
                rect.top + (ew.outerTransformInfo?.y ?: centerY) / bgVideoHeight * rect.height()
            layer.scale = ew.outerTransformInfo?.scale ?: 1.0f
            layer.rotation = ew.outerTransformInfo?.rotate ?: 0f

            layer.innerX =
                rect.left + (ew.innerTransformInfo?.x
                    ?: centerX) / bgVideoWidth * rect.width()
            layer.innerY =
                rect.top + (ew.innerTransformInfo?.y
                    ?: centerY) / bgVideoHeight * rect.height()
            layer.innerScale =
                ew.innerTransformInfo?.scale ?: 1.0f
            layer.innerRotation = ew.innerTransformInfo?.rotate ?: 0f

            LogFacade.i(
                "Layers",
                "CreateTextLayer, x=${layer.x},y=${layer.y},realWidth=${layer.realWidth},realHeight=${layer.realHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation},innerX=${layer.innerX},innerY=${layer.innerY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }
    }
}
