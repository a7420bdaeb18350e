/*
 * Holds a skin's twelve colour values and derives four ColorStateLists from them for buttons and
 * button text. The colours come either from the library's resources or from a TintColorBean of hex
 * strings. Both constructors then call buildStateLists, so the lists always match the fields.
 * SkinDrawableTinter reads the plain colours and the lists through the getters.
 */
package com.gallarix.auditsdk.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.data.model.TintColorBean;

public class SkinColors {
    private int headFont;//抬头字体
    private int headContent;//抬头背景

    private int primaryFont;//字体颜色

    /**
     * Returned by getPrimaryContent, which the tinter uses as the colour for secondary text.
     */
    private int primaryContent;

    /**
     * Primary button fill for the normal, pressed and selected states. The disabled state uses the
     * field below.
     */
    private int primaryBtnContent;
    private int primaryDisabledBtnContent;
    private int primaryBtnFont;
    private int primaryDisabledBtnFont;

    /**
     * Same roles as the primary group, but for the other button style. The tinter uses this group
     * for drawableCancel.
     */
    private int btnContent;
    private int btnDisabledContent;
    private int btnFont;
    private int btnDisabledFont;

    //根据主色生成的颜色选择器
    private ColorStateList primaryBtnContentColors;
    private ColorStateList primaryBtnFontColors;
    private ColorStateList btnContentColors;
    private ColorStateList btnFontColors;

    public SkinColors(Context context) {
        loadDefaults(context);
        buildStateLists();
    }

    /**
     * fromBean throws if any bean colour is null or malformed, and createFromBean turns that into
     * null.
     */
    public SkinColors(TintColorBean bean) {
        fromBean(bean);
        buildStateLists();
    }

    /**
     * The context argument is not read. Any exception while parsing returns null, so callers must
     * check the result.
     */
    public static SkinColors createFromBean(Context context, TintColorBean bean) {
        try {
            return new SkinColors(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SkinColors createFromContext(Context context) {
        return new SkinColors(context);
    }

    private void fromBean(TintColorBean bean) {
        headFont = parseColor(bean.getHeaderFont());
        headContent = parseColor(bean.getHeaderContent());
        primaryFont = parseColor(bean.getPrimaryFont());
        primaryContent = parseColor(bean.getPrimaryContent());
        primaryBtnContent = parseColor(bean.getPrimaryBtnContent());
        primaryDisabledBtnContent = parseColor(bean.getPrimaryDisabledBtnContent());
        primaryBtnFont = parseColor(bean.getPrimaryBtnFont());
        primaryDisabledBtnFont = parseColor(bean.getPrimaryDisabledBtnFont());
        btnContent = parseColor(bean.getBtnContent());
        btnDisabledContent = parseColor(bean.getBtnDisabledContent());
        btnFont = parseColor(bean.getBtnFont());
        btnDisabledFont = parseColor(bean.getBtnDisabledFont());
    }

    /**
     * Accepts values with or without a leading '#', so "FF8800" becomes "#FF8800". A null value
     * throws a NullPointerException here.
     */
    private String normalizeColor(String color) {
        if (color.startsWith("#")) {
            return color;
        } else {
            return '#' + color;
        }
    }

    private int parseColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it can't read. A colour name
        // such as "red" becomes "#red" and fails.
        return Color.parseColor(normalizeColor(color));
    }

    /**
     * Fills all twelve colours from the library's own colour resources.
     */
    private void loadDefaults(Context context) {
        Resources res = context.getResources();
        headFont = res.getColor(R.color.darkgoldenrod);
        headContent = res.getColor(R.color.chartreuse);

        primaryFont = res.getColor(R.color.COLOR_BLUE_96a1c2);
        primaryContent = res.getColor(R.color.result_points);

        primaryBtnContent = res.getColor(R.color.red);
        primaryDisabledBtnContent = res.getColor(R.color.purple);
        primaryBtnFont = res.getColor(R.color.action_light);
        primaryDisabledBtnFont = res.getColor(R.color.antiquewhite);

        btnContent = res.getColor(R.color.result_points);
        btnDisabledContent = res.getColor(R.color.purple);
        btnFont = res.getColor(R.color.color_FAB45F);
        btnDisabledFont = res.getColor(R.color.antiquewhite);
    }

    /**
     * A ColorStateList uses the first state set the view matches, so the order is selected, then
     * pressed, then disabled, then the empty set as default. For example, a disabled button that
     * is pressed matches the pressed entry first and shows primaryBtnContent, not the disabled
     * colour.
     */
    private void buildStateLists() {
        int[] colors = new int[] {
                primaryBtnContent,
                primaryBtnContent,
                primaryDisabledBtnContent,
                primaryBtnContent,
        };
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_selected},
                new int[] {android.R.attr.state_pressed},
                new int[] {-android.R.attr.state_enabled},
                new int[] {},
        };
        primaryBtnContentColors = new ColorStateList(states, colors);

        // Text lists need two entries only. A negated attribute matches when that state is absent,
        // so -state_enabled catches disabled views and the empty set catches everything else.
        int[] colors2 = new int[] {
                primaryDisabledBtnFont,
                primaryBtnFont
        };
        states = new int[][] {
                new int[] {-android.R.attr.state_enabled},
                new int[] {},
        };
        primaryBtnFontColors = new ColorStateList(states, colors2);

        // Follows the same order rules as the primary fill list.
        int[] colors3 = new int[] {
                btnContent,
                btnContent,
                btnDisabledContent,
                btnContent,
        };
        states = new int[][] {
                new int[] {android.R.attr.state_selected},
                new int[] {android.R.attr.state_pressed},
                new int[] {-android.R.attr.state_enabled},
                new int[] {},
        };
        btnContentColors = new ColorStateList(states, colors3);

        int[] colors4 = new int[] {
                btnDisabledFont,
                btnFont
        };
        states = new int[][] {
                new int[] {-android.R.attr.state_enabled},
                new int[] {},
        };
        btnFontColors = new ColorStateList(states, colors4);
    }


    public ColorStateList getPrimaryBtnContentColors() {
        return primaryBtnContentColors;
    }

    public ColorStateList getPrimaryBtnFontColors() {
        return primaryBtnFontColors;
    }

    public ColorStateList getPrimaryContentColors() {
        return primaryBtnContentColors;
    }
    public ColorStateList getBtnContentColors() {
        return btnContentColors;
    }
    public ColorStateList getBtnFontColors() {
        return btnFontColors;
    }
    public int getBtnContentColor() {
        return btnContent;
    }

    public int getPrimaryBtnContent() {
        return primaryBtnContent;
    }

    public int getPrimaryBtnColor() {
        return primaryBtnContent;
    }

    public int getPrimaryFont() {
        return primaryFont;
    }

    public int getPrimaryContent() {
        return primaryContent;
    }

    public int getHeaderFont() {
        return headFont;
    }

    public int getHeaderContent() {
        return headContent;
    }
}
