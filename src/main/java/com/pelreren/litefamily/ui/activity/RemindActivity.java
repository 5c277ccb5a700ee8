/*
 * Shows a week of reminders: a grid of days on top and, below it, a swipe-to-delete list of the
 * chosen day's reminders. initData builds the day labels and the date range, then requestRemind
 * fetches the week, fills remindList and the date-keyed map, and shows the first day's list. Each
 * day's reminder list is one shared object, reached from its bean in remindList, from map, and
 * from mList while that day is shown, so deleting or adding through any of them changes all three.
 * New reminders come back from RemindAddContentActivity and are merged in onActivityResult.
 */
package com.pelreren.litefamily.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelreren.litefamily.ui.activity.function.RemindAddContentActivity;
import com.pelreren.litefamily.ui.adapter.DayAdapter;
import com.pelreren.litefamily.ui.adapter.RemindContentAdapter;
import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.bean.RemindBean;
import com.zenbeno.core.bean.RemindContentBean;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;
import com.zenbeno.core.util.DateUtil;
import com.zenbeno.core.util.LogUtil;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.Utils;
import com.zenbeno.core.view.swipemenulistview.MySwipeMenuListView;
import com.zenbeno.core.view.swipemenulistview.SwipeMenu;
import com.zenbeno.core.view.swipemenulistview.SwipeMenuCreator;
import com.zenbeno.core.view.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒功能首页
 *
 */
