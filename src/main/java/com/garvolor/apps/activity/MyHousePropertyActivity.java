/*
 * Shows the signed-in user's registered properties in a list and lets the user add another. On
 * create, and again on each resume, the activity checks that the inherited userInfo and
 * userAddInfo records are present. If they are, it posts the user id to the property query service
 * and loads the returned entries into an inner adapter. On resume it also repeats the login call
 * with the stored phone and password, then rewrites the local database and preferences from the
 * reply. A progress dialog field is opened in onResume and closed by the property query callbacks,
 * while the login call keeps its own dialog.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.util.HttpUtil;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：我的房产
 */
public class MyHousePropertyActivity extends BaseActivity {

    /**
     * Relative service path passed to HttpUtil.callService; the reply holds a user_live_list array
     * for the posted user id.
     */
    private static final String URL_MY_HOUSE_PROPERTY = "user/queryUserLiveList";

    /**
     * Login path; its reply carries user_info and user_live_list, which getLoginInfo writes back
     * to local storage.
     */
    private static final String URL_LOGIN = "login/userAuth";

    /**
     * Still null when initView builds the adapter, so the adapter starts on its own empty list
     * rather than sharing this one.
     */
    private List<UserAddInfo> listMyHouseProperty;

    private MyHousePropertyAdapter myHousePropertyAdapter;

    private ListView list_content;

    /**
     * Created and shown in onResume and dismissed by the property query callbacks, which check for
     * null because initView can start a query before any dialog exists.
     */
    private ProgressDialog progressDialog;

    /**
     * Passed to MobclickAgent so that onPageStart in onResume and onPageEnd in onPause report the
     * same page.
     */
    private final String mPageName = "MyHousePropertyActivity";

