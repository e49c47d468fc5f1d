package com.wellevia.activity;

/**
 * The activity SDK's callback types.
 */
public class ActivitySDK {
    public interface IOnOpenShareCommunityWithUrlListener {
        void onFail(int code, String msg);
    }
}