public class RemindActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // 日期-列表
    private Map<String, List<RemindBean>> map;
    private GridView remind_gridView;
    private List<String> dates;// 包含7天的日期
    /**
     * Starts as an empty list and is later replaced by the shown day's own list from map, not by a
     * copy, so removing from it also removes from that day.
     */
    private List<RemindBean> mList;// 展示的数据集合
    /**
     * Days returned by the server, in the order they arrive; grid positions index into it when a
     * day is tapped.
     */
    private List<RemindContentBean> remindList;
    private DayAdapter day_adapter;
    private RemindContentAdapter contentAdapter;
    private MySwipeMenuListView remind_swipe_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindList = new ArrayList<>();
        mList = new ArrayList<>();
        map = new HashMap<>();
        setContentView(R.layout.activity_remind);
    }

    @Override
    public void initView() {
        super.initView();
        super.showBaseTitle(com.zenbeno.core.R.string.remind_title);
        remind_gridView = findViewById(R.id.remind_gridView);
        remind_swipe_content = findViewById(R.id.remind_swipe_content);
        initMenuListView();
    }

    @Override
    public void initData() {
        super.initData();
        // dayWeek and days feed the grid labels, while dates only supplies the first and last day
        // for the request range.
        List<String> dayWeek = DateUtil.INSTANCE.get7week(this);
        List<String> days = DateUtil.INSTANCE.get7date(true);
        dates = DateUtil.INSTANCE.get7date();
        requestRemind(days, dayWeek);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(R.id.remind_addcontent).setOnClickListener(this);
        remind_gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.remind_addcontent:
                intent = new Intent(mContext, RemindAddContentActivity.class);
                // Request code 3 is the one matched in onActivityResult.
                startActivityForResult(intent, 3);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.remind_gridView:
                // The highlight moves even before data has loaded; the list below only switches
                // once remindList holds days.
                day_adapter.setDaySelectionColor(position);
                if (remindList.size() < 1)
                    return;
                // Looks up the tapped day by its date string, and hands the adapter that day's
                // shared list, so later deletes act on this day.
                mList = map.get(remindList.get(position).date);
                contentAdapter.setRefreshRemindValue(mList);
                break;
        }
    }

    /**
     * Sets up the day grid at once with the still empty remindList, then asks the server for
     * reminders from the first to the last entry of dates. On code 0 the JSON array is parsed into
     * remindList and indexed by date in map; any other code shows the server's text as a toast.
     */
    private void requestRemind(List<String> days, List<String> dayWeek) {
        startLoading();
        day_adapter = new DayAdapter(this, dayWeek, days, remindList, getResources()
                .getColor(R.color.color_3259c9));
        remind_gridView.setAdapter(day_adapter);
        String uniqueCode = Utils.getUniqueCode();
        HttpRequest.INSTANCE.post(HttpParams.getRemind(uniqueCode, dates.get(0),
                dates.get(dates.size() - 1)), false, (code, jsonData) -> {
            // An answer that comes after onDestroy finds the lists and views cleared; it is dropped.
            if (isDestroyed())
                return null;
            stopLoading();
            switch (code) {
                case 0:
                    LogUtil.e("提醒=" + jsonData);
                    Gson gson = new Gson();
                    List<RemindContentBean> list = gson.fromJson(jsonData,
                            new TypeToken<List<RemindContentBean>>() {
                            }.getType());
                    // Gson gives null for an empty body, which leaves only the day grid on screen.
                    if (list == null)
                        return null;
                    LogUtil.e("提醒++=" + list.toString());
                    // remindList is the same list object handed to DayAdapter when it was built,
                    // and setCompleteRemind passes it again after the append.
                    remindList.addAll(list);
                    day_adapter.setCompleteRemind(remindList);
                    // map is rebuilt from scratch, so there is one entry per date; if two beans
                    // share a date, the later one wins.
                    map.clear();
                    for (RemindContentBean data : remindList) {
                        // A day sent without a reminder list gets an empty one to take new ones.
                        if (data.remind == null)
                            data.remind = new ArrayList<>();
                        map.put(data.date, data.remind);
                    }
                    LogUtil.e(map.toString());
                    // If the week has no days, mList keeps its empty list, so the adapter is never
                    // handed null.
                    if (!remindList.isEmpty())
                        mList = remindList.get(0).remind;
                    // The content adapter is only created once data arrives, so contentAdapter
                    // stays null until then.
                    contentAdapter = new RemindContentAdapter(mContext, mList);
                    remind_swipe_content.setAdapter(contentAdapter);
                    break;

                default:
                    ToastUtil.show(mContext, jsonData);
                    break;
            }
            return null;
        });
    }

    /**
     * 初始化滑动删除功能
     */
    private void initMenuListView() {
        SwipeMenuCreator creator = (SwipeMenu menu) -> {
            // Each row gets a single delete button, so index 0 in the click listener below is the
            // only index that can occur.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(com.zenbeno.core.R.color.background_unbundling);
            deleteItem.setWidth(120);
            deleteItem.setTitle(getResources().getString(com.zenbeno.core.R.string.remind_delete));
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(getResources().getColor(R.color.white));
            menu.addMenuItem(deleteItem);
        };
        remind_swipe_content.setMenuCreator(creator);
        remind_swipe_content.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                // 删除
                case 0:
                    removeRemindContent(position);
                    break;
            }
            return false;
        });
    }

    /**
     * 删除提醒内容
     */
    private void removeRemindContent(int position) {
        // position indexes mList, the list now shown; the row is removed only after the server
        // answers with code 0.
        RemindBean remindBean = mList.get(position);
        LogUtil.e("info=" + remindBean.toString() + "id="
                + remindBean.id);
        startLoading();
        HttpRequest.INSTANCE.post(HttpParams.deleteRemind(String.valueOf(remindBean.id)), false,
                (code, jsonData) -> {
                    if (isDestroyed())
                        return null;
                    stopLoading();
                    switch (code) {
                        case 0:
                            // Removing from mList also removes from the day's list in map and in
                            // remindList, since they are the same object; both adapters are then
                            // told to redraw.
                            mList.remove(position);
                            contentAdapter.notifyDataSetChanged();
                            day_adapter.notifyDataSetChanged();
                            break;

                        default:
                            ToastUtil.show(mContext, jsonData);
                            break;
                    }
                    return null;
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the add screen without a result gives null data, and nothing changes.
        if (data == null)
            return;
        switch (requestCode) {
            case 3:
                RemindBean remindBean = (RemindBean) data.getSerializableExtra("remindBean");
                if (remindBean == null)
                    return;
                // 添加日期
                String remindDate = remindBean.remindTime.split(" ")[0];
                LogUtil.e("remindDate=" + remindDate);
                // A reminder dated outside the loaded week has no key and is not shown, although
                // the server has already stored it.
                if (map.containsKey(remindDate)) {
                    // A day that already holds 10 or more reminders takes no more in this view.
                    if (map.get(remindDate).size() > 9) {
                        return;
                    }
                    // The loop only checks that the day exists in remindList; the add goes into
                    // the shared list from map, so the bean, map and mList (when that day is
                    // shown) all see it.
                    for (RemindContentBean remindContentBean : remindList) {
                        if (remindContentBean.date.equals(remindDate)) {
                            List<RemindBean> remindBeans = map
                                    .get(remindDate);
                            remindBeans.add(remindBean);
                            map.put(remindDate, remindBeans);
                            break;
                        }
                    }
                    contentAdapter.notifyDataSetChanged();
                    day_adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Fields are cleared after super; both request callbacks check isDestroyed first, so a
        // late answer never reaches these nulls.
        super.onDestroy();
        remind_gridView = null;
        day_adapter = null;
        contentAdapter = null;
        remind_swipe_content = null;
        if (mList != null)
            mList.clear();
        mList = null;
        if (remindList != null)
            remindList.clear();
        remindList = null;
        if (map != null)
            map.clear();
        map = null;
        if (dates != null)
            dates.clear();
        dates = null;
        mContext = null;
    }
}
