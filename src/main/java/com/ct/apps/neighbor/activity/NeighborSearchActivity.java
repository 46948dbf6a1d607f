/*
 * Lets a user search neighbourhood posts or topics by keyword and page through the results in a
 * pull-to-refresh list; the "type" extra picks which kind, with "1" meaning posts. One inner
 * ListView first shows the search history saved through DBUtil. Running a search, or tapping a
 * history row, swaps that list's adapter to the post or topic adapter and calls getNewsList or
 * getTopicList. Those methods share start and strSearchKey with the refresh listener, so pull-down
 * reloads offset 0 and pull-up fetches the next 10 rows for the same key. Post rows can also be
 * liked, followed or shared through the Umeng social SDK.
 */
package com.ct.apps.neighbor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.adapter.NeighborLatestAdapter;
import com.ct.apps.neighbor.adapter.NeighborSearchAdapter;
import com.ct.apps.neighbor.adapter.NeighborTopicAdapter;
import com.ct.apps.neighbor.entity.NeighborInfo;
import com.ct.apps.neighbor.entity.NeighborSearch;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.DBUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邻里搜索界面
 */
public class NeighborSearchActivity extends BaseActivity implements OnClickListener{
	@ViewInject(R.id.lv_neighbor_search)
	private PullToRefreshListView lvNeighborSearch;
	@ViewInject(R.id.edt_key)
	private EditText edtKey;
	@ViewInject(R.id.tv_search)
	private TextView tvSearch;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_text)
	private TextView res_text;
	
	@ViewInject(R.id.leftButton)
	private Button leftButton;
	
	/**
	 * Inner list of the pull-to-refresh wrapper; its adapter switches between the history adapter
	 * and one of the two result adapters, and initEvent's item listener reads whichever is
	 * current.
	 */
	private ListView lvActual;
	/**
	 * When the database holds history, list holds those rows plus an extra in-memory clear row;
	 * otherwise listNeighborSearch holds a single placeholder row and list stays empty or null.
	 */
	private List<NeighborSearch> listNeighborSearch,list;
	private List<NeighborInfo> listNews;
	private List<NeighborInfo> listTopic;
	private NeighborSearchAdapter neighborSearchAdapter;
	private NeighborLatestAdapter adapterNews;
	private NeighborTopicAdapter adapterTopic;
	private DBUtil dbUtil;
	private int mode;// 模式：0-暂无搜索记录，1-有搜索记录
	private String strType;// 用户区分新鲜事-1还是话题-其他
	
	/**
	 * This offset is sent as start_num on every search request: 0 for a new search or a
	 * pull-down, 10 more for each pull-up.
	 */
	private int start = 0;
	/**
	 * Text of the previous search; search compares it with the new text so that repeating the same
	 * key back to back stores it in history only once.
	 */
	private String strOldKey = "";
	private String strSearchKey;// 当前搜索的关键字，上拉、下拉时沿用
	/**
	 * Single share service shared by initUmeng, onActivityResult and onDestroy.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share"); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_search);
		// Fills every @ViewInject field, so it must run before initView and initEvent touch
		// edtKey, lvNeighborSearch and the other views.
		ViewUtils.inject(this);
		
		getUserData(false);
		// initView must come before initEvent, because initEvent attaches listeners to the
		// adapters and inner list that initView creates.
		initView();
		initEvent();
	}
	
	/**
	 * Connects the search button, pull refresh, result taps and the adapters' row buttons to this
	 * activity's request methods.
	 */
	private void initEvent() {
		tvSearch.setOnClickListener(this);
		lvNeighborSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first page of the same search.
				start=0;
				if(strType.equals("1")){
					getNewsList(start,strSearchKey);
				}else{
					getTopicList(start,strSearchKey);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pages hold 10 rows, so pull-up asks for the next offset.
				start=start+10;
				if(strType.equals("1")){
					getNewsList(start,strSearchKey);
				}else{
					getTopicList(start,strSearchKey);
				}
			}
		});
		lvActual.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Mode is set in initView and becomes 1 once a search runs; while it is 0 taps on
				// this list open nothing.
				if(mode != 0){
					if(strType.equals("1")){
						// Subtracts 1 because the refreshable list counts a header row ahead of
						// the adapter's first item.
						NeighborInfo neighborInfo = (NeighborInfo) adapterNews.getItem(position-1);
						Intent detail = new Intent(mContext,NeighborDetailActivity.class);
						detail.putExtra("nvitationId", neighborInfo.getNvitation_id());
						detail.putExtra("userId", neighborInfo.getUser_id());
						detail.putExtra("userName", neighborInfo.getUser_name());
						detail.putExtra("userUrl", neighborInfo.getUser_icon());
						startActivity(detail);
					}else{
						NeighborInfo neighborInfo = (NeighborInfo) adapterTopic.getItem(position-1);
						Intent byTopic = new Intent(mContext,NeighborByTopicActivity.class);
						byTopic.putExtra("topics_id", neighborInfo.getTopics_id());
						byTopic.putExtra("topics_url", neighborInfo.getIcon_url());
						byTopic.putExtra("topics_name",neighborInfo.getTopics_title());
						byTopic.putExtra("topics_content", neighborInfo.getRemark());
						startActivity(byTopic);
					}
				}
			}
		});
		
		// Handles taps on history rows; the last row is the appended clear row when history
		// exists.
		neighborSearchAdapter.setOnClickListener(new com.ct.apps.neighbor.adapter.NeighborSearchAdapter.OnClickListener() {
			@Override
			public void onItem(BaseAdapter adapter, View view, int position) {
				InputMethodManager imm = (InputMethodManager) mContext
					    .getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
				    getCurrentFocus().getApplicationWindowToken(),
				    InputMethodManager.HIDE_NOT_ALWAYS);
				// With no history the adapter holds only the placeholder, so position 0 equals
				// count-1 and list is empty; the tap then does nothing rather than offering to
				// clear.
				if(position == neighborSearchAdapter.getCount()-1){
					if(list != null && list.size() != 0){
						showDialog(strType);						
					}
				}else{
					// Any other history row reruns its stored key from offset 0, hiding the list
					// behind the loading view until a response arrives.
					lvNeighborSearch.setVisibility(View.GONE);
					loadView.setVisibility(View.VISIBLE);
					res_text.setVisibility(View.GONE);
					start=0;
					if(strType.equals("1")){
						lvActual.setAdapter(adapterNews);
						NeighborSearch neighborSearch = (NeighborSearch) neighborSearchAdapter.getItem(position);
						getNewsList(start,neighborSearch.getKey());
					}else{
						lvActual.setAdapter(adapterTopic);
						NeighborSearch neighborSearch = (NeighborSearch) neighborSearchAdapter.getItem(position);
						getTopicList(start,neighborSearch.getKey());
					}
				}
			}
		});
		
		adapterNews.setOnClickListener(new NeighborLatestAdapter.OnClickListener() {
			
			@Override
			public void onShare(BaseAdapter adapter, View view, int position) {
				// Sharing uses the tapped row's text as content for every platform.
				NeighborInfo neighborInfo =  (NeighborInfo) adapter.getItem(position);
				initUmeng(neighborInfo);
			}
			
			@Override
			public void onParise(BaseAdapter adapter, View view, int position) {
				Log.e("rr", "rr-----------------"+position);
				NeighborInfo neighborInfo = (NeighborInfo) adapter.getItem(position);
				// Only a row whose is_like is "2" is changed: it becomes "1" and the praise count
				// goes up by one, for example "5" to "6", before the request is sent; a row
				// already at "1" ignores further taps.
				if (neighborInfo.getIs_like().equals("2")) {
					neighborInfo.setIs_like("1");
					neighborInfo.setNum_praise(String.valueOf(Integer
							.valueOf(neighborInfo.getNum_praise()) + 1));
					adapter.notifyDataSetChanged();// 刷新视图
					// 新增点赞数
					addPraise(neighborInfo.getNvitation_id(), user_id);
				}
			}
			
			@Override
			public void onCollection(BaseAdapter adapter, View view, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter.getItem(position);
				// Same one-way switch for following: "2" becomes "1" locally, and only then is the
				// follow request sent.
				if (neighborInfo.getIs_attention().equals("2")) {
					neighborInfo.setIs_attention("1");
					adapter.notifyDataSetChanged();// 刷新视图
					// 新增关注
					addCollection(neighborInfo.getNvitation_id(),neighborInfo.getTopics_id(), user_id);
				}
			}
		});
	}
	
	/**
	 * Registers the QQ, QZone, WeChat and WeChat Moments handlers, limits the share panel to those
	 * four, opens it, then sets one content object per platform, all carrying the row's text,
	 * Constants.SHARE_URL and the share_bg image.
	 */
	protected void initUmeng(NeighborInfo neighborInfo) {
		
		addQQQZonePlatform();// 添加QQ、QQ空间
		addWXPlatform();//添加微信、微信朋友圈
		// 设置分享内容
		mController
				.getConfig()
				.setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE);
		mController.openShare(this, false);

		UMImage urlImage = new UMImage(this,
				R.drawable.share_bg);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(neighborInfo.getContent());
		qzone.setTargetUrl(Constants.SHARE_URL);// 分享内容跳转URL
		qzone.setShareMedia(urlImage);// 设置QQ空间分享图片内容
		mController.setShareMedia(qzone);

		// The QQ content receives the image as a decoded Bitmap, while the other three use the
		// resource-id form built above.
		UMImage image = new UMImage(this,
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.share_bg));
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(neighborInfo.getContent());
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(Constants.SHARE_URL);// 分享内容跳转URL
		mController.setShareMedia(qqShareContent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(neighborInfo.getContent());
		weixinContent.setTargetUrl(Constants.SHARE_URL);// 分享内容跳转URL
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(neighborInfo.getContent());
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(Constants.SHARE_URL);// 分享内容跳转URL
		mController.setShareMedia(circleMedia);
	}
	
	/**
	 * @功能简述:添加QQ空间到友盟分享列表 
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(NeighborSearchActivity.this,
				appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				NeighborSearchActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	/**
	 * @功能简述:添加微信到友盟分享列表 
	 */
	private void addWXPlatform() {
		// 添加微信平台
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(NeighborSearchActivity.this, appId,
				appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(
				NeighborSearchActivity.this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listeners registered on the shared share configuration once this screen is
		// gone.
		mController.getConfig().cleanListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	
	/**
	 * Chooses the screen's first state: saved history for this type with mode 1, or a single
	 * placeholder row with mode 0. Topic hints and placeholders are wrapped in # marks.
	 */
	private void initView() {
		strType = getIntent().getStringExtra("type");// 用户区分新鲜事-1还是话题-其他
		
		lvActual = lvNeighborSearch.getRefreshableView();
		
		listNews = new ArrayList<NeighborInfo>();
		listNeighborSearch = new ArrayList<NeighborSearch>();
		listTopic = new ArrayList<NeighborInfo>();
		adapterNews = new NeighborLatestAdapter(mContext, listNews);
		adapterTopic = new NeighborTopicAdapter(mContext, listTopic);
		dbUtil = new DBUtil(this);
		// History is filtered by type, so post and topic searches keep separate histories.
		list = dbUtil.findAll(NeighborSearch.class,"type","=",strType);
		Log.e("rr", "list-----------------"+list);
		if (list != null && list.size() != 0) {// 有搜索记录
			mode = 1;
			if(strType.equals("1")){
				edtKey.setHint("请输入关键字");
			}else{
				edtKey.setHint("#请输入关键字#");
			}
			NeighborSearch neighborSearch = new NeighborSearch();
			// This row is added only to the in-memory list and never saved, which is why taps on
			// the last position mean clear history rather than search.
			neighborSearch.setKey("清空输入历史");
			list.add(neighborSearch);
			neighborSearchAdapter = new NeighborSearchAdapter(mContext, list, mode);
			lvActual.setAdapter(neighborSearchAdapter);

		} else {// 暂无搜索记录
			mode = 0;
			NeighborSearch neighborSearch = new NeighborSearch();
			// The placeholder gets id 0 and no type and stays only in memory.
			neighborSearch.setId(0);
			if(strType.equals("1")){
				edtKey.setHint("请输入关键字");
				neighborSearch.setKey("暂无搜索记录");
			}else{
				edtKey.setHint("#请输入关键字#");
				neighborSearch.setKey("#暂无搜索记录#");
			}
			listNeighborSearch.add(neighborSearch);
			neighborSearchAdapter = new NeighborSearchAdapter(mContext,
					listNeighborSearch, mode);
			lvActual.setAdapter(neighborSearchAdapter);
		}
	}
	
	/**
	 * @param v
	 * @功能简述:返回
	 */
	@OnClick(R.id.leftButton)
	public void back(View v){
		finish();
	}
	
	/**
	 * Runs a search for the text in edtKey; empty text does nothing at all. The parameter holds
	 * the previous key, read before the field is overwritten with the new one.
	 */
	private void search(String strOldKey) {
		String strKey = edtKey.getText().toString();
		this.strOldKey = strKey;
		if(!strKey.equals("")){		
			// The button stays detached while the request is pending, so repeated taps cannot
			// start parallel searches; both callbacks in getNewsList and getTopicList attach this
			// activity again.
			tvSearch.setOnClickListener(null);
			InputMethodManager imm = (InputMethodManager) mContext
				    .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
		    getCurrentFocus().getApplicationWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);
			// Example: searching "a" and then "a" again stores "a" once; "a" then "b" stores both.
			if(!strOldKey.equals(strKey)){
				NeighborSearch neighborSearch = new NeighborSearch();
				neighborSearch.setKey(strKey);
				neighborSearch.setType(strType);
				dbUtil.saveObj(neighborSearch);
			}
			// Mode 1 makes later taps on the inner list open detail screens instead of being
			// ignored.
			mode = 1;
			lvNeighborSearch.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			res_text.setVisibility(View.GONE);
			start=0;
			if(strType.equals("1")){
				// The result list is emptied and its adapter set before the request, so the old
				// results do not show under a new key.
				listNews.clear();
				lvActual.setAdapter(adapterNews);
				getNewsList(start,strKey);
			}else{
				listTopic.clear();
				lvActual.setAdapter(adapterTopic);
				getTopicList(start,strKey);
			}
		}
	}
	
	/**
	 * On confirm, clears the in-memory history, including the clear row, and deletes the saved
	 * rows of the given type, leaving the history list empty.
	 */
	private void showDialog(final String strType) {
		new AlertDialog.Builder(mContext).setTitle("删除提示").setMessage("确认清空输入历史？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.clear();
						dbUtil.deleteAll(NeighborSearch.class, "type", "=", strType);
						neighborSearchAdapter.notifyDataSetChanged();// 刷新视图
					}
				}).show();
	}
	
	/**
	 * Fetches one page of posts whose content matches strContent, starting at start_num. The key
	 * is stored in strSearchKey so pull-up and pull-down reuse it.
	 */
	private void getNewsList(final int start_num,String strContent) {
		System.out.println("起始条数--" + start_num);
		strSearchKey = strContent;
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("start_num", String.valueOf(start_num));
		param.put("content", strContent);
		param.put("user_id", String.valueOf(userInfo.getUser_id()));

		HttpUtil.callService("topicsBBS/selNvitationList",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						exception.printStackTrace();
						// On failure the search button works again, the list and loader hide, the
						// not-found message shows and any refresh spinner stops.
						tvSearch.setOnClickListener((OnClickListener) mContext);
						lvNeighborSearch.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到关键字。");
						lvNeighborSearch.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tvSearch.setOnClickListener((OnClickListener) mContext);
						res_text.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						lvNeighborSearch.setVisibility(View.VISIBLE);
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(responseInfo.result))) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							
							listNews.clear();
							// A missing or null "nvitation" array becomes an empty list, so the
							// code below always has a list.
							listNews = JSON.parseArray(obj.getString("nvitation"),NeighborInfo.class);
							if (listNews == null) {
								listNews = new ArrayList<NeighborInfo>();
							}
							if(listNews != null && listNews.size()>0){
								// Only the first page sets the pull direction: 10 or more rows
								// enables pull-up for further pages, while fewer rows, such as 7,
								// means no more pages, so only pull-down remains.
								if (start_num == 0) {
									if (listNews.size() >= 10) {
										lvNeighborSearch.setMode(Mode.BOTH);
									} else {
										lvNeighborSearch.setMode(Mode.PULL_FROM_START);
									}
								}
								// Splits each picture_url on ";" into strImgs: "a.jpg;b.jpg" gives
								// two entries. An empty string would split to a single "", which
								// becomes an empty array, and a null url also becomes an empty
								// array.
								for(int i = 0; i<listNews.size();i++){
									if(listNews.get(i).getPicture_url()!=null){
										String[] imgs = listNews.get(i).getPicture_url().split(";");
										if(imgs.length == 1&&imgs[0].equals("")){
											listNews.get(i).setStrImgs(new String[0]);
										}else{
											listNews.get(i).setStrImgs(imgs);
										}
									}else{
										listNews.get(i).setStrImgs(new String[0]);
									}
								}
								// At offset 0 the adapter's rows are replaced; at a later offset
								// the page is appended.
								if (start == 0) {
									adapterNews.updateList(listNews);
								} else {
									adapterNews.loadMoreList(listNews);
								}
							} else if (start == 0) {
								adapterNews.updateList(listNews);
								res_text.setVisibility(View.VISIBLE);
								res_text.setText("非常抱歉，未查询到关键字。");
							}
						} else {
							// When checkResultNoHint rejects the response, a first-page search
							// empties the list; every such case shows the toast that all
							// information is already shown.
							if (start == 0) {
								listNews.clear();
								adapterNews.updateList(listNews);
							}
							Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT).show();
						}
						lvNeighborSearch.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Same flow as getNewsList for topics: it posts topics_title and no user_id to selTopics,
	 * reads the "topics" array and does no picture splitting.
	 */
	private void getTopicList(final int start_num,String strTopicsTitle) {
		System.out.println("起始条数--" + start_num);
		strSearchKey = strTopicsTitle;
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("start_num", String.valueOf(start_num));
		param.put("topics_title", strTopicsTitle);

		HttpUtil.callService("topicsBBS/selTopics",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						exception.printStackTrace();
						tvSearch.setOnClickListener((OnClickListener) mContext);
						lvNeighborSearch.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到关键字。");
						lvNeighborSearch.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tvSearch.setOnClickListener((OnClickListener) mContext);
						res_text.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						lvNeighborSearch.setVisibility(View.VISIBLE);
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(responseInfo.result))) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							
							listTopic.clear();
							listTopic = JSON.parseArray(obj.getString("topics"),NeighborInfo.class);
							if (listTopic == null) {
								listTopic = new ArrayList<NeighborInfo>();
							}
							// Like the post search, 10 or more rows on the first page allows
							// pull-up, and an empty first page shows the not-found text.
							if(listTopic != null && listTopic.size()>0){
								if (start_num == 0) {
									if (listTopic.size() >= 10) {
										lvNeighborSearch.setMode(Mode.BOTH);
									} else {
										lvNeighborSearch.setMode(Mode.PULL_FROM_START);
									}
								}
								if (start == 0) {
									adapterTopic.updateList(listTopic);
								} else {
									adapterTopic.loadMoreList(listTopic);
								}
							} else if (start == 0) {
								adapterTopic.updateList(listTopic);
								res_text.setVisibility(View.VISIBLE);
								res_text.setText("非常抱歉，未查询到关键字。");
							}
						} else {
							if (start == 0) {
								listTopic.clear();
								adapterTopic.updateList(listTopic);
							}
							Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT).show();
						}
						lvNeighborSearch.onRefreshComplete();
					}
				});
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			search(strOldKey);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the like for one post. The row has already been updated locally, and the response is
	 * only checked and logged.
	 */
	private void addPraise(String strNvitationId,String strUserId){
		Map<String,String> param = new HashMap<String,String>();
		param.put("nvitation_id",strNvitationId);
		param.put("user_id",strUserId);
		HttpUtil.callService("topicsBBS/addPraise", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result));
			}
		});
	}
	/**
	 * Sends a follow request with the post, topic and user ids; as with likes, the local row
	 * change stays whatever the response is.
	 */
	private void addCollection(String strNvitationId,String strTopicsId,String strUserId){
		Map<String,String> param = new HashMap<String,String>();
		param.put("nvitation_id",strNvitationId);
		param.put("topics_id",strTopicsId);
		param.put("user_id",strUserId);
		HttpUtil.callService("topicsBBS/addAttention", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result));
			}
		});
	}
	
	
}
