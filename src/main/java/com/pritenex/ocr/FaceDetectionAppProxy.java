/*
 * Initializes the speech service with its app id, then the TTSUtils singleton with the
 * application, so spoken prompts can play during detection.
 */
package com.pritenex.ocr;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;
import com.pritenex.ocr.utils.TTSUtils;

import io.dcloud.weex.AppHookProxy;

public class FaceDetectionAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        //语音识别初始化
        SpeechUtility.createUtility(application,
                "appid=YOUR_APP_ID");

        TTSUtils.getInstance().init(application);
    }
}
