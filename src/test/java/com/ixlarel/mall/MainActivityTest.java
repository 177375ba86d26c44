package com.ixlarel.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixlarel.mall.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

    @Test
    public void startShowsFiveTabsOverThePager() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.tab1).getVisibility() == View.VISIBLE);
        assertEquals(5, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.tab_pager)).getAdapter().getCount());
    }
}
