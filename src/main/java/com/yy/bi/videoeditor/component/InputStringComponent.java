/*
 * Provides a text input row for the video editor: a title and a value view that open a date
 * picker, a time picker or a full-screen text editor, depending on the bean's stringType. Every
 * new value goes through setValueText, which updates the view, lastValue and the base component's
 * value and then notifies listeners; getValue prefers lastValue over the view's text. When the
 * bean names a random-text file, bindBean picks a random line from it as the first value. Text
 * handed in through setPendingText is held until the component is next shown and then opens the
 * editor.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.StringUtils2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.interfaces.ServiceLocator;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.ui.InputStringActivity;
import com.yy.bi.videoeditor.utils.TextWrapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.log2.LogFacade;

/**
 * 字符/字符串输入
 *
 */
public class InputStringComponent extends BaseInputComponent<String> {

    public View rootView;

    public TextView titleView;
    public TextView valueView;

    /** day month year */
    public int pickedDay = -1;
    /**
     * A value of -1 means nothing was picked yet, so the pickers start at the current date and
     * time; the month is zero-based as Calendar and DatePicker use it.
     */
    public int pickedMonth = -1;
    public int pickedYear = -1;

    /** hour minute*/
    public int pickedHour = -1;
    public int pickedMinute = -1;

    /**
     * Once non-empty it takes precedence over the view's text in getValue.
     */
    public String lastValue = null; //对外保持的值
    /**
     * Consumed by the next onShown, which opens the text editor with it and then clears it.
     */
    public String pendingText;//文本恢复

    public InputStringComponent(@NonNull Context context, @NonNull ViewGroup parent, int dataType) {
        super(context, parent, dataType);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean validate(boolean fix) {
        // A value is valid when it is non-empty or the bean sets ignoreValid; fix only decides
        // whether the bean's tips are shown as a toast for an invalid value.
        String content = getValue();
        boolean isValid = content != null && content.length() > 0;
        if (!isValid && getInputBean().ignoreValid) {
            isValid = true;
        }
        if (!isValid && getInputBean() != null && fix) {
            ServiceLocator.getInstance().getToastService().showToast(getInputBean().tips);
        }
        return isValid;
    }

    @Override
    public void bindBean(@NonNull InputBean bean) {
        titleView.setText(bean.title);
        valueView.setHint(bean.tips);
        // A random line replaces the first dropdown name, or becomes the value directly, before
        // the initial value is chosen below.
        if ((bean.dropdown != null && !bean.dropdown.isEmpty() && !StringUtils2.isEmpty(bean.dropdown.get(0).randomTextFromFile)) || !StringUtils2.isEmpty(bean.randomTextFromFile)) {
            resetNameFromFile(bean);
        }
        try {
            // With random text the first dropdown name goes through setValueText, so it also
            // becomes lastValue and the stored value; otherwise it is only shown in the view. A
            // null or empty dropdown makes the else branch throw, which the catch below only logs.
            if (hasRandomText(bean)) {
                if (bean.dropdown != null && !bean.dropdown.isEmpty()) {
                    setValueText(bean.dropdown.get(0).name);
                }
            } else {
                valueView.setText(bean.dropdown.get(0).name);
            }
        } catch (Exception e) {
            LogFacade.debug("InputStringComponent", e.toString());
        }
        // A preselected string value overrides anything set above.
        if (bean.selectData instanceof String) {
            setValueText((String)bean.selectData);
        }
    }

    public final boolean hasRandomText(@NonNull InputBean bean) {
        // && binds tighter than ||, so a random file on the first dropdown entry or on the bean
        // itself is enough.
        return bean.dropdown != null && !bean.dropdown.isEmpty() && !StringUtils2.isEmpty(bean.dropdown.get(0).randomTextFromFile) || !StringUtils2.isEmpty(bean.randomTextFromFile);
    }

    @Override
    public void bindListeners(@NonNull Context context) {
        // Tapping either the title or the value opens the editor.
        View.OnClickListener clickListener = v -> onValueClick(v);
        valueView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    @Override
    public void createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        rootView = inflater.inflate(R.layout.video_editor_input_string, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_et);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results for both request codes are claimed by this component, but only an OK result for
        // the main code changes the value.
        if (requestCode == getRequestCode() || requestCode == getExtraRequestCode()) {
            if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK) {
                String content = InputStringActivity.getContentFromIntent(data);
                setValueText(content);
            }
            return true;
        }
        return false;
    }

    private void onValueClick(View view) {
        openEditor();
    }

