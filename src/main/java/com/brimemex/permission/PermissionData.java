/*
 * Holds the state of one permission request: the permission keys with their titles, three tip
 * texts, and the result lists that PermissionsUtils fills in. The same object is carried through
 * the request, its dialogs and the final callback.
 */
package com.brimemex.permission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PermissionData {
    /**
     * 权限请求码
     */
    public int RequestCode = 1;

    /**
     * 该string数组长度必须等于3，不需要的项改为 "" 即可
     * 第1个：开始检测到没有权限时的提示
     * 第2个：用户拒绝（未勾选不再询问）后的重试提示
     * <p>
     * 第3个：被永久拒绝后的提示，引导用户去系统设置界面手动设置权限
     */
    public String[] tipInfos;

    /**
     * 请求权限的key和标题集合
     */
    public LinkedHashMap<String, String> paramLinkedHashMap;

    /**
     * 已经拥有的权限集合
     */
    public List<String> grantedPermissions = new ArrayList<>();

    /**
     * 拒绝后还可以继续询问的权限集合 此时下次再次申请权限用户还可以看到系统弹框
     */
    public List<String> deniedPermissions = new ArrayList<>();

    /**
     * 永远拒绝的权限集合（用户拒绝并勾选了不再询问，或被系统禁止的权限）
     */
    public List<String> permanentlyDeniedPermissions = new ArrayList<>();

    /**
     * 所有询问的权限集合
     */
    public List<String> askPermissions = new ArrayList<>();
}
