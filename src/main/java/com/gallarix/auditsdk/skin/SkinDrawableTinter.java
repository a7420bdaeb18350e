/*
 * Maps tint type names to colours from a SkinColors and applies them to drawables and text.
 * tintDrawable mutates and wraps the drawable, then tints a StateListDrawable with a state list
 * and any other drawable with a single colour. Each getter chooses a colour by name and falls back
 * to a primary colour for names it doesn't match.
 */
package com.gallarix.auditsdk.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

public class SkinDrawableTinter {
    private SkinColors colors;

    public static String[] supportedAttrs = new String[] {
        "headText",
        "headBg",
        "textMain",
        "textSecond",
        "drawableNormal",
        "drawableCancel",
        "drawableOK",
    };

    SkinDrawableTinter(SkinColors colors) {
        this.colors = colors;
    }

    public Drawable tintDrawable(Drawable drawable, String attr) {
        // mutate gives the drawable its own state, so the tint doesn't spread to other drawables
        // loaded from the same resource.
        drawable = drawable.mutate();
        // State lists get a tint per state, so pressed and disabled looks still differ. Other
        // drawables get one colour.
        if (drawable instanceof StateListDrawable) {
            ColorStateList tintList = getTintStateList(attr);
            drawable = wrapDrawable(drawable);
            DrawableCompat.setTintList(drawable, tintList);
        } else {
            int color = getTintColor(attr);
            drawable = wrapDrawable(drawable);
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    public ColorStateList getTextColorList(String attr) {
        if ("headText".equals(attr)) {
            return ColorStateList.valueOf(colors.getHeaderFont());
        } else if ("textMain".equals(attr)) {
            return ColorStateList.valueOf(colors.getPrimaryFont());
        } else if ("textSecond".equals(attr)) {
            return ColorStateList.valueOf(colors.getPrimaryContent());
        } else if ("drawableCancel".equals(attr)) {
            return colors.getBtnFontColors();
        } else if ("drawableOK".equals(attr)) {
            return colors.getPrimaryBtnFontColors();
        }
        // Names matched nowhere above, including headBg and drawableNormal, get the primary button
        // text list.
        return colors.getPrimaryBtnFontColors();
    }

    public ColorStateList getTintStateList(String attr) {
        if ("drawableCancel".equals(attr)) {
            return colors.getBtnContentColors();
        } else if ("drawableOK".equals(attr)) {
            return colors.getPrimaryBtnContentColors();
        }
        // For any other name, such as drawableNormal, this returns getPrimaryContentColors.
        return colors.getPrimaryContentColors();
    }

    public int getTintColor(String attr) {
        if ("drawableCancel".equals(attr)) {
            return colors.getBtnContentColor();
        } else if ("drawableOK".equals(attr)) {
            return colors.getPrimaryBtnContent();
        } else if ("headBg".equals(attr)) {
            return colors.getHeaderContent();
        }
        // drawableNormal and other unmatched names get primaryBtnContent.
        return colors.getPrimaryBtnColor();
    }

    public Drawable wrapDrawable(Drawable drawable) {
        // On API 21 and later, the wrapped drawable is used directly. Earlier, a new drawable is
        // made from the wrapper's constant state, and if there is none the unwrapped input is
        // returned.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = DrawableCompat.wrap(drawable);
        } else {
            Drawable.ConstantState constantState = DrawableCompat.wrap(drawable).getConstantState();
            if (constantState == null) {
                return drawable;
            }
            drawable = constantState.newDrawable();
        }
        return drawable;
    }
}
