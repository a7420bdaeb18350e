/*
 * Applies the SDK's language choice to Android contexts. wrapContextWithLanguage builds a context
 * whose configuration carries the mapped locale. getLocalizedText reads one string resource in the
 * language held by the SDK's data helper. Both map the tag through LocaleMapper, which falls back
 * to the system default for unsupported tags.
 */
package com.gallarix.auditsdk.core.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;

import java.util.Locale;

public class LocaleHelper {
    private static final String TAG = "a";

    /**
     * 用指定语言包装Context，支持的语言：
     * "zh-CN" 简体
     * "zh-HK" 繁体
     * "en-HK" 英语
     * "fr"    法语
     * "de"    德语
     * "it"    意大利语
     * "ja"    日语
     * 其他语言使用系统默认语言
     */
    //包装Context
    public static Context wrapContextWithLanguage(Context context, String language) {

        Logger.info(TAG, "attachBaseContext() context = " + context + ", language = " + language);
        // 1、获取配置信息
        Configuration configuration = context.getResources().getConfiguration();

        Locale locale = toLocale(language);
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = new LocaleList(locale);
            // LocaleList.setDefault changes the process-wide default list, so later
            // LocaleMapper.getDefaultLocale calls return this locale.
            LocaleList.setDefault(locales);
            configuration.setLocales(locales);
        }

        // Resources are resolved through the new configuration context; the wrapper only adds a
        // ContextWrapper layer around it.
        context = context.createConfigurationContext(configuration);
        return new ContextWrapper(context);
    }

    private static Locale toLocale(String language) {
        return LocaleMapper.toLocaleOrDefault(language);
    }

    public static String getLocalizedText(Context context, int resId) {
        // The configuration is copied so the passed context keeps its own locale. AuditSdk.get()
        // must already have a data helper.
        Configuration overrideConfiguration = new Configuration(context.getResources().getConfiguration());//复制原有的Configuration
        Locale locale = toLocale(AuditSdk.get().getDataHelper().getLang()); //需要更换的语言类型
        overrideConfiguration.setLocale(locale);
        Context uiContext = context.createConfigurationContext(overrideConfiguration);//创建新的Context
        return uiContext.getText(resId).toString();
    }
}
