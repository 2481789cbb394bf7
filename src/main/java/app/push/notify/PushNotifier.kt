/*
 * Builds and posts push notifications. buildNotification makes a NotificationCompat builder whose
 * tap opens a click activity carrying the message bundle, and the send paths add content and post
 * it under the message's notification id. sendDefaultNotification shows a plain title and text,
 * while showMultiStyleNotification picks a custom RemoteViews layout by msg.style and fills images
 * through loadBitmap. loadBitmap blocks the calling thread for up to 10 seconds per image. The
 * only shared state is the cached Android O channel id.
 */
package app.push.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.log2.LogFacade
import app.runtime.PushConfig
import com.bumptech.glide.Glide
import com.dralavo.commonutil.util.DensityUtil
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import java.io.File
import java.util.concurrent.TimeUnit
import tv.athena.util.RuntimeInfo

/**
 * android O的channel id
 */
private var channelId: String? = null

/**
 * 是否是一个push action
 */
fun isPushAction(action: String): Boolean =
    Uri.parse(action).getQueryParameter("action_tag").apply {
        LogFacade.debug("whs", "action tag = $this")
    } == "push"

/**
 * add a push tag
 */
fun addPushActionTag(action: String): String = "${action}&action_tag=push"

/**
 * create notificationBuilder
 *
 * @param context
 * @param msg         push message
 * @param clickActivityClass   when notification is clicked, this activity will be started
 */
