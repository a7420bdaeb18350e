/*
 * Installs a layout inflater factory on an activity. Each view inflated through that factory is
 * built here, pointed at skin-prefixed resources, and then tinted by its tintType names. Builder
 * supplies the colours that the tinter uses. load sets the skin name and parser, and it must run
 * before the activity inflates its layout, since the factory only affects later inflation. For
 * each view, applySkin runs before applyTint, so tinting acts on the skin's resources.
 */
package com.gallarix.auditsdk.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.gallarix.auditsdk.util.Logger;

import java.util.Map;

public class SkinManager {
    public final String tag = this.getClass().getSimpleName();
    private int styleRes;
    private SkinAttrParser parser;
    /**
     * Overwritten for each inflated view and read by hasImageSrc during the same view's tinting.
     * It describes only the view being processed now.
     */
    private Map<String, Integer> attrMap;
    private String skinName;
    private SkinDrawableTinter tinter;

    private SkinManager() {

    }

    private SkinManager(Builder builder) {
        this.styleRes = builder.style;
        this.tinter = new SkinDrawableTinter(builder.colors);
    }

    public void load(Activity activity, String skinName) {
        Logger.info(tag, "load,skinName=" + skinName);
        this.skinName = skinName;
        this.parser = new DefaultAttrParser();
        this.parser.setSkinName(skinName);
        // When a wrapped drawable has no constant state, skinning is skipped entirely, because
        // wrapDrawable relies on it before API 21. The skin name is still stored.
        if (!isDrawableSupported(activity)) {
            return;
        }
        // A LayoutInflater accepts only one factory, so a second load on the same activity's
        // inflater throws IllegalStateException.
        activity.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = createView(name, context, attrs);
                if (view == null) {
                    Logger.warn(tag, "skinManager inception view failed");
                    // Returning null makes the inflater create the view itself, with no skin or
                    // tint.
                    return null;
                }
                applySkin(view, attrs);
                applyTint(view, attrs);
                return view;
            }
        });
    }

    //基础View不含.
    private View createView(String name, Context context, AttributeSet attrs) {
        View view = null;
        try {
            // A name without a dot is a framework class. "View" is tried in android.view, and
            // other names in android.widget and then android.webkit, for example "WebView". Dotted
            // names, such as custom views, are loaded by their full class name.
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name, "android.view.", attrs);
                }
                if (null == view) {
                    // A class that is not a widget is looked for in webkit next.
                    try {
                        view = LayoutInflater.from(context).createView(name, "android.widget.", attrs);
                    } catch (ClassNotFoundException e) {
                        view = null;
                    }
                }
                if (null == view) {
                    view = LayoutInflater.from(context).createView(name, "android.webkit.", attrs);
                }
            } else {
                view = LayoutInflater.from(context).createView(name, null, attrs);
            }
        } catch (Exception e) {
        }
        // Any failure, including a class missing from every package tried, gives null.
        return view;
    }

    private void applySkin(View view, AttributeSet attrs) {
        attrMap = parser.resolveAttributes(view, attrs);
        applyAttrs(view, attrMap);
    }

    /**
     * Only ids above 0 are applied, so an attribute with no skin resource keeps the layout's own
     * value.
     */
    private void applyAttrs(View view, Map<String, Integer> dict) {
        for (String name : dict.keySet()) {
            Integer id = dict.get(name);
            if (id == null || id <= 0) {
                continue;
            }
            Resources res = view.getResources();
            // textColor and the compound drawables assume a TextView, and src assumes an
            // ImageView. background works on any view.
            if (name.equals("textColor")) {
                ColorStateList csl = ColorStateList.valueOf(res.getColor(id));
                ((TextView)view).setTextColor(csl);
            } else if (name.contains("drawable")) {
                TextView tv = (TextView) view;
                Drawable[] ds = tv.getCompoundDrawables();
                // Replaces one slot of left, top, right and bottom and keeps the other three. For
                // example, drawableTop writes index 1.
                ds[drawableIndex(name)] = res.getDrawable(id);
                tv.setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3]);
            } else if (name.equals("src")) {
                Drawable d = res.getDrawable(id);
                ((ImageView)view).setImageDrawable(d);
            } else if (name.equals("background")) {
                view.setBackground(res.getDrawable(id));
            }
        }
    }

    /**
     * tintType is read from a custom namespace and may hold several types joined by '|', such as
     * "headBg|textMain". They are applied in that order.
     */
    private void applyTint(View view, AttributeSet attrs) {
        if (tinter == null) {
            return;
        }
        String type = attrs.getAttributeValue("http://schemas.android.com/apk/skin", "tintType");
        if (type == null) {
            return;
        }
        String[] items = type.split("\\|");
        for (String item : items) {
            applyItem(view, item);
        }
    }

    private boolean hasImageSrc() {
        if (attrMap == null) {
            return false;
        }
        Integer resId = attrMap.get("src");
        if (resId == null) {
            return false;
        }
        return resId > 0;
    }

    private void applyItem(View view, String tintType) {
        // Names are matched by substring first. Names containing "head" are then checked exactly,
        // so only "headText" and "headBg" act. Other names containing "text", such as "textMain",
        // set the text colour and assume a TextView.
        if (tintType.contains("head")) {
            if (tintType.equals("headText")) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(tinter.getTextColorList(tintType));
                }
            } else if (tintType.equals("headBg")) {
                view.setBackgroundColor(tinter.getTintColor(tintType));
            }
        } else if (tintType.contains("text")) {
            //字体设置
            ((TextView) view).setTextColor(tinter.getTextColorList(tintType));
        } else if (tintType.contains("drawable")) {
            //图片设置
            if (view instanceof TextView) {
                // For a TextView, every non-null compound drawable is tinted and the text colour
                // follows the same type. For example, drawableOK uses the primary button colours.
                TextView tv = (TextView) view;
                Drawable[] ds = tv.getCompoundDrawables();
                for (int i = 0; i <ds.length; ++i) {
                    Drawable d = ds[i];
                    if (d == null) {
                        continue;
                    }
                    ds[i] = tinter.tintDrawable(d, tintType);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(ds[0],ds[1],ds[2], ds[3]);
                tv.setTextColor(tinter.getTextColorList(tintType));
            } else if (view instanceof ImageView) {
                // An ImageView's image is tinted only when the skin resolved a src for this view.
                if (hasImageSrc()) {
                    ImageView iv = (ImageView) view;
                    Drawable d = iv.getDrawable();
                    iv.setImageDrawable(tinter.tintDrawable(d, tintType));
                }
            }
            // The background is tinted for any view that has one, whatever its type.
            Drawable bg = view.getBackground();
            if (bg != null) {
                view.setBackground(tinter.tintDrawable(bg, tintType));
            }
        } else if (tintType.equals("visibilityShow")) {
            // visibilityShow and visibilityGone need an exact match and force the view's
            // visibility.
            view.setVisibility(View.VISIBLE);
        } else if (tintType.equals("visibilityGone")) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Any other name maps to 0, the left slot.
     */
    private int drawableIndex(String name) {
        if ("drawableLeft".equals(name)) {
            return 0;
        } else if ("drawableTop".equals(name)) {
            return 1;
        } else if ("drawableRight".equals(name)) {
            return 2;
        } else if ("drawableBottom".equals(name)) {
            return 3;
        }
        return 0;
    }

    /**
     * Builds a 1x1 bitmap drawable, wraps it, and reports whether the wrapper has a constant
     * state.
     */
    public boolean isDrawableSupported(Context context) {
        Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable drawable = new BitmapDrawable(context.getResources(), bm);
        drawable = DrawableCompat.wrap(drawable);
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState != null;
    }

    /**
     * Both setters are optional. An unset style stays 0 and an unset colors stays null.
     */
    public static class Builder {
        private int style;
        private SkinColors colors;

        public SkinManager build() {
            return new SkinManager(this);
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setColors(SkinColors colors) {
            this.colors = colors;
            return this;
        }
    }
}
