/*
 * Binds coupon products from NineBlockNineClassifyBaen to a RecyclerView, giving every item the
 * same all_classify_default_fragment_item layout and CouponViewHolder whatever the view type.
 * onBindViewHolder fills in the image, title, volume, two formatted prices, a platform icon and a
 * whole-number coupon value, and a tap on the row opens CouponProductDetailsActivity with the
 * item's id.
 */
package com.ixlarel.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlarel.mall.R;
import com.ixlarel.mall.activity.CouponProductDetailsActivity;
import com.ixlarel.mall.model.NineBlockNineClassifyBaen;
import com.ixlarel.mall.util.Utilities;

import java.util.List;

public class IndexRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NineBlockNineClassifyBaen> list;
    private DisplayImageOptions mDisplayImageOptions = Utilities.createNoRoundedDisplayImageOptions(R.mipmap.ic_default, true, true);
    private LayoutInflater inflater;

    public IndexRecyclerViewAdapter(Context context, List<NineBlockNineClassifyBaen> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * True only for the first position.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.all_classify_default_fragment_item, null);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder returns a CouponViewHolder for every view
        // type.
        CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        ImageLoader.getInstance().displayImage(list.get(position).getPic(), couponViewHolder.img_top, mDisplayImageOptions);
        couponViewHolder.txt_title.setText(list.get(position).getTitle());
        couponViewHolder.txt_num.setText(list.get(position).getVolume());
        // c_price goes to txt_money and price to txt_discount, which the holder draws struck
        // through; both pass through isFormat.
        couponViewHolder.txt_money.setText(isFormat(list.get(position).getC_price()));
        couponViewHolder.txt_discount.setText(isFormat(list.get(position).getPrice()));
        // A source of "1" gets the taobao_icon background, and any other value gets tianmao_icon.
        if (list.get(position).getSource().equals("1")) {
            couponViewHolder.img_icon.setBackgroundResource(R.mipmap.taobao_icon);
        } else {
            couponViewHolder.img_icon.setBackgroundResource(R.mipmap.tianmao_icon);
        }
        // The coupon value is truncated toward zero before display, so "12.9" shows as 12 and "5"
        // as 5; a non-numeric value makes parseFloat throw.
        int money = (int) Float.parseFloat(list.get(position).getQuan_price());
        couponViewHolder.txt_coupon.setText(String.format(context.getString(R.string.txt_coupon_money), "" + money));
        couponViewHolder.re_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CouponProductDetailsActivity.class);
                // SINGLE_TOP reuses a CouponProductDetailsActivity that is already on top of the
                // task instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("id", list.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no items, unlike a placeholder row.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_top;
        public TextView txt_title;
        public TextView txt_money;
        public TextView txt_discount;
        public TextView txt_num;
        public TextView txt_coupon;
        private LinearLayout lin_coupon;
        public ImageView img_icon;
        public RelativeLayout re_item;
        public CouponViewHolder(View itemView) {
            super(itemView);
            img_top = (ImageView) itemView.findViewById(R.id.img_top);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_money = (TextView) itemView.findViewById(R.id.txt_money);
            txt_discount = (TextView) itemView.findViewById(R.id.txt_discount);
            txt_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // This call replaces the flags set just above, leaving strike-through plus
            // anti-aliasing; setAntiAlias then sets the anti-alias bit once more.
            txt_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            txt_discount.getPaint().setAntiAlias(true);// 抗锯齿
            txt_num = (TextView) itemView.findViewById(R.id.txt_num);
            txt_coupon = (TextView) itemView.findViewById(R.id.txt_coupon);
            re_item = (RelativeLayout) itemView.findViewById(R.id.re_item);
            lin_coupon = (LinearLayout) itemView.findViewById(R.id.lin_coupon);
            img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
            // The coupon block is made visible once per holder, and binding never hides it again.
            lin_coupon.setVisibility(View.VISIBLE);
        }
    }

    private String isFormat(String money) {
        // The price string is inserted into R.string.txt_money1 as it is, without being parsed, so
        // whatever text the model holds is what gets shown.
        return String.format(context.getResources().getString(R.string.txt_money1), money);
    }
}