fun buildNotification(
    context: Context, msg: PushMessage,
    clickActivityClass: Class<out DefaultNotificationClickActivity>,
    smallIcon: Int, largeIcon: Int
): NotificationCompat.Builder {
    // CLEAR_TOP with SINGLE_TOP lets a running instance at the top receive the new intent instead
    // of stacking another copy.
    val intent = Intent(context, clickActivityClass)
    intent.putExtras(msg.toBundle())
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    // Sticky messages (stickyPush == 1) pass IMPORTANCE_DEFAULT and others IMPORTANCE_MIN. The
    // same flag picks priority and channel below.
    intent.putExtra("importance", if (msg.stickyPush == 1) NotificationManagerCompat.IMPORTANCE_DEFAULT else NotificationManagerCompat.IMPORTANCE_MIN)
    val requestCode = getNotificationId(msg)  //get notify request code
    // The request code equals the notification id, and FLAG_UPDATE_CURRENT overwrites the extras
    // of a pending intent with the same code. Two messages mapping to one id, for instance both
    // falling back to 10086, therefore open with the later message's data.
    val notificationIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val priority = if (msg.stickyPush == 1) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH
    // This local value shadows the file-level channelId. setChannelId at the end of the chain
    // replaces the id passed to the Builder constructor.
    val channelId = if (msg.stickyPush == 1) context.getString(R.string.max_notification_channel_id) else context.getString(R.string.default_notification_channel_id)
    // ensureChannel still runs first, so on Android O and later the push_message channel is
    // created even though setChannelId overrides it.
    val nb = NotificationCompat.Builder(context, ensureChannel(context))
            .setSmallIcon(smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(notificationIntent)
            .setAutoCancel(true)
            .setPriority(priority)
            .setOngoing(isOngoing(msg))
            .setChannelId(channelId)
    return nb
}

/**
 * android 8.0以后需要指定通道id
 */
private fun ensureChannel(context: Context): String {
    // Channels do not exist before Android O, so an empty id is returned there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The file-level cache limits createNotificationChannel to the first call in a process.
        if (channelId != null) {
            return channelId!!
        }
        val newChannelId = "push_message"
        val channelName = "PushMessage"
        val description = "PushMessage"
        // Once a channel exists, the app can no longer change its importance, so this value only
        // takes effect on creation.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(newChannelId, channelName, importance)
        mChannel.description = description
        mChannel.enableVibration(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
        channelId = newChannelId
        return newChannelId
    }
    return ""
}

/**
 * 单一消息持续通知
 */
private fun isOngoing(msg: PushMessage?) = msg?.ongoing == 1

/***
 * 默认的推送消息处理类
 */
fun sendDefaultNotification(message: PushMessage) {
    // A notification without a title is never posted; only a log line records it.
    if (TextUtils.isEmpty(message.title)) {
        LogFacade.errorFormat("whs","sendDefaultNotification fail: title empty. channel=%s id=%s", message.channelType, message.id)
        return
    }
    // PushConfig.context must be set before this call, otherwise !! throws NullPointerException.
    val context = PushConfig.context!!
    val nb = buildNotification(context, message, DefaultNotificationClickActivity::class.java,
        PushManager.notificationIcon().first, PushManager.notificationIcon().second)
    nb.setContentTitle(message.title)
    if (!TextUtils.isEmpty(message.desc)) {
        nb.setContentText(message.desc)
    }
    val notificationManager = NotificationManagerCompat.from(PushConfig.context!!)
    // The notify id comes straight from createNotificationId, unlike the request code. Posting
    // again with the same id replaces the shown notification.
    val notifyId = message.createNotificationId()
    LogFacade.debug("Notification", "sendDefaultNotification notifyId=$notifyId")
    // A pushGroup of -1 uses pushId as the group key, so messages sharing a pushId are grouped
    // together.
    if (message.pushGroup == -1) {
        nb.setGroup(message.pushId.toString())
    }
    notificationManager.notify(notifyId, nb.build())
}

/***
 * 加载图片为Bitmap，宽度为-1时使用屏幕宽度
 */
fun loadBitmap(imgPath: String?, widthDp: Int, heightDp: Int): Bitmap? {
    // TextUtils.isEmpty does not smart-cast, which is why imgPath is checked for null again below.
    if (TextUtils.isEmpty(imgPath)) {
        return null
    }
    try {
        // A widthDp of -1 means full screen width in pixels. Other widths and the height are
        // converted from dp, e.g. the big picture uses -1 by 157.
        val widthPx = if (widthDp == -1) DensityUtil.getScreenWidth() else DensityUtil.dp2px(widthDp)
        val heightPx = DensityUtil.dp2px(heightDp)
        if (imgPath == null) {
            return null
        }
        // Any path starting with "http", including https, loads from the network. Everything else
        // is read as a local file path.
        return if (imgPath.startsWith("http")) {
            Glide.with(RuntimeInfo.appContext).asBitmap().load(imgPath).submit(widthPx, heightPx).get(10, TimeUnit.SECONDS)
        } else {
            Glide.with(RuntimeInfo.appContext).asBitmap().load(File(imgPath)).submit(widthPx, heightPx).get(10, TimeUnit.SECONDS)
        }
    } catch (e: Exception) {
        // Timeouts, load errors and other exceptions are only logged, and the caller gets null.
        e.printStackTrace()
        LogFacade.debugDefault("whs","loadPictureAsBitmap fail")
    }
    return null
}

/**
 * 获取通知编号，没有有效的pushId时返回10086
 *
 * @param pushMsg
 * @return
 */
fun getNotificationId(pushMsg: PushMessage?): Int {
    // Only a positive pushId uses the message's own id. A null message or a pushId of 0 or below
    // all share 10086.
    return if (pushMsg != null && pushMsg.pushId > 0) {
        pushMsg.createNotificationId()
    } else 10086
}

/**
 * push解析
 */
fun parsePayload(payloadJson: JsonObject): HashMap<String, String> {
    val pushMap = HashMap<String, String>()
    // A missing key gives "-1" for the two ids and "" for the strings. A JSON null is a JsonNull
    // rather than a Kotlin null, so it throws from asLong or asString instead of falling back.
    pushMap["pushId"] = payloadJson["pushId"]?.asLong?.toString() ?: "-1"
    pushMap["id"] = payloadJson["id"]?.asLong?.toString() ?: "-1"
    pushMap["action"] = payloadJson["action"]?.asString ?: ""
    pushMap["title"] = payloadJson["title"]?.asString ?: ""
    pushMap["desc"] = payloadJson["desc"]?.asString ?: ""
    pushMap["yypushskiplink"] = payloadJson["yypushskiplink"]?.asString ?: ""
    pushMap["channelType"] = payloadJson["channelType"]?.asString ?: ""
    return pushMap
}

/**
 * 展示多样化推送消息
 *
 * @param msg
 * @return
 */
fun showMultiStyleNotification(msg: PushMessage?): Boolean {
    // Returns true only when one of the styles went through to sendNotification. Null message,
    // empty title, unknown style or any exception give false.
    if (msg == null || TextUtils.isEmpty(msg.title)) {
        return false
    }
    return try {
        when (msg.style) {
            1 -> {
                showSmallPicNotification(msg)
            }
            2 -> {
                showButtonNotification(msg)
            }
            3 -> {
                showBigPicNotification(msg)
            }
            else -> false
        }
    } catch (e: Exception) {
        LogFacade.debugDefault("whs", "处理多样式推送消息异常")
        false
    }
}

/***
 * 显示小图推送
 */
private fun showSmallPicNotification(message: PushMessage): Boolean {
    //  自定义通知布局
    val context = RuntimeInfo.appContext
    val icons = PushManager.notificationIcon()
    val nb = buildNotification(context, message, DefaultNotificationClickActivity::class.java, icons.first, icons.second)
    val remoteSmallPicView = RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)
    remoteSmallPicView.setTextViewText(R.id.title_tv, message.title)
    if (!TextUtils.isEmpty(message.desc)) {
        remoteSmallPicView.setTextViewText(R.id.desc_tv, message.desc)
    }
    // Only an existing multiStyle with an empty pic aborts. A null multiStyle continues:
    // loadBitmap(null) returns null and the default background is shown.
    if (message.multiStyle != null && TextUtils.isEmpty(message.multiStyle?.pic)) { //没有图不显示
        return false
    }
    val bitmap = loadBitmap(message.multiStyle?.pic, 84, 64)
    if (bitmap != null) {
        remoteSmallPicView.setImageViewBitmap(R.id.pic_iv, bitmap)
    } else {
        // A failed or timed-out load also falls back to this drawable.
        remoteSmallPicView.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
    }
    nb.setCustomContentView(remoteSmallPicView) //小型推送大小的view
    sendNotification(message, nb)
    return true
}

