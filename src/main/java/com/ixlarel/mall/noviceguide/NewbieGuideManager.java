/*
 * Builds the guide on demand. The constructor and addView only record the activity and the target
 * view, and setTvSm records the caption. show() then assembles the layer and attaches it to the
 * window's decor view. addView must come before show(), because show() reads the view's size and
 * position. The ring is sized only after the target has been laid out, while the caption sits
 * centred wherever the target is.
 */
package com.ixlarel.mall.noviceguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlarel.mall.util.SharedPreferencesUtil;

/**
 * A dim layer over the screen that rings one view and explains it; a tap anywhere removes it.
 */
public class NewbieGuideManager {

    private Activity activity;
    private View view;
    private String tvSm;

    public NewbieGuideManager(Activity activity, int type) {
        this.activity = activity;
    }

    /**
     * The stored value under key, "true" while it has never been set.
     */
    public static String isNeverShowed(Activity activity, String key) {
        return SharedPreferencesUtil.getIntanst().get(activity, key, "true").toString();
    }

    public NewbieGuideManager addView(View view, int shape) {
        this.view = view;
        return this;
    }

    public NewbieGuideManager setTvSm(String tvSm) {
        this.tvSm = tvSm;
        return this;
    }

    public void show() {
        // The cast assumes the decor view is a FrameLayout; if it is not, show() throws
        // ClassCastException.
        final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout layer = new FrameLayout(activity);
        // An alpha of 0x99 is 153 of 255, so the black layer is about 60% opaque.
        layer.setBackgroundColor(0x99000000);
        final View ring = new View(activity);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(4, Color.WHITE);
        ring.setBackground(drawable);
        // Added at 0 by 0 so it stays invisible until the posted runnable gives it the target's
        // bounds.
        layer.addView(ring, new FrameLayout.LayoutParams(0, 0));
        // Posting to the target's queue runs after any pending layout, so getWidth, getHeight and
        // the window location are measured values rather than 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
                // Window coordinates can serve as margins because the layer fills the decor, whose
                // origin is the window's. For example, a 200 by 80 target at (40, 300) gets a 200
                // by 80 ring 40 px from the left and 300 px from the top.
                ringParams.leftMargin = location[0];
                ringParams.topMargin = location[1];
                ring.setLayoutParams(ringParams);
            }
        });
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setText(tvSm);
        layer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The clickable layer swallows touches meant for views below until it is removed. Calling
        // show() twice stacks two layers.
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(layer);
            }
        });
        decor.addView(layer);
    }
}
