/*
 * Looks up UI strings, colours and resource ids by name through ResourceUtils. When the host app
 * lacks a string or colour, built-in English strings and fixed colours are used. getString tries
 * the app resource first and falls back to the static table. The colour getters and
 * getNetErrorRetryId turn failed lookups into defaults. createRoundBackground combines
 * DisplayManager2.dpToPx with the progress colour to build a rounded filled shape.
 */
package com.wellevia.global.core.web.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;

import com.wellevia.global.core.web.utils.ResourceUtils;

import java.util.HashMap;

public class StringResources {
    /**
     * Filled once in the static initialiser and only read afterwards. A name absent here, with no
     * app resource, makes getString return null.
     */
    private static HashMap<String, String> strings;

    static {
        strings = new HashMap<String, String>();
        strings.put("global_lib_wp_act_net_error", "Network exception, click retry");
        strings.put("global_lib_wp_act_net_error_tip", "Load failed, page exception");
        strings.put("global_lib_wp_act_net_error_retry", "Click retry");
        strings.put("global_lib_wp_act_net_error_close", "Close the page");
        strings.put("global_lib_wp_act_security_domain_tip", "Linked address is not a secure address, access is prohibited");
        strings.put("global_lib_wp_act_domain_invalid", "Link is not valid");
        strings.put("global_lib_wp_act_web_first_page", "It's already the first page.");
        strings.put("global_lib_wp_act_web_last_page", "It's the last page.");
        strings.put("global_lib_wp_act_error_function_not_exist", "This function is not implemented");
        strings.put("global_lib_wp_act_error_param", "The parameters are incorrect");
        strings.put("global_lib_wp_act_error_net", "Network exception, request failed.");
        strings.put("global_lib_wp_act_error_app_not_implement", "Function forwarding failed, the game was not implemented this function.");
        strings.put("global_lib_wp_act_error_cancel", "The user canceled the operation");
        strings.put("global_lib_wp_act_error_no_permission", "App camera permissions is not enabled, please enable it in settings");
        strings.put("global_lib_wp_act_tip_read_external_storage", "Read external storage");
        strings.put("global_lib_wp_act_tip_write_external_storage", "Write to external storage");
        strings.put("global_lib_wp_act_tip_open_camera", "Camera");
        strings.put("global_lib_wp_act_tip_open_camera_permission", "The operation requires camera permissions");
        strings.put("global_lib_wp_act_tip_read_write_storage", "The operation requires storage permissions");
        strings.put("global_lib_wp_act_tip_open_camera_and_storage_permission", "The operation requires storage and camera permissions");
        strings.put("global_lib_wp_act_tip_retry_permission", "Do you want to apply for this permission again");
        strings.put("global_lib_wp_act_img_js_success", "Success");
        strings.put("global_lib_wp_act_img_js_failed", "Failed");
        strings.put("global_lib_wp_act_img_select", "Select image");
        strings.put("global_lib_wp_log_start_success", "Open Log Successfully");
        strings.put("global_lib_wp_act_tip_open_files", "Files");
    }

    /**
     * Unlike getNetErrorRetryId, these id getters return ResourceUtils' result directly, so
     * anything it throws reaches the caller.
     */
    public static int getNavBackId(Context context) {
        return ResourceUtils.getResourceId(context, "global_lib_wp_act_nav_back");
    }

    public static int getNavCloseId(Context context) {
        return ResourceUtils.getResourceId(context, "global_lib_wp_act_nav_close");
    }

    public static int getNavFrontId(Context context) {
        return ResourceUtils.getResourceId(context, "global_lib_wp_act_nav_front");
    }

    public static int getNetErrorId(Context context) {
        return ResourceUtils.getResourceId(context, "global_lib_wp_act_net_error");
    }

    public static int getNavOpenId(Context context) {
        return ResourceUtils.getResourceId(context, "global_lib_wp_act_nav_open");
    }

    public static int getNavRefreshId(Context context) {
        return ResourceUtils.getResourceId(context, "global_lib_wp_act_nav_refresh");
    }

    /**
     * An empty or failed app lookup falls back to the table. For example,
     * "global_lib_wp_act_error_net" with no app override gives "Network exception, request
     * failed.", and an unknown name gives null.
     */
    public static String getString(Context context, String name) {
        String text = "";
        try {
            text = ResourceUtils.getString(context, name);
        } catch (Exception e) {
            // ignore it
        }
        if (TextUtils.isEmpty(text)) {
            text = strings.get(name);
        }
        return text;
    }

    public static int getNetErrorTipColor(Context context) {
        int color = 0;
        try {
            color = ResourceUtils.getColor(context, "global_lib_wp_act_net_error_tip");
        } catch (Exception e) {
            // ignore it
        }
        // Every opaque colour is a negative int, so only the 0 left when the lookup throws (the app
        // defines no such colour) selects the built-in default.
        if (color == 0) {
            color = Color.parseColor("#767676");
        }
        return color;
    }

    public static int getNetProgressColor(Context context) {
        int color = 0;
        try {
            color = ResourceUtils.getColor(context, "global_lib_wp_act_net_progress_bar");
        } catch (Exception e) {
            // ignore it
        }
        // The same fallback applies to the progress colour, which createRoundBackground also
        // paints with.
        if (color == 0) {
            color = Color.parseColor("#5a90d4");
        }
        return color;
    }

    /**
     * Returns -1 only when the lookup throws; otherwise it returns whatever ResourceUtils yields.
     */
    public static int getNetErrorRetryId(Context context) {
        int id = -1;
        try {
            id = ResourceUtils.getResourceId(context, "global_lib_wp_act_net_error_retry");
        } catch (Exception e) {
            // ignore it
        }
        return id;
    }

    public static Drawable createRoundBackground(Context context) {
        // 2 dp is converted with rounding; at density 3 that is 6 px. The eight equal values give
        // every corner the same x and y radius, and the null inset arguments make a solid shape
        // with no inner hole.
        float radius = DisplayManager2.getInstance().dpToPx(context, 2);
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(getNetProgressColor(context));

        return shapeDrawable;
    }
}
