/*
 * Maps the error codes -1 to -6 to localised texts and returns each as the JSON of an ErrorResult.
 * init loads the texts once through StringResources, so the context passed first decides them and
 * later init calls change nothing. Before init, or for a code outside -1..-6, getError still
 * returns JSON, built with a null message. RequestSender uses code -3 when there is no network.
 */
package com.wellevia.global.core.web.support;

import android.content.Context;
import android.util.SparseArray;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.web.models.ErrorResult;

public class ErrorMessages {
    private SparseArray<String> messages;

    private ErrorMessages() {
    }

    public static ErrorMessages getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ErrorMessages INSTANCE = new ErrorMessages();
    }

    public void init(Context context) {
        if (messages == null) {
            messages = new SparseArray<String>();
            messages.put(-1, StringResources.getString(context, "global_lib_wp_act_error_function_not_exist"));
            messages.put(-2, StringResources.getString(context, "global_lib_wp_act_error_param"));
            messages.put(-3, StringResources.getString(context, "global_lib_wp_act_error_net"));
            messages.put(-4, StringResources.getString(context, "global_lib_wp_act_error_app_not_implement"));
            messages.put(-5, StringResources.getString(context, "global_lib_wp_act_error_cancel"));
            messages.put(-6, StringResources.getString(context, "global_lib_wp_act_error_no_permission"));
        }
    }

    /**
     * For example, getError(-3) after init wraps the network-failure text, and getError(-99) wraps
     * a null message under code -99.
     */
    public String getError(int code) {
        String message = null;
        if (messages != null) {
            try {
                message = messages.get(code);
            } catch (NullPointerException e) {
                Logger2.error(e.getMessage());
            } catch (Exception e) {
                Logger2.error(e.getMessage());
            }
        }
        return new ErrorResult(code, message).toJsonString();
    }
}
