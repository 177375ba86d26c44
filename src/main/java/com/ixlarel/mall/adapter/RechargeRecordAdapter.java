/*
 * Shows records from a list of MyBlessingBaen, each as a row with a payment-method icon and label,
 * a signed amount and a formatted time. When the list is null or empty, the adapter still reports
 * one row and fills it with the no_record_item layout as an empty-state placeholder. Data rows
 * reuse recycled views through a ViewHodler kept in the view's tag, while the placeholder is
 * inflated anew on every call and carries no holder.
 */
package com.ixlarel.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarel.mall.R;
import com.ixlarel.mall.model.MyBlessingBaen;
import com.ixlarel.mall.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {

    private Context context;
    private List<MyBlessingBaen> list;

    public RechargeRecordAdapter(Context context, List<MyBlessingBaen> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports 1 for a null or empty list so the ListView still asks for one row, which getView
        // turns into the placeholder.
        return list != null && list.size() > 0 ? list.size() : 1;
    }

    @Override
    public Object getItem(int item) {
        return list.get(item);
    }

    @Override
    public long getItemId(int item) {
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This check mirrors getCount: with no data, position 0 is the placeholder and the list is
        // never indexed.
        if (list != null && list.size() > 0) {
            ViewHodler viewHodler;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recharge_record_item, null);
                viewHodler = new ViewHodler();
                viewHodler.img_way = (ImageView) convertView.findViewById(R.id.img_way);
                viewHodler.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                viewHodler.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
                viewHodler.txt_way = (TextView) convertView.findViewById(R.id.txt_way);
                viewHodler.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // TextUtils.isEmpty covers both null and "" tags. These fall to the same default as an
            // unknown tag, which is the wabi_pay icon with the record's content as the label. The
            // two alipay tags share one icon and differ only in their label.
            if (!TextUtils.isEmpty(list.get(position).getTag())) {
                if (list.get(position).getTag().equals("weixin")) {
                    viewHodler.img_way.setBackgroundResource(R.mipmap.wechat_recharge);
                    viewHodler.txt_way.setText("微信");
                } else if (list.get(position).getTag().equals("alipay")) {
                    viewHodler.img_way.setBackgroundResource(R.mipmap.alipay_recharg);
                    viewHodler.txt_way.setText("支付宝");
                } else if (list.get(position).getTag().equals("alipay_wap")) {
                    viewHodler.img_way.setBackgroundResource(R.mipmap.alipay_recharg);
                    viewHodler.txt_way.setText("支付宝网页");
                } else {
                    viewHodler.img_way.setBackgroundResource(R.mipmap.wabi_pay);
                    viewHodler.txt_way.setText(list.get(position).getContent());
                }
            } else {
                viewHodler.img_way.setBackgroundResource(R.mipmap.wabi_pay);
                viewHodler.txt_way.setText(list.get(position).getContent());
            }
            // The sign is chosen by exact string match: a pay of "-1" prefixes "-", any other pay
            // prefixes "+", and a num of exactly "0" gets no sign. For example, pay "-1" with num
            // "50" gives "-50", pay "1" with num "50" gives "+50", and num "0" gives "0". A num
            // such as "0.00" is not "0" and so is still signed, and a null pay or num throws
            // NullPointerException.
            if (list.get(position).getPay().equals("-1")) {
                if (list.get(position).getNum().equals("0")) {
                    viewHodler.txt_money.setText(list.get(position).getNum());
                } else {
                    viewHodler.txt_money.setText("-" + list.get(position).getNum());
                }
            } else {
                if (list.get(position).getNum().equals("0")) {
                    viewHodler.txt_money.setText(list.get(position).getNum());
                } else {
                    viewHodler.txt_money.setText("+" + list.get(position).getNum());
                }

            }
            viewHodler.txt_date.setText(DateUtils.isFormat(list.get(position).getTime()));
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.no_record_item, null);
        }
        return convertView;
    }

    private String sFormat(String time) {
        long nowTime = Long.parseLong(time);
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(nowTime * 1000);
        return sFormat.format(date);
    }

    /**
     * Every row, the placeholder included, is disabled, so the ListView dispatches no item clicks
     * and draws no selection for them.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Caches the child views of one inflated recharge_record_item row so rebinding skips
     * findViewById.
     */
    class ViewHodler {
        private ImageView img_way;
        private TextView txt_way;
        private TextView txt_date;
        private TextView txt_status;
        private TextView txt_money;
    }
}
