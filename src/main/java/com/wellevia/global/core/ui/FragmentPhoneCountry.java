/*
 * Shows the country codes from a string-array resource in a list. Tapping one returns to the
 * screen below with this screen's arguments plus the chosen code.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceUtil;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Lists the country codes; the one chosen goes back as "country_code".
 */
public class FragmentPhoneCountry extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_country_list", type = "id")
    ListView mCountryList;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone_country";
    }

    @Override
    protected void onInitView() {
        // The array is found by name at runtime. codes is final so the click lambda can index the
        // same array the adapter shows.
        final String[] codes = getResources().getStringArray(ResourceUtil.getIdentifier(mActivity, "global_lib_country_codes", "array"));
        mCountryList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, codes));
        mCountryList.setOnItemClickListener((parent, view, position, id) -> {
            // This is a copy of this screen's arguments, so whatever the caller passed travels
            // back alongside country_code.
            Bundle bundle = getPreviousBundle();
            bundle.putString("country_code", codes[position]);
            goBack(bundle);
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
