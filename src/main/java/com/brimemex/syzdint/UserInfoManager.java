/*
 * Holds one shared set of player profile values: account, role, zone, currency, guild, profession
 * and friend data, plus a map of extra named fields. GetInstance creates the instance on its first
 * call and returns the same one afterwards, so every caller reads and writes the same values. Most
 * values are strings that setters overwrite unchecked. Some start as "0" or "" while others stay
 * null until set. The zone id is the one int, and its setter also keeps a string copy.
 */
package com.brimemex.syzdint;

import java.util.HashMap;

public class UserInfoManager {

    private static UserInfoManager instance = null;

    //用户账号
    private String mAccountId;

    //roleId 角色ID
    private String mRoleId;
    //roleName	角色名称
    private String mRoleName;
    //roleLevel 等级,注意这里是等级
    private String mLv;
    //serverId 区服ID
    private int mZoneId;
    //serverName 区服名称
    private String mZoneName;
    //balance 剩余的钻石数量
    private String mBalance;
    //partyName
    private String mPartyName;
    //vipLevel vip等级
    private String mVip;
    //roleCTime 游戏角色创建日期
    private String mRoleCreateTime;
    //unionId 工会ID
    private String mUnionId = "0";
    //professionId 职业ID
    private String mProfessionId = "0";
    //professionName 职业名称
    private String mProfessionName = "";
    //性别
    private String mSex = "";
    //力量,当数据上报的是战斗力时此处为战斗力的值
    private String mFight = "0";
    //公会职位
    private String mUnionTitleId = "0";
    //公会职位名称
    private String mUnionTitleName = "";
    //好友列表
    private String mFriendList = "";

    /**
     * Updated only by setZoneId; until then it is "" even though getZoneId returns 0.
     */
    private String mZoneIdStr = "";

    /**
     * Kept apart from mBalance; this class never links the two.
     */
    private String mDiamond = "0";

    /**
     * Keys are field names. Putting a name again replaces its value, and iteration order is not
     * kept.
     */
    private HashMap<String, String> mExtendedField = new HashMap<String, String>();

    public static UserInfoManager GetInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }

        return instance;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up here and in toString.
     */
    public HashMap<String, String> getExtendedField() {
        return mExtendedField;
    }

    public void setExtendedField(String fieldName, String fieldValue) {
        this.mExtendedField.put(fieldName, fieldValue);
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String mRoleId) {
        this.mRoleId = mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String mRoleName) {
        this.mRoleName = mRoleName;
    }

    public String getLv() {
        return mLv;
    }

    public void setLv(String mLv) {
        this.mLv = mLv;
    }

    public int getZoneId() {
        return mZoneId;
    }

    public void setZoneId(int mZoneId) {
        // Setting 1001 stores the int 1001 and the string "1001".
        this.mZoneId = mZoneId;
        this.mZoneIdStr = String.valueOf(mZoneId);
    }

    public String getZoneIdStr() {
        return mZoneIdStr;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String mZoneName) {
        this.mZoneName = mZoneName;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        this.mBalance = balance;
    }


    public String getPartyName() {
        return mPartyName;
    }

    public void setPartyName(String partyName) {
        this.mPartyName = partyName;
    }

    public String getVip() {
        return mVip;
    }

    public void setVip(String vip) {
        this.mVip = vip;
    }

    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.mRoleCreateTime = roleCreateTime;
    }


    public String getUnionId() {
        return mUnionId;
    }

    public void setUnionId(String unionId) {
        this.mUnionId = unionId;
    }

    public String getProfessionId() {
        return mProfessionId;
    }

    public void setProfessionId(String professionId) {
        this.mProfessionId = professionId;
    }

    public String getProfessionName() {
        return mProfessionName;
    }

    public void setProfessionName(String professionName) {
        this.mProfessionName = professionName;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        this.mSex = sex;
    }


    public String getFight() {
        return mFight;
    }

    public void setFight(String fight) {
        this.mFight = fight;
    }

    public String getUnionTitleId() {
        return mUnionTitleId;
    }

    public void setUnionTitleId(String mUnionTitleId) {
        this.mUnionTitleId = mUnionTitleId;
    }

    public String getUnionTitleName() {
        return mUnionTitleName;
    }

    public void setUnionTitleName(String mUnionTitleName) {
        this.mUnionTitleName = mUnionTitleName;
    }

    public String getFriendList() {
        return mFriendList;
    }

    public void setFriendList(String friendList) {
        this.mFriendList = friendList;
    }


    @Override
    public String toString() {
        // Covers only the role, zone, balance, party, vip, creation time and extra-field values.
        // Account, union, profession, sex, fight, friend list and diamond are left out, and unset
        // values print as null.
        return "OneSDKUserInfo{" +
                "mRoleId='" + mRoleId + '\'' +
                ", mRoleName='" + mRoleName + '\'' +
                ", mLv='" + mLv + '\'' +
                ", mZoneId=" + mZoneId +
                ", mZoneName='" + mZoneName + '\'' +
                ", mBalance='" + mBalance + '\'' +
                ", mPartyName='" + mPartyName + '\'' +
                ", mVip='" + mVip + '\'' +
                ", mRoleCreateTime='" + mRoleCreateTime + '\'' +
                ", mExtendedField=" + mExtendedField +
                '}';
    }

    public void setDiamond(String diamond)
    {
        this.mDiamond = diamond;
    }

    /**
     * Returns "0" until setDiamond is called.
     */
    public String getDiamond()
    {
        return this.mDiamond;
    }
}
