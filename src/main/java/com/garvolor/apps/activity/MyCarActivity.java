/*
 * Shows the cars registered to the user's room in a pull-to-refresh list and lets the user apply
 * for or cancel parking-lot entry for each plate. On creation it checks auth, loads user data and
 * builds an empty adapter. When room data is present, it posts the room and community ids to the
 * plate-list endpoint, and the reply replaces the adapter's rows. A row's button asks for
 * confirmation, then posts an apply or cancel request; closing the success dialog reloads the
 * list. Tapping a row or the right title button opens the edit screen for a result, and any
 * non-cancelled return reloads. One shared progressDialog is created before each user-started
 * request and dismissed by that request's callback.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.MyCarInfo;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描                述：  我的车辆信息管理，含查询列表和进入详情页功能
 */
public class MyCarActivity extends BaseActivity {

    /**
     * Shown only when the list fetch fails or finds no cars; each getMyCarList callback sets its
     * visibility.
     */
    @ViewInject(R.id.res_text)
    private TextView res_text;//结果提示信息

    /**
     * Visible from initView until the first list reply arrives; both getMyCarList callbacks hide
     * it.
     */
    @ViewInject(R.id.loadView)
    private LoadingView loadView;//加载视图

    /**
     * Pull-to-refresh wrapper; every request callback calls onRefreshComplete on it so a running
     * refresh spinner stops.
     */
    @ViewInject(R.id.lv_mycar)
    PullToRefreshListView lvMyCar;//车辆列表信息
    /**
     * Inner ListView taken from lvMyCar in initView; the adapter and the item-click listener
     * attach here, not to the wrapper.
     */
    private ListView lvActual;
    private MyCarAdapter myCarAdapter;//适配器变量
    /**
     * Starts empty, so the adapter's constructor makes its own separate list; this field only
     * holds parsed replies, and rows change only through updateList.
     */
    private List<MyCarInfo> list;//列表数据源变量

    /**
     * Replaced with a new instance before each user-started request and dismissed by whichever
     * callback runs, and only if still showing.
     */
    private ProgressDialog progressDialog;//加载环
    /**
     * Used for both the add and the edit launch, so a non-cancelled return from either reloads the
     * list.
     */
    private static final int REQUEST_CODE_UPDATE_CAR = 1;//车辆管理请求码

    /**
     * Passed to both onPageStart and onPageEnd so the two calls refer to the same page.
     */
    private final String mPageName = "MyCarActivity";

    /**
     * Relative endpoint paths; each is passed to HttpUtil.callService with a JSON string body.
     */
    private static final String URL_ADD_PARK = "park/addParkApply";//申请入库
    private static final String URL_DEL_PARK = "park/delParkApply";//取消申请
    private static final String URL_MY_CAR_LIST = "park/getPlateByRoom";//获取车辆列表

