/*
 * Lists a user's participation records in a ListView, one row per YjxBaen, or a single placeholder
 * row when the list is null or empty. Each row shows the issue, title, counts and winner fields.
 * It switches between a countdown block and a result block by k_status, and opens
 * ProductDetailsActivity01 from the image, the title or txt_zccy. Tapping txt_select_code opens a
 * dialog whose grid is filled only after an HTTP reply arrives: showDialog calls getDo, whose
 * success callback calls addData to attach a gridAdapter. The uid and status values, read once
 * from SharedPreferences in the constructor, decide whether the dialog may open and whether
 * thumbnails load on mobile data.
 */
package com.ixlarel.mall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.R;
import com.ixlarel.mall.activity.BaseActivity;
import com.ixlarel.mall.activity.ProductDetailsActivity01;
import com.ixlarel.mall.customview.MillisecondTime;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.model.YjxBaen;
import com.ixlarel.mall.util.NetworkTypeUtils;
import com.ixlarel.mall.util.SharedPreferencesUtil;
import com.ixlarel.mall.util.ToastManager;
import com.ixlarel.mall.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndeanaRecordsAllAdapter extends BaseAdapter {
    private Context context;
    private List<YjxBaen> list;
    /**
     * One options object is built once and reused for every thumbnail, with R.mipmap.ic_default as
     * the image resource handed to Utilities.
     */
    private DisplayImageOptions mDisplayImageOptions = Utilities.createNoRoundedDisplayImageOptions(R.mipmap.ic_default, true, true);
    private Gson gson;
    /**
     * Stored user id, or "no" when preferences hold no "id"; the txt_select_code listener tests
     * for "no" before opening the code dialog.
     */
    private String uid;
    /**
     * String copy of the "toggle" preference; only the exact value "true" stops thumbnails from
     * loading on mobile data.
     */
    private String status = "false";

    public IndeanaRecordsAllAdapter(Context context, List<YjxBaen> list) {
        gson = new Gson();
        this.list = list;
        this.context = context;
        // Both preferences are read once here, so a later change to "toggle" or "id" takes effect
        // only in an adapter built afterwards.
        this.status = SharedPreferencesUtil.getIntanst().get(context,"toggle","false").toString();
        uid = SharedPreferencesUtil.getIntanst().get(context,"id","no").toString();
    }

    /**
     * Returning false here and in isEnabled makes no row selectable as a whole; the clickable
     * child views inside each row still receive their own clicks.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Reports 1 for a null or empty list so that getView has a slot in which to draw the no-record
     * placeholder; getItem and getItemId just echo the position.
     */
    @Override
    public int getCount() {
        return (list != null && list.size() > 0) ? list.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a record row when the list has data, reusing the ViewHodler kept in convertView's
     * tag, or else inflates the no-record layout anew on every call. Listeners are set again on
     * every bind and capture the final position, so a recycled row always acts on its current
     * item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (list != null && list.size() > 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.indeana_records_all_item, null);
                viewHodler = new ViewHodler();
                viewHodler.txt_hm = (MillisecondTime) convertView.findViewById(R.id.txt_hm);
                viewHodler.img_top = (ImageView) convertView.findViewById(R.id.img_top);
                viewHodler.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
                viewHodler.txt_frequency = (TextView) convertView.findViewById(R.id.txt_frequency);
                viewHodler.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                viewHodler.lin_jishi = (LinearLayout) convertView.findViewById(R.id.lin_jishi);
                viewHodler.lin_ykj = (LinearLayout) convertView.findViewById(R.id.lin_ykj);
                viewHodler.txt_zongxurenci = (TextView) convertView.findViewById(R.id.txt_zongxurenci);
                viewHodler.txt_select_code = (TextView) convertView.findViewById(R.id.txt_select_code);
                viewHodler.txt_user_name = (TextView) convertView.findViewById(R.id.txt_user_name);
                viewHodler.txt_bqcy = (TextView) convertView.findViewById(R.id.txt_bqcy);
                viewHodler.txt_zccy = (TextView) convertView.findViewById(R.id.txt_zccy);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // The qishu value fills the txt_qishu pattern, and the title is appended straight
            // after the formatted text with no separator added here.
            viewHodler.txt_title.setText(String.format(context.getResources().getString(R.string.txt_qishu), list.get(position).getQishu()) + list.get(position).getTitle());
            viewHodler.txt_zongxurenci.setText(list.get(position).getZongrenshu());
            viewHodler.txt_frequency.setText(list.get(position).getGonumber());
            // Optional fields are set only when non-empty. Otherwise the view is emptied, so a
            // recycled row shows no text of another item.
            if (!TextUtils.isEmpty(list.get(position).getQ_user())) {
                viewHodler.txt_user_name.setText(list.get(position).getQ_user());
            } else {
                viewHodler.txt_user_name.setText("");
            }
            if (!TextUtils.isEmpty(list.get(position).getQ_gonumber())) {
                viewHodler.txt_bqcy.setText(list.get(position).getQ_gonumber());
            } else {
                viewHodler.txt_bqcy.setText("");
            }
            if (!TextUtils.isEmpty(list.get(position).getTime())) {
                viewHodler.txt_date.setText(list.get(position).getTime());
            } else {
                viewHodler.txt_date.setText("");
            }
            // k_status "2" shows the lin_jishi block and starts the txt_hm countdown view; any
            // other value hides it and shows lin_ykj instead. Both visibilities are set each time
            // because the row may be a recycled one.
            if (list.get(position).getK_status().equals("2")) {
                viewHodler.lin_jishi.setVisibility(View.VISIBLE);
                viewHodler.lin_ykj.setVisibility(View.GONE);
                viewHodler.txt_hm.start();
            } else {
                viewHodler.lin_jishi.setVisibility(View.GONE);
                viewHodler.lin_ykj.setVisibility(View.VISIBLE);
            }
            // With uid "no" the tap does nothing; otherwise the dialog gets this item's title,
            // sp_id, the user's winning code and k_status.
            viewHodler.txt_select_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!uid.equals("no")) {
                        showDialog(list.get(position).getTitle(), list.get(position).getSp_id(),uid,list.get(position).getQ_user_code(),list.get(position).getK_status());
                    }
                }
            });
            // The image, the title and txt_zccy all open ProductDetailsActivity01 with the same
            // extras: the item's sp_id under "id" and the fixed type "indeanarecords".
            viewHodler.img_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity01.class);
                    intent.putExtra("id", list.get(position).getSp_id());
                    intent.putExtra("type", "indeanarecords");
                    context.startActivity(intent);
                }
            });
            viewHodler.txt_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity01.class);
                    intent.putExtra("id", list.get(position).getSp_id());
                    intent.putExtra("type", "indeanarecords");
                    context.startActivity(intent);
                }
            });
            viewHodler.txt_zccy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity01.class);
                    intent.putExtra("id", list.get(position).getSp_id());
                    intent.putExtra("type", "indeanarecords");
                    context.startActivity(intent);
                }
            });
            // Thumbnails always load on Wi-Fi. On mobile data a null URI is passed instead when
            // status is "true", and on any other network type.
            if (NetworkTypeUtils.getInstance().getNetworkType(context).equals(NetworkTypeUtils.WIFI)) {
                ImageLoader.getInstance().displayImage(list.get(position).getThumb(), viewHodler.img_top, mDisplayImageOptions);
            } else if (NetworkTypeUtils.getInstance().getNetworkType(context).equals(NetworkTypeUtils.MOBILE)) {
                if (status.equals("true")) {
                    // Passing null still hands the view to the loader rather than skipping the
                    // call, so a recycled row does not keep the thumbnail of its earlier item.
                    ImageLoader.getInstance().displayImage(null, viewHodler.img_top, mDisplayImageOptions);
                } else {
                    ImageLoader.getInstance().displayImage(list.get(position).getThumb(), viewHodler.img_top, mDisplayImageOptions);
                }
            } else {
                ImageLoader.getInstance().displayImage(null, viewHodler.img_top, mDisplayImageOptions);
            }
        } else {
            // Placeholder row: its txt_ljdb button finishes the hosting activity and each activity
            // on BaseActivity's stack, then asks the main activity to show its default page. The
            // cast requires context to be an Activity.
            convertView = LayoutInflater.from(context).inflate(R.layout.no_record_item, null);
            TextView txt_ljdb = (TextView) convertView.findViewById(R.id.txt_ljdb);
            txt_ljdb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                    for (int i = 0; i < BaseActivity.getStack().size(); i++) {
                        BaseActivity.getStack().get(i).finish();
                    }
                    MyApplication.getInstance().getMainActivity().setDefaultPage();
                }
            });
        }
        return convertView;
    }

    /**
     * 判断状态
     *
     * @param status 状态
     * @return
     */
    private String isStatus(String status) {
        // Maps "1" to an in-progress label, "2" to a drawing-in-progress label and every other
        // value, "3" included, to a drawn label.
        return status.equals("1") ? "正在进行中..." : status.equals("2") ? "正在开奖中..." : "已开奖";
    }

    /**
     * Caches one record row's child views in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHodler {
        private MillisecondTime txt_hm;
        private ImageView img_top;
        private TextView txt_title;
        private TextView txt_frequency;
        private TextView txt_date;
        private LinearLayout lin_jishi,lin_ykj;
        private TextView txt_zongxurenci;
        private TextView txt_select_code;
        private TextView txt_user_name;
        private TextView txt_bqcy;
        private TextView txt_zccy;
    }

    /**
     * 格式化时间戳
     *
     * @param time
     * @return
     */
    private String isFormat(String time) {
        // time is a whole number of seconds given as a string; it is multiplied by 1000 into the
        // milliseconds Date expects, so "90" becomes 90000 ms after the epoch, printed in the
        // device's default time zone. A non-numeric string makes parseLong throw
        // NumberFormatException.
        long l = Long.parseLong(time);
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(l * 1000L);
        return sFormat.format(date);
    }

    /**
     * 显示选号码
     */
    private void showDialog(String title, String sp_id, String uid,String user_code,String k_status) {
        // The dialog is shown at once with only its title set and an empty grid; the grid is
        // filled later from the network reply, and both txt_ok and a back press close the dialog.
        final View view = LayoutInflater.from(context).inflate(R.layout.select_code_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.CustonmerService);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        GridView grid_view = (GridView) view.findViewById(R.id.grid_view);
        TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        txt_title.setText(title);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // grid_view is passed on so the asynchronous callback can attach its adapter; if the
        // request fails, the grid stays empty and a toast shows the error text.
        getDo(sp_id,uid,grid_view,user_code,k_status);
    }

    /**
     * 获取数据
     * @param sp_id
     * @param uid
     * @param grid_view
     * @param user_code
     */
    private void getDo(String sp_id, String uid, final GridView grid_view, final String user_code,final String k_status) {
        // Sends sp_id and uid as request parameters to RequestUrl.SELECT_CODE under the request
        // tag "select_code".
        Map<String, String> map = new HashMap<>();
        map.put("sp_id", sp_id);
        map.put("uid", uid);
        HttpRequest.getInstance().getStringRequest(RequestUrl.SELECT_CODE, map, "select_code", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                String code = null;
                // The reply is parsed with the shared Gson instance into JxzAdapter.LuckCodeBaen,
                // whose code holds a comma-separated list. For example, "1001,1002,1003" with
                // user_code "1002" yields three grid cells and code "1002".
                JxzAdapter.LuckCodeBaen luckCodeBaen = gson.fromJson(result, JxzAdapter.LuckCodeBaen.class);
                String[] codes = luckCodeBaen.getCode().split(",");
                // code ends up equal to user_code when any entry matches it, and stays null
                // otherwise, as it also does when user_code is empty, so that no cell is
                // highlighted.
                for (int i = 0; i < codes.length; i++) {
                    if (!TextUtils.isEmpty(user_code)) {
                        if (user_code.equals(codes[i])) {
                            code = codes[i];
                        }
                    }
                }
                addData(grid_view,codes, code,k_status);
            }

            @Override
            public void requestError(String e) {
                ToastManager.showLong(context, e);
            }

            @Override
            public void error(String error, String code) {
                ToastManager.showLong(context, error);
            }
        });
    }

    /**
     * 设置数据
     * @param gridView
     * @param codes
     * @param code
     */
    private void addData(GridView gridView,String[] codes,String code,String k_status) {
        // A fresh gridAdapter is built for each reply, holding the code array, the matched code
        // and the record's k_status.
        gridAdapter adapter = new gridAdapter( codes, code,k_status);
        gridView.setAdapter(adapter);
    }

    /**
     * Backs the dialog grid with one non-selectable cell per code, in the order the reply listed
     * them.
     */
    class gridAdapter extends BaseAdapter {
        private String[] codes;
        private String code;
        private String k_status;
        public gridAdapter(String[] codes, String code,String k_status) {
            this.codes = codes;
            this.code = code;
            this.k_status = k_status;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return codes.length;
        }

        @Override
        public Object getItem(int position) {
            return codes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler1 viewHodler1;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.select_code_item,null);
                viewHodler1 = new ViewHodler1();
                viewHodler1.txt_code = (TextView) convertView.findViewById(R.id.txt_code);
                convertView.setTag(viewHodler1);
            }else{
                viewHodler1 = (ViewHodler1) convertView.getTag();
            }
            // Only the cell equal to the matched code, and only when k_status is "3", gets
            // txt_indian_records; every other cell gets txt_consumption. The color is set on every
            // bind so that a recycled cell loses an earlier highlight. Example: with code "1002"
            // and k_status "3", only the "1002" cell changes color.
            if(codes[position].equals(code)){
                if(k_status.equals("3")){
                    viewHodler1.txt_code.setTextColor(context.getResources().getColor(R.color.txt_indian_records));
                }else{
                    viewHodler1.txt_code.setTextColor(context.getResources().getColor(R.color.txt_consumption));
                }
            }else{
                viewHodler1.txt_code.setTextColor(context.getResources().getColor(R.color.txt_consumption));
            }
            viewHodler1.txt_code.setText(codes[position]);
            return convertView;
        }
    }

    /**
     * Holds a grid cell's single TextView for reuse through the cell's tag.
     */
    class ViewHodler1{
        private TextView txt_code;
    }

}
