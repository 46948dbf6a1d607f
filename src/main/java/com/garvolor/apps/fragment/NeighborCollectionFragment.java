/*
 * Shows the user's collected posts in a pull-to-refresh list and lets the user remove, like,
 * collect, share or open each post. Pages are requested by an offset that steps by ten.
 * onActivityCreated runs initView, which reads user_id, binds the adapter and loads the first
 * page, and then runs initEvent, which wires the list, the adapter's buttons and the retry text.
 * getCollectionList fills or extends the adapter from the "nvitation" array of the
 * topicsBBS/selAttention reply. The remove, like and collect actions post to other topicsBBS
 * endpoints. Sharing registers QQ, QZone and WeChat handlers with the Umeng service and then sets
 * the content for each platform.
 */
package com.garvolor.apps.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.NeighborDetailActivity;
import com.garvolor.apps.adapter.NeighborLatestAdapter;
import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.DateFormat;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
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

public class NeighborCollectionFragment extends BaseFragment {
	private View view;
	private Activity activity;
	private PullToRefreshListView lvNeighbor; // 列表控件
	/**
	 * Offset of the page last asked for: pull-down resets it to 0, pull-up adds 10, and the retry
	 * text requests it again.
	 */
	private int start = 0;
	private ListView lvActual; // 实际上列表控件
	/**
	 * Taken from local storage in initView, empty string when none is stored, and sent unchanged
	 * with every request.
	 */
	private String user_id;
	private LoadingView loadView;
	private TextView res_text;
	/**
	 * A new dialog is made for each removal; both delete callbacks dismiss it only if it is still
	 * showing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Starts empty and is given to the adapter in initView; each successful page load points this
	 * field at the newly parsed list.
	 */
	private List<NeighborInfo> listNews;
	private NeighborLatestAdapter adapterNews;

	/**
	 * 综合分享
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached because the dialogs, toasts, intents and request callbacks all need a Context.
		activity = getActivity();
		listNews = new ArrayList<NeighborInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the layout provides lv_neighbor, loadView and res_text.
		view = inflater.inflate(R.layout.fragment_neighbor_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first, since initEvent uses lvActual, lvNeighbor, adapterNews and
		// res_text, which initView assigns.
		initView(); // 初始化控件

		initEvent();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		lvActual.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new CustomDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("确定要取消收藏这条帖子？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										progressDialog = new ProgressDialog(
												activity);
										progressDialog.setMessage("正在提交……");
										progressDialog
												.setIndeterminate(true);
										progressDialog.show();
										// Both listeners on the inner list subtract one from
										// position before indexing the adapter. The same adjusted
										// index is passed to delCollection so that the row removed
										// on success is the one pressed.
										NeighborInfo neighborInfo = (NeighborInfo) adapterNews
												.getItem(position - 1);
										delCollection(
												neighborInfo.getPost_id(),
												neighborInfo.getTopic_id(),
												user_id, position - 1);
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				// Returning true consumes the long press, so the plain item click does not also
				// open the detail screen.
				return true;
			}
		});
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NeighborInfo neighborInfo = (NeighborInfo) adapterNews
						.getItem(position - 1);
				openDetail(neighborInfo, false);
			}
		});

		lvNeighbor
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always reloads from the first page.
						start = 0;
						getCollectionList(start);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: offsets go 0, 10, 20. Pull-up is enabled only when the first
						// page returned at least 10 rows.
						start = start + 10;
						getCollectionList(start);
					}
				});
		
		adapterNews.setOnClickListener(new NeighborLatestAdapter.OnClickListener() {
			@Override
			public void onShare(BaseAdapter adapter, View view, int position) {
				 // Adapter callbacks get adapter positions directly, so unlike the list listeners
				 // they do not subtract one.
				 initUmeng((NeighborInfo) adapter.getItem(position));
			}
			
			@Override
			public void onParise(BaseAdapter adapter, View view, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);
				// "0" marks a post not yet liked. The flag and count change locally before the
				// request, and the local change stays whatever the server answers. praise_num must
				// be a decimal string or Integer.valueOf throws.
				if (neighborInfo.getIs_praise().equals("0")) {
					// 点赞操作
					neighborInfo.setIs_praise("1");
					neighborInfo.setPraise_num(String.valueOf(Integer
							.valueOf(neighborInfo.getPraise_num()) + 1));
					adapter.notifyDataSetChanged();
					addPraise(neighborInfo.getPost_id(),
							user_id);
				}
			}

			@Override
			public void onCollection(BaseAdapter adapter, View view, int position) {
				NeighborInfo neighborInfo = (NeighborInfo) adapter
						.getItem(position);
				// "0" marks a post not yet collected. It is switched to "1" at once and the
				// request follows.
				if (neighborInfo.getIs_collect().equals("0")) {
					// 收藏操作
					neighborInfo.setIs_collect("1");
					adapter.notifyDataSetChanged();
					addCollection(
							neighborInfo.getPost_id(),
							neighborInfo.getTopic_id(), user_id);
				} 
			}

			@Override
			public void onItem(BaseAdapter adapter, View view, int position) {
				// The item and comment buttons open the same detail screen; only the comment
				// button asks it to scroll to the comments.
				openDetail((NeighborInfo) adapter.getItem(position), false);
			}

			@Override
			public void onComment(BaseAdapter adapter, View view, int position) {
				openDetail((NeighborInfo) adapter.getItem(position), true);
			}
		});
		
		res_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loader, hides the list and this text, and reloads the current
				// offset rather than the first page.
				loadView.setVisibility(View.VISIBLE);
				lvNeighbor.setVisibility(View.GONE);
				res_text.setVisibility(View.GONE);
				getCollectionList(start);
			}
		});
	}

	/**
	 * 打开帖子详情，传入NeighborDetailActivity读取的"bundle"（含"scroll2Comment"）
	 */
	private void openDetail(NeighborInfo info, boolean scroll2Comment) {
		// Every field is copied as a raw string except create_time, which goes through
		// DateFormat.getTime first.
		Bundle bundle = new Bundle();
		bundle.putString("post_id", info.getPost_id());
		bundle.putString("topic_id", info.getTopic_id());
		bundle.putString("user_id", info.getUser_id());
		bundle.putString("user_name", info.getUser_name());
		bundle.putString("user_icon", info.getUser_icon());
		bundle.putString("content", info.getContent());
		bundle.putString("create_time", DateFormat.getTime(info.getCreate_time()));
		bundle.putString("image_url", info.getImage_url());
		bundle.putString("community_id", info.getCommunity_id());
		bundle.putString("praise_num", info.getPraise_num());
		bundle.putString("comment_num", info.getComment_num());
		bundle.putString("is_praise", info.getIs_praise());
		bundle.putString("is_collect", info.getIs_collect());
		bundle.putBoolean("scroll2Comment", scroll2Comment);
		Intent detail = new Intent(activity, NeighborDetailActivity.class);
		detail.putExtra("bundle", bundle);
		startActivity(detail);
	}

