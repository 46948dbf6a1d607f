/*
 * Hosts three child list fragments under a radio group, swapping them with hide and show
 * transactions on the child fragment manager, and routes the two title-bar buttons to a search or
 * publish screen. The checked tab sets both an index into the fragments array and a flag that the
 * left button reads. On creation it requests a share link from the server and caches it in local
 * storage when it differs from the stored one. A publish result with request code 1004 is
 * forwarded to all three children.
 */
package com.garvolor.apps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.activity.NeighborReleaseActivity;
import com.garvolor.apps.activity.NeighborSearchActivity;
import com.garvolor.apps.util.HttpUtil;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述： 邻里
 */
public class NeighborFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    private View     view;
    private Button   btnLeft;
    private Button   btnRight;
    /**
     * Starts at 0, matching the focus fragment that initView puts in the container first;
     * onTabClicked hides fragments[currentTabIndex] before showing the new one.
     */
    private int currentTabIndex;
    /**
     * Ordered focus, latest, topic so positions 0, 1 and 2 match the indexes onTabClicked assigns.
     */
    private Fragment[] fragments;
    private int index;

    private RadioGroup rgpNeighbor;
    private RadioButton rbtNew;
    private RadioButton rbtTopic;
    private RadioButton rbtFocus;
    private NeighborCollectionFragment mNeighborFocusFragment;
    private NeighborLatestFragment     mNeighborLatestFragment;
    private NeighborTopicFragment      mNeighborTopicFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Runs before any view exists; the callback uses activity, which the previous line has
        // already set.
        getShareUrl();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_neighbor, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first, because initEvent attaches listeners to the buttons and radio
        // group that initView looks up; reversing the order would leave those fields null.
        initView();
        initEvent();
    }

    /**
     * The same name goes to onPageStart and onPageEnd so the analytics calls pair up.
     */
    private final String mPageName = "NeighborFragment";
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }
    private void initEvent() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        rgpNeighbor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Flag is 1 for focus, 2 for new and 3 for anything else, which is the topic tab;
                // the left button acts only on 1 and 2.
                if (R.id.rbt_focus == checkedId) {

                    flag = 1;

                }else if (R.id.rbt_new==checkedId) {

                    flag = 2;

                }else{

                    flag=3;

                }
                // Flag is updated before the switch, so a left-button tap after the change already
                // sees the new tab.
                onTabClicked(checkedId);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {

        btnLeft = (Button) view.findViewById(R.id.leftButton);
        btnRight = (Button) view.findViewById(R.id.rightButton);
        rgpNeighbor = (RadioGroup) view.findViewById(R.id.rgp_neighbor);
        rbtNew = (RadioButton) view.findViewById(R.id.rbt_new);
        rbtTopic = (RadioButton) view.findViewById(R.id.rbt_topic);
        rbtFocus = (RadioButton) view.findViewById(R.id.rbt_focus);

        mNeighborLatestFragment=new NeighborLatestFragment();
        mNeighborTopicFragment=new NeighborTopicFragment();
        mNeighborFocusFragment=new NeighborCollectionFragment();
        fragments=new Fragment[] { mNeighborFocusFragment, mNeighborLatestFragment,mNeighborTopicFragment};
        // Only the focus fragment is placed here; latest and topic are added lazily by
        // onTabClicked the first time they are chosen.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flyt_content, mNeighborFocusFragment)
                .show(mNeighborFocusFragment)
                .commit();
    }
    public void onTabClicked(int id) {
        // An id matching no case leaves index at its previous value, so no transaction runs.
        switch (id) {
            case R.id.rbt_focus:
                index = 0;
                break;
            case R.id.rbt_new:
                index = 1;
                break;
            case R.id.rbt_topic:
                index=2;
                break;
        }
        // Example: from focus (0) to topic (2), fragments[0] is hidden, fragments[2] is added if
        // not yet attached, then shown. Hidden fragments stay added, so returning to a tab keeps
        // its state; choosing the current tab does nothing.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getChildFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.flyt_content, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        currentTabIndex = index;
    }
/**
 * Replace removes whatever fragments sit in the container, unlike the hide and show path in
 * onTabClicked; the index parameter is not read.
 */
private void setTab(int index,Fragment fragment){
    FragmentTransaction fragmentTransaction =getChildFragmentManager().beginTransaction();

    fragmentTransaction.replace(R.id.flyt_content, fragment);
    fragmentTransaction.commit();

}
    /**
     * Defaults to 1 to match the focus tab shown at start.
     */
    private int flag = 1;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.leftButton:
                // Search opens with type "1" on the focus tab and "2" on the new tab; with flag 3
                // no screen starts.
                if (flag==1){
                    Intent search = new Intent(activity, NeighborSearchActivity.class);
                    search.putExtra("type", "1");
                    activity.startActivity(search);
                }else if (flag==2){
                    Intent search = new Intent(activity, NeighborSearchActivity.class);
                    search.putExtra("type", "2");
                    activity.startActivity(search);
                }
                break;
            case R.id.rightButton:
                //判断用户是否添加了房屋信息
                if (userAddInfo != null && !userAddInfo.getRoom_id().equals("")) {
                    Intent release = new Intent(activity, NeighborReleaseActivity.class);
                    release.putExtra("topic_id","");
                    // 发布后回到这里时刷新各列表（onActivityResult 1004）
                    startActivityForResult(release, 1004);
                } else {
                    // Without a room id the user is sent to the login screen instead of
                    // publishing.
                    Intent intent =new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1004:
                Log.e("rr","BBS------------------");
                // Children are only reached while this fragment is attached; each gets the same
                // request code, result code and data, whichever tab is visible.
                if(isAdded()) {

                    mNeighborFocusFragment.onActivityResult(requestCode, resultCode, data);
                    mNeighborLatestFragment.onActivityResult(requestCode, resultCode, data);
                    mNeighborTopicFragment.onActivityResult(requestCode, resultCode, data);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Relative service path handed to HttpUtil.callService.
     */
    private static final String URL_SHARE_URL = "sys/getConfigByParamKey";
    private String url = "";

    /**
     * 获取分享链接
     */
    private void getShareUrl() {
        Map<String, String> param = new HashMap<String, String>();
        // Request body becomes the JSON object with param_key set to share_url.
        param.put("param_key", "share_url");
        HttpUtil.callService(URL_SHARE_URL, JSON.toJSONString(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // Failure only logs, so any previously cached share_url stays in place.
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                // This local flag shadows the tab flag field; only when the check passes is
                // sys_config.param_value read.
                boolean flag=HttpUtil.checkResultNoHint(activity,JSON.parseObject(responseInfo.result));
                if(flag) {
                    String param_value = JSON.parseObject(responseInfo.result).getJSONObject("sys_config")
                            .getString("param_value");
                    // Written only when it differs from the stored value, which defaults to an
                    // empty string when nothing has been saved.
                    if(!param_value.equals(mLocalStorage.getString("share_url",""))){
                        mLocalStorage.putString("share_url", param_value);
                    }


                }
            }
        });
    }


}
