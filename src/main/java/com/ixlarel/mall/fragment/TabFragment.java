/*
 * Shows one category's coupon grid inside a pager, loading pages of 40 from
 * RequestUrl.COUPON_CLASSIFY_LIST for the category at position in the list passed to newInstance.
 * The arguments carry that list, the index, a type string and a "yes"/"no" first flag. addView
 * loads at once only when the flag is "yes", and setUserVisibleHint reloads the other tabs each
 * time they become visible. Pull-down, load-more, refreshClick and the delayed runnable all end in
 * getDo. getDo uses status to pick the page and to decide whether to restart or append the shared
 * list that setDatas hands to the adapter.
 */
package com.ixlarel.mall.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlarel.mall.CommonPullToRefresh.GridViewWithHeaderAndFooter;
import com.ixlarel.mall.CommonPullToRefresh.OnLoadMoreListener;
import com.ixlarel.mall.CommonPullToRefresh.PtrClassicFrameLayout;
import com.ixlarel.mall.CommonPullToRefresh.PtrDefaultHandler;
import com.ixlarel.mall.CommonPullToRefresh.PtrFrameLayout;
import com.ixlarel.mall.R;
import com.ixlarel.mall.adapter.AllClassifyDefaultAdapter;
import com.ixlarel.mall.customview.PullToRefreshLayout;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.model.NineBlockNineBaen;
import com.ixlarel.mall.model.NineBlockNineClassifyBaen;
import com.ixlarel.mall.util.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * addView and refreshClick are hooks supplied by BaseFragment.
 */
