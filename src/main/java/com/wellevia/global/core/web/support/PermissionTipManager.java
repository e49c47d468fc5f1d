/*
 * Shows a PermissionDialog for storage, or for camera plus storage, pairing each Android
 * permission with a short label and passing the dialog three tip texts. loadTexts must run first;
 * until then every label and tip is null. The request methods fill a LinkedHashMap, so the dialog
 * gets permissions in the order they are put. Both request methods pass request code 1 to
 * showPermissionDialog.
 */
package com.wellevia.global.core.web.support;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.wellevia.global.core.web.fragment.PermissionDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionTipManager {
    private String readStorageTip;
    private String writeStorageTip;
    private String cameraAndStorageTip;
    private String openCameraTip;
    private String openCameraPermissionTip;
    private String retryPermissionTip;
    private String readWriteStorageTip;

    private PermissionTipManager() {
    }

    public static PermissionTipManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PermissionTipManager INSTANCE = new PermissionTipManager();
    }

    /**
     * The texts come from StringResources, so the host app's string resources take priority over
     * the built-in English.
     */
    public void loadTexts(Context context) {
        readStorageTip = StringResources.getString(context, "global_lib_wp_act_tip_read_external_storage");
        writeStorageTip = StringResources.getString(context, "global_lib_wp_act_tip_write_external_storage");
        readWriteStorageTip = StringResources.getString(context, "global_lib_wp_act_tip_read_write_storage");
        retryPermissionTip = StringResources.getString(context, "global_lib_wp_act_tip_retry_permission");
        openCameraTip = StringResources.getString(context, "global_lib_wp_act_tip_open_camera");
        openCameraPermissionTip =
                StringResources.getString(context, "global_lib_wp_act_tip_open_camera_permission");
        cameraAndStorageTip =
                StringResources.getString(context, "global_lib_wp_act_tip_open_camera_and_storage_permission");
    }

    /**
     * On API 16 (JELLY_BEAN) and above, both storage permissions are listed; below that the map is
     * empty. The third tip here is an empty string, whereas the camera request repeats its
     * combined text.
     */
    public void requestStoragePermission(Fragment fragment, PermissionDialog.PermissionCallback callback) {
        Map<String, String> permissionMap = new LinkedHashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, readStorageTip);
            permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, writeStorageTip);
        }
        String[] tips = new String[]{readWriteStorageTip, retryPermissionTip,
                ""};
        showPermissionDialog(fragment, 1, tips, permissionMap, callback);
    }

    /**
     * The map lists read storage, write storage and camera in that order, each with its own label.
     */
    public void requestCameraPermission(Fragment fragment, PermissionDialog.PermissionCallback callback) {
        Map<String, String> permissionMap = new LinkedHashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, readStorageTip);
            permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, writeStorageTip);
            permissionMap.put(Manifest.permission.CAMERA, openCameraTip);
        }

        String[] tips = new String[]{cameraAndStorageTip, retryPermissionTip,
                cameraAndStorageTip};
        showPermissionDialog(fragment, 1, tips, permissionMap, callback);
    }

    /**
     * Uses android.app FragmentManager, matching the platform Fragment type taken here. Callers
     * sharing one result handler cannot tell the two request methods apart by requestCode, since
     * both pass 1.
     */
    public void showPermissionDialog(Fragment fragment, int requestCode, String[] tips, Map<String, String> permissionMap, PermissionDialog.PermissionCallback callback) {
        PermissionDialog dialog = PermissionDialog.newInstance(requestCode, tips, permissionMap);
        dialog.setPermissionCallback(callback);
        dialog.show(fragment.getFragmentManager());
    }
}
