/*
 * Chain step for an effect input. When a dropdown option is selected, it copies that option's
 * UI-info file and its resource file over the paths the input bean names, both resolved inside
 * resDir, and then passes the component on. The UI-info copy is best-effort. A failure while
 * copying the main resource goes to the listener and ends the step.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.util.FileUtils;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.interfaces.ServiceLocator;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.utils.FileUtil2;

import java.io.File;
import java.io.IOException;

/**
 * @description 特效的选择
 */
public class InputEffectHandler extends ChainHandler<InputEffectComponent> {

    public Context context;

    public String resDir;

    public InputEffectHandler(Context context, String resDir) {
        // The application context is kept instead of the caller's context; this class uses it only
        // to read error strings.
        this.context = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    public void handle(@NonNull InputEffectComponent component, ComponentListener listener) {

        InputBean inputBean = component.getInputBean();
        InputBean.Dropdown inputDropdown = component.getSelectedDropdown();
        // 空数据，则直接返回
        if (inputDropdown == null) {
            proceed(component, listener);
            return;
        }

        // 复制UI信息配置到目标指定目录下面
        try {
            // Source paths come from the selected option and destination paths from the input
            // bean, so the option's file replaces whatever the template had at that path.
            File uiSource = new File(VideoEditOptions.getResAbsolutePath(resDir, inputDropdown.uiinfoPath));
            File uiTarget = new File(VideoEditOptions.getResAbsolutePath(resDir, inputBean.uiinfoPath));
            FileUtils.prepareFile(uiTarget);
            FileUtil2.copyFile(uiSource, uiTarget);
        } catch (Exception e) {
            // A failed UI-info copy is only printed, so it never stops the resource copy below.
            e.printStackTrace();
        }

        try {
            File target = new File(VideoEditOptions.getResAbsolutePath(resDir, inputDropdown.path));
            File desc = new File(VideoEditOptions.getResAbsolutePath(resDir, inputBean.path));
            FileUtils.prepareFile(desc);
            FileUtil2.copyFile(target, desc);
            // proceed runs only after a successful copy, so the chain stops once onError has been called.
            proceed(component, listener);
        } catch (IOException e) {
            // Both catch blocks report the exception the same way. They differ only in the message
            // resource passed to the listener.
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(context.getString(R.string.video_editor_video_exception_copy_fail1), e));
        } catch (Exception e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(context.getString(R.string.video_editor_video_exception_copy_fail2), e));
        }
    }
}
