/*
 * Runs Android runtime permission requests through one shared instance. chekPermissions splits the
 * keys of a PermissionData into held and missing, then asks for the missing ones. The host
 * Activity passes its onRequestPermissionsResult and onActivityResult calls here, and
 * permissionMap matches them back to the same PermissionData by request code. Each answer is
 * sorted into granted, denied-but-askable and permanently denied lists, and may lead to a retry
 * dialog or to a dialog that opens the app's system settings. Outcomes reach the caller through
 * the single stored callback, either directly or from a dialog button.
 */
package com.brimemex.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionsUtils {
    public static final String PERMISSION_CALL_BACK = "PermissionCallback";//权限申请回调函数

    public static boolean showSystemSetting = true;

    /**
     * Receives the same PermissionData object that was passed to chekPermissions, with its result
     * lists filled in.
     */
    public interface IPermissionsResult {
        void callbackPermissons(PermissionData data);
    }

    /**
     * key:requestCode value:PermissionData
     */
    public static Map<Integer, PermissionData> permissionMap = new HashMap<>();

    private static PermissionsUtils permissionsUtils;

    /**
     * Only one callback is kept: each chekPermissions call replaces it, and results and dialog
     * buttons report to whichever was stored last.
     */
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    /**
     * Created on the first call and reused afterwards, so the callback and dialog fields are
     * shared by all callers.
     */
    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * 授权权限
     *
     * @param context           上下文
     * @param permissionData    要授权的权限数据
     * @param permissionsResult 回调
     * @param isShowTips        是否先显示提示弹框
     */
    public void chekPermissions(final Activity context, final PermissionData permissionData, IPermissionsResult permissionsResult, boolean isShowTips) {
        mPermissionsResult = permissionsResult;
        // Before Android 6.0 permissions are granted at install, so every key is marked granted
        // and the callback fires without registering the data in permissionMap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//SDK版本低于M的，默认授权;
            //所有都直接返回成功
            for (Map.Entry<String, String> entry : permissionData.paramLinkedHashMap.entrySet()) {
                String permission = entry.getKey();//权限获取key name
                permissionData.grantedPermissions.add(permission);
            }
            mPermissionsResult.callbackPermissons(permissionData);
        } else {
            //记录请求码对应的权限数据
            permissionMap.put(permissionData.RequestCode, permissionData);
            //申请权限
            permissionData.askPermissions.clear();
            for (Map.Entry<String, String> entry : permissionData.paramLinkedHashMap.entrySet()) {
                String permission = entry.getKey();//权限获取key name
                int checkRetCode = ContextCompat.checkSelfPermission(context, permission);//检测权限是否授权
                if (checkRetCode != PackageManager.PERMISSION_GRANTED) {
                    permissionData.askPermissions.add(permission);
                } else {
                    // Guards against duplicates, since the same object may be checked several
                    // times.
                    if (!permissionData.grantedPermissions.contains(permission)) {
                        permissionData.grantedPermissions.add(permission);
                    }

                    // A permission now held, for example one switched on in system settings,
                    // leaves both denial lists.
                    permissionData.deniedPermissions.remove(permission);
                    permissionData.permanentlyDeniedPermissions.remove(permission);
                }
            }
            // E.g. keys CAMERA and RECORD_AUDIO with only CAMERA held: askPermissions becomes
            // [RECORD_AUDIO] and a request follows; with both held the callback fires at once and
            // no system prompt appears.
            if (permissionData.askPermissions.size() > 0) {//没拥有的弹框
                //第一次检测没有相应权限
                if (permissionData.tipInfos != null && permissionData.tipInfos.length == 3 && !permissionData.tipInfos[0].equals("") && isShowTips) {
                    new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(permissionData.tipInfos[0])
                            // The back key may not close it: only its button leads on to the request.
                            .setCancelable(false)
                            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // RequestCode is passed so that onRequestPermissionsResult can
                                    // match the answer to this PermissionData.
                                    ActivityCompat.requestPermissions(context, permissionData.askPermissions.toArray(new String[0]), permissionData.RequestCode);
                                }
                            })
                            .create().show();
                } else {
                    ActivityCompat.requestPermissions(context, permissionData.askPermissions.toArray(new String[0]), permissionData.RequestCode);
                }
            } else {//成功
                mPermissionsResult.callbackPermissons(permissionData);
            }
        }
    }

    /**
     * 检测是否应显示权限说明：被拒绝但未勾选不再询问时返回true，
     * 勾选了不再询问或被系统禁止时返回false
     *
     * @param paramActivity 当前Activity
     * @param permission    权限name
     */
    public boolean CheckPermissins(Activity paramActivity, String permission) {

        // Below Android 6.0 this returns false, which onRequestPermissionsResult would read as a
        // permanent denial; chekPermissions never sends a request on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paramActivity.shouldShowRequestPermissionRationale(permission);
        }

        return false;
    }

    /**
     * 权限申请回调
     *
     * @param requestCode  请求码  PermissionData
     * @param permissions  权限names
     * @param grantResults 授权的返回结果数组
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Codes that chekPermissions did not register are ignored, so the Activity can forward
        // every result here.
        PermissionData permissionData = permissionMap.get(requestCode);
        if (permissionData == null) {
            return;
        }
        if (permissionData != null && permissionData.RequestCode == requestCode) {
            // permissions and grantResults are read in parallel by index.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionData.grantedPermissions.add(permissions[i]);

                    permissionData.deniedPermissions.remove(permissions[i]);
                    permissionData.permanentlyDeniedPermissions.remove(permissions[i]);
                } else {//禁止
                    // E.g. CAMERA refused once goes into deniedPermissions; refused with
                    // don't-ask-again it goes into permanentlyDeniedPermissions and leaves
                    // deniedPermissions, so a permission moves between the two denial lists rather
                    // than sitting in both.
                    if (CheckPermissins(context, permissions[i])) {//被拒绝但是没有点不再询问按钮
                        if (!permissionData.deniedPermissions.contains(permissions[i]))
                            permissionData.deniedPermissions.add(permissions[i]);

                        permissionData.permanentlyDeniedPermissions.remove(permissions[i]);
                    } else {//拒绝并且点了不再询问，或被系统禁止
                        if (!permissionData.permanentlyDeniedPermissions.contains(permissions[i]))
                            permissionData.permanentlyDeniedPermissions.add(permissions[i]);

                        permissionData.deniedPermissions.remove(permissions[i]);
                    }
                }
            }
            // The retry dialog takes priority. When both kinds of denial exist and the second tip
            // is not empty, only the retry dialog is shown, and the settings dialog can follow
            // only after a later result. When neither dialog applies, the callback fires with the
            // lists as they stand.
            if (permissionData.tipInfos != null && permissionData.tipInfos.length == 3 && !permissionData.tipInfos[1].equals("") && permissionData.deniedPermissions.size() > 0) {
                //只是被拒绝，可以再次申请
                showReTryPermissionsReTryDialog(context, permissionData);
            } else if (permissionData.tipInfos != null && permissionData.tipInfos.length == 3 && !permissionData.tipInfos[2].equals("") && permissionData.permanentlyDeniedPermissions.size() > 0) {
                //被永久拒绝，引导去系统设置
                showSystemPermissionsSettingDialog(context, permissionData);
            } else {
                //直接回调结果
                mPermissionsResult.callbackPermissons(permissionData);
            }
        }
    }

    /**
     * Handles the return from the app's settings screen, which was opened with the same
     * RequestCode.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.i("PermissionsUtils", "PermissionsUtils onActivityResult1");
        PermissionData permissionData = permissionMap.get(requestCode);
        if (permissionData == null) {
            return;
        }
        // Checks again without the first tip, so newly enabled permissions move to granted and any
        // still missing are requested again.
        Log.i("PermissionsUtils", "PermissionsUtils onActivityResult2");
        //显示系统权限设置回来后，主动再次检测一次是否都授权了。回来就不弹框了⚠️
        chekPermissions(context, permissionData, mPermissionsResult, false);
    }

    /**
     * Kept so a showing dialog is not rebuilt. Either button clears it; the back key can't close it.
     */
    AlertDialog mPermissionDialog;
    AlertDialog mPermissionReTryDialog;

    /**
     * 系统权限设置弹框
     *
     * @param context
     */
    private void showSystemPermissionsSettingDialog(final Activity context, final PermissionData permissionData) {
        final String mPackName = context.getPackageName();
        // While the dialog exists, a later call shows it again, and its listeners still act on the
        // Activity and PermissionData it was built with. A new dialog is built only after a button
        // has cleared the field.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)

                    .setMessage(permissionData.tipInfos[2])
                    .setCancelable(false)
                    .setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            // The package: URI points the application-details screen at this app.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

                            // Started for result with RequestCode so that onActivityResult can
                            // look up the same PermissionData and check again.
                            context.startActivityForResult(intent, permissionData.RequestCode);
                        }
                    })
                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            // Declining ends the flow: the caller gets the lists as they stand,
                            // with the permanent denials still listed.
                            mPermissionsResult.callbackPermissons(permissionData);
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    /**
     * Nulling the field after cancel lets the next call build a fresh dialog for the current
     * request.
     */
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }


    /**
     * 权限重试弹框
     *
     * @param context
     */
    private void showReTryPermissionsReTryDialog(final Activity context, final PermissionData permissionData) {
        if (mPermissionReTryDialog == null && permissionData.tipInfos != null && permissionData.tipInfos.length == 3) {
            mPermissionReTryDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(permissionData.tipInfos[1])
                    .setCancelable(false)
                    .setPositiveButton("\u91cd\u8bd5", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionRetryDialog();

                            // Retry asks again for everything still missing and skips the first
                            // tip; the new answer comes back through onRequestPermissionsResult.
                            chekPermissions(context, permissionData, mPermissionsResult, false);
                        }
                    })
                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionRetryDialog();

                            // Cancel reports the current lists without asking again.
                            mPermissionsResult.callbackPermissons(permissionData);
                        }
                    })
                    .create();
        }
        mPermissionReTryDialog.show();
    }

    private void cancelPermissionRetryDialog() {
        if (mPermissionReTryDialog != null) {
            mPermissionReTryDialog.cancel();
            mPermissionReTryDialog = null;
        }
    }
}
