package com.wellevia.activity.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the game's player ids that the activity SDK keeps in its preferences; "" for one not stored.
 */
public class GameUserInfoHolder {
    private static final String PREFERENCES = "activity_sdk_game_user_info";
    private static final GameUserInfoHolder INSTANCE = new GameUserInfoHolder();

    public static GameUserInfoHolder getInstance() {
        return INSTANCE;
    }

    public GameUserInfo getGameUserInfoBean(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return new GameUserInfo(preferences.getString("uid", ""), preferences.getString("roleId", ""),
                preferences.getString("serverId", ""));
    }
}
