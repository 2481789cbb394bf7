/*
 * Contract for opening the settings, authority-management and feedback screens, asking whether
 * auto-testing is on, and sending error logs to the feedback system. @Keep keeps it intact through
 * code shrinking.
 */
package com.ai.fly.settings;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

/**
 * @see SettingService$$AxisBinder
 */
@Keep
public interface SettingService {
    /**
     * Shared key constant; nothing in this interface reads it.
     */
    String KEY_FESTIVAL_REMINDER = "festival_reminder";

    /**
     * 跳转到设置界面
     */
    void gotoSetting(Activity activity);

    void gotoAuthorityManagementActivity(Activity activity);

    /**
     * 跳转到反馈界面
     */
    void gotoFeedback(Context context, int channel, String materialId);

    boolean isAutoTesting();

    /**
     * 错误日志反馈
     */
    void reportLogToFeedbackSys(String title, String content, String level);
}
