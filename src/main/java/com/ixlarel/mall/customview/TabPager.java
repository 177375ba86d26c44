package com.ixlarel.mall.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager under MainActivity's bottom bar; the tabs choose its page.
 */
public class TabPager extends ViewPager {

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
