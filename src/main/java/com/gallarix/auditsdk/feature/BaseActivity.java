package com.gallarix.auditsdk.feature;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.gallarix.auditsdk.core.locale.LocaleHelper;

/**
 * Base of the audit screens: they show in the language the audit asks for.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContextWithLanguage(newBase, getSelectLanguage()));
    }

    /** The screen's language, e.g. "zh-CN"; null for the system's. */
    protected String getSelectLanguage() {
        return null;
    }
}
