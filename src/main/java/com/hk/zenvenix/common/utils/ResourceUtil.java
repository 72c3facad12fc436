package com.hk.zenvenix.common.utils;

import android.content.Context;

/**
 * The SDK's resources looked up by name in the host app's package (where they are merged).
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getComponentId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The string of the Application's resources; "" when there is none of that name.
     */
    public static String getString(String name) {
        int id = getId(Utils.getApp(), name, "string");
        return id == 0 ? "" : Utils.getApp().getString(id);
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
