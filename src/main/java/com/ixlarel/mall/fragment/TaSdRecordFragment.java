/*
 * Shows one user's paged list of sun-sharing records, fetched from RequestUrl.TA_SD_RECORD for the
 * uid held in the arguments. onCreateView shows a loading dialog and chooses the signed-in request
 * (getDoByLogin) or the guest request (getDo). The list view's load-more callback makes the same
 * choice for the next page after a 500 ms delay. Both requests share the request map, the status
 * flag, nextPage and the accumulated list, which the one adapter built in setAdapter renders. A
 * like tap sends a like request and updates both the row's model and its views. A
 * NOTICE_TA_SUN_ORDER notice reloads from page 1.
 */
package com.ixlarel.mall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.R;
import com.ixlarel.mall.activity.LoginActivity;
import com.ixlarel.mall.adapter.TaPersonalCenterSdRecord;
import com.ixlarel.mall.customview.PullableLazyListView;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringByLoginListener;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.model.SunSharingBaen;
import com.ixlarel.mall.notice.IListener;
import com.ixlarel.mall.notice.ListenerManager;
import com.ixlarel.mall.util.Collocation;
import com.ixlarel.mall.util.DialogUtils;
import com.ixlarel.mall.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLoadListener to page through records and IListener to receive app-wide notices
 * through ListenerManager; it is registered in onCreateView and unregistered in onDestroy.
 */
public class TaSdRecordFragment extends Fragment implements PullableLazyListView.OnLoadListener, IListener {
    private View view;
    private PullableLazyListView list_view;
    private Context context;
    /**
     * Request parameters reused by every page request; each call overwrites uid, current_page and
     * page_size in this same map rather than building a fresh one.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Holds all rows loaded so far; the adapter is built on this same list object, so new pages
     * are appended here and notifyDataSetChanged is enough to show them.
     */
    private List<SunSharingBaen> list = new ArrayList<>();
    /**
     * "first" means the next response is page 1: it dismisses the dialog, reads the total and sets
     * nextPage to 2. onLoad sets "up", and only notifyAllActivity sets it back to "first".
     */
    private String status = "first";
    private Dialog dialog;
    private int nextPage;
    private Gson gson = new Gson();
    /**
     * The list view handed to onLoad, stored before any "up" request so the callbacks can call
     * finishLoading on it; it stays null until the first load-more.
     */
    private PullableLazyListView pullableLazyListView1;
    private TaPersonalCenterSdRecord taPersonalCenterSdRecord;
    private IntentFilter intentFilter;
    private IntentFilter intentFilter1;
    private String uid;

    /**
     * Lets the system re-create the fragment; uid is then read back from the arguments in
     * onCreateView.
     */
    public TaSdRecordFragment() {
    }

