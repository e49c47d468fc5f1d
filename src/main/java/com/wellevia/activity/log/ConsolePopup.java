/*
 * Shows a floating debug console in a PopupWindow anchored to a caller's view: a small box at the
 * bottom right, or a full-width box half the screen high when the console view reports full
 * screen. Log lines come in through addLog and its apk and sdk variants, are buffered while no
 * console view exists, and are posted to the InternalCache handler, which appends each to the view
 * and passes it to ConsoleLogReporter. showWithMargin must run before the full-screen callback or
 * showAt, because both use popupWindow and anchorView.
 */
package com.wellevia.activity.log;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.wellevia.activity.console.widget.ConsoleView;
import com.wellevia.activity.log.entry.ConsoleLogEntry;
import com.wellevia.activity.log.util.ConsoleLogReporter;
import com.wellevia.global.base.utils.DebugLog;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.web.support.DisplayManager2;

import java.util.ArrayList;
import java.util.List;

public class ConsolePopup {
    private static final int DEFAULT_WIDTH_DP = 120;
    private static final String[] TAB_NAMES = {"All", "Info", "Debug", "Warn", "Error"};
    private static final String[] MODULE_NAMES = {"Apk","Act","Js","Dfga","Push","Space","Fairy","Apk"};
    /**
     * Static, unlike the rest of the state; showWithMargin sets it and hide clears it.
     */
    private static boolean visible;
    private PopupWindow popupWindow;
    private ConsoleView consoleView;
    private View anchorView;
    /**
     * The pixel sizes from showWithMargin are kept here so that leaving full screen restores the
     * same small box.
     */
    private int defaultHeight = 0;
    private int width = 0;
    private int marginBottom = 0;
    private List<ConsoleLogEntry> pendingLogs;
    private ConsoleView.OnConsoleClickListener clickListener = new ConsoleView.OnConsoleClickListener() {
        @Override
        public void onConsoleClick() {
        }

        @Override
        public void onFullScreenChanged(boolean isFull) {
            // The window is dismissed first so that the new size takes effect when showAt displays
            // it again.
            dismissPopup();
            DebugLog.debug("screenHeight = " + DisplayManager2.getInstance().getScreenHeight());
            if (!isFull) {
                popupWindow.setWidth(width);
                popupWindow.setHeight(defaultHeight);
                // The x offset is the screen width minus the popup width, e.g. 1080 - 360 = 720
                // px.
                showAt(DisplayManager2.getInstance().getScreenWidth() - width, marginBottom);
            } else {
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // Full screen means full width and half the screen height, e.g. 1200 px on a 2400
                // px screen.
                popupWindow.setHeight(DisplayManager2.getInstance().getScreenHeight() / 2);
                showAt(0, 0);
            }
        }
    };

    private ConsolePopup() {
    }

    private static class InstanceHolder {
        private static final ConsolePopup INSTANCE = new ConsolePopup();
    }

    public static ConsolePopup getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void show(View view) {
        showWithMargin(view, 0);
    }

    public void showWithMargin(View view, int dpFromBotom) {
        // All fields are replaced below, so an earlier popup is dismissed only while visible is
        // true.
        dismissPopup();
        anchorView = view;
        Context context = view.getContext();
        DisplayManager2.getInstance().init(context);
        consoleView = new ConsoleView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This margin is in raw pixels, unlike the dp-converted sizes below.
        layoutParams.bottomMargin = 100;
        consoleView.setLayoutParams(layoutParams);
        consoleView.setOnConsoleClickListener(clickListener);
        consoleView.setModules(MODULE_NAMES);
        consoleView.setTabs(TAB_NAMES);
        popupWindow = new PopupWindow(consoleView);

        // At a density of 3, 120 dp wide and 50 dp high become 360 x 150 px.
        width = DisplayManager2.getInstance().dpToPx(anchorView.getContext(), DEFAULT_WIDTH_DP);
        defaultHeight = DisplayManager2.getInstance().dpToPx(context, 50);
        marginBottom = DisplayManager2.getInstance().dpToPx(context, dpFromBotom);
        DebugLog.debug("marginBottom = " + dpFromBotom + ", mMarginBottom = " + marginBottom);
        popupWindow.setWidth(width);
        DebugLog.debug("mDefaultHeight = " + defaultHeight);
        popupWindow.setHeight(defaultHeight);
        // 延迟显示
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAt(DisplayManager2.getInstance().getScreenWidth() - width, marginBottom);
            }
        }, 500);
        // Set true right away, even though the popup appears only after the 500 ms delay, so
        // isVisible already returns true during that delay.
        visible = true;
    }

    // 将日志添加到控制台
    public void addLogEntry(final ConsoleLogEntry log) {
        // 控制台视图尚未创建时先缓存日志，视图创建后把缓存的日志交给视图
        if (consoleView != null) {
            // The first entry after a view exists hands the buffered entries to initData and ends
            // buffering; that entry itself reaches the view only through the posted addLog below.
            if (pendingLogs != null) {
                consoleView.initData(pendingLogs);
                pendingLogs = null;
            }
        } else {
            if (pendingLogs == null) {
                pendingLogs = new ArrayList<>();
            }
        }
        // While no view exists, every entry is buffered here, whether or not a handler is
        // available.
        if (pendingLogs != null) {
            pendingLogs.add(log);
        }
        // Work is posted to the handler, and consoleView is checked again inside the runnable
        // because it may change before the runnable runs.
        if (InternalCache.getInstance().getHandler() != null) {
            InternalCache.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (consoleView != null) {
                        consoleView.addLog(log);
                    }
                    if (InternalCache.getInstance().getActivity() != null) {
                        ConsoleLogReporter.getInstance().report(InternalCache.getInstance().getActivity(), log);
                    }
                }
            });
        }
    }

    // 添加apk日志
    public void addApkLog(String tag, String message) {
        this.addLog(tag, message, "apk");
    }

    // 添加日志
    public void addLog(String tag, String message, String logType) {
        // A null or empty tag discards the entry; an empty message is still logged.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        this.addLogEntry(new ConsoleLogEntry(tag, message, logType));
    }

    // 添加sdk日志
    public void addSdkLog(String tag, String message) {
        this.addLog(tag, message, "sdk");
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 隐藏控制台
     */
    public void hide() {
        // popupWindow is cleared, so the next showWithMargin builds a new window.
        visible = false;
        DebugLog.debug("consoleWindow " + (popupWindow == null ? "= null" : "!= null"));
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 关闭已显示的悬浮窗口
     */
    private void dismissPopup() {
        // Only a window shown under the visible flag is dismissed.
        if (visible && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示
     */
    private void showAt(final int offsetX, final int offsetY) {
        // An exception from showAtLocation, for example when the anchor's window isn't attached,
        // is logged instead of thrown.
        try {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, offsetX, offsetY);
        } catch (Exception e) {
            DebugLog.error(e.toString());
        }
    }
}
