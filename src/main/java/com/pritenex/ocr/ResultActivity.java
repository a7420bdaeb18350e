/*
 * Shows the outcome of a detection run from its launching intent: a result code, an optional error
 * text and, on success, the saved face image. handleResult sets success and message, which
 * onBackPressed sends with the image path through LiveFaceDetectionModule.returnResultData. The
 * retry button starts FaceDetectActivity again with the same config and closes this screen without
 * reporting, so the module's stored callback stays pending for the next result screen.
 */
package com.pritenex.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritenex.ocr.bean.ConfigBundle;
import com.pritenex.ocr.bean.FaceDetectResult;
import com.gallarix.auditsdk.AuditSdk;
import com.pritenex.ocr.utils.ImageStoreUtils;
import com.pritenex.ocr.utils.LogUtils;

import java.io.File;

public class ResultActivity extends AppCompatActivity {

    private TextView tv_timer, mTvResult, mTvError;
    private ImageView mIvFaceImage;
    /**
     * Set only on the success path and reported as the result data; it stays null for failure,
     * timeout and unknown codes.
     */
    private String filePath;
    private boolean autoBack = false;
    private int backCounter = 3;
    private boolean success = false;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        mTvResult = findViewById(R.id.tv_result);
        mIvFaceImage = findViewById(R.id.iv_face);
        mTvError = findViewById(R.id.tv_error);
        findViewById(R.id.tv_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_check_again).setOnClickListener(mOnClickListener);
        tv_timer = findViewById(R.id.tv_timer);
        // Defaults are true and 3 when the intent has no such extras.
        autoBack = getIntent().getBooleanExtra("autoBack", true);
        backCounter = getIntent().getIntExtra("backCounter", 3);
        handleResult();
    }

    private void handleResult() {
        Intent value = getIntent();
        if (value == null) {
            return;
        }
        // A missing extra gives -1, which falls into the default case.
        int result = value.getIntExtra(
                FaceDetectResult.EXTRA_RESULT, -1);
        switch (result) {
            case FaceDetectResult.RESULT_SUCCESS:
                updateFaceImage(value);
                mTvResult.setText("检测通过");
                success = true;
                message = "检测通过";
                break;
            case FaceDetectResult.RESULT_FAILURE:
                mTvResult.setText("检测不通过");
                mIvFaceImage.setImageResource(R.drawable.bg_result_fail);
                success = false;
                message = "检测不通过";
                break;
            case FaceDetectResult.RESULT_OVERTIME:
                mTvResult.setText("检测超时");
                mIvFaceImage.setImageResource(R.drawable.bg_result_fail);
                success = false;
                message = "检测超时";
                break;
            // Returns before the error text is read; the text and image keep their layout defaults
            // and only success and message are set.
            default:
                success = false;
                message = "未知错误";
                return;
        }

        // Reached for the three known codes; an empty or missing error text leaves mTvError as it
        // is.
        String errMsg = value.getStringExtra(FaceDetectResult.EXTRA_ERR_MSG);
        if (!TextUtils.isEmpty(errMsg)) {
            mTvError.setText(errMsg);
        }
    }

    private void updateFaceImage(Intent value) {
        // Assigned before the existence check, so a path to a missing file is still reported on
        // back.
        filePath = value.getStringExtra(FaceDetectResult.EXTRA_IMAGE_PATH);
        LogUtils.d("ResultActivity | onCreate, bitmap save path = " + filePath);
        File imageFile = filePath == null ? null : new File(filePath);
        if (imageFile == null || !imageFile.exists()) {
            LogUtils.e("ResultActivity | updateFaceImage, savePath is null or savePath is not exists");
            return;
        }
        Bitmap bitmap = ImageStoreUtils.loadBitmap(imageFile);
        // A failed decode leaves the image view unchanged.
        if (bitmap != null) {
            mIvFaceImage.setImageBitmap(bitmap);
        }
    }


    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_back) {
                onBackPressed();
            } else if (id == R.id.btn_check_again) {
                // Drops taps that AuditSdk treats as too close together, so one tap starts one new
                // detection screen.
                if (AuditSdk.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(ResultActivity.this, FaceDetectActivity.class);
                // The config is forwarded from this screen's own intent; without it the new
                // detection screen starts with no config extra.
                ConfigBundle cfg = getIntent().getParcelableExtra(ConfigBundle.EXTRA_CONFIG);
                if (cfg != null) {
                    intent.putExtra(ConfigBundle.EXTRA_CONFIG, cfg);
                }
                startActivity(intent);
                // finish does not go through onBackPressed, so nothing is reported here and the
                // callback is kept for the next run.
                finish();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Reports before super.onBackPressed closes the screen; returnResultData clears the
        // callback, so only the first report reaches JS.
        LiveFaceDetectionModule.returnResultData(success, message, filePath);
        super.onBackPressed();
    }
}
