package com.velrolin.imageeditor

import com.dralavo.davinci.DavinciOption

/**
 * The image editor as the app sets it up: the Venus segmentation, the app's picker, statistics,
 * dialogs, rewarded ads and logs. Backgrounds and stickers come from the editor's own service.
 */
fun imageEditorOption(): DavinciOption = DavinciOption().apply {
    segmentClass = VenusSegmentImpl::class.java
    imagePicker = ImagePickerImpl::class.java
    statisticClass = DavinciStatisticImpl::class.java
    dialogFactory = DavinciDialogFactory::class.java
    davinciAd = DavinciAdImpl::class.java
    davinciLog = CrashlyticsLogger::class.java
}
