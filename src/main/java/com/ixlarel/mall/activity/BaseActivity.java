package com.ixlarel.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlarel.mall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a title bar and a back button over the view that getView() returns. Every open
 * screen stands on one stack, so a remote login can close them all.
 */
public abstract class BaseActivity extends FragmentActivity {

    private static List<Activity> stack = new ArrayList<>();

    public abstract String initTitle();

    public abstract View getView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStack(this);
        setContentView(R.layout.activity_base);
        ((TextView) findViewById(R.id.txt_base_title)).setText(initTitle());
        ((FrameLayout) findViewById(R.id.fra_base_content)).addView(getView());
        findViewById(R.id.txt_base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeStack(this);
    }

    public static List<Activity> getStack() {
        return stack;
    }

    public static void setStack(Activity activity) {
        stack.add(activity);
    }

    public static void removeStack(Activity activity) {
        stack.remove(activity);
    }
}