/***
 * 显示按钮推送（左边图片 中间利益点 右边按钮）
 */
private fun showButtonNotification(message: PushMessage): Boolean {
    //  自定义通知布局
    val context = RuntimeInfo.appContext
    val icons = PushManager.notificationIcon()
    val nb = buildNotification(context, message, DefaultNotificationClickActivity::class.java, icons.first, icons.second)
    val remoteSmallPicView = RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic_btn)
    remoteSmallPicView.setTextViewText(R.id.title_tv, message.title)
    if (!TextUtils.isEmpty(message.desc)) {
        remoteSmallPicView.setTextViewText(R.id.desc_tv, message.desc)
    }
    if (message.multiStyle != null && TextUtils.isEmpty(message.multiStyle?.pic)) { //没有图不显示
        return false
    }
    val bitmap = loadBitmap(message.multiStyle?.pic, 84, 64)
    if (bitmap != null) {
        remoteSmallPicView.setImageViewBitmap(R.id.pic_iv, bitmap)
    } else {//自己填充
        remoteSmallPicView.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
    }
    // The button keeps the layout's own text unless btnText is non-empty.
    if (message.multiStyle != null && !TextUtils.isEmpty(message.multiStyle!!.btnText)) {
        remoteSmallPicView.setTextViewText(R.id.make_btn, message.multiStyle!!.btnText)
    }
    nb.setCustomContentView(remoteSmallPicView) //小型推送大小的view
    sendNotification(message, nb)
    return true
}

/***
 * 显示大图推送
 */
private fun showBigPicNotification(message: PushMessage): Boolean {
    val context = RuntimeInfo.appContext
    val icons = PushManager.notificationIcon()
    val nb = buildNotification(context, message, DefaultNotificationClickActivity::class.java, icons.first, icons.second)
    //---------小型推送大小的view-----------
    val remoteSmallPicView = RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)
    remoteSmallPicView.setTextViewText(R.id.title_tv, message.title)
    if (!TextUtils.isEmpty(message.desc)) {
        remoteSmallPicView.setTextViewText(R.id.desc_tv, message.desc)
    }
    // The collapsed view prefers pic, then bigPic. A null multiStyle leaves both empty and returns
    // false, unlike styles 1 and 2.
    var imgUrl = message.multiStyle?.pic
    if (TextUtils.isEmpty(imgUrl)) { //如果没有图片则显示大图
        imgUrl = message.multiStyle?.bigPic
    }
    if (TextUtils.isEmpty(imgUrl)) { //没有图不显示
        return false
    }

    val smallPicBmp = loadBitmap(imgUrl, 84, 64)
    if (smallPicBmp != null) {
        remoteSmallPicView.setImageViewBitmap(R.id.pic_iv, smallPicBmp)
    } else {
        remoteSmallPicView.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
    }
    nb.setCustomContentView(remoteSmallPicView) //小型推送大小的view
    //----------大图推送----------------------
    val remoteBigContentView = RemoteViews(context.packageName, R.layout.multi_style_push_message_big_pic)
    remoteBigContentView.setTextViewText(R.id.title_tv, message.title)
    var drawable = PushConfig.logoResId
    remoteBigContentView.setImageViewResource(R.id.pushLogoIv, drawable)
    if (!TextUtils.isEmpty(message.desc)) {
        remoteBigContentView.setTextViewText(R.id.desc_tv, message.desc)
    }
    // The expanded view reverses the preference (bigPic first, then pic) and loads at screen width
    // by 157 dp.
    imgUrl = message.multiStyle?.bigPic
    if (TextUtils.isEmpty(imgUrl)) { //如果没有图片则显示小图
        imgUrl = message.multiStyle?.pic
    }
    if (TextUtils.isEmpty(imgUrl)) {
        return false
    }
    val bigPicBmp = loadBitmap(imgUrl, -1, 157)
    if (bigPicBmp != null) {
        remoteBigContentView.setImageViewBitmap(R.id.big_pic_iv, bigPicBmp)
    } else//自己填充
    {
        remoteBigContentView.setImageViewResource(R.id.big_pic_iv, R.drawable.default_multi_style_push_bg)
    }
    // With both views set, the collapsed layout shows by default and the big one when the user
    // expands the notification.
    nb.setCustomBigContentView(remoteBigContentView) // 大图推送大小的view
    sendNotification(message, nb)
    return true
}

/**
 * 通过通知管理器发送通知
 */
private fun sendNotification(message: PushMessage, nb: NotificationCompat.Builder) {
    val notificationManager = NotificationManagerCompat.from(RuntimeInfo.appContext)
    // These are the same posting steps as the end of sendDefaultNotification, but through
    // RuntimeInfo.appContext.
    val notifyId = message.createNotificationId()
    LogFacade.debug("Notification", "sendNotify notifyId=$notifyId")
    if (message.pushGroup == -1) {
        nb.setGroup(message.pushId.toString())
    }
    notificationManager.notify(notifyId, nb.build())
}
