/*
 * Builds the two full-screen, non-cancelable dialogs that end an audit. One is a star-rating
 * dialog whose confirm button sends the rating through DataSource and then closes the activity.
 * The other is a finish confirmation that closes it directly. Both set the activity's result code
 * to "000" before handing the dialog to dismissAndFinish. The rating request takes the audit
 * number and data helper key from the AuditPageConfig given at construction. The dialogs are
 * returned without being shown.
 */
package com.gallarix.auditsdk.loan.common;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;
import com.gallarix.auditsdk.loan.view.PaStarView;

/**
 * 创建通用对话框
 */
public class FeedbackDialogs {

    private String tag = getClass().getSimpleName();

    private final AuditActivity activity;
    private final AuditPageConfig session;

    public FeedbackDialogs(AuditActivity activity, AuditPageConfig session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * 评价对话框
     */
    public Dialog createEvaluationDialog(boolean hasExamImage, View root) {
        // root is a layout inflated by the caller and must contain pa_star_view, delete,
        // text_evaluation and text_confirm. The star view, the text views and the delete icon are
        // all used here without a null check.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AuditActivity.setDialogCentered(dialog);
        final PaStarView starView = root.findViewById(R.id.pa_star_view);
        final ImageView deleteEv = root.findViewById(R.id.delete);
        final TextView evaluationText = root.findViewById(R.id.text_evaluation);
        final TextView confirmEv = root.findViewById(R.id.text_confirm);
        //有试题图片的场景，不需要删除图标
        if (hasExamImage) {
            // With an exam image, the delete icon is visible and closes the dialog without
            // submitting. Without one it is INVISIBLE, so it still takes its space in the layout.
            deleteEv.setVisibility(View.VISIBLE);
            evaluationText.setText(R.string.evaluation);
        } else { //没有试题图片的场景，要删除图标
            deleteEv.setVisibility(View.INVISIBLE);
            evaluationText.setText(R.string.evaluation_1);
        }
        //开始不允许点击完成，必须得选择至少一颗星星,才允许点击完成
        confirmEv.setEnabled(false);
        // The first selection change enables confirm, and nothing in this method disables it
        // again.
        starView.setSelectChangeListener(new PaStarView.SelectChangeListener() {
            @Override
            public void onSelectChanged(int count) {
                confirmEv.setEnabled(true);
            }
        });
        confirmEv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The count is narrowed to short to match the Short feedback parameter. The dialog
                // is already dismissed here, and dismissAndFinish later receives the same dialog.
                short selectCount = (short) starView.getSelectCount();
                submitFeedback(session.getAuditNo(), selectCount, dialog);
            }
        });
        if (deleteEv != null) {
            deleteEv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing from the delete icon submits nothing and leaves the activity open
                    // with its result code unchanged.
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * 结束确认对话框
     */
    public Dialog createFinishDialog(boolean isGoAway, String remindMsg) {
        // When isGoAway is true, cancel and its divider are shown, and remindMsg replaces the
        // layout's title only if it is non-empty. Otherwise only the OK button remains, under the
        // finish_video_1 title.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        final View finish_check = activity.getLayoutInflater().inflate(R.layout.dialog_finish_check, null);
        dialog.setContentView(finish_check);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AuditActivity.setDialogCentered(dialog);
        final TextView cancelTv = finish_check.findViewById(R.id.cancel_finish);
        final TextView finishTv = finish_check.findViewById(R.id.ok_finish);
        View lineView = finish_check.findViewById(R.id.view_line);
        final TextView finishTitle = finish_check.findViewById(R.id.title_finish);
        if (isGoAway) {
            cancelTv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(remindMsg)) {
                finishTitle.setText(remindMsg);
            }
        } else {
            cancelTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            finishTitle.setText(R.string.finish_video_1);
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code is set first so it is in place when dismissAndFinish closes the
                // activity. Cancel, by contrast, only dismisses.
                activity.setResultCode("000");
                activity.dismissAndFinish(dialog);
            }
        });
        return dialog;
    }

    private void submitFeedback(String auditNo, Short feedback, final Dialog dialog) {
        // The code is set before the request is sent, so it stands whether the submit succeeds or
        // fails.
        activity.setResultCode("000");//评价弹框点击完成按钮
        // Both outcomes report event 7600, with an empty string on success or the error code on
        // failure, and then finish the activity. A failed submit therefore still closes the page.
        // onSuccess casts its result to String.
        DataSource.getInstance().feedback(auditNo, feedback, session.getDataHelperKey(), new DataSource.Callback() {

            public void handleResult(String result) {
                EventReporter.reportEvent7600("");
                activity.dismissAndFinish(dialog);
            }

            @Override
            public void onError(String error, String errorMessage) {
                EventReporter.reportEvent7600(error);
                activity.dismissAndFinish(dialog);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }
        });

    }

}
