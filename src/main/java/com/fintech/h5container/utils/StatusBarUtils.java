/*
 * Switches status-bar icons between dark and light and sets the status-bar colour.
 * setStatusBarDarkIcon tries MIUI extra window flags, then Flyme meizuFlags, then the API 23
 * light-status-bar flag. It caches the first one that applies in darkModeType, so later calls and
 * isDarkStatusBar, which sets light icons, reuse the same route. The vendor routes use reflection
 * and report failure as false. setStatusBarColor uses the platform call on API 21+. On API 19–20
 * it makes the status bar translucent and adds a coloured View behind it.
 */
package com.fintech.h5container.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏工具类.
 */
public class StatusBarUtils {

    public static float translucentAlpha=-1;

    public static float translucentAlphaB=-1;

    /**
     * 0 means no route chosen yet; 1 is MIUI, 2 is Flyme, 3 is the system flag. The value is
     * static, so the choice holds across activities for the whole process.
     */
    private static  int darkModeType;//默认不设置深色状态栏

    /**
     * 给状态栏显示为深色
     * @param activity Activity
     */
    public static boolean setStatusBarDarkIcon(Activity activity) {
        if(activity==null) return false;
        // In preview mode, nothing is applied and the cache stays untouched.
        if(RomUtils.isPreviewMode()) return  false;
        //走缓存
        if(darkModeType!=0){
            return applyDarkMode(activity,darkModeType);
        }
        boolean ok= false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // ok is reassigned in each branch. setMeizuDarkIcon applies the system flag before
            // trying Flyme, so on API 23+ the light-status flag is already set even when Flyme
            // fails. Below API 23, if both vendor routes fail, ok is false and darkModeType stays
            // 0, so the next call tries again.
            if((ok=isDarkModeSupported())&&setMiuiDarkIcon(activity.getWindow(),true)){
                darkModeType=1;
            }else if((ok=setMeizuDarkIcon(activity.getWindow(),true))){
                darkModeType=2;
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                darkModeType=3;
                ok=setSystemDarkIcon(activity.getWindow(),true);
            }
        }
        return ok;
    }

    /**
     * 是否尝试MIUI的深色状态栏
     * @return
     */
    private static boolean isDarkModeSupported(){
        // True for any MIUI below API 23, and on any API level for MIUI V6 to V9.
        if(RomUtils.isMiui()&&Build.VERSION.SDK_INT<23){
            return true;
        }
        return RomUtils.isMiuiV6()||RomUtils.isMiuiV7()||RomUtils.isMiuiV8()||RomUtils.isMiuiV9();
    }


    /**
     * Reads the dark-mode constant from MIUI's LayoutParams class and calls setExtraFlags(value,
     * mask) on the window. Passing the flag as the value sets the bit; passing 0 clears it. On a
     * non-MIUI ROM the class lookup throws and the method returns false.
     */
    public static boolean setMiuiDarkIcon(Window window,boolean darkIcon){
        if(window==null) return false;
        Class clazz = window.getClass();
        boolean ok=false;
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkIcon) {
                setExtraFlagsMethod.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
            } else {
                setExtraFlagsMethod.invoke(window, 0, darkModeFlag);
            }
            ok=true;
        } catch (Exception e) {
            // 反射失败时返回false
        }

        return ok;
    }

    public static boolean isDarkStatusBar(Activity activity){
        if(activity==null) return false;
        // With no route cached, the method returns true and changes nothing.
        if(darkModeType==0) return true;
        boolean ok=true;
        if(darkModeType==1){
            ok=setMiuiDarkIcon(activity.getWindow(),false);
        }else if(darkModeType==2){
            ok=setMeizuDarkIcon(activity.getWindow(),false);
        }else if(darkModeType==3){
            ok=setSystemDarkIcon(activity.getWindow(),false);
        }
        return ok;
    }


    /**
     * 应用深色状态栏的样式
     * @param activity
     * @param type
     * @return
     */
    private static boolean  applyDarkMode(Activity activity,int type){
        boolean ok=false;
        if(type==1){
            ok=setMiuiDarkIcon(activity.getWindow(),true);
        }else if(type==2){
            ok=setMeizuDarkIcon(activity.getWindow(),true);
        }else if(type==3){
            ok=setSystemDarkIcon(activity.getWindow(),true);
        }
        return ok;
    }

    /**
     * google level >=M暗色状态栏
     * @param window
     * @param darkIcon 是否使用暗色
     */
    private static boolean setSystemDarkIcon(Window window,boolean darkIcon){
        // With darkIcon false, LAYOUT_STABLE replaces LIGHT_STATUS_BAR as the base, so the
        // light-status bit is dropped. On MIUI the vendor flag is kept in step. The method always
        // returns true.
        window.getDecorView().setSystemUiVisibility(buildUiFlags(window,darkIcon? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        if(RomUtils.isMiui()){
            setMiuiDarkIcon(window,darkIcon);
        }
        return true;
    }

    /**
     * @param window
     * @param uiFlags
     * @return 组合current uiFlags之后的值
     */
    private static int buildUiFlags(Window window,int uiFlags){
        // Keeps only the listed fullscreen, immersive and navigation bits that are already set on
        // the decor view, so replacing the visibility does not undo them. For example, current
        // FULLSCREEN|LIGHT_STATUS_BAR with base LAYOUT_STABLE gives LAYOUT_STABLE|FULLSCREEN.
        uiFlags=addFlagIf(window,uiFlags,  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        uiFlags=addFlagIf(window,uiFlags,  View.SYSTEM_UI_FLAG_FULLSCREEN);
        uiFlags=addFlagIf(window,uiFlags,  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        uiFlags=addFlagIf(window,uiFlags,  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        uiFlags=addFlagIf(window,uiFlags,  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        uiFlags=addFlagIf(window,uiFlags,  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        return uiFlags;
    }

    /**
     * 如果当前window的uiFlags包含seekFlag 就把uiFlags加上seekFlag
     * @return
     */
    public static int  addFlagIf(Window window,int uiFlags,int seekFlag){
        View decorView = window.getDecorView();
        int sourceFlags=decorView.getSystemUiVisibility();
        // Every bit of seekFlag must already be set for it to be added.
        if((sourceFlags&seekFlag)==seekFlag){
            uiFlags|=seekFlag;
        }
        return uiFlags;

    }
    /**
     * 给状态栏设置颜色
     * @param activity Activity
     * @param color 背景色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This flag lets the window draw the status-bar background itself, which
            // setStatusBarColor needs in order to have any visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View statusBarView = new View(activity);
            //获得状态栏高度
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            //setStatusBatColor
            statusBarView.setBackgroundColor(color);
            decorView.addView(statusBarView,params);
            //组件内容区域为fitSystemWindows.也就是给子view预留一个状态栏的空间
            ViewGroup parent = activity.findViewById(android.R.id.content);
            // Must run after the content view is set; otherwise getChildAt(0) returns null.
            View child = parent.getChildAt(0);
            child.setFitsSystemWindows(true);
        }
    }


    private static int cachedHeight = -1;
    /**
     * 获得状态栏的高度
     * @param activity
     * @return
     */
    private static int getStatusBarHeight(Activity activity){
        Resources resources = activity.getResources();
        // Looks up the framework's "status_bar_height" dimension by name. getDimensionPixelOffset
        // truncates it to whole pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        LogUtil.error("TAG", resourceId+" -> "+resources.getDimensionPixelOffset(resourceId));
        return resources.getDimensionPixelOffset(resourceId);
    }

    /**
     * 设置Flyme系统的深色状态栏
     * @param window
     * @param darkIcon
     * @return
     */
    public static boolean setMeizuDarkIcon(Window window,boolean darkIcon){
        // The system flag is applied first, so a failed Flyme reflection still leaves the API 23
        // light-status flag in place.
        setSystemDarkIcon(window,darkIcon);
        if(window==null) return false;
        boolean ok=false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The constant is static, so null is a valid receiver. For example, meizuFlags 0b0100
            // with bit 0b0001 becomes 0b0101 when dark and goes back to 0b0100 when cleared.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkIcon) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // getAttributes hands back the window's parameters; the edited copy reaches the window
            // only through setAttributes.
            window.setAttributes(lp);
            ok = true;
        } catch (Exception e) {
            // 反射失败时返回false
        }
        return ok;

    }



}
