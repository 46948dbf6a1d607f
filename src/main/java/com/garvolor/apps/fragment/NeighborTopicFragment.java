/*
 * Shows a community's topics in a pull-to-refresh list, fetched ten at a time from the bbs topic
 * service, and lets a signed-in user follow or unfollow a topic. Setup runs in onActivityCreated:
 * initView builds the views and the adapter and sends the first request, then initEvent wires the
 * pull gestures, the retry text and the adapter's item and follow callbacks. All loading goes
 * through getTopicList, which posts a JSON map through HttpUtil and, in its callback, switches
 * between the loader, the list and the retry text. The paging offset start is shared state: the
 * pull gestures move it, and the response callback reads it back.
 */
package com.garvolor.apps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.activity.NeighborByTopicActivity;
import com.garvolor.apps.adapter.NeighborTopicAdapter;
import com.garvolor.apps.entity.Topic;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邻里之间fragment-话题
 */
public class NeighborTopicFragment extends BaseFragment {
	
	private static final String URL_CANCEL_FOCUS = "bbs/delFocusTopic";//取消关注
	private static final String URL_ADD_FOCUS = "bbs/addFocusTopic";//添加关注
	private static final String URL_TOPIC = "bbs/queryTopicsList";//查询话题列表
	private Activity activity;
	private PullToRefreshListView lvNeighbor;
	private ListView lvActual;
	private NeighborTopicAdapter adapterTopic;
	private List<Topic>listTopic;
	private View view;
	/**
	 * Offset of the first topic to request. Pull down resets it to 0 and each pull up adds 10,
	 * giving 0, 10, 20. The response handler reads this field, not its own argument, to decide
	 * between replacing and appending.
	 */
	private int start = 0;//从第几条开始,默认是0
	private LoadingView loadView;
	private TextView res_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		listTopic = new ArrayList<Topic>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflated without a parent. The view is kept in a field so initView can find its children
		// later.
		view = inflater.inflate(R.layout.fragment_neighbor_list, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: it creates lvNeighbor, res_text and adapterTopic, which
		// initEvent then attaches listeners to.
		initView();
		initEvent();
	}