	/**
	 * 初始化友盟
	 */
	protected void initUmeng(NeighborInfo neighborInfo) {
		/**
		 * 添加QQ与QQ空间平台
		 */
		addQQQZonePlatform();
		/**
		 * 添加微信平台
		 */
		addWXPlatform();

		/**
		 * 设置分享的平台
		 */
		mController
				.getConfig()
				.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(activity, false);
		// The share panel is opened before the content objects are built. QZone, WeChat and
		// Moments use this image, built from the resource id, while QQ uses image2, built from a
		// decoded bitmap.
		UMImage image = new UMImage(activity, R.drawable.share_bg);

		/**
		 * 设置QQ空间分享内容
		 */
		QZoneShareContent qzone = new QZoneShareContent();
		// Each content object carries the post text and Constants.SHARE_URL, and is handed to the
		// controller by its own setShareMedia call.
		qzone.setShareContent(neighborInfo.getContent());
		qzone.setTargetUrl(Constants.SHARE_URL);
		qzone.setShareMedia(image);
		mController.setShareMedia(qzone);
		
		UMImage image2 = new UMImage(activity, BitmapFactory.decodeResource(
				getResources(), R.drawable.share_bg));
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(neighborInfo.getContent());
		qqShareContent.setShareMedia(image2);
		qqShareContent.setTargetUrl(Constants.SHARE_URL);
		mController.setShareMedia(qqShareContent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(neighborInfo.getContent());
		weixinContent.setTargetUrl(Constants.SHARE_URL);
		weixinContent.setShareMedia(image);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(neighborInfo.getContent());
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(Constants.SHARE_URL);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * 添加QQ与QQ空间平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// QQ and QZone handlers are built from the same appId and appKey; only the QQ handler gets
		// a target URL.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
				appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * 添加微信与微信朋友圈平台支持
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId,
				appSecret);
		// setToCircle(true) makes this second handler the Moments target, while the first one
		// serves ordinary WeChat chats.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 清理分享监听
		mController.getConfig().cleanListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 处理SSO授权回调
		 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		// Only request codes that belong to a registered SSO handler are passed on; other results
		// stop after the superclass call.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		lvNeighbor = (PullToRefreshListView) view
				.findViewById(R.id.lv_neighbor);
		// The wrapper takes the adapter, refresh listener and mode, while the item click and
		// long-click listeners go on this inner ListView.
		lvActual = lvNeighbor.getRefreshableView();
		loadView = (LoadingView) view.findViewById(R.id.loadView);
		// The loader stays visible and the list hidden until the first reply arrives.
		loadView.setVisibility(View.VISIBLE);
		lvNeighbor.setVisibility(View.GONE);
		res_text = (TextView) view.findViewById(R.id.res_text);
		// 获取user_id
		user_id = mLocalStorage.getString("user_id", "");

		adapterNews = new NeighborLatestAdapter(activity, listNews);
		lvNeighbor.setAdapter(adapterNews);

		// The first page is requested at offset 0 as soon as the views are ready.
		getCollectionList(start);
	}

