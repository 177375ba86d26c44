package com.ixlarel.mall.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixlarel.mall.R;
import com.ixlarel.mall.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A small popup with the goods' picture, telling that it was collected.
 */
public class CouponDetailsPopWindow extends PopupWindow {

    public CouponDetailsPopWindow(Activity activity, String picUrl, String type) {
        View view = LayoutInflater.from(activity).inflate(R.layout.coupon_details_pop, null);
        ImageLoader.getInstance().displayImage(picUrl, (ImageView) view.findViewById(R.id.img_pic),
                Utilities.createNoRoundedDisplayImageOptions(R.mipmap.ic_default, true, true));
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    /**
     * Shows the popup under the anchor, or dismisses it when it is showing.
     */
    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