    private TextView tv_add_house_property;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_house_property);

        // getUserData runs before initView, which tests the inherited userInfo and userAddInfo
        // before it queries.
        getUserData(true);
        initHeader("我的房产", false);

        initView();
        initEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);

        // Runs after onCreate and again whenever the activity returns to the front, for example
        // after AddUserInfoActivity closes, so a newly added property is fetched; on a first start
        // this is a second query after the one from initView.
        if (userAddInfo != null && userInfo != null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在提交……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            getMyHouseProperty();
            // getLoginInfo shows its own dialog, so two indicators can be up while both requests
            // are pending.
            getLoginInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void initEvent() {
        tv_add_house_property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userInfo is read at tap time; the phone and the mode value 2 are what
                // AddUserInfoActivity receives for adding a property.
                Intent intent = new Intent(mContext, AddUserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_phone", userInfo.getUser_phone());
                bundle.putString("mode", "2");     //新添加房产标识
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        list_content = (ListView) findViewById(R.id.list_content);
        tv_add_house_property = (TextView) findViewById(R.id.tv_add_house_property);


        // The adapter is created once here; later query results reach it only through updateList.
        myHousePropertyAdapter = new MyHousePropertyAdapter(mContext, listMyHouseProperty);
        list_content.setAdapter(myHousePropertyAdapter);

        if (userAddInfo != null && userInfo != null) {
            getMyHouseProperty();
        }
    }

    /**
     * 查询我的房产
     */
    private void getMyHouseProperty() {
        Map<String, String> param = new HashMap<String, String>();

        // The id is sent as a string, so user 42 gives the body {"user_id":"42"}.
        param.put("user_id", String.valueOf(user_id));

        HttpUtil.callService(URL_MY_HOUSE_PROPERTY, JSON.toJSONString(param), new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();

                // On failure only the dialog is closed, and the list keeps whatever rows it
                // already shows.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                //检测失败
                if (!HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                    return;
                }
                JSONObject obj = JSON.parseObject(responseInfo.result);
                // A missing or empty list is not passed on, so the adapter keeps its previous rows
                // instead of being cleared.
                listMyHouseProperty = JSON.parseArray(obj.getString("user_live_list"), UserAddInfo.class);

                if (listMyHouseProperty != null && listMyHouseProperty.size() > 0) {
                    myHousePropertyAdapter.updateList(listMyHouseProperty);
                }
            }
        });
    }

    /**
     * 登录
     */
    private void getLoginInfo() {
        // Local dialog that shadows the field, so dismissing it does not touch the one the
        // property query closes.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在提交……");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        Map<String, String> param = new HashMap<String, String>();

        // Credentials come from preferences, and a missing value is sent as an empty string.
        param.put("user_phone", mLocalStorage.getString("user_phone", ""));
        param.put("user_password", mLocalStorage.getString("user_password", ""));

        HttpUtil.callService(URL_LOGIN, JSON.toJSONString(param), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (progressDialog.isShowing() && progressDialog != null)
                    progressDialog.dismiss();


                if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    JSONObject userObj = obj.getJSONObject("user_info");
                    List<UserAddInfo> jsonList = JSON.parseArray(obj.getString("user_live_list"), UserAddInfo.class);

                    // Nothing is stored unless the reply has at least one property; with an empty
                    // list the database and preferences keep their old values.
                    if (jsonList != null && jsonList.size() > 0) {
                        List<UserInfo> info = dbUtil.findAll(UserInfo.class);

                        if (info != null && info.size() > 0) {
                            // Old user rows are removed before the new one is saved, so the table
                            // holds only the user from this reply.
                            dbUtil.deleteAll(UserInfo.class);
                        }


                        if (userObj != null) {
                            dbUtil.saveObjByJSON(userObj, new UserInfo());

                            // These preference keys mirror the saved user row for code that reads
                            // preferences instead of the database.
                            mLocalStorage.putString("user_id", userObj.getString("user_id"));
                            mLocalStorage.putString("user_name", userObj.getString("user_name"));
                            mLocalStorage.putInt("user_status", userObj.getInteger("user_status"));
                        }

                        List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);

                        if (userAddInfoList != null && userAddInfoList.size() > 0) {
                            // The property table is replaced wholesale by the returned list.
                            dbUtil.deleteAll(UserAddInfo.class);
                        }

                        if (jsonList.size() > 0) {
                            dbUtil.saveAllObj(jsonList);

                            //登录信息
                            mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
                            // The first returned property becomes the current community, so a list
                            // whose first entry is community 7 stores community_id 7 and that
                            // entry's name.
                            mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());
                        }
                    }
                }
            }
        });
    }

    /**
     * 我的房产
     */
    class MyHousePropertyAdapter extends BaseAdapter {

        private List<UserAddInfo> list;
        private LayoutInflater inflater;
        private Context context;

        public MyHousePropertyAdapter(Context context, List<UserAddInfo> list) {
            this.context = context;

            // A null or empty list is swapped for a new ArrayList, so getCount and updateList
            // never work on null; a non-empty list is kept by reference, so later changes to it
            // show in the adapter.
            if (list == null || list.size() == 0) {
                this.list = new ArrayList<UserAddInfo>();
            } else {
                this.list = list;
            }

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
            // Row ids are just positions, so the id of a given property changes when updateList
            // reorders the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in their tag, which skips inflation and
            // findViewById.
            if (convertView == null) {
                //装载的布局，转换成View
                convertView = inflater.inflate(
                        R.layout.item_my_house_property, null);
                holder = new ViewHolder();
                //将控件的引用保存在holder里
                holder.tvCommunityName = (TextView) convertView.findViewById(R.id.tv_community_name);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);

                //将holder缓存在convertView当中
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvCommunityName.setText("小区：" + list.get(position).getCommunity_name());
            // Building 3, unit 2, room 501 produces 地址：3栋2单元501号.
            holder.tvAddress.setText("地址：" + list.get(position).getBuilding_no() + "栋" + list.get(position).getUnit_no() + "单元" + list.get(position).getRoom_no() + "号");


            return convertView;
        }

        /**
         * 加载更多数据
         *
         * @param list
         */
        public void loadMoreList(List<UserAddInfo> list) {
            // Appends after the current rows, unlike updateList, which replaces them.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * 更新数据
         *
         * @param data
         */
        public void updateList(List<UserAddInfo> data) {
            // Replaces the contents in place, keeping the adapter's own list object, then notifies
            // the ListView to redraw.
            list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Caches one row's two text views and is stored as that row's tag.
         */
        class ViewHolder {
            /**
             * 小区
             */
            private TextView tvCommunityName;
            /**
             * 地址
             */
            private TextView tvAddress;
        }
    }
}
