/*
 * Shows a pull-to-refresh list of a community's latest forum posts, fetched from the server in
 * pages of 10 and offset by the start field. Creating the view shows a loading indicator and
 * requests the first page. Each response either replaces the adapter's rows (offset 0) or appends
 * to them. Per-row callbacks send optimistic praise and collect requests, open the detail screen,
 * or open a share panel for QQ, QZone, WeChat and WeChat Moments. A failed load swaps the list for
 * a tappable retry text that re-requests the current offset.
 */
package com.garvolor.apps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.activity.NeighborDetailActivity;
import com.garvolor.apps.adapter.NeighborLatestAdapter;
import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.util.DateFormat;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class NeighborLatestFragment extends BaseFragment {

	private View view;
	private Activity activity;
	private PullToRefreshListView lvNeighbor;
	private ListView lvActual;
	private LoadingView loadView;
	private TextView res_text;

	private final static String URL_NEW_POST = "bbs/queryPostList";
	private final static String URL_ADD_PRAISE = "bbs/addPraise";

	/**
	 * Holds the most recently parsed page, not the adapter's full content: each successful
	 * response reassigns this field to a new list.
	 */
	private List<NeighborInfo> listNews;
	private NeighborLatestAdapter adapterNews;
	private int flag = 0;
	/**
	 * Offset sent as start_num: 0 for the first page, then 10, 20 and so on as the user pulls up.
	 * Pull-down and retry reuse or reset it.
	 */
	private int start = 0;

	/**
	 * Read once in onCreate. It is the target link for every share platform and for the QQ SSO
	 * handler.
	 */
	private String share_url;
	private boolean isFirst = true;

	/**
	 * One social-share controller per fragment. Platforms and share content are registered on it
	 * each time a share starts, and its listeners are cleared in onDestroy.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();

		// Must exist before onCreateView, because initView hands this list to the adapter.
		listNews = new ArrayList<NeighborInfo>();
		share_url = mLocalStorage.getString("share_url", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_neighbor_list, null);

		// initView must run first: it creates adapterNews and finds res_text and lvNeighbor, and
		// initEvent attaches listeners to all three.
		initView();
		initEvent();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** 指定Item显示动画 **/
	protected LayoutAnimationController getAnimationController() {
		// Builds a row entrance animation in which each row fades in and slides down from one
		// row-height above, over 300 ms.
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		// The delay is a fraction of the 300 ms duration, so each row starts 150 ms after the
		// previous one.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/** 初始化控件参数，加载监听器等 **/
	private void initEvent() {
		lvNeighbor
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads from the top; a zero offset makes the response replace
						// the rows and recompute the pull mode.
						start = 0;
						getNewsList(start);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page of 10; for example, after the first page,
						// start becomes 10.
						start = start + 10;
						// 显示加载更多数据
						getNewsList(start);
					}
				});

		adapterNews
				.setOnClickListener(new NeighborLatestAdapter.OnClickListener() {

					@Override
					public void onShare(BaseAdapter mAdapter, View view,
							int position) {
						// Sharing requires a logged-in user. When initUserInfo leaves userAddInfo
						// null, the login screen opens instead.
						initUserInfo();
						if (userAddInfo == null) {
							Intent intent = new Intent(activity,
									LoginActivity.class);
							startActivity(intent);
						} else {
							NeighborInfo info = (NeighborInfo) mAdapter
									.getItem(position);
							initUmeng(info);
						}
					}

					@Override
					public void onParise(BaseAdapter mAdapter, View view,
							int position) {
						initUserInfo();
						if (userAddInfo == null) {
							Intent intent = new Intent(activity,
									LoginActivity.class);
							startActivity(intent);
						} else {
							NeighborInfo info = (NeighborInfo) mAdapter
									.getItem(position);
							// Praise is one-way: only a row whose is_praise is "0" is changed, so
							// repeated taps send nothing.
							if (info.getIs_praise().equals("0")) {// 如果没有点过赞，则点赞
								info.setIs_praise("1");
								// Optimistic update: a count of "12" becomes "13" before the
								// server answers, and a failed request does not undo it.
								// praise_num must be a decimal string, or Integer.valueOf throws.
								info.setPraise_num(String.valueOf(Integer.valueOf(info
										.getPraise_num()) + 1));

								mAdapter.notifyDataSetChanged();

								addPraise(info.getPost_id());
							}
						}
					}

					@Override
					public void onCollection(BaseAdapter mAdapter, View view,
							int position) {
						// Unlike share and praise, collect does no login check and sends the
						// user_id field read in initView.
						NeighborInfo info = (NeighborInfo) mAdapter
								.getItem(position);
						if (info.getIs_collect().equals("0")) {// 如果没有收藏过，则收藏
							info.setIs_collect("1");
							mAdapter.notifyDataSetChanged();

							addCollection(info.getPost_id(),
									info.getTopic_id(), user_id);
						}
					}

					@Override
					public void onItem(BaseAdapter mAdapter, View view,
							int position) {
						NeighborInfo info = (NeighborInfo) mAdapter
								.getItem(position);
						// Copies the row's fields into a Bundle under the "bundle" extra.
						// create_time is formatted with DateFormat.getTime before it is passed on.
						Bundle bundle = new Bundle();
						bundle.putString("post_id", info.getPost_id());
						bundle.putString("topic_id", info.getTopic_id());
						bundle.putString("user_id", info.getUser_id());
						bundle.putString("user_name", info.getUser_name());
						bundle.putString("user_icon", info.getUser_icon());
						bundle.putString("content", info.getContent());
						bundle.putString("create_time",
								DateFormat.getTime(info.getCreate_time()));
						bundle.putString("image_url", info.getImage_url());
						bundle.putString("community_id", info.getCommunity_id());
						bundle.putString("praise_num", info.getPraise_num());
						bundle.putString("comment_num", info.getComment_num());
						bundle.putString("is_praise", info.getIs_praise());
						bundle.putString("is_collect", info.getIs_collect());

						Intent intent = new Intent(activity,
								NeighborDetailActivity.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}

					@Override
					public void onComment(BaseAdapter mAdapter, View view,
							int position) {
						NeighborInfo info = (NeighborInfo) mAdapter
								.getItem(position);
						Bundle bundle = new Bundle();
						bundle.putString("post_id", info.getPost_id());
						bundle.putString("topic_id", info.getTopic_id());
						bundle.putString("user_id", info.getUser_id());
						bundle.putString("user_name", info.getUser_name());
						bundle.putString("user_icon", info.getUser_icon());
						bundle.putString("content", info.getContent());
						bundle.putString("create_time",
								DateFormat.getTime(info.getCreate_time()));
						bundle.putString("image_url", info.getImage_url());
						bundle.putString("community_id", info.getCommunity_id());
						bundle.putString("praise_num", info.getPraise_num());
						bundle.putString("comment_num", info.getComment_num());
						bundle.putString("is_praise", info.getIs_praise());
						bundle.putString("is_collect", info.getIs_collect());
						// Same payload as onItem, plus a flag asking the detail screen to scroll
						// to the comments.
						bundle.putBoolean("scroll2Comment", true); 

						Intent intent = new Intent(activity,
								NeighborDetailActivity.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);

					}
				});

		// 点击重试
		res_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Puts the screen back into its loading state before retrying at the current
				// offset; the callbacks of getNewsList show the list or the retry text again.
				loadView.setVisibility(View.VISIBLE);
				lvNeighbor.setVisibility(View.GONE);
				res_text.setVisibility(View.GONE);

				getNewsList(start);
			}
		});

	}

	/** 友盟分享 **/
	protected void initUmeng(NeighborInfo info) {
		// 添加QQ、QQ空间平台
		addQQQZonePlatform();
		// 添加微信平台
		addWXPlatform();
		// Registers the QQ, QZone and WeChat handlers, limits the panel to four platforms, opens
		// it, then attaches per-platform content. Each piece of content uses the post text,
		// share_url and the share_bg image.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		mController.openShare(activity, false);

		// 分享图片
		UMImage urlImage = new UMImage(activity, R.drawable.share_bg);

		// 分享空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(info.getContent());
		qzone.setTargetUrl(share_url);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		// 分享QQ
		UMImage image = new UMImage(
				activity,
				BitmapFactory
						.decodeResource(getResources(), R.drawable.share_bg));
		// QQ content gets its image as a decoded Bitmap. The other three platforms share the
		// resource-id based urlImage.
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(info.getContent());
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(share_url);
		mController.setShareMedia(qqShareContent);

		// 分享微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(info.getContent());
		weixinContent.setTargetUrl(share_url);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		// 分享微信圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(info.getContent());
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);
	}

	// 添加QQ、QQ空间平台
	private void addQQQZonePlatform() {
		// 设置QQ AppId、AppKey
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// The QQ handler also gets share_url as its target link. QZone uses the same id and key.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this.activity, appId,
				appKey);
		qqSsoHandler.setTargetUrl(share_url);
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this.activity,
				appId, appKey);// QQ空间分享引用QQ的AppId、AppKey授权
		qZoneSsoHandler.addToSocialSDK();
	}

	// 添加微信平台
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the listeners held by the share configuration once the fragment is destroyed.
		mController.getConfig().cleanListeners();
	}

	/** 回调活动页面 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 **/
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		switch (requestCode) {
		case 1004:
			// Request code 1004 reloads user info and the current page. The isAdded check skips
			// this when the fragment is detached, because the load touches activity and views.
			if (isAdded()) {
				initUserInfo();
				getNewsList(start);
			}
			break;
		default:
			break;
		}
	}

	/** 初始化控件，读取数据等 **/
	private void initView() {
		lvNeighbor = (PullToRefreshListView) view
				.findViewById(R.id.lv_neighbor);
		lvActual = lvNeighbor.getRefreshableView();
		loadView = (LoadingView) view.findViewById(R.id.loadView);
		// Starts in the loading state: the spinner is visible and the list is hidden until the
		// first response arrives.
		loadView.setVisibility(View.VISIBLE);
		lvNeighbor.setVisibility(View.GONE);
		res_text = (TextView) view.findViewById(R.id.res_text);

		// Read once here; it is sent as login_user_id with every list request and as user_id for
		// collecting.
		user_id = mLocalStorage.getString("user_id", "");

		adapterNews = new NeighborLatestAdapter(activity, listNews);
		lvActual.setAdapter(adapterNews);

		getNewsList(start);
	}

	/** 获取最新帖子 **/
	private void getNewsList(final int start_num) {
		// The request body is a JSON object with community_id, start_num and login_user_id, all
		// sent as strings.
		Map<String, String> map = new HashMap<String, String>();
		map.put("community_id", String.valueOf(community_id));
		map.put("start_num", String.valueOf(start_num));
		map.put("login_user_id", user_id);

		HttpUtil.callService(URL_NEW_POST, JSON.toJSONString(map),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						// Any network error hides both the list and the loader and shows the retry
						// text.
						error.printStackTrace();

						lvNeighbor.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);

						res_text.setText(Html
								.fromHtml("非常抱歉，未查询到最新贴。<font color=\"#fc8354\">点击刷新</font>"));

						lvNeighbor.onRefreshComplete();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any HTTP success reveals the list, even when the result check below
						// fails.
						res_text.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						lvNeighbor.setVisibility(View.VISIBLE);

						Log.v("HttpUtil", "返回参数---"
								+ responseInfo.result);

						// When checkResultNoHint accepts the response, the body is parsed again to
						// read forum_post.
						if (HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result))) {
							JSONObject jsonObject = JSON
									.parseObject(responseInfo.result);
							listNews.clear();
							// The field now points to the parsed page. parseArray gives null when
							// forum_post is missing, and an empty list takes its place.
							listNews = JSON.parseArray(
									jsonObject.getString("forum_post"),
									NeighborInfo.class);
							if (listNews == null) {
								listNews = new ArrayList<NeighborInfo>();
							}

							if (listNews != null && listNews.size() > 0) {
								// Only the first page sets the pull mode. With 10 or more posts,
								// pull-up loading is enabled; with fewer, for example 7, only
								// pull-down is allowed.
								if (start_num == 0) {
									if (listNews.size() >= 10) {
										lvNeighbor
												.setMode(Mode.BOTH);
									} else {
										lvNeighbor
												.setMode(Mode.PULL_FROM_START);
									}
								}

								// Splits image_url on ';' into post_images; for example,
								// "a.jpg;b.jpg" gives two entries. An empty string splits to a
								// single "" and is stored as an empty array, as is a null
								// image_url.
								for (int i = 0; i < listNews.size(); i++) {
									if (listNews.get(i).getImage_url() != null) {
										String[] array = listNews.get(i)
												.getImage_url().split(";");
										if (array.length == 1
												&& array[0].equals("")) {
											listNews.get(i).setPost_images(
													new String[] {});
										} else {
											listNews.get(i)
													.setPost_images(array);
										}
									} else {
										listNews.get(i).setPost_images(
												new String[] {});
									}
								}

								// Decides by the start field rather than start_num: zero replaces
								// the adapter's rows, and any other value appends this page.
								if (start == 0) {
									adapterNews.updateList(listNews);
								} else {
									adapterNews.loadMoreList(listNews);
								}
							}
						} else {
							// A rejected result on the first page empties the list. On later pages
							// the rows are kept and only the toast is shown.
							if (start == 0) {
								listNews.clear();
								adapterNews.updateList(listNews);
							}
							Toast.makeText(activity, "已显示全部信息",
									Toast.LENGTH_SHORT).show();
						}

						// Ends the pull-to-refresh indicator on every success path; onFailure does
						// the same.
						lvNeighbor.onRefreshComplete();
					}
				});
	}

	/** 点赞 **/
	private void addPraise(String post_id) {
		// Sends the praise for the post with the user_id read from local storage at call time. The
		// rows were already updated, so failures are only printed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("post_id", post_id);
		map.put("login_user_id",
				mLocalStorage.getString("user_id", ""));

		HttpUtil.callService(URL_ADD_PRAISE, JSON.toJSONString(map),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						error.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("HttpUtil", "返回参数---"
								+ responseInfo.result);

						HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result));
					}
				});
	}

	/** 收藏 **/
	private void addCollection(String strNvitationId, String strTopicsId,
			String strUserId) {
		// Sends the collect request to topicsBBS/addAttention under the keys nvitation_id,
		// topics_id and user_id. As with praise, the result is only checked without a hint, and
		// the local flag stays set either way.
		Map<String, String> map = new HashMap<String, String>();
		map.put("nvitation_id", strNvitationId);
		map.put("topics_id", strTopicsId);
		map.put("user_id", strUserId);

		HttpUtil.callService("topicsBBS/addAttention", JSON.toJSONString(map),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						error.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("HttpUtil", "返回参数---"
								+ responseInfo.result);

						HttpUtil.checkResultNoHint(activity,
								JSON.parseObject(responseInfo.result));
					}
				});
	}

}
