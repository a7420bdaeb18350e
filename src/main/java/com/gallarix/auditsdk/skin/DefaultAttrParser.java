/*
 * Attribute parser that offers the same seven android attribute names for every view, ignoring the
 * attribute set it is given.
 */
package com.gallarix.auditsdk.skin;

import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

public class DefaultAttrParser extends SkinAttrParser {
    public String[] attrNames = "textColor,drawableLeft,drawableTop,drawableRight,drawableBottom,src,background".split(",");

    /**
     * Built once per instance from attrNames. Arrays.asList gives a fixed-size list backed by that
     * array.
     */
    private List<String> attrList = Arrays.asList(attrNames);
    @Override
    public List<String> getAttributeNames(AttributeSet attrs) {
        return attrList;
    }
}
