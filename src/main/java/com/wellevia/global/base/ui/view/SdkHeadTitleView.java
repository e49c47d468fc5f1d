/*
 * Inflates the SDK's head layout into itself by resource name and keeps references to its back
 * image and title text. A click on the back image goes to the listener when one is set. Callers
 * set the title text and the back image's visibility from outside.
 */
package com.wellevia.global.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.res.ResourceUtil;

/**
 * The head of an SDK screen: a back button and a title.
 */
public class SdkHeadTitleView extends FrameLayout {
    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }

    private final ImageView back;
    private final TextView title;
    /**
     * Read at click time, so a listener set after construction still gets clicks; while it is
     * null, clicks are ignored.
     */
    private ClickHeadListener listener;

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view (true) makes the layout's views its children, so the findViewById
        // calls below can find them. Both ids must exist in the layout, or a field stays null and
        // the next lines throw.
        LayoutInflater.from(context).inflate(ResourceUtil.getIdentifier(context, "global_head_title_view", "layout"), this, true);
        back = findViewById(ResourceUtil.getId(context, "global_head_nav_back"));
        title = findViewById(ResourceUtil.getId(context, "global_head_title"));
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickNavBack();
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setLeftVisibility(int visibility) {
        back.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        this.listener = listener;
    }
}
