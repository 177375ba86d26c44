package com.ixlarel.mall.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.ixlarel.mall.R;

/**
 * The settings screen; its settings are not part of these sources.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public String initTitle() {
        return getResources().getString(R.string.txt_setting_title);
    }

    @Override
    public View getView() {
        return new LinearLayout(this);
    }
}
