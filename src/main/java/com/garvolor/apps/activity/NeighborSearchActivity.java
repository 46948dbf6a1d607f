/*
 * Searches neighbourhood posts or topics by keyword and keeps a search history for each kind in a
 * local database. The "type" intent extra picks the kind: "1" means posts, any other value means
 * topics. At first the list shows that history. Tapping a history row or the search button swaps
 * the list's adapter to the matching results adapter and calls getNewsList or getTopicList, whose
 * callbacks switch between the loading view, the list and the no-result text. The pull-to-refresh
 * listener and those callbacks share the paging state in start and strSearchKey. Post rows also
 * offer like, collect, detail and sharing through the Umeng social service.
 */
package com.garvolor.apps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.adapter.NeighborLatestAdapter;
import com.garvolor.apps.adapter.NeighborSearchAdapter;
import com.garvolor.apps.adapter.NeighborTopicAdapter;
import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.entity.NeighborSearch;
import com.garvolor.apps.entity.Topic;
import com.garvolor.apps.util.DateFormat;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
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

public class NeighborSearchActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.edt_key)
	private EditText edtKey;// 关键字输入框

	@ViewInject(R.id.tv_search)
	private TextView tvSearch;// 搜索

	@ViewInject(R.id.lv_neighbor_search)
	private PullToRefreshListView lvNeighborSearch;
	/**
	 * Inner ListView of the pull-to-refresh view; its adapter is swapped between the history
	 * adapter and the two result adapters.
	 */
	private ListView lvActual;

	@ViewInject(R.id.res_text)
	private TextView res_text;// 搜索无结果时显示文本

	@ViewInject(R.id.loadView)
	private LoadingView loadView;// 搜索加载动画
	private String strType;// 搜索类型
	private int mode;// 0表示无搜索记录，1表示有搜索记录

	private List<NeighborInfo> listNews;// 最新列表集合
	private NeighborLatestAdapter adapterNews;// 最新列表适配器
	private List<Topic> listTopic;// 话题列表集合
	private NeighborTopicAdapter adapterTopic;// 话题列表适配器
	/**
	 * Holds the single placeholder row shown when there is no saved history for this type.
	 */
	private List<NeighborSearch> listNeighborSearch;

	/**
	 * When there is history, initView appends one extra "clear history" row, so the last element
	 * is never a real search.
	 */
	private List<NeighborSearch> list;// 搜索历史记录集合
	private NeighborSearchAdapter neighborSearchAdapter;
	private DBUtil dbUtil;// 数据库

	/**
	 * Offset of the last page asked for: 0 for a new search or a pull-down, 10 more for each
	 * pull-up. It decides whether a result replaces the list (0) or is appended to it.
	 */
	private int start = 0;
	private String strSearchKey;// 当前搜索的关键字，上拉、下拉时沿用
	@ViewInject(R.id.leftButton)
	private Button leftButton;
	/**
	 * Key of the previous button search; search() compares against it so the same key typed twice
	 * in a row is saved to history only once.
	 */
	private String strOldKey = "";// 搜索关键字
	/**
	 * Target link for every share; read in onCreate and used by initUmeng and the QQ handler.
	 */
	private String share_url;

	/**
	 * mPageName is final, so it must be set here; onResume and onPause report it to Umeng
	 * analytics.
	 */
	public NeighborSearchActivity() {
		mPageName = "NeighborSearchActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_search);
		ViewUtils.inject(this);
		getUserData(false);
		// 获取分享链接
		share_url = mLocalStorage.getString("share_url", "");
		// initView has to come first, because initEvent attaches listeners to the adapters that
		// initView creates.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so each visible period of the page is
		// counted once.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initEvent() {
		tvSearch.setOnClickListener(this);
		// Both directions reuse strSearchKey, the key of the last request, and pick the post or
		// topic query from strType.
		lvNeighborSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first page of the same search.
				start = 0;
				// "1" selects the post search; any other type runs the topic search.
				if (strType.equals("1")) {
					getNewsList(start, strSearchKey);
				} else {
					getTopicList(start, strSearchKey);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pages hold 10 rows, so pull-up asks for the next offset.
				start = start + 10;
				if (strType.equals("1")) {
					getNewsList(start, strSearchKey);
				} else {
					getTopicList(start, strSearchKey);
				}
			}
		});

		// Rows of the history list: the last row clears the history, every other row re-runs its
		// stored key.
		neighborSearchAdapter
				.setOnClickListener(new NeighborSearchAdapter.OnClickListener() {

					@Override
					public void onItem(BaseAdapter adapter, View v, int position) {

						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// The last row is either the "clear history" row or, with no history, the
						// only placeholder row. In that second case list is empty, so the dialog
						// is skipped and nothing happens.
						if (position == neighborSearchAdapter.getCount() - 1) {
							if (list != null && list.size() != 0) {
								showDialog(strType);
							}
						} else {
							lvNeighborSearch.setVisibility(View.GONE);
							loadView.setVisibility(View.VISIBLE);
							res_text.setVisibility(View.GONE);
							// A history tap starts a fresh first page. Unlike search(), it does
							// not save the key again or update strOldKey.
							start = 0;
							if (strType.equals("1")) {
								lvActual.setAdapter(adapterNews);
								NeighborSearch neighborSearch = (NeighborSearch) neighborSearchAdapter
										.getItem(position);
								getNewsList(start, neighborSearch.getKey());
							} else {
								lvActual.setAdapter(adapterTopic);
								NeighborSearch neighborSearch = (NeighborSearch) neighborSearchAdapter
										.getItem(position);
								getTopicList(start, neighborSearch.getKey());
							}
						}
					}
				});
		adapterNews.setOnClickListener(new NeighborLatestAdapter.OnClickListener() {
			
			@Override
			public void onShare(BaseAdapter adapter, View v, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);
				initUmeng(neighborInfo);
			}
			
			@Override
			public void onParise(BaseAdapter adapter, View v, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);
				// Liking only goes from "0" to "1". The count is raised locally first, e.g. "4"
				// becomes "5", and the request is sent after the row redraws.
				if (neighborInfo.getIs_praise().equals("0")) {
					neighborInfo.setIs_praise("1");
					neighborInfo.setPraise_num((Integer.valueOf(neighborInfo
							.getPraise_num()) + 1) + "");
					adapter.notifyDataSetChanged();
					addPraise(neighborInfo.getPost_id(), user_id);
				}

			}
			
			@Override
			public void onCollection(BaseAdapter adapter, View v, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);

				// Collecting also only goes from "0" to "1". The row shows the new state before
				// the server replies.
				if (neighborInfo.getIs_collect().equals("0")) {
					neighborInfo.setIs_collect("1");
					adapter.notifyDataSetChanged();
					addCollection(neighborInfo.getPost_id(),
							neighborInfo.getTopic_id(), user_id);
				}
			}
			
			@Override
			public void onItem(BaseAdapter adapter, View v, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);
				openDetail(neighborInfo, false);
			}
			
			@Override
			public void onComment(BaseAdapter adapter, View v, int position) {
				// Same as onItem, plus a flag asking the detail screen to scroll to the comments.
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);
				// Same as onItem, plus a flag asking the detail screen to scroll to comments.
				openDetail(neighborInfo, true);
			}
		});
		
		adapterTopic.setOnClickListener(new NeighborTopicAdapter.OnClickListener() {
			
			@Override
			public void onItem(BaseAdapter adapter, View v, int position) {
				Topic topic = (Topic) adapter.getItem(position);
				// NeighborByTopicActivity gets the topic id, icon, title and content as four
				// separate extras.
				Intent byTopic = new Intent(mContext,
						NeighborByTopicActivity.class);
				byTopic.putExtra("topics_id", topic.getTopic_id());
				byTopic.putExtra("topics_url", topic.getIcon_url());
				byTopic.putExtra("topics_name", topic.getTopic_title());
				byTopic.putExtra("topics_content", topic.getTopic_content());
				startActivity(byTopic);
			}
			
			@Override
			public void onFocus(BaseAdapter adapter, View v, int position) {
			}
		});
		
		
	}

	/**
	 * 打开帖子详情，传入NeighborDetailActivity读取的"bundle"（含"scroll2Comment"）
	 */
	private void openDetail(NeighborInfo info, boolean scroll2Comment) {
		Bundle bundle = new Bundle();
		bundle.putString("post_id", info.getPost_id());
		bundle.putString("topic_id", info.getTopic_id());
		bundle.putString("user_id", info.getUser_id());
		bundle.putString("user_name", info.getUser_name());
		bundle.putString("user_icon", info.getUser_icon());
		bundle.putString("content", info.getContent());
		// The create time is formatted with DateFormat.getTime here, so the detail screen receives
		// display text rather than the raw value.
		bundle.putString("create_time", DateFormat.getTime(info.getCreate_time()));
		bundle.putString("image_url", info.getImage_url());
		bundle.putString("community_id", info.getCommunity_id());
		bundle.putString("praise_num", info.getPraise_num());
		bundle.putString("comment_num", info.getComment_num());
		bundle.putString("is_praise", info.getIs_praise());
		bundle.putString("is_collect", info.getIs_collect());
		bundle.putBoolean("scroll2Comment", scroll2Comment);
		Intent detail = new Intent(mContext, NeighborDetailActivity.class);
		detail.putExtra("bundle", bundle);
		startActivity(detail);
	}

	/**
	 * 点赞
	 * 
	 * @param strNvitationId
	 *            帖子id
	 * @param strUserId
	 *            用户id
	 */
	private void addPraise(String strNvitationId, String strUserId) {
		// The request body is the parameter map serialized as JSON. The reply is only logged and
		// checked, and the like already shown is kept whatever it says.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("user_id", strUserId);
		HttpUtil.callService("topicsBBS/addPraise",
				JSON.toJSONString(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result));
					}
				});
	}
	
	/**
	 * 收藏话题
	 * 
	 * @param strNvitationId
	 *            帖子id
	 * @param strTopicsId
	 *            话题id
	 * @param strUserId
	 *            用户id
	 */
	private void addCollection(String strNvitationId, String strTopicsId,
			String strUserId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("topics_id", strTopicsId);
		param.put("user_id", strUserId);
		// The collect request calls the addAttention service with post, topic and user ids; as
		// with likes, the local state is not changed back from the reply.
		HttpUtil.callService("topicsBBS/addAttention",
				JSON.toJSONString(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result));
					}
				});
	}

	protected void initUmeng(NeighborInfo neighborInfo) {
		// 添加腾讯平台
		addQQQZonePlatform();
		// 添加微信和朋友圈
		addWXPlatform();
		// Limits the share panel to WeChat, Moments, QQ and QZone, the platforms whose handlers
		// were just registered.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

		// The panel opens before the per-platform contents below are set on the same controller.
		mController.openShare(this, false);

		// QZone, WeChat and Moments get the image as a resource id, while QQ gets a decoded Bitmap
		// of the same drawable.
		UMImage urlImage = new UMImage(this, R.drawable.share_bg);
		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(neighborInfo.getContent());
		qzone.setTargetUrl(share_url);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		// 分享的图片的另一种方式. with QQ
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.share_bg));

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(neighborInfo.getContent());
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(share_url);
		mController.setShareMedia(qqShareContent);

		// 分享微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(neighborInfo.getContent());
		weixinContent.setTargetUrl(share_url);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(neighborInfo.getContent());
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);

	}

	/**
	 * @Description: 添加QQ平台
	 */
	private void addQQQZonePlatform() {

		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 初始化QQ的SSO授权，参数为AppID和AppKey
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl(share_url);
		// Registering the handler with the SDK is what makes QQ available to the share panel; the
		// QZone handler below reuses the same id and key.
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间的SSO授权支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @Description: 添加微信平台
	 */
	private void addWXPlatform() {

		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// The second WeChat handler differs only by this flag, which makes it post to Moments
		// instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listeners registered on the shared Umeng config so they do not outlive this
		// activity.
		mController.getConfig().cleanListeners();
	}

	/** SSO授权回调 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up by request code, so authorization results from QQ or WeChat
		// reach the SDK; other codes find no handler and are ignored.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private final String mPageName;
	/**
	 * One Umeng social service, looked up by descriptor; initUmeng, onDestroy and onActivityResult
	 * all work through it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private void initView() {
		// Later code calls strType.equals(...) in several places, so this extra decides the post
		// or topic branch everywhere.
		strType = getIntent().getStringExtra("type");
		lvActual = lvNeighborSearch.getRefreshableView();
		listNews = new ArrayList<NeighborInfo>();
		listNeighborSearch = new ArrayList<NeighborSearch>();
		listTopic = new ArrayList<Topic>();
		adapterNews = new NeighborLatestAdapter(mContext, listNews);
		adapterTopic = new NeighborTopicAdapter(mContext, listTopic);

		dbUtil = new DBUtil(this);
		// Loads only the history rows saved with the same type, so post and topic histories stay
		// apart.
		list = dbUtil.findAll(NeighborSearch.class, "type", "=", strType);
		Log.e("rr", "list-----------------" + list);
		if (list != null && list.size() != 0) {
			mode = 1;
			if (strType.equals("1")) {
				edtKey.setHint("请输入关键字");
			} else {
				edtKey.setHint("#请输入关键字#");
			}
			// The pseudo-row has no type and is never saved; it exists only in memory, as the
			// clickable "clear history" entry.
			NeighborSearch neighborSearch = new NeighborSearch();
			neighborSearch.setKey("清空输入历史");
			list.add(neighborSearch);
			neighborSearchAdapter = new NeighborSearchAdapter(mContext, list,
					mode);
			lvActual.setAdapter(neighborSearchAdapter);
		} else {
			// With no history, the adapter gets a separate one-row list with id 0 whose text tells
			// the user there are no records.
			mode = 0;
			NeighborSearch neighborSearch = new NeighborSearch();
			neighborSearch.setId(0);
			if (strType.equals("1")) {
				edtKey.setHint("请输入关键字");
				neighborSearch.setKey("暂无搜索记录");
			} else {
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
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.leftButton)
	public void back(View v) {
		finish();
	}

	/**
	 * 搜索
	 * 
	 * @param strOldKey
	 *            搜索关键字
	 */
	private void search(String strOldKey) {
		// The parameter holds the previous key while the field is overwritten with the new one, so
		// the comparison below still sees the old value.
		String strKey = edtKey.getText().toString();
		this.strOldKey = strKey;
		// An empty input does nothing: no request is sent and the history list stays on screen.
		if (!strKey.equals("")) {
			// Removing the click listener stops a second search until a request callback sets one
			// again.
			tvSearch.setOnClickListener(null);
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Example: searching "park" and then "park" again saves one history row, while "park"
			// then "shop" saves both.
			if (!strOldKey.equals(strKey)) {
				NeighborSearch neighborSearch = new NeighborSearch();
				neighborSearch.setKey(strKey);
				neighborSearch.setType(strType);
				dbUtil.saveObj(neighborSearch);
			}
			lvNeighborSearch.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			res_text.setVisibility(View.GONE);
			start = 0;
			if (strType.equals("1")) {
				// The old results are cleared before the results adapter is put on the list, so
				// earlier rows do not show while loading.
				listNews.clear();
				lvActual.setAdapter(adapterNews);
				getNewsList(start, strKey);
			} else {
				listTopic.clear();
				lvActual.setAdapter(adapterTopic);
				getTopicList(start, strKey);
			}
		}
	}

	/**
	 * 显示对话框
	 */
	private void showDialog(final String strType) {
		new AlertDialog.Builder(mContext).setTitle("删除提示")
				.setMessage("确认清空输入历史？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the list the history adapter holds, and then notifying it,
						// empties the list on screen together with the database rows of this type.
						list.clear();
						dbUtil.deleteAll(NeighborSearch.class, "type", "=",
								strType);
						neighborSearchAdapter.notifyDataSetChanged();
					}
				}).show();
	}

	/**
	 * 获取最新列表数据
	 * 
	 * @param start_num
	 *            起始条数
	 */
	private void getNewsList(final int start_num, final String strContent) {
		System.out.println("起始条数--" + start_num);
		// Recorded before the request, so a later pull uses this key even if the request fails.
		strSearchKey = strContent;
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("start_num", String.valueOf(start_num));
		param.put("content", strContent);
		param.put("user_id", String.valueOf(userInfo.getUser_id()));
		HttpUtil.callService("topicsBBS/selNvitationList",
				JSON.toJSONString(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// Restores a click listener on the search button so another search can
						// start.
						tvSearch.setOnClickListener((View.OnClickListener) mContext);
						lvNeighborSearch.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到关键字。");
						// Ends the pull indicator on failure too; otherwise it would stay
						// spinning.
						lvNeighborSearch.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						tvSearch.setOnClickListener((View.OnClickListener) mContext);
						res_text.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						lvNeighborSearch.setVisibility(View.VISIBLE);
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						// A false check result is treated like running out of data, in the else
						// branch below.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							JSONObject obj = JSON.parseObject(arg0.result);
							listNews.clear();
							// listNews is replaced by the parsed page; a missing "nvitation" array
							// becomes an empty list just below.
							listNews = JSON.parseArray(
									obj.getString("nvitation"),
									NeighborInfo.class);
							if (listNews == null) {
								listNews = new ArrayList<NeighborInfo>();
							}
							if (listNews != null && listNews.size() > 0) {

								// Only the first page sets the pull mode. Example: 10 or more rows
								// enable pull-up for the next page, while 7 rows allow only
								// pull-down, since no further page is expected.
								if (start_num == 0) {
									if (listNews.size() >= 10) {
										lvNeighborSearch
												.setMode(Mode.BOTH);
									} else {
										lvNeighborSearch
												.setMode(Mode.PULL_FROM_START);
									}
								}
								// image_url is a ";"-separated list. "a.jpg;b.jpg" gives two
								// images, while an empty string splits to one empty piece and
								// becomes an empty array.
								for (int i = 0; i < listNews.size(); i++) {
									if (listNews.get(i).getImage_url() != null) {
										String[] imgs = listNews.get(i)
												.getImage_url().split(";");
										if (imgs.length == 1
												&& imgs[0].equals("")) {
											listNews.get(i).setPost_images(
													new String[0]);
										} else {
											listNews.get(i)
													.setPost_images(imgs);
										}
									} else {
										listNews.get(i).setPost_images(
												new String[0]);
									}
								}
								// The start field, not start_num, decides this: offset 0 replaces
								// the adapter's rows, and a pull-up offset appends to them.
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
							// Shows the "all information shown" toast; the list is emptied only
							// when this was a first-page request.
							if (start == 0) {
								listNews.clear();
								adapterNews.updateList(listNews);
							}
							Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT)
									.show();
						}
						// Every successful reply, paged or not, ends the pull indicator here.
						lvNeighborSearch.onRefreshComplete();
					}
				});
	}

	/**
	 * 获取话题列表数据
	 * 
	 * @param start_num
	 *            起始条数
	 */
	private void getTopicList(final int start_num, final String strTopicsTitle) {
		System.out.println("起始条数--" + start_num);
		// Kept for the pull listeners, as in getNewsList.
		strSearchKey = strTopicsTitle;
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("start_num", String.valueOf(start_num));
		// Topic search sends the key as "topics_title" and no user id, unlike the post search.
		param.put("topics_title", strTopicsTitle);
		HttpUtil.callService("topicsBBS/selTopics",
				JSON.toJSONString(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						tvSearch.setOnClickListener((View.OnClickListener) mContext);
						lvNeighborSearch.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到关键字。");
						lvNeighborSearch.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						tvSearch.setOnClickListener((View.OnClickListener) mContext);
						res_text.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						lvNeighborSearch.setVisibility(View.VISIBLE);
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							JSONObject obj = JSON.parseObject(arg0.result);
							listTopic.clear();
							// A missing "topics" array also becomes an empty list below.
							listTopic = JSON
									.parseArray(obj.getString("topics"),
											Topic.class);
							if (listTopic == null) {
								listTopic = new ArrayList<Topic>();
							}
							if (listTopic != null && listTopic.size() > 0) {
								// Same paging rule as posts: a full first page of 10 or more rows
								// enables pull-up.
								if (start_num == 0) {
									if (listTopic.size() >= 10) {
										lvNeighborSearch
												.setMode(Mode.BOTH);
									} else {
										lvNeighborSearch
												.setMode(Mode.PULL_FROM_START);
									}
								}
								// An offset of 0 replaces the rows; any other offset appends the
								// page.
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
							// A failed check empties the topic list only on the first page, then
							// shows the same end-of-data toast.
							if (start == 0) {
								listTopic.clear();
								adapterTopic.updateList(listTopic);
							}
							Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT)
									.show();
						}
						lvNeighborSearch.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the search button is routed here; it passes the previous key so search() can tell
		// whether the new key is a repeat.
		switch (v.getId()) {
		case R.id.tv_search:
			search(strOldKey);
			break;
		default:
			break;
		}
	}

}