	/**
	 * 获取我的收藏列表
	 */
	private void getCollectionList(final int start_num) {
		System.out.println("起始条数--" + start_num);
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		// Both values are sent as strings, for example start_num "10" for the second page.
		param.put("start_num", String.valueOf(start_num));

		HttpUtil.callService("topicsBBS/selAttention",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String strMsg) {
						// A network failure hides the list and loader and shows the tappable retry
						// text. onRefreshComplete is called on every outcome so the pull indicator
						// stops.
						exception.printStackTrace();
						lvNeighbor
						.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText(Html
								.fromHtml("非常抱歉，未查询到我的收藏。<font color=\"#fc8354\">点击刷新</font>"));
						lvNeighbor.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						res_text.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						lvNeighbor
								.setVisibility(View.VISIBLE);
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						// A reply that checkResultNoHint rejects is treated as the end of the
						// list: at offset 0 the adapter is emptied, and the "all shown" toast
						// appears on every such reply.
						if (HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result))) {
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							listNews.clear();
							// The field now points at the parsed page. parseArray gives null when
							// "nvitation" is missing, and an empty list takes its place. An empty
							// or missing page leaves the adapter unchanged.
							listNews = JSON.parseArray(
									obj.getString("nvitation"),
									NeighborInfo.class);
							if (listNews == null) {
								listNews = new ArrayList<NeighborInfo>();
							}
							if (listNews != null && listNews.size() > 0) {
								// The mode is set from the first page only. For example, 10 or
								// more rows allow both directions, while 7 rows allow pull-down
								// only. Later pages keep whatever mode was set.
								if(start_num==0){
									if(listNews.size()>=10){
										lvNeighbor.setMode(PullToRefreshBase.Mode.BOTH);
									}else{
										lvNeighbor.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
								for (int i = 0; i < listNews.size(); i++) {
									// image_url is split on ';'. For example "a.jpg;b.jpg" gives
									// two images, "a.jpg;" gives one because split drops trailing
									// empties, and "" gives [""], which becomes an empty array.
									// Null also gives an empty array, so post_images is never null.
									if (listNews.get(i).getImage_url() != null) {
										String[] imgs = listNews.get(i)
												.getImage_url().split(";");
										if (imgs.length == 1
												&& imgs[0].equals("")) {
											listNews.get(i).setPost_images(
													new String[] {});
										} else {
											listNews.get(i).setPost_images(imgs);
										}
									} else {
										listNews.get(i).setPost_images(
												new String[] {});
									}
								}
								// Offset 0 replaces the adapter's rows and any other offset
								// appends. This test reads the field start, which the pull
								// handlers and retry set before calling, not the parameter
								// start_num.
								if (start == 0) {
									adapterNews.updateList(listNews);
								} else {
									adapterNews.loadMoreList(listNews);
								}
							}
						} else {
							if (start == 0) {
								listNews.clear();
								adapterNews.updateList(listNews);
							}
							Toast.makeText(activity, "已显示全部信息", Toast.LENGTH_SHORT).show();
						}
						lvNeighbor
								.onRefreshComplete();
					}
				});
	}

	/**
	 * 删除收藏
	 */
	private void delCollection(String strNvitationId, String strTopicsId,
			String strUserId, final int position) {
		// The post id goes under the key nvitation_id and the topic id under topics_id, the same
		// keys that addCollection uses.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("topics_id", strTopicsId);
		param.put("user_id", strUserId);

		HttpUtil.callService("topicsBBS/delAttention",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String strMsg) {
						exception.printStackTrace();						
						// Null and isShowing are checked because the dialog may already be gone by
						// the time the reply arrives.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(activity, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						// On an accepted reply the row at the adjusted index is removed; otherwise
						// the same toast as for a network failure is shown.
						if (HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result))) {
							// 清除item
							adapterNews.cleanListByPosition(position);
						} else {
							Toast.makeText(activity, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 帖子点赞功能
	 */
	private void addPraise(String strNvitationId, String strUserId) {
		// The reply is only logged and checked; nothing in the list changes here on either
		// outcome.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("user_id", strUserId);

		HttpUtil.callService("topicsBBS/addPraise", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String strMsg) {
						// A failed request only prints the stack trace, so the user sees no
						// message.
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result));
					}
				});
	}

	/**
	 * 添加收藏功能
	 */
	private void addCollection(String strNvitationId, String strTopicsId,
			String strUserId) {
		// Same pattern as addPraise: the is_collect flag was already set by onCollection, and this
		// call only logs and checks the reply.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("topics_id", strTopicsId);
		param.put("user_id", strUserId);

		HttpUtil.callService("topicsBBS/addAttention",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String strMsg) {
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result));
					}
				});
	}
}