    /**
     * The uid is sent as the "uid" parameter on every page request; it is kept in the arguments,
     * so a fragment the system restores shows the same records.
     */
    public TaSdRecordFragment(String uid) {
        this.uid = uid;
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        setArguments(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from attach to detach and used for the dialog, the login check, requests and
        // toasts.
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation so a re-created fragment gets its uid from the arguments
        // rather than the field.
        uid = getArguments().getString("uid");
        view = inflater.inflate(R.layout.ta_sd_record_fragment, null);
        list_view = (PullableLazyListView) view.findViewById(R.id.list_view);
        list_view.setScrDown(false);
        list_view.setOnLoadListener(this);

        // The dialog is built once per view; the request methods show it only for a "first" load.
        dialog = DialogUtils.getInstance().showDialogLoad(context);
        ListenerManager.getInstance().registerListtener(this);
        // The login check picks the path that sends a token; the later load-more in onLoad repeats
        // this check.
        if (HttpRequest.getInstance().isLogin(context)) {
            getDoByLogin();
        } else {
            getDo();
        }
        return view;
    }

    /**
     * 有token时获取数据
     */
    private void getDoByLogin() {
        map.put("uid", uid);
        // A page-1 load empties the list and refreshes the adapter so that old rows vanish before
        // the new ones arrive.
        if (status.equals("first")) {
            map.put("current_page", "1");
            if (list != null) {
                list.clear();
                if (taPersonalCenterSdRecord != null) {
                    taPersonalCenterSdRecord.notifyDataSetChanged();
                }
            }
            dialog.show();
        } else {
            map.put("current_page", "" + nextPage);
        }

        // The signed-in path asks for 20 rows per page; getDo asks for 40 from guests.
        map.put("page_size", "20");
        HttpRequest.getInstance().requestByLogin(false, HttpRequest.GET, context, RequestUrl.TA_SD_RECORD, map, "sd", new RequstStringByLoginListener() {
            @Override
            public void requestSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Example: page 1 arrives, so nextPage becomes 2; the first load-more asks for
                // page 2, and on success nextPage becomes 3.
                if (status.equals("first")) {
                    nextPage = 2;
                } else {
                    pullableLazyListView1.finishLoading();
                    nextPage++;
                }
                List<SunSharingBaen> datas = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String lists = jsonObject.getString("result");
                    datas = gson.fromJson(lists, new TypeToken<List<SunSharingBaen>>() {
                    }.getType());
                    list.addAll(datas);
                    // Hands the list view the number of loaded rows; on page 1 it also gets the
                    // server's total.
                    list_view.setNum(list.size());
                    if (status.equals("first")) {
                        int total = Integer.parseInt(jsonObject.getString("total"));
                        list_view.setTotal(total);
                    }
                    setAdapter();
                } catch (JSONException e) {
                    if (status.equals("first")) {
                        dialog.dismiss();
                    } else {
                        pullableLazyListView1.finishLoading();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(String e) {
                // The dialog belongs to "first" loads and the footer to "up" loads, so only the
                // matching one is closed before the message is toasted.
                if (status.equals("first")) {
                    dialog.dismiss();
                } else {
                    pullableLazyListView1.finishLoading();
                }
                ToastManager.showShort(context, e);
            }

            @Override
            public void error(String error, String code) {
                if (status.equals("first")) {
                    dialog.dismiss();
                } else {
                    pullableLazyListView1.finishLoading();
                }
                ToastManager.showShort(context, error);
            }

            // When the token has expired, the same page, of the same 20 rows, is fetched again
            // without a token instead of signing in.
            @Override
            public void expireRefreshToKen() {
                getDo();
            }
        });
    }

    /**
     * 无token时获取数据
     */
    private void getDo() {
        // Guest version of the page request, with the same page choice and the same response
        // handling as getDoByLogin.
        map.put("uid", uid);
        if (status.equals("first")) {
            map.put("current_page", "1");
            dialog.show();
        } else {
            map.put("current_page", "" + nextPage);
        }
        // The guest path uses 40 rows per page; a signed-in user whose token expired keeps 20.
        map.put("page_size", HttpRequest.getInstance().isLogin(context) ? "20" : "40");
        // The tag "sdjl" is the one onDestroy cancels; the signed-in request uses the tag "sd".
        HttpRequest.getInstance().getStringRequest(RequestUrl.TA_SD_RECORD, map, "sdjl", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                // The dialog is dismissed only on "first", because load-more pages show the list
                // footer instead.
                if (status.equals("first")) {
                    nextPage = 2;
                    dialog.dismiss();
                } else {
                    pullableLazyListView1.finishLoading();
                    nextPage++;
                }
                List<SunSharingBaen> datas = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String lists = jsonObject.getString("result");
                    datas = gson.fromJson(lists, new TypeToken<List<SunSharingBaen>>() {
                    }.getType());
                    list.addAll(datas);
                    list_view.setNum(list.size());
                    if (status.equals("first")) {
                        int total = Integer.parseInt(jsonObject.getString("total"));
                        list_view.setTotal(total);
                    }
                    setAdapter();
                } catch (JSONException e) {
                    if (status.equals("first")) {
                        dialog.dismiss();
                    } else {
                        pullableLazyListView1.finishLoading();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(String e) {
                if (status.equals("first")) {
                    dialog.dismiss();
                } else {
                    pullableLazyListView1.finishLoading();
                }
                ToastManager.showShort(context, e);
            }

            @Override
            public void error(String error, String code) {
                if (status.equals("first")) {
                    dialog.dismiss();
                } else {
                    pullableLazyListView1.finishLoading();
                }
                ToastManager.showShort(context, error);
            }
        });
    }

    /**
     * The first call builds the adapter on the shared list and attaches it; later calls only
     * notify it. The like listener is set again on every call.
     */
    private void setAdapter() {
        if (taPersonalCenterSdRecord == null) {
            taPersonalCenterSdRecord = new TaPersonalCenterSdRecord(context, list);
            list_view.setAdapter(taPersonalCenterSdRecord);
        } else {
            taPersonalCenterSdRecord.notifyDataSetChanged();
        }
        // A signed-in user tapping a row whose status is not "true" sends an "ok" like; a guest is
        // sent to LoginActivity, and the row is made clickable again.
        taPersonalCenterSdRecord.setClickZanOrComment(new TaPersonalCenterSdRecord.ClickZanOComment() {
            @Override
            public void clickZan(String ref_id, String isStatus, int position, ImageView img_zan, TextView txt_zan_num, LinearLayout lin_zan) {
                if (HttpRequest.getInstance().isLogin(context)) {
                    if (!isStatus.equals("true")) {
                        getZan(ref_id, "ok", position, img_zan, txt_zan_num, lin_zan);
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                    lin_zan.setClickable(true);
                }
            }
        });
    }

    /**
     * 获取点赞
     */
    private void getZan(String ref_id, final String type,final int position,final ImageView img_zan, final TextView txt_zan_num, final LinearLayout lin_zan) {
        // Uses its own map so the paging parameters in map are not touched.
        Map<String, String> zanMap = new HashMap<>();
        zanMap.put("type", type);
        zanMap.put("ref_id", ref_id);
        HttpRequest.getInstance().requestByLogin(false, HttpRequest.GET, context, RequestUrl.INDEX_SUN_ZAN, zanMap, "zan", new RequstStringByLoginListener() {
            @Override
            public void requestSuccess(String result) {
                lin_zan.setClickable(true);
                int num;
                // Only "ok" is handled. Example: the count text "5" becomes 6, which is written to
                // both the view and the row's model so a recycled row shows the same count.
                if (type.equals("ok")) {
                    list.get(position).setIs_zan("true");
                    img_zan.setBackgroundResource(R.mipmap.zan);
                    num = Integer.parseInt(txt_zan_num.getText().toString()) + 1;
                    txt_zan_num.setText("" + num);
                    list.get(position).setZan("" + num);
                }
            }

            @Override
            public void requestError(String e) {
                lin_zan.setClickable(true);
                ToastManager.showShort(context, e);
            }

            @Override
            public void error(String error, String code) {
                lin_zan.setClickable(true);
                ToastManager.showShort(context, error);
            }

            @Override
            public void expireRefreshToKen() {
                startActivity(new Intent(context, LoginActivity.class));
                lin_zan.setClickable(true);
            }
        });
    }

    @Override
    public void onLoad(final PullableLazyListView pullableLazyListView) {
        // The Handler is bound to the thread that calls onLoad, and the fetch runs 500 ms later on
        // that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The status is switched to "up" and the list view is stored before the request,
                // because the request's callbacks read both.
                status = "up";
                pullableLazyListView1 = pullableLazyListView;
                if (HttpRequest.getInstance().isLogin(context)) {
                    getDoByLogin();
                } else {
                    getDo();
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the guest request's "sdjl" tag is cancelled here.
        MyApplication.getInstance().cancelRequest("sdjl");
        ListenerManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void notifyAllActivity(String str) {
        // The reload goes through the signed-in path from page 1, which clears the list first.
        if (str.equals(Collocation.NOTICE_TA_SUN_ORDER)) {
            status = "first";
            getDoByLogin();
        }
    }
}
