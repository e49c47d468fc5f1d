/*
 * Holds one pending community share, made of image info and a listener, set by setPendingShare.
 * notifyShareFailed reports a failure to that listener once and then clears both, so repeat calls
 * do nothing; a new setPendingShare replaces the old pair without notifying it.
 */
package com.wellevia.activity.session;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.SocialForumShareImgInfo;
import com.wellevia.activity.utils.Logger;

public class ShareCommunityManager {

    private ActivitySDK.IOnOpenShareCommunityWithUrlListener listener = null;

    private SocialForumShareImgInfo shareInfo = null;

    private static class InstanceHolder {
        private static ShareCommunityManager INSTANCE = new ShareCommunityManager();
    }

    public static ShareCommunityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SocialForumShareImgInfo getShareInfo() {
        return shareInfo;
    }

    public void notifyShareFailed(int code, String msg) {
        Logger.d("shareCommunityWithFail mListener.");
        // With no listener set, shareInfo is left as it was.
        if (listener != null) {
            listener.onFail(code, msg);
            listener = null;
            shareInfo = null;
        }
    }

    public void setPendingShare(SocialForumShareImgInfo shareImgInfo, ActivitySDK.IOnOpenShareCommunityWithUrlListener listener) {
        this.shareInfo = shareImgInfo;
        this.listener = listener;
    }
}