    @ViewInject(R.id.leftButton)
    private Button backButton;
    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.rightButton)
    private TextView rightButton;

    /**
     * Order matters: injection must run before initView touches loadView and lvMyCar, and initView
     * must run before initEvent because it assigns lvActual.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycar);
        ViewUtils.inject(this);
        isCheckAuth();
        getUserData(true);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause so each visit is recorded with its
        // duration.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化所有点击事件
     */
    private void initEvent() {

        lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts its own header row at position 0, so one is
                // subtracted to get the adapter index; row 1 maps to item 0.
                final MyCarInfo myCarInfo = (MyCarInfo) myCarAdapter.getItem(position - 1);
                Intent update = new Intent(mContext, MyCarUpdateActivity.class);
                // Mode 2 plus the car's fields opens the edit screen on an existing car; the add
                // button sends mode 1 with no car extras.
                update.putExtra("mode", 2);
                update.putExtra("carNumber", myCarInfo.getPlate_no());
                update.putExtra("carInfo", myCarInfo.getCar_brand());
                update.putExtra("carId", myCarInfo.getPlate_id());
                update.putExtra("groupId", myCarInfo.getRoom_id());
                update.putExtra("userId", myCarInfo.getUser_id());
                update.putExtra("isParking", myCarInfo.getIs_parking());
                //从当前Intent启动另外一个Intent，等待其返回请求更新函数
                startActivityForResult(update, REQUEST_CODE_UPDATE_CAR);
            }
        });

        lvMyCar.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads using the room id from userAddInfo, the same source initView uses
                // for the first load.
                getMyCarList(userAddInfo.getRoom_id());
            }
        });
    }

    /**
     * 初始化界面相关
     */
    private void initView() {
        // Start in the loading state; the list appears only after a successful reply.
        loadView.setVisibility(View.VISIBLE);//加载视图显示
        lvMyCar.setVisibility(View.GONE);//车辆信息列表隐藏
        list = new ArrayList<>();//初始化车辆信息对象
        // The list passed here is empty, so the adapter ends up owning a fresh list of its own.
        myCarAdapter = new MyCarAdapter(mContext, list);//初始化车辆信息列表适配器
        lvActual = lvMyCar.getRefreshableView();
        lvActual.setAdapter(myCarAdapter);//配置适配器
        // Logs the background color with its first three characters dropped, the same trimming the
        // row dialogs use for their font color.
        Log.e("rr", "rr--------------" + getResources().getString(R.color.home_gray_bg).substring(3));
        // Fetch only when room info is present; otherwise the loading view stays on screen.
        if (userAddInfo != null) {
            getMyCarList(userAddInfo.getRoom_id());
        }
    }

    /**
     * 点击事件---->关闭界面
     *
     * @param v
     */
    @OnClick(R.id.leftButton)
    public void back(View v) {
        finish();
    }

    /**
     * 点击事件---->跳转添加车辆页面
     *
     * @param v 跳转到车辆修改界面
     */
    @OnClick(R.id.rightButton)
    public void update(View v) {
        Intent update = new Intent(mContext, MyCarUpdateActivity.class);
        // Mode 1 with no car extras opens the screen for adding a new car.
        update.putExtra("mode", 1);
        startActivityForResult(update, REQUEST_CODE_UPDATE_CAR);
    }

    /**
     * 获取我的车辆信息列表
     *
     * @param room_id 房间id
     */
    private void getMyCarList(String room_id) {
        // The body is a JSON object of two strings; String.valueOf turns the community id into
        // text whatever its type.
        Map<String, String> param = new HashMap<String, String>();
        param.put("room_id", room_id);
        param.put("community_id", String.valueOf(userAddInfo.getCommunity_id()));
        HttpUtil.callService(URL_MY_CAR_LIST,
                JSON.toJSONString(param), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        e.printStackTrace();
                        // Only user-started actions create a progress dialog; the first load and
                        // pull refreshes have none to dismiss.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On network failure only the message view is left visible, and any
                        // refresh spinner is stopped.
                        lvMyCar.setVisibility(View.GONE);
                        loadView.setVisibility(View.GONE);
                        res_text.setVisibility(View.VISIBLE);
                        res_text.setText("网络不给力，请稍后再试。");
                        lvMyCar.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any reply first switches to the list view; the not-success branch below
                        // switches back to the message view.
                        res_text.setVisibility(View.GONE);
                        loadView.setVisibility(View.GONE);
                        lvMyCar.setVisibility(View.VISIBLE);
                        Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                        // The same reply text is parsed as a JSON object again for the data
                        // branch; checkResultNoHint decides which branch runs.
                        if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                            //成功
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Clears only the activity's list, not the adapter's rows, which
                            // updateList replaces below.
                            list.clear();
                            // A missing bs_user_plate array falls back to an empty list, so
                            // updateList never receives null.
                            list = JSON.parseArray(obj.getString("bs_user_plate"), MyCarInfo.class);
                            if (list == null) {
                                list = new ArrayList<MyCarInfo>();
                            }
                            myCarAdapter.updateList(list);
                        } else {
                            // Empties the rows so cars from an earlier load are not left behind
                            // under the message.
                            myCarAdapter.updateList(new ArrayList<MyCarInfo>());
                            lvMyCar.setVisibility(View.GONE);
                            loadView.setVisibility(View.GONE);
                            res_text.setVisibility(View.VISIBLE);
                            res_text.setText("未查询到您的车辆信息。");
                        }
                        // Runs in both branches so a pull refresh always finishes.
                        lvMyCar.onRefreshComplete();
                    }
                });
    }


    /**
     * 申请入库网络请求
     */
    private void getApply(String room_id, String strPlateNo) {
        Map<String, String> param = new HashMap<String, String>();
        // user_id and community_id come from inherited fields here, while getMyCarList reads the
        // community id from userAddInfo.
        param.put("user_id", user_id);
        param.put("room_id", room_id);
        param.put("plate_no", strPlateNo);
        param.put("community_id", String.valueOf(community_id));
        HttpUtil.callService(URL_ADD_PARK,
                JSON.toJSONString(param), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                        if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                            // On success a non-cancellable dialog appears; its close button starts
                            // a progress dialog and reloads so the row's button flips state.
                            new CustomDialog.Builder(mContext)
                                    .setTitle("提示")
                                    .setMessage("申请成功！")
                                    .setPositiveButton("关 闭",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // A new dialog is needed because the earlier one was
                                                    // dismissed above; getMyCarList's callback dismisses
                                                    // this one.
                                                    progressDialog = new ProgressDialog(mContext);
                                                    progressDialog.setMessage("正在提交……");
                                                    progressDialog.setIndeterminate(true);
                                                    progressDialog.show();
                                                    getMyCarList(userAddInfo.getRoom_id());
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).show();
                        } else {
                            // A failed result goes to checkResult instead of the check used for
                            // the branch choice.
                            HttpUtil.checkResult(mContext, JSON.parseObject(responseInfo.result));
                        }
                        // Also stops any refresh spinner still running on the list.
                        lvMyCar.onRefreshComplete();
                    }
                });
    }

    /**
     * 取消申请网络请求
     */
    private void getDelApply(String strPlateNo) {
        // Cancelling sends only the plate number, with no room, user or community id.
        Map<String, String> param = new HashMap<String, String>();
        param.put("plate_no", strPlateNo);
        HttpUtil.callService(URL_DEL_PARK,
                JSON.toJSONString(param), new RequestCallBack<String>() {

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                        if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                            // Same flow as the apply success: closing the dialog shows progress
                            // and reloads the list.
                            new CustomDialog.Builder(mContext)
                                    .setTitle("提示")
                                    .setMessage("取消成功！")
                                    .setPositiveButton("关 闭",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    progressDialog = new ProgressDialog(mContext);
                                                    progressDialog.setMessage("正在提交……");
                                                    progressDialog.setIndeterminate(true);
                                                    progressDialog.show();
                                                    getMyCarList(userAddInfo.getRoom_id());
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).show();
                        } else {
                            HttpUtil.checkResult(mContext, JSON.parseObject(responseInfo.result));
                        }
                        lvMyCar.onRefreshComplete();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so only a cancelled return skips the reload; any other
        // result code counts as a change.
        switch (resultCode) {
            case 0:
                break;
            default:
                switch (requestCode) {

                    case REQUEST_CODE_UPDATE_CAR:
                        // Shows progress while the list reloads; getMyCarList's callback dismisses
                        // it.
                        progressDialog = new ProgressDialog(mContext);
                        progressDialog.setMessage("正在提交……");
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        getMyCarList(userAddInfo.getRoom_id());
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Its own list field shadows the activity's list, so every use of list inside this class, its
     * rows and click handlers included, refers to the adapter's copy.
     */
    private class MyCarAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<MyCarInfo> list;

        public MyCarAdapter(Context context, List<MyCarInfo> list) {
            this.context = context;
            // With the empty list from initView this branch is always taken, so later reassignment
            // of the activity's list never reaches the adapter.
            if (list == null || list.size() == 0) {
                this.list = new ArrayList<MyCarInfo>();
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
            // Position must be a valid adapter index; onItemClick passes the list position minus
            // one.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            HolderView holderView = null;
            // New row views get a holder stored as their tag; recycled views reuse it and skip the
            // lookups.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = inflater.inflate(R.layout.item_mycar, null);
                holderView.carNumber = (TextView) convertView
                        .findViewById(R.id.tv_car_number);
                holderView.apply = (TextView) convertView
                        .findViewById(R.id.tv_apply);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // Concatenating with an empty string turns a null plate into the text "null" instead
            // of throwing.
            holderView.carNumber.setText("" + list.get(position).getPlate_no());
            // A status of "1" shows a gray cancel button; any other value shows the theme-colored
            // apply button.
            if (list.get(position).getIs_parking().equals("1")) {
                holderView.apply.setText("取消申请");
                holderView.apply.setBackgroundResource(R.drawable.button_gray_circle);
            } else {
                holderView.apply.setText("申请入库");
                holderView.apply.setBackgroundResource(R.drawable.button_theme_circle);
            }
            // Re-attached on every bind so a recycled view acts on its current position; the
            // status is read again at click time.
            holderView.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getIs_parking().equals("1")) {
                        // The plate is wrapped in an HTML font tag in the theme color;
                        // substring(3) drops the leading # and the alpha pair of #AARRGGBB, so
                        // #ff3f9ae5 becomes color="#3f9ae5".
                        new CustomDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage(Html.fromHtml("确定<font color=\"#" + getResources().getString(R.color.theme).substring(3) + "\">" + list.get(position).getPlate_no() + "</font>取消申请吗？"))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The progress dialog is shown before the request
                                                // posts and is dismissed by getDelApply's callback.
                                                progressDialog = new ProgressDialog(mContext);
                                                progressDialog.setMessage("正在提交……");
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.show();
                                                // Cancel identifies the car by plate number alone.
                                                getDelApply(list.get(position).getPlate_no());
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();
                    } else {
                        // Same confirmation as above, with the text asking to apply for entry
                        // instead of cancel.
                        new CustomDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage(Html.fromHtml("确定<font color=\"#" + getResources().getString(R.color.theme).substring(3) + "\">" + list.get(position).getPlate_no() + "</font>申请入库吗？"))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                progressDialog = new ProgressDialog(mContext);
                                                progressDialog.setMessage("正在提交……");
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.show();
                                                // Apply uses the row's own room id, not the room id
                                                // from userAddInfo.
                                                getApply(list.get(position).getRoom_id(), list.get(position).getPlate_no());
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();
                    }


                }
            });

            return convertView;
        }

        /**
         * Copies the given cars into the adapter's own list and redraws; the argument must not be
         * that same list, since it is cleared before adding.
         */
        public void updateList(List<MyCarInfo> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches a row's plate text and apply button so rebinding skips findViewById.
         */
        class HolderView {
            private TextView carNumber, apply;
        }

    }

}
