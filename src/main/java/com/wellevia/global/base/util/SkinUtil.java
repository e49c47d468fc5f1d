package com.wellevia.global.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.wellevia.global.base.res.ResourceUtil;

/**
 * A game's skin: the resource named by the skin key when the game defines one, else the SDK's own.
 */
public class SkinUtil {
    public static Drawable getDrawable(Context context, String skinName, String defaultName) {
        return context.getDrawable(pick(context, skinName, defaultName, "drawable"));
    }

    public static int getColor(Context context, String skinName, String defaultName) {
        return context.getColor(pick(context, skinName, defaultName, "color"));
    }

    private static int pick(Context context, String skinName, String defaultName, String type) {
        int id = ResourceUtil.getIdentifier(context, skinName, type);
        return id != 0 ? id : ResourceUtil.getIdentifier(context, defaultName, type);
    }
}
