/*
 * Screen for sending feedback or a report. The launch extras "from" and "material_id" choose the
 * title, hint, default problem label, problem list and whether the problem row can be changed. The
 * user enters text, an optional image and a contact. Submit shows a loading view and hands
 * everything to FeedbackViewModel. The outcome comes back through resultLiveData to
 * handleSubmitResult, which hides the loading view and closes the screen when the code is
 * non-negative.
 */
package com.ai.fly.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ai.fly.base.bean.FeedbackResult;
import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.view.AppToolbar;
import com.ai.fly.view.ListPopupDialog;
import com.dralavo.log.KLog;
import com.yy.bimodule.resourceselector.resource.ResourceSelector;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dralavo.commonutil.util.ToastUtil;

/**
 * 反馈/举报界面
 */
public class FeedbackActivity extends BizBaseActivity implements View.OnClickListener {
    public AppToolbar toolbar;
    public EditText contentEdit;
    public FrameLayout imageLayout;
    public ImageView feedbackImage;
    public LinearLayout problemLayout;
    public TextView problemText;
    public EditText contactEdit;
    public TextView submitView;

    // 问题类型
    public int problemType = 1;
    // 提交 from
    public int fromType;
    // 素材 id
    public String materialId;
    /**
     * Stays null until onActivityResult receives a picked resource, and is passed to submit
     * unchanged.
     */
    public String imagePath;

    public FeedbackViewModel viewModel;

