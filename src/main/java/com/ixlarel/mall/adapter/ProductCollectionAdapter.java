/*
 * Shows a list of ProductCollectionBean items, each row holding a content area and a delete area
 * whose width is passed to the constructor. Clicks do not go through the ListView; instead getView
 * attaches listeners to the two child views, and these report to an OnDeleteItem callback supplied
 * through setOnDeleteItem. Tapping the delete area only reports the item's ref_id and position and
 * leaves removal to the callback. Tapping the content area reports the position and then opens
 * CouponProductDetailsActivity for that ref_id.
 */
package com.ixlarel.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlarel.mall.R;
import com.ixlarel.mall.activity.CouponProductDetailsActivity;
import com.ixlarel.mall.model.ProductCollectionBean;
import com.ixlarel.mall.util.Utilities;

import java.util.ArrayList;

public class ProductCollectionAdapter extends BaseAdapter {

    private ArrayList<ProductCollectionBean> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Width in pixels of each row's delete area.
     */
    private int mRightWidth;
    /**
     * Must be set through setOnDeleteItem before any row is tapped, because both click listeners
     * call it without a null check.
     */
    private OnDeleteItem onDeleteItem;
    private DisplayImageOptions mDisplayImageOptions = Utilities.createNoRoundedDisplayImageOptions(R.mipmap.ic_default, true, true);

    public ProductCollectionAdapter(Context context, ArrayList<ProductCollectionBean> list, int mRightWidth) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mRightWidth = mRightWidth;
    }

    /**
     * With every row disabled, ListView item clicks are never dispatched, so taps are handled only
     * by the listeners set on lin_item and re_delete in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and returns 0, so getView and getItem are never asked for a
        // position.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_collection_fragment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img_top = (ImageView) convertView.findViewById(R.id.img_top);
            viewHolder.lin_coupon = (LinearLayout) convertView.findViewById(R.id.lin_coupon);
            viewHolder.txt_coupon = (TextView) convertView.findViewById(R.id.txt_coupon);
            viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.txt_ys_num = (TextView) convertView.findViewById(R.id.txt_ys_num);
            viewHolder.re_delete = (RelativeLayout) convertView.findViewById(R.id.re_delete);
            viewHolder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
            viewHolder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
            // These params are applied only at inflation because recycled rows keep the ones
            // already set. The height fills the row.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            viewHolder.re_delete.setLayoutParams(lp2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txt_title.setText(list.get(position).getTitle());
        viewHolder.txt_ys_num.setText(list.get(position).getVolume());
        viewHolder.txt_price.setText(String.format(context.getResources().getString(R.string.txt_money1), list.get(position).getC_price()));
        // The coupon amount is shown as the raw string with "元" appended, not through a format
        // resource as the price is.
        viewHolder.txt_coupon.setText(list.get(position).getQuan_price() + "元");
        ImageLoader.getInstance().displayImage(list.get(position).getPic(), viewHolder.img_top, mDisplayImageOptions);

        // New listeners are attached on every bind so that each one captures the current position.
        // A listener left over from a recycled row would report the item that row showed before.
        viewHolder.re_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's own list is not changed here; removing the row is up to the
                // callback.
                onDeleteItem.onDeleteItem(list.get(position).getRef_id(), position);
            }
        });
        viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs before the activity starts, and the item's ref_id is then
                // passed as the "id" extra. FLAG_ACTIVITY_SINGLE_TOP reuses the details activity
                // if it is already at the top of the task instead of stacking another instance.
                onDeleteItem.onClickItem(position);
                Intent intent = new Intent(context, CouponProductDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("id", list.get(position).getRef_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img_top;
        RelativeLayout re_delete;
        TextView txt_coupon;
        TextView txt_title;
        TextView txt_ys_num;
        LinearLayout lin_coupon;
        TextView txt_price;
        LinearLayout lin_item;
    }

    /**
     * Replaces any earlier callback. The last one set receives clicks from all rows, including
     * rows already on screen, because the listeners read the field at click time.
     */
    public void setOnDeleteItem(OnDeleteItem onDeleteItem) {
        this.onDeleteItem = onDeleteItem;
    }

    public interface OnDeleteItem {
        void onDeleteItem(String id, int position);

        void onClickItem(int position);
    }
}
