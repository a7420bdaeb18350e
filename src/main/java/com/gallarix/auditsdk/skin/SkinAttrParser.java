/*
 * Maps a view's android resource attributes to skin-specific resource ids. A subclass chooses
 * which attribute names to read. resolveAttributes reads each name's raw value and looks up a
 * resource of the same type whose name has the skin prefix. setSkinName should run first, because
 * the prefix is joined to the name as it stands.
 */
package com.gallarix.auditsdk.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SkinAttrParser {
    protected Context context;
    protected String skinName;
    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public Map<String, Integer> resolveAttributes(View view, AttributeSet attrs) {
        Map<String,Integer> dict = new HashMap<>();
        // Kept in a field because resolveResId reads it, and replaced on every call.
        context = view.getContext();
        List<String> names = getAttributeNames(attrs);
        for (String name : names) {
            String resStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", name);
            int resId = resolveResId(resStr);
            // A name whose value is absent or can't be mapped is still stored, with 0.
            dict.put(name, resId);
        }
        return dict;
    }
    private int resolveResId(String resStr) {
        if (resStr == null) {
            return 0;
        }
        boolean isRes = resStr.startsWith("@");
        // A compiled resource reference comes as "@" followed by the decimal id, for example
        // "@123". "@0" marks an explicit empty reference.
        boolean zero = resStr.substring(1).equals("0");
        if (!isRes || zero) {
            return 0;
        }
        int resId = Integer.parseInt(resStr.substring(1));
        String entryName = context.getResources().getResourceEntryName(resId);
        String typeName = context.getResources().getResourceTypeName(resId);
        // With skin "dark" and entry "btn_bg" of type drawable, this looks up drawable
        // "dark_btn_bg" in the app package. getIdentifier returns 0 when no such resource exists,
        // and applyAttrs skips ids of 0.
        String newName = skinName + "_" + entryName;
        return context.getResources().getIdentifier(newName, typeName, context.getPackageName());
    }

    public abstract List<String> getAttributeNames(AttributeSet attrs);
}
