package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceUtil;

import java.lang.reflect.Field;

/**
 * The base of the SDK's screens: it inflates the layout getLayoutId() names, binds the @ViewMapping fields,
 * then calls onInitData and, unless that went back, onInitView. Screens switch to one another on the host's back
 * stack, and a screen going back with a bundle hands it to the screen below through onFragmentResult.
 */
public abstract class BaseLanguageFragment extends Fragment {
    public static final String TAG = "-----BaseLanguageFragment-----";
    protected Activity mActivity;
    private boolean goneBack;

    protected abstract String getLayoutId();

    protected abstract void refreshViewForLanguageChanged(Context context);

    protected void onInitData() {
    }

    protected void onInitView() {
    }

    protected void onFragmentResult(Bundle bundle) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getIdentifier(mActivity, getLayoutId(), "layout"), container, false);
        for (Class<?> type = getClass(); type != BaseLanguageFragment.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping != null) {
                    try {
                        field.setAccessible(true);
                        field.set(this, view.findViewById(ResourceUtil.getIdentifier(mActivity, mapping.str_ID(), mapping.type())));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        onInitData();
        if (!goneBack) {
            onInitView();
        }
        return view;
    }

    /** Sets the view's text, or its hint, to the app's string of that name. */
    protected void staticResUpdate(View view, String name) {
        staticResUpdate(view, name, false);
    }

    protected void staticResUpdate(View view, String name, boolean hint) {
        String text = ResourceUtil.getString(mActivity, name);
        if (hint) {
            ((TextView) view).setHint(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    /** A copy of the arguments this screen was opened with. */
    protected Bundle getPreviousBundle() {
        return getArguments() == null ? new Bundle() : new Bundle(getArguments());
    }

    protected void switchFragment(Class<? extends Fragment> target, Bundle bundle) {
        Fragment next = getParentFragmentManager().getFragmentFactory()
                .instantiate(mActivity.getClassLoader(), target.getName());
        next.setArguments(bundle);
        getParentFragmentManager().beginTransaction().replace(getId(), next).addToBackStack(null).commit();
    }

    protected void goBack() {
        goBack(null);
    }

    /** Back to the screen below, which gets the bundle, or out of the host when this is the first screen. */
    protected void goBack(final Bundle bundle) {
        goneBack = true;
        final FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            mActivity.finish();
            return;
        }
        final int container = getId();
        manager.popBackStack();
        if (bundle != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Fragment below = manager.findFragmentById(container);
                if (below instanceof BaseLanguageFragment) {
                    ((BaseLanguageFragment) below).onFragmentResult(bundle);
                }
            });
        }
    }

    /** Closes the host, and with it every screen it shows. */
    protected void finishSelf() {
        mActivity.finish();
    }

    public void onBackPressed() {
        goBack();
    }
}
