/*
 * Binds a list of PastAnnouncedBaen records to ListView rows, one bean per row. getView inflates
 * past_announced_item only when no row is offered for reuse, caches its child views in a
 * ViewHodler stored as the view's tag, and then fills the texts and the thumbnail from the bean at
 * that position. Whether a thumbnail is downloaded depends on two things: the network type, which
 * is checked on every bind, and the "toggle" preference, which is read once when the adapter is
 * built.
 */
package com.ixlarel.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlarel.mall.R;
import com.ixlarel.mall.model.PastAnnouncedBaen;
import com.ixlarel.mall.util.NetworkTypeUtils;
import com.ixlarel.mall.util.SharedPreferencesUtil;
import com.ixlarel.mall.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PastAnnouncedAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PastAnnouncedBaen> list;
    private String status;
    /**
     * Built once per adapter and shared by every displayImage call in getView, so it is not
     * rebuilt for each row.
     */
    private DisplayImageOptions mDisplayImageOptions = Utilities.createNoRoundedDisplayImageOptions(R.mipmap.ic_default, true, true);

    public PastAnnouncedAdapter(Context context, List<PastAnnouncedBaen> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
        // The preference is read only here, so a change to "toggle" after construction is not seen
        // until a new adapter is created. The stored value is turned into a string and later
        // compared with "true"; with the "false" default, thumbnails load on mobile data.
        this.status = SharedPreferencesUtil.getIntanst().get(context, "toggle", "false").toString();
    }

    /**
     * Returning false for every position makes rows non-selectable and keeps the ListView from
     * dispatching item clicks, so these rows are display-only.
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
        return list.size();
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
        ViewHodler viewHodler;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // findViewById lookups are done once; on reuse the cached holder skips them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.past_announced_item, null);
            viewHodler = new ViewHodler();
            viewHodler.txt_bq = (TextView) convertView.findViewById(R.id.txt_bq);
            viewHodler.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            viewHodler.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
            viewHodler.txt_luck_num = (TextView) convertView.findViewById(R.id.txt_luck_num);
            viewHodler.txt_prize_winner = (TextView) convertView.findViewById(R.id.txt_prize_winner);
            viewHodler.txt_qishu = (TextView) convertView.findViewById(R.id.txt_qishu);
            viewHodler.img_top = (ImageView) convertView.findViewById(R.id.img_top);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // Every text field is set on each bind, because a recycled row still shows the values of
        // the bean it last displayed.
        viewHodler.txt_date.setText(sFormat(list.get(position).getQ_end_time()));
        viewHodler.txt_qishu.setText(String.format(context.getResources().getString(R.string.txt_qishu), list.get(position).getQishu()));
        viewHodler.txt_luck_num.setText(list.get(position).getQ_user_code());
        viewHodler.txt_prize_winner.setText(list.get(position).getQ_user());
        viewHodler.txt_bq.setText(String.format(context.getResources().getString(R.string.txt_cishu), list.get(position).getCanyurenshu()));

        // On Wi-Fi the thumbnail always loads. On mobile data, a "true" toggle passes a null URI
        // so no thumbnail is fetched, as on any other network type.
        if (NetworkTypeUtils.getInstance().getNetworkType(context).equals(NetworkTypeUtils.WIFI)) {
            ImageLoader.getInstance().displayImage(list.get(position).getThumb(), viewHodler.img_top, mDisplayImageOptions);
        } else if (NetworkTypeUtils.getInstance().getNetworkType(context).equals(NetworkTypeUtils.MOBILE)) {
            // This is an exact string match: only a stored value of "true" suppresses the
            // download, while "false", "TRUE" or anything else loads the thumbnail.
            if (status.equals("true")) {
                ImageLoader.getInstance().displayImage(null, viewHodler.img_top, mDisplayImageOptions);
            } else {
                ImageLoader.getInstance().displayImage(list.get(position).getThumb(), viewHodler.img_top, mDisplayImageOptions);
            }
        } else {
            ImageLoader.getInstance().displayImage(null, viewHodler.img_top, mDisplayImageOptions);
        }
        return convertView;
    }

    /**
     * Treats time as whole seconds since the Unix epoch and multiplies it by 1000 to get
     * milliseconds, so "1500000000" becomes 1500000000000. The result is formatted in the device's
     * default time zone as year-month-day hours:minutes:seconds. A null or non-numeric string
     * makes Long.parseLong throw NumberFormatException, which propagates out of getView.
     */
    private String sFormat(String time) {
        long nowTime = Long.parseLong(time);
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(nowTime * 1000);
        return sFormat.format(date);
    }


    /**
     * Holds the child views found at inflation so that rebinding a recycled row avoids repeated
     * lookups; there is one instance per inflated row, kept in that row's tag.
     */
    class ViewHodler {
        private TextView txt_date;
        private ImageView img_top;
        private TextView txt_from;
        private TextView txt_luck_num;
        private TextView txt_prize_winner;
        private TextView txt_qishu;
        private TextView txt_bq;
    }
}
