/*
 * Builds the console panel in code as a vertical stack: the full-screen button, the tab row, the
 * module row and a scrolling log column, all over a translucent black background. setTabs and
 * setModules replace a row's labels, while initData and addLog only append to the log column, so
 * entries pile up for as long as the view lives. The full-screen flag is kept only here. It flips
 * on each button press before the listener hears the new state.
 */
package com.wellevia.activity.console.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevia.activity.log.entry.ConsoleLogEntry;

import java.util.List;

/**
 * The console: a row of tabs, a row of modules, the log list and a full-screen toggle. A click on the view and
 * each toggle go to its listener.
 */
public class ConsoleView extends LinearLayout {
    public interface OnConsoleClickListener {
        void onConsoleClick();

        void onFullScreenChanged(boolean isFull);
    }

    private final LinearLayout tabs;
    private final LinearLayout modules;
    private final LinearLayout logs;
    private final Button fullScreen;
    private OnConsoleClickListener listener;
    /**
     * Starts false, so the first press reports true and relabels the button "Small".
     */
    private boolean full;

    public ConsoleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        fullScreen = new Button(context);
        fullScreen.setText("Full");
        fullScreen.setOnClickListener(v -> {
            full = !full;
            fullScreen.setText(full ? "Small" : "Full");
            if (listener != null) {
                listener.onFullScreenChanged(full);
            }
        });
        tabs = new LinearLayout(context);
        modules = new LinearLayout(context);
        logs = new LinearLayout(context);
        logs.setOrientation(VERTICAL);
        // The log column sits inside a ScrollView so a long log scrolls instead of stretching the
        // panel; the tab and module rows keep LinearLayout's default horizontal orientation and do
        // not scroll.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(logs);
        addView(fullScreen);
        addView(tabs);
        addView(modules);
        addView(scroll);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onConsoleClick();
            }
        });
    }

    public void setOnConsoleClickListener(OnConsoleClickListener listener) {
        this.listener = listener;
    }

    public void setTabs(String[] names) {
        fill(tabs, names);
    }

    public void setModules(String[] names) {
        fill(modules, names);
    }

    private void fill(LinearLayout row, String[] names) {
        // Clearing first makes repeated calls replace the labels rather than add to them; an empty
        // array leaves the row blank.
        row.removeAllViews();
        for (String name : names) {
            row.addView(text(name));
        }
    }

    /**
     * Appends after whatever is already shown, so passing the same list twice shows each entry
     * twice.
     */
    public void initData(List<ConsoleLogEntry> entries) {
        for (ConsoleLogEntry entry : entries) {
            addLog(entry);
        }
    }

    public void addLog(ConsoleLogEntry entry) {
        logs.addView(text(entry.toString()));
    }

    private TextView text(String value) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 4, 8, 4);
        view.setText(value);
        return view;
    }
}