	private void initEvent() {
		lvNeighbor.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				start= 0;
				getTopicList(start);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset moves before the request is sent, so the second page asks for
				// start_num 10.
				start=start+10;
				getTopicList(start);
			}
		});
		
		res_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry: hide the error text, show the loader again and request the current offset
				// once more.
				loadView.setVisibility(View.VISIBLE);
				lvNeighbor.setVisibility(View.GONE);
				res_text.setVisibility(View.GONE);
				getTopicList(start);
			}
		});
		
		adapterTopic.setOnClickListener(new NeighborTopicAdapter.OnClickListener() {
			
			@Override
			public void onItem(BaseAdapter adapter, View view, int position) {
				Topic topic = (Topic) adapter.getItem(position);
				Intent intent = new Intent(activity,NeighborByTopicActivity.class);
				intent.putExtra("topics_id", topic.getTopic_id());
				intent.putExtra("topics_url", topic.getIcon_url());
				intent.putExtra("topics_name", topic.getTopic_title());
				intent.putExtra("topics_content", topic.getTopic_content());
				startActivity(intent);
			}
			
			@Override
			public void onFocus(BaseAdapter adapter, View view, int position) {
				// Reloads user data first, so a login finished elsewhere is seen. If there is no
				// user data or the room id is empty, the user is sent to the login screen instead.
				initUserInfo();
				if(userAddInfo != null && !userAddInfo.getRoom_id().equals("")){
					Topic topic = (Topic) adapter.getItem(position);
					// Optimistic toggle: the flag flips and the row redraws before the request is
					// sent. "0" means not followed; any other value counts as followed and leads
					// to a cancel.
					if(topic.getIs_focus_topic().equals("0")){
						topic.setIs_focus_topic("1");
						adapter.notifyDataSetChanged();
						addFocus(topic.getTopic_id());
					}else{
						topic.setIs_focus_topic("0");
						adapter.notifyDataSetChanged();
						cancelFocus(topic.getTopic_id());
					}
				}else{
					Intent intent = new Intent(activity,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		lvNeighbor = (PullToRefreshListView) view.findViewById(R.id.lv_neighbor);
		lvActual = lvNeighbor.getRefreshableView();
		
		loadView = (LoadingView) view.findViewById(R.id.loadView);
		// The loader shows and the list stays hidden until the first response decides what to
		// display.
		loadView.setVisibility(View.VISIBLE);
		lvNeighbor.setVisibility(View.GONE);
		
		res_text = (TextView) view.findViewById(R.id.res_text);
		
		adapterTopic = new NeighborTopicAdapter(activity, listTopic);
		lvNeighbor.setAdapter(adapterTopic);	
		getTopicList(start);
	}
	
	/**
	 * 查询话题列表
	 * @param start_num 起始条数（0，10）
	 */
	private void getTopicList(final int start_num){
		System.out.println("起始条数--" + start_num);
		Map<String,String>param = new HashMap<String,String>();
		// The body is this map serialized as one JSON string. community_id and user_id are
		// inherited fields.
		param.put("community_id", String.valueOf(community_id));//小区ID
		param.put("start_num", String.valueOf(start_num));//起始条数
		param.put("login_user_id", String.valueOf(user_id));//登陆用户ID
		
		HttpUtil.callService(URL_TOPIC, JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				// On transport failure the list and loader are hidden and the tappable retry text
				// is shown. onRefreshComplete ends any running pull animation.
				lvNeighbor.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText(Html.fromHtml("非常抱歉，未查询到话题。<font color=\"#fc8354\">点击刷新</font>"));
				lvNeighbor.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				res_text.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				lvNeighbor.setVisibility(View.VISIBLE);
				
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				// checkResultNoHint decides whether the reply counts as a result. The reply is
				// then parsed a second time so forum_topic can be read.
				if(HttpUtil.checkResultNoHint(activity, JSON.parseObject(arg0.result))){
					JSONObject obj = JSON.parseObject(arg0.result);
					listTopic.clear();
					// The field is replaced by the page just parsed, so afterwards it holds only
					// that page. A missing forum_topic leaves an empty list.
					listTopic = JSON.parseArray(obj.getString("forum_topic"), Topic.class);
					if(listTopic == null){
						listTopic = new ArrayList<Topic>();
					}
					
					// An empty page leaves the adapter and the pull mode as they were.
					if(listTopic != null && listTopic.size() > 0){
						// Pull mode is set only on a first page. Ten or more rows may mean another
						// page exists, so pull up is enabled (BOTH); fewer rows, such as 7, leave
						// only pull down.
						if(start_num == 0){
							if(listTopic.size() >= 10){
								lvNeighbor.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								lvNeighbor.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								
							}
						}
						
						// Decided by the field start at reply time: a page from offset 0 replaces
						// the rows, and any later page is appended.
						if(start == 0){
							adapterTopic.updateList(listTopic);//第一加载
						}else{
							adapterTopic.loadMoreList(listTopic);//上拉加载
						}
					}
				}else{
					// When the check fails, a first page empties the shown list, and the toast
					// appears in either case.
					if(start == 0){
						listTopic.clear();
						adapterTopic.updateList(listTopic);
					}
					Toast.makeText(activity, "已显示全部信息", Toast.LENGTH_SHORT).show();
				}
				lvNeighbor.onRefreshComplete();
			}
		});
	}

	
	/**
	 * 添加关注
	 * @param topic_id
	 */
	private void addFocus(String topic_id){
		Map<String,String>param = new HashMap<String,String>();
		// Uses userInfo, which initUserInfo refreshed in onFocus just before this call. The reply
		// is checked but not used, so the flag set in onFocus stays as it is.
		param.put("login_user_id", String.valueOf(userInfo.getUser_id()));//登录用户ID
		param.put("topic_id", topic_id);//话题ID
		HttpUtil.callService(URL_ADD_FOCUS, JSON.toJSONString(param), new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				HttpUtil.checkResultNoHint(activity, JSON.parseObject(arg0.result));
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}
		});
	}
	
	/**
	 * 取消关注
	 * @param topic_id
	 */
	private void cancelFocus(String topic_id){
		Map<String,String>param = new HashMap<String,String>();
		// Same request shape as addFocus, sent to the cancel endpoint.
		param.put("login_user_id", String.valueOf(userInfo.getUser_id()));//登录用户ID
		param.put("topic_id", topic_id);//话题ID
		HttpUtil.callService(URL_CANCEL_FOCUS, JSON.toJSONString(param), new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				HttpUtil.checkResultNoHint(activity, JSON.parseObject(arg0.result));
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
			case 1004:
				Log.e("rr","TOPIC------------------" + isAdded());
				// Reloads only while the fragment is attached, because the refresh touches the
				// activity and its views. User data is read again before the current offset is
				// fetched.
				if(isAdded()){
					initUserInfo();
					getTopicList(start);
				}
				break;
		}
	}

}