    /** 随机数从docs拿字段 */
    public final void resetNameFromFile(@NonNull InputBean bean) {
        try {
            String filePath = null;
            if (bean.dropdown != null && !bean.dropdown.isEmpty() && !StringUtils2.isEmpty(bean.dropdown.get(0).randomTextFromFile)) {
                filePath = VideoEditOptions.getResAbsolutePath(getResDir(), bean.dropdown.get(0).randomTextFromFile);
            } else if (!StringUtils2.isEmpty(bean.randomTextFromFile)) {
                filePath = VideoEditOptions.getResAbsolutePath(getResDir(), bean.randomTextFromFile);
            } else {
                return;
            }
            List<String> contentList = new ArrayList<>();
            try {
                int j = 0;
                File file = new File(filePath);
                if (file.isFile() && file.exists()) {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String lineTxt = null;
                    while ((lineTxt = bufferedReader.readLine()) != null) {
                        if (!"".equals(lineTxt)) {
                            // The split takes a regex, so the plus sign is escaped; "Hello+World"
                            // keeps "Hello".
                            lineTxt = lineTxt.split("\\+")[0];
                            contentList.add(j, lineTxt);
                            j++;
                        }
                    }
                    inputStreamReader.close();
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The index is floor(random * size): with 4 lines and a random value of 0.6 the third
            // line, index 2, is picked.
            String content = contentList.get((int) (Math.random() * contentList.size()));
            content = wrapText(bean, content);
            // The text goes into dropdown.get(0) when a dropdown entry exists; with only
            // bean.randomTextFromFile set and no dropdown, it is applied as the value directly.
            if (bean.dropdown != null && !bean.dropdown.isEmpty()) {
                bean.dropdown.get(0).name = content;
            } else {
                setValueText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.errorWithCause("InputStringComponent", "resetBeanNameWithFile fail", e);
        }
    }

    public final String wrapText(@NonNull InputBean bean, String content) {
        // Wrapping needs multiline set to 1 and a positive limit; with a limit of 8 a 12-character
        // text is wrapped, while a limit of 0 never wraps.
        if (bean.multiline == 1 && bean.autoWrapLength > 0 && content.length() > bean.autoWrapLength) {
            return TextWrapUtils.Companion.autoWrap(content, bean.autoWrapLength);
        }
        return content;
    }

    public String getValue() {
        // A null or empty lastValue falls back to whatever the view currently shows.
        if(lastValue != null && lastValue.length() > 0) {
            return lastValue;
        }
        return valueView.getText().toString();
    }

    public void setPendingText(String text) {
        pendingText = text;
    }

    private void applyPendingText() {
        if(pendingText != null) {
            openInputActivity(pendingText);
            // Cleared after the launch so the pending text opens the editor only once.
            pendingText = null;
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        if(pendingText != null) {
            // Posted to the main handler so the editor is launched after onShown has returned.
            ThreadUtils.getMainHandler().post(() -> {
                applyPendingText();
            });
        }
    }

    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        pickedHour = hourOfDay;
        pickedMinute = minute;
        // Both fields are zero-padded to two digits: 9 and 5 become "09:05".
        setValueText(String.format(Locale.getDefault(),"%02d:%02d", pickedHour, pickedMinute));
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        pickedYear = year;
        pickedMonth = month;
        pickedDay = dayOfMonth;
        // The picker's month is zero-based, so 1 is added: month 0, day 7 gives "-01-07" after the
        // year.
        setValueText(String.format(Locale.getDefault(),"%02d-%02d-%02d", year, month + 1, dayOfMonth));
    }

    public final void showTimePicker() {
        FragmentActivity activity = getFragment().getActivity();
        if (activity == null) {
            return;
        }

        // The first time the picker opens it is seeded with the current time; later it reopens at
        // the last picked time.
        if (pickedHour < 0) {
            Calendar calendar = Calendar.getInstance();

            pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
            pickedMinute = calendar.get(Calendar.MINUTE);
        }

        TimePickerDialog dialog = new TimePickerDialog(activity, R.style.VideoEditorTheme_DatePickerDialog, (view, hourOfDay, minute) -> onTimeSet(view, hourOfDay, minute), pickedHour, pickedMinute, true);
        dialog.show();
    }

    public final void showDatePicker() {
        FragmentActivity activity = getFragment().getActivity();
        if (activity == null) {
            return;
        }

        // The first time the picker opens it is seeded with today's date; later it reopens at the
        // last picked date.
        if (pickedYear < 0) {
            Calendar calendar = Calendar.getInstance();

            pickedYear = calendar.get(Calendar.YEAR);
            pickedMonth = calendar.get(Calendar.MONTH);
            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.VideoEditorTheme_DatePickerDialog, (view, year, month, dayOfMonth) -> onDateSet(view, year, month, dayOfMonth), pickedYear, pickedMonth, pickedDay);
        dialog.show();
    }

    public final void openEditor() {
        InputBean bean = getInputBean();
        // stringType is compared ignoring case; any value other than date or time opens the text
        // editor with the current value.
        if ("date".equalsIgnoreCase(bean.stringType)) {
            showDatePicker();
        } else if ("time".equalsIgnoreCase(bean.stringType)) {
            showTimePicker();
        } else {
            String content = getValue();
            openInputActivity(content);
        }
    }

    public final void openInputActivity(String content) {
        InputStringActivity.launch(
                getFragment(),
                getInputBean(),
                content,
                getRequestCode(),
                materialId,
                materialName,
                getResDir());
    }

    /**
     * The view, lastValue and the base component's value are updated before listeners are
     * notified, so any listener reading getValue sees the new text.
     */
    public final void setValueText(String content) {
        valueView.setText(content);
        lastValue = content;
        updateValue(content);
        notifyValueChanged();
    }
}
