/*
 * Plain holder of container launch options kept as public mutable fields, with no constructor
 * logic, defaults or validation, so every field starts at null, zero or false until it is set. It
 * implements NoProguard and declares nothing else.
 */
package com.fintech.h5container;

import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.core.PluginEntry;
import com.fintech.h5container.utils.NoProguard;

import java.util.ArrayList;

import org.json.JSONObject;

public class InitEntity implements NoProguard {
    public String userAgent;
    public boolean barVisible;
    public boolean dividerVisibility;
    public String title;
    public int backIcon;
    public String leftContent;
    public int leftTextColor;
    public float leftTextSize;
    public int navColor;
    public float navTitleSize;
    public int navTitleColor;
    @Deprecated
    public int loadDrawable;
    public boolean isX5Open;
    public String partner;
    public ArrayList<PluginEntry> pluginEntity;
    public Class<?> containerClazz;
    @Deprecated
    public String certSha;
    /**
     * Typed by the host face-recognition interface nested in LoanSdkHelper.Builder.
     */
    public LoanSdkHelper.Builder.FaceRecognizeInterface faceRecognizeInterface;
    public LoadingCallback loadingCallback;
    public JSONObject dataInfo;
    public CustomCallback customCallback;
}
