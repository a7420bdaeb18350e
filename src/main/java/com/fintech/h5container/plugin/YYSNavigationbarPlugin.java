/*
 * Lets page script drive the native container screen through named actions: the title bar, its
 * title, its colours, the status bar, page opening and closing, back handling, the side buttons,
 * and hiding the system navigation bar. execute matches the action string, posts UI work to the UI
 * thread when the host is a ContainerActivity, and returns true for handled cases; other cases
 * fall through to super.execute. The hideSubjunctiveBtn action stores its flag in mIsShow and then
 * either makes the window immersive and captures the content view, or resizes that view. The
 * method hideSubjunctiveBtn installs layout and system UI listeners that read mIsShow on every
 * event. resetChildOfContent only acts once hideSubjunctiveBtn has set mChildOfContent and
 * frameLayoutParams.
 */
package com.fintech.h5container.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.lifecycle.ActivityTracker;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class YYSNavigationbarPlugin extends CordovaPlugin {

    /**
     * First child of android.R.id.content; it stays null until hideSubjunctiveBtn captures it, and
     * it is the view whose height is rewritten.
     */
    private View mChildOfContent;
    /**
     * Visible frame height handled by the last resetChildOfContent pass; it starts at 0, so the
     * first pass with a non-zero height always applies a new height.
     */
    private int usableHeightPrevious;
    /**
     * Layout params of mChildOfContent, changed in place; the new height takes effect through
     * requestLayout.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Last flag sent with the hideSubjunctiveBtn action; both listeners read it at event time, so
     * a later call changes their behaviour without reinstalling them.
     */
    private Boolean mIsShow;

    /**
     * The visible display frame shrinks when the soft keyboard covers the window; for example, top
     * 72 and bottom 1200 give 1128.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Returns the platform's configured navigation bar height in pixels, whether or not the bar is
     * on screen right now.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Reads the status_bar_height id by reflection; any failure is printed and 0 is returned, so
     * callers then add no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 用于判断当前界面是否存在导航栏， true表示存在
     *
     * @param context 上下文对象
     * @return 是否存在
     */
    public static boolean isNavigationBarShow(Context context) {
        // From API 17 on, a gap between the real display height and the app-usable height means a
        // bar takes space; for example, real 2340 against usable 2214 gives true.
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            // Before API 17, the device counts as having an on-screen bar only when it has neither
            // a permanent menu key nor a hardware back key.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !(menu || back);
        }
    }


    /**
     * Used while mIsShow is true: stretches the content child to the full root view height so it
     * also covers the area the hidden navigation bar used.
     */
    private void possiblyResizeChildOfContent() {
        int heightWithoutBottomBar = mChildOfContent.getRootView().getHeight();
        frameLayoutParams.height = heightWithoutBottomBar;
        mChildOfContent.requestLayout();
    }

    private void resetChildOfContent() {
        // nothing to reset until hideSubjunctiveBtn has captured the content view
        if (mChildOfContent == null || frameLayoutParams == null) {
            return;
        }
        // Only a change in visible height does any work, so repeated layout passes do nothing,
        // including the pass caused by this method's own requestLayout.
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height counts as the keyboard. Example:
            // root 2000 and visible 1100 give a difference of 900, more than 500, so the height
            // becomes 2000 - 900 + status bar (say 72) = 1172. Below API 21 the height is left as
            // it was.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + getStatusBarHeight(mChildOfContent.getContext().getApplicationContext());
                }
                // keyboard probably just became visible
            } else {
                // keyboard probably just became hidden
                if (isNavigationBarShow(mChildOfContent.getContext().getApplicationContext())) {
                    // With no keyboard, the child leaves room for a shown navigation bar; for
                    // example, root 2000 with a 126 px bar gives 1874, or the full 2000 without a
                    // bar.
                    frameLayoutParams.height = usableHeightSansKeyboard - getNavigationBarHeight(mChildOfContent.getContext().getApplicationContext());
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
            }
            mChildOfContent.requestLayout();
            // The height is recorded even when no new height was set (below API 21), so the same
            // height is not handled twice.
            usableHeightPrevious = usableHeightNow;
        }
    }


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // The Boolean cast needs a JSON boolean as the first argument; other types throw
        // ClassCastException.
        if ("showNavigationBar".equals(action)) {
            Boolean isShowNavigationbar = (Boolean) args.get(0);
            if (isShowNavigationbar) {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity activity = (ContainerActivity) cordova.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mTitleBar.setVisibility(View.VISIBLE);
                        }
                    });
                    return true;
                }
            } else {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity activity = (ContainerActivity) cordova.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mTitleBar.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }
            }
        } else if ("setNaviBarTitle".equals(action)) {
            // Setting the title and colours only takes effect in a ContainerActivity; in any other
            // host these branches reach super.execute.
            String title = args.getString(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity activity = (ContainerActivity) cordova.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.mTvTitle.setText(title);
                    }
                });
                return true;
            }
        } else if ("setNavibarTitleColor".equals(action)) {
            String color = args.getString(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity activity = (ContainerActivity) cordova.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The colour string must be in a form Color.parseColor accepts, such as
                        // "#RRGGBB".
                        activity.mTvTitle.setTextColor(Color.parseColor(color));
                    }
                });
                return true;
            }
        } else if ("setNaviBarColor".equals(action)) {
            String color = args.getString(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity activity = (ContainerActivity) cordova.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.mTitleBar.setBackgroundColor(Color.parseColor(color));
                        // One colour is applied to the bar background, the back arrow and the
                        // status bar.
                        activity.setBackArrow(color);
                        StatusBarUtils.setStatusBarColor(cordova.getActivity(), Color.parseColor(color));
                        // Light status bar content is chosen for every colour except the exact
                        // strings "#FFFFFF" and "#ffffff"; "#FFF" or mixed case such as "#FfFfFf"
                        // still count as non-white.
                        activity.setStatusBarLightContent(!TextUtils.equals(color, "#FFFFFF") && !TextUtils.equals(color, "#ffffff"));
                    }
                });
                return true;
            }
        } else if ("openNewPageWithUrl".equals(action)) {
            String url = args.getString(0);
            LogUtil.debug("openNewPageWithUrl", "openNewPageWithUrl: ===args===" + url);
            // Returns true even when the host is not a BaseActivity, in which case nothing opens.
            if (cordova.getActivity() instanceof BaseActivity) {
                ((BaseActivity) cordova.getActivity()).openNewPageWithUrl(url);
            }
            return true;
        } else if ("closeAllPage".equals(action)) {
            LogUtil.debug("closeAllPage", "closeAllPage: ===args===");
            // A missing or JSON null first argument keeps the default of closing every tracked
            // container; an explicit false finishes only the current activity.
            boolean popRest = true;
            if (!JSONObject.NULL.equals(args.opt(0))) {
                popRest = args.optBoolean(0);
            }
            if (popRest) {
                ActivityTracker.getInstance().finishContainers();
            } else {
                cordova.getActivity().finish();
            }
            return true;
        } else if ("openLaunchLoginPage".equals(action)) {
            if (cordova.getActivity() instanceof BaseActivity) {
                ((BaseActivity) cordova.getActivity()).openLaunchLoginPage();
            }
            return true;
        } else if ("openNewPageWithParams".equals(action)) {
            JSONObject params = args.getJSONObject(0);
            LogUtil.debug("openNewPageWithParams", "openNewPageWithParams: ===args===" + params);
            if (cordova.getActivity() instanceof BaseActivity) {
                ((BaseActivity) cordova.getActivity()).openNewPageWithParams(params);
            }
            return true;
        } else if ("mulFunctionPsyBack".equals(action)) {
            // The flag is read before posting, so the runnable uses the value from this call.
            final Boolean flag = (Boolean) args.get(0);
            LogUtil.debug("YYSNavigationbarPlugin","execute(YYSNavigationbarPlugin.java:118)" + flag);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("YYSNavigationbarPlugin","run(YYSNavigationbarPlugin.java:124)" + containerActivity);
                        containerActivity.setMulFunctionPsyBack(flag);
                    }
                });
            }
            return true;
        } else if ("mulFunctionTlBack".equals(action)) {
            final Boolean flag = (Boolean) args.get(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setMulFunctionTlBack(flag);
                    }
                });
            }
            return true;
        } else if ("setNativeBackControl".equals(action)) {
            // The control string is passed unchanged to the activity, which interprets it.
            final String control = (String) args.get(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setNativeBackControl(control);
                    }
                });
            }
            return true;
        } else if ("hideSubjunctiveBtn".equals(action)) {
            // Stored before the runnable is posted so the listeners see the new mode; the debug
            // text calls it "hide" because true means hiding the navigation bar.
            mIsShow = (Boolean) args.get(0);
            LogUtil.debug("hideSubjunctiveBtn", "execute: hide=" + mIsShow);
            if (mIsShow) {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Immersive flags are applied first, and then the content view and its
                            // listeners are captured, so the next layout pass stretches the child
                            // to full height.
                            setHideVirtualKey(containerActivity.getWindow());
                            hideSubjunctiveBtn(containerActivity.getWindow(), containerActivity);
                        }
                    });
                    return true;
                }
            } else {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("hideSubjunctiveBtn", "execute: run=");
                            // Recomputes the child height for the current keyboard and navigation
                            // bar state; nothing happens if hideSubjunctiveBtn never captured a
                            // view.
                            resetChildOfContent();
                            // These flags let content sit behind the navigation bar with a stable
                            // layout but do not hide the bar.
                            containerActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    });
                    return true;
                }

            }
        } else if ("setNaviRightBarButtonItemUI".equals(action)) {
            try {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Arguments are read inside the runnable: index 0 visibility, 1 text,
                            // 2 text colour, 3 font size; empty strings keep the current text,
                            // colour and size.
                            boolean isShow = args.optBoolean(0);
                            containerActivity.mTvRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
                            String title = args.optString(1);
                            if (!TextUtils.isEmpty(title)) {
                                containerActivity.mTvRight.setText(title);
                            }
                            String bgColor = args.optString(2);
                            if (!TextUtils.isEmpty(bgColor)) {
                                containerActivity.mTvRight.setTextColor(Color.parseColor(bgColor));
                            }
                            String fontSize = args.optString(3);
                            if (!TextUtils.isEmpty(fontSize)) {
                                // The size string must be an integer; setTextSize with one number
                                // uses scaled pixels.
                                containerActivity.mTvRight.setTextSize(Integer.parseInt(fontSize));
                            }
                            containerActivity.setRightControl();
                        }
                    });
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("setLeftNaviBarButtonStyle".equals(action)) {
            // These last three branches post their work and then still fall through to
            // super.execute, whose result is returned.
            final JSONObject style = args.getJSONObject(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setLeftNaviBarButtonStyle(style);
                    }
                });
            }

        } else if ("setStatusBarLightContent".equals(action)) {
            // getBoolean needs a boolean first argument, and it is read before posting.
            final boolean lightContent = args.getBoolean(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setStatusBarLightContent(lightContent);
                    }
                });
            }

        } else if ("setRightNaviBarButtonStyle".equals(action)) {
            final JSONObject style = args.getJSONObject(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setRightNaviBarButtonStyle(style);
                    }
                });
            }
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Expects android.R.id.content to hold a child whose params are FrameLayout.LayoutParams. The
     * layout listener is added once for that child; each call replaces the system UI visibility
     * listener.
     */
    public void hideSubjunctiveBtn(final Window window, Activity activity) {
        LogUtil.debug("hideSubjunctiveBtn", "execute: run=");
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Listeners are added only when the first child changes, so repeated calls for the same
        // view do not stack layout listeners.
        if (mChildOfContent != content.getChildAt(0)) {
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // On each layout pass the current mIsShow chooses between full root height and
                    // the keyboard-aware reset.
                    if (mIsShow) {
                        possiblyResizeChildOfContent();
                    } else {
                        resetChildOfContent();

                    }
                }
            });
        }
        // Params are fetched again on every call, even when the child is unchanged.
        frameLayoutParams = (FrameLayout.LayoutParams)
                mChildOfContent.getLayoutParams();
        // When the system changes bar visibility, for example after a swipe shows the bars, the
        // mode in mIsShow is applied again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (mIsShow) {
                    setHideVirtualKey(window);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        });
    }

    public void setHideVirtualKey(Window window) {
        int uiOptions;
        // From KITKAT on, IMMERSIVE_STICKY lets a swipe show the bars for a short time, after
        // which they hide again without clearing these flags; the older branch also sets
        // LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
}
