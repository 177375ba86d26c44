/*
 * Pages a fixed list of ImageViews, one per page; the constructor keeps the list it is given as it
 * is, so getCount follows that list's size.
 */
package com.ixlarel.mall.customview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page for each picture of the goods.
 */
public class CouponProductDetailPagerAdapter extends PagerAdapter {

    private List<ImageView> imgList;

    public CouponProductDetailPagerAdapter(List<ImageView> imgList) {
        this.imgList = imgList;
    }

    @Override
    public int getCount() {
        return imgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page key is the ImageView itself, which is why isViewFromObject compares by identity
        // and destroyItem removes that same view.
        container.addView(imgList.get(position));
        return imgList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
