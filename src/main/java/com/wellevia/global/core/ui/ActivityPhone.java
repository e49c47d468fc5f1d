package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellevia.global.base.res.ResourceUtil;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Hosts the SDK's phone screens: it opens the screen its intent names in "fragment" (a class name) with the
 * Bundle in "arguments" (none when absent), and hands the back key to the screen shown.
 */
public class ActivityPhone extends FragmentActivity {
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGUMENTS = "arguments";
    /** When the last SMS code was sent, in System.nanoTime(); the phone screens wait 60 s after it. */
    public static long smsSendTimeStamp;
    private int container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(this);
        container = ResourceUtil.getId(this, "global_phone_container");
        FrameLayout layout = new FrameLayout(this);
        layout.setId(container);
        setContentView(layout);
        if (savedInstanceState == null) {
            Fragment screen = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            screen.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().add(container, screen).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(container);
        if (shown instanceof BaseLanguageFragment) {
            ((BaseLanguageFragment) shown).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