    /**
     * Any fromType other than 1 needs a non-empty materialId, otherwise initView finishes the
     * screen at once.
     */
    public static void launch(Context context, int fromType, String materialId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("from", fromType);
        intent.putExtra("material_id", materialId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    public void initView(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbarView);
        initToolbar(toolbar);
        contentEdit = findViewById(R.id.content_et);
        imageLayout = findViewById(R.id.image_layout);
        feedbackImage = findViewById(R.id.feedback_iv);
        problemLayout = findViewById(R.id.problem_layout);
        problemText = findViewById(R.id.problem_tv);
        contactEdit = findViewById(R.id.contact_et);
        submitView = findViewById(R.id.submit_tv);

        // A missing "from" extra defaults to 1, the only type accepted without a material id.
        fromType = getIntent().getIntExtra("from", 1);
        materialId = getIntent().getStringExtra("material_id");
        // from 不为 1 时，必须要有素材id
        if (fromType != 1 && TextUtils.isEmpty(materialId)) {
            KLog.logError("from=MATERIAL_FEEDBACK 或 MATERIAL_SUBMISSION时，需填写素材id");
            // Returning here leaves viewModel unset, which is why initListener fetches it when it
            // is still null.
            finish();
            return;
        }

        // Type 3 hides the problem row, so its submissions keep problemType 1. The other types set
        // these labels: 1 gets fb_issues, 2 gets fb_unable_to_make, 5 gets fb_pornography with the
        // video-report hint, and 7 gets fb_copyright_violation. Any other value keeps the layout's
        // label.
        if (fromType == 3) {
            toolbar.setTitle(R.string.fb_title_bar_text2);
            contentEdit.setHint(R.string.fb_please_input_content2);
            problemLayout.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(R.string.fb_title_bar_text);
            contentEdit.setHint(R.string.fb_please_input_content);

            if (fromType == 1) {
                problemText.setText(R.string.fb_issues);
            } else if (fromType == 2) {
                problemText.setText(R.string.fb_unable_to_make);
            } else if (fromType == 5) {
                //举报视频
                contentEdit.setHint(R.string.fb_please_input_content_video_report);
                problemText.setText(R.string.fb_pornography);
            } else if (fromType == 7) {
                // 版权意见反馈
                problemType = 1;
                problemText.setText(R.string.fb_copyright_violation);
            }
        }

        // Hiding the arrow for type 7 matches initListener skipping the problem row's click
        // listener there.
        if (fromType == 7) {
            findViewById(R.id.problemArrow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.problemArrow).setVisibility(View.VISIBLE);
        }
        viewModel =
                ViewModelProviders.of(this).get(FeedbackViewModel.class);
    }

    @Override
    public void initListener() {
        imageLayout.setOnClickListener(this);
        if (fromType != 7) {
            problemLayout.setOnClickListener(this);
        }
        submitView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only when the content has a non-blank character; typing "   "
                // keeps it disabled. Until the first edit, its state comes from the layout.
                submitView.setEnabled(s.toString().trim().length() > 0);
            }
        });

        // Covers the early-finish path in initView, so the observe call below never runs on a null
        // view model.
        if (viewModel == null) {
            viewModel =
                    ViewModelProviders.of(this).get(FeedbackViewModel.class);
        }
        // The observer is bound to this activity's lifecycle, so results are delivered only while
        // the screen is active.
        viewModel.resultLiveData.observe(this, this::handleSubmitResult);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_layout) {
            openImagePicker();
        } else if (id == R.id.problem_layout) {
            showProblemPicker();
        } else if (id == R.id.submit_tv) {
            submitFeedback();
        }
    }

    /**
     * 打开图片选择器
     */
    public final void openImagePicker() {
        // onActivityResult does not compare against request code 168; it relies on
        // ResourceSelector.parseResult to decide whether a selection came back.
        ResourceSelector.with(this)
                .setSelectMode(1)
                .setShowCamera(false)
                .setRequestCode(168)
                .start();
    }

    /**
     * 打开问题选择控件
     */
    public final void showProblemPicker() {
        // The common list is the default. Type 2 uses the material list, 5 the video-report list
        // and 6 the comment-report list. The chosen position is turned into a problem code by
        // problemListener.
        int arrayResId = R.array.fb_common_problem_list;
        if (fromType == 2) {
            arrayResId = R.array.fb_material_problem_list;
        } else if (fromType == 5) {
            arrayResId = R.array.fb_report_user_video;
        } else if (fromType == 6) {
            arrayResId = R.array.fb_report_user_comment;
        }
        String[] stringArray = getResources().getStringArray(arrayResId);
        List<String> problems = Arrays.asList(stringArray);
        ListPopupDialog dialog = new ListPopupDialog(this, problems);
        dialog.show(problemListener);
    }

    /**
     * 提交反馈
     */
    public final void submitFeedback() {
        // The loading view is hidden only in handleSubmitResult, so it stays up until
        // resultLiveData emits.
        showLoadingView(getResources().getString(R.string.fb_doing_submit));
        // Contact may be an empty string, and materialId and imagePath may be null, for example
        // for type 1 without an image.
        viewModel.submit(fromType, contentEdit.getText().toString(),
                problemType, contactEdit.getText().toString(), materialId, imagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<LocalResource> medias = ResourceSelector.parseResult(resultCode, data);
        // Only the first picked resource is used. A null or empty result keeps the previous image
        // and path.
        if (medias != null && medias.size() >= 1) {
            imagePath = medias.get(0).path;
            feedbackImage.setImageURI(Uri.parse("file://" + imagePath));
        }
    }

    /**
     * Maps list positions to problem codes: 0, 1 and 2 become 1, 2 and 3, and any later position,
     * for example 4, becomes 9. The label then shows the chosen text.
     */
    public ListPopupDialog.OnOptionSelectedListener problemListener = new ListPopupDialog.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int position, String option) {
            switch (position) {
                case 0:
                    problemType = 1;
                    break;
                case 1:
                    problemType = 2;
                    break;
                case 2:
                    problemType = 3;
                    break;
                default:
                    problemType = 9;
                    break;
            }
            problemText.setText(option);
        }
    };

    /**
     * 处理提交结果
     */
    private void handleSubmitResult(FeedbackResult feedbackResult) {
        hideLoadingView();
        // Any code of 0 or above counts as success. The screen closes right after the toast, and
        // the log line still runs.
        if (feedbackResult.code >= 0) {
            ToastUtil.showSuccess(R.string.fb_submit_success);
            finish();
            KLog.tag("Feedback").info("feedback result code=%d msg=%s", feedbackResult.code, feedbackResult.msg);
        } else {
            // On a negative code the screen stays open so the user can submit again. The code is
            // formatted into the toast, and the attached throwable is logged.
            ToastUtil.showFail(getResources().getString(R.string.fb_toast_http_error2, feedbackResult.code));
            KLog.tag("Feedback").error(feedbackResult.tr, "feedback result code=%d msg=%s", feedbackResult.code, feedbackResult.msg);
        }
    }

}
