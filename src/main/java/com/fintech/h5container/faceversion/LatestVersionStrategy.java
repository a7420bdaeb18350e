/*
 * Starts an external face-authentication activity and turns what it returns into a bitmap and a
 * feedback JSON. startEauthActivityWithinAJD loads the activity class by name and launches it for
 * a result. resolveFeedBackSuccess decodes the returned "bytes" extra, and resolveFeedBackInfoJson
 * always reports four zero coordinates.
 */
package com.fintech.h5container.faceversion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fintech.h5container.LoanSdkHelper;
import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新版刷脸解析策略
 */
public class LatestVersionStrategy implements LoanSdkHelper.Builder.FaceRecognizeInterface, NoProguard {

    /**
     * Holds the payload from the latest resolveFeedBackSuccess call; each success overwrites it.
     */
    private byte[] bytes;

    @Override
    public JSONObject resolveFeedBackInfoJson(Intent data) {
        // 屏幕坐标系的photoCodnt_X、photoCodnt_Y、photo_W、photo_H
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("photoCodnt_X", 0);
            jsonObject.put("photoCodnt_Y", 0);
            jsonObject.put("photo_W", 0);
            jsonObject.put("photo_H", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Bitmap resolveFeedBackSuccess(Intent data) {
        bytes = data.getByteArrayExtra("bytes");
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void resolveFeedBackFail(Intent data) {
        // 最新版的人脸解析无需解析数据
    }

    @Override
    public void startEauthActivityWithinAJD(BaseActivity activity) {
        // Only a ContainerActivity host is accepted; any other host throws before an intent is
        // built.
        if (!(activity instanceof ContainerActivity)) {
            throw new IllegalStateException("host activity should be ContainerActivity");
        }
        Intent intent = null;

        try {
            // The class is looked up by name, so when it is absent at runtime the method returns
            // without starting anything.
            intent = new Intent(activity, Class.forName("com.pingan.eauthsdk.component.EAuthActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        intent.putExtra("isLocation", false);
        intent.putExtra("detectType", 1);
        // The outcome comes back to the host's onActivityResult with request code 30.
        activity.startActivityForResult(intent, 30);
    }
}