public class TabFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Keys of the argument bundle that newInstance writes and addView and setUserVisibleHint read
     * back.
     */
    private static String isFirst_key="status";
    private static String position_key="position";
    private static String data_key="data";
    private static String type_key="type";
    /**
     * All rows shown so far; datas holds only the page last parsed.
     */
    private List<NineBlockNineClassifyBaen> list = new ArrayList<>();
    private List<NineBlockNineClassifyBaen> datas;
    private PtrClassicFrameLayout test_grid_view_frame;
    private GridViewWithHeaderAndFooter grid_view1;
    private AllClassifyDefaultAdapter allClassifyDefaultAdapter;
    private Gson gson = new Gson();
    /**
     * Reused for every request; cate_id is put only for a real category id.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * "first" for the initial load, "down" for pull-to-refresh and "up" for load-more.
     */
    private String status = "first";
    /**
     * The next page to request; it becomes 2 after page 1 arrives.
     */
    private int nextPage = 0;
    private Context context;
    private View view;
    private List<NineBlockNineBaen> mDatas;
    private int position;
    private String isFirst;
    private String type;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }


    @Override
    void refreshClick(){
        handler.postDelayed(runnable, 500);
    }

    @Override
    public View addView(Activity context, LayoutInflater inflater) {
        view = inflater.inflate(R.layout.coupon_classify_fragment, null);
        // Assumes the arguments came from newInstance: the data list is cast back, and position is
        // parsed from its string form.
        mDatas= (List<NineBlockNineBaen>) getArguments().getSerializable(data_key);
        position=Integer.parseInt(getArguments().getString(position_key));
        type=getArguments().getString(type_key);
        isFirst=getArguments().getString(isFirst_key);
        initView();
        initListener();
        // Only the tab created with "yes" loads here; the field becomes "no", but the argument
        // keeps "yes".
        if (isFirst.equals("yes")){
            isFirst="no";
            handler.postDelayed(runnable, 500);
        }
        return view;
    }

    /**
     * 当此Fragment在ViewPager滑动到之时才会自动调用
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Arguments are read again on every visibility change, because this can run before addView
        // has read them.
        if (getUserVisibleHint()) {
            mDatas= (List<NineBlockNineBaen>) getArguments().getSerializable(data_key);
            position=Integer.parseInt(getArguments().getString(position_key));
            type=getArguments().getString(type_key);
            isFirst=getArguments().getString(isFirst_key);
            // Tabs flagged "no" reload each time they are shown; loaded rows are cleared, and
            // status returns to "first" so setDatas builds a fresh adapter.
            if (!isFirst.equals("yes")) {
                if (list.size()>0){
                    list.clear();
                    status="first";
                }
                handler.postDelayed(runnable, 500);
            }
        }
    }

    private void initView() {
        grid_view1 = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_view1);
        test_grid_view_frame = (PtrClassicFrameLayout) view.findViewById(R.id.test_grid_view_frame);
        test_grid_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {//下拉
                status = "down";
                getDo();
            }
        });
        test_grid_view_frame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {//上拉
                status = "up";
                getDo();
            }
        });
    }

    private void initListener() {
        test_grid_view_frame.autoRefresh(false);
        test_grid_view_frame.setPullToRefresh(false);
        // 启用上拉加载功能
        test_grid_view_frame.setLoadMoreEnable(true);
        // 如果要求填充屏幕，这里设置为true。
        test_grid_view_frame.setAutoLoadMoreEnable(true);
        // 上拉刷新头部灵性大小
        test_grid_view_frame.setRatioOfHeaderHeightToRefresh(0.6f);
    }

    /**
     * 创建Fragment的方法
     */
    public final static Fragment newInstance(String isFirst,int position, List<NineBlockNineBaen> mDatas,String type) {
        // position is stored as a string and later parsed with Integer.parseInt.
        final Fragment f = new TabFragment();
        //体通过Bundle将数据传入bundle
        final Bundle bundle = new Bundle();
        bundle.putString(isFirst_key, isFirst);
        bundle.putString(position_key, position+"");
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        bundle.putSerializable(data_key, (Serializable) mDatas);
        bundle.putString(type_key, type);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Both PullToRefreshLayout callbacks take the same paths as the frame's pull-down and
        // load-more listeners.
        status = "down";
        getDo();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        status = "up";
        getDo();
    }

    /**
     * 获取分类列表数据
     */
    private void getDo() {
        // "down" and the initial load both request page 1; "up" requests nextPage.
        datas = new ArrayList<>();
        // Every page asks for 40 rows, so nextPage counts pages of 40.
        map.put("page_size", "40");
        if (status.equals("down")) {//下拉
            map.put("current_page", "1");
            list.clear();
        } else if (status.equals("up")) {//上拉
            map.put("current_page", "" + nextPage);
        } else {
            map.put("current_page", "1");
        }
        // An empty or "all" id sends no cate_id.
        String cateId=mDatas.get(position).getId();
        if (!TextUtils.isEmpty(cateId)){
            if (!cateId.equals("all")){
                map.put("cate_id",cateId);
            }
        }
        HttpRequest.getInstance().getStringRequest(RequestUrl.COUPON_CLASSIFY_LIST, map, "default_list", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                finishLoading(true);
                // Example: a pull-down gets page 1 and sets nextPage to 2; each later load-more
                // asks for nextPage and then adds 1.
                if (status.equals("down") && test_grid_view_frame != null) {
                    test_grid_view_frame.refreshComplete();
                    nextPage = 2;
                    list.clear();
                } else if (status.equals("up") && test_grid_view_frame != null) {
                    test_grid_view_frame.loadMoreComplete(true);
                    nextPage++;
                } else {
                    // The initial "first" load clears the list here, since getDo cleared it only
                    // for "down".
                    list.clear();
                    nextPage = 2;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String lists = jsonObject.getString("result");
                    datas = gson.fromJson(lists, new TypeToken<List<NineBlockNineClassifyBaen>>() {
                    }.getType());
                    list.addAll(datas);
                    int total = Integer.parseInt(jsonObject.getString("total"));
                    // Example: total 85 and pages of 40, 40 and 5 give 85 rows, which is not less
                    // than 85, so further load-more is switched off.
                    if (list.size() >= total) {
                        test_grid_view_frame.loadMoreComplete(false);
                    }
                    setDatas();
                } catch (JSONException e) {
                    if (status.equals("down") && test_grid_view_frame != null) {
                        test_grid_view_frame.refreshComplete();
                    } else if (status.equals("up") && test_grid_view_frame != null) {
                        test_grid_view_frame.loadMoreComplete(true);
                    } else {
                        finishLoading(false);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(String e) {
                if (status.equals("down") && test_grid_view_frame != null) {
                    test_grid_view_frame.refreshComplete();
                } else if (status.equals("up") && test_grid_view_frame != null) {
                    test_grid_view_frame.loadMoreComplete(true);
                } else {
                    finishLoading(false);
                }
                // The toast is shown only while the fragment is still added to an activity.
                if (TabFragment.this!=null&&isAdded()) {
                    ToastManager.showShort(context, e);
                }
            }

            @Override
            public void error(String error, String code) {
                if (status.equals("down") && test_grid_view_frame != null) {
                    test_grid_view_frame.refreshComplete();
                } else if (status.equals("up") && test_grid_view_frame != null) {
                    test_grid_view_frame.loadMoreComplete(true);
                } else {
                    finishLoading(false);
                }
                if (TabFragment.this!=null&&isAdded()) {
                    ToastManager.showShort(context, error);
                }
            }
        });
    }

    private void setDatas() {
        // A new adapter is made when none exists or after a visibility reset set status to
        // "first"; otherwise the existing one is notified.
        if (allClassifyDefaultAdapter==null||status.equals("first")) {
            allClassifyDefaultAdapter = new AllClassifyDefaultAdapter(context, list,false,"coupon");
            grid_view1.setAdapter(allClassifyDefaultAdapter);

        } else {
            allClassifyDefaultAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The Handler and runnable are shared by addView, refreshClick and setUserVisibleHint, and
     * each posts getDo to run 500 ms later.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getDo();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops a pending delayed getDo from running after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

}
