/*
 * Shows the posts of one discussion topic, with a header row holding the topic image, name and
 * description. The topic comes in through the starting intent. `onCreate` loads user data, reads
 * `share_url` from local storage, then runs `initView` (reads the extras, sets up the list and
 * header, starts the first fetch) and `initEvent` (wires listeners to the list and adapter that
 * `initView` created). `getNeighborByTopic` posts a JSON query and its callback switches between
 * the loading view, the list and the retry text. The callback either replaces or appends the
 * posts, depending on the shared `start` offset, which the pull-to-refresh listeners move in steps
 * of 10. Each post row can be shared, praised, collected or opened for comments, and each of these
 * actions fires its own request.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.adapter.NeighborByTopicAdapter;
import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.DateFormat;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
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

/**
 * Uses `mContext`, `mLocalStorage`, `user_id`, `community_id` and `getUserData`, which are
 * inherited from `BaseActivity`; `user_id` and `community_id` are read only after
 * `getUserData(false)` has run in `onCreate`.
 */
public class NeighborByTopicActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.leftButton)
	private Button btnLeft;
	@ViewInject(R.id.rightButton)
	private Button btnRight;

	@ViewInject(R.id.lv_neighbor_by_topic)
	PullToRefreshListView lvNeighborByTopic;
	/**
	 * The inner `ListView` wrapped by the pull-to-refresh view; the header, the adapter and the
	 * item clicks all go on this view, not on the wrapper.
	 */
	private ListView lvActual;
	private NeighborByTopicAdapter adapterByTopics;
	/**
	 * Replaced by a freshly parsed list on every successful response, so the adapter only ever
	 * sees data through `updateList` or `loadMoreList`.
	 */
	private List<NeighborInfo> listByTopics;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_text)
	private TextView res_text;

	/**
	 * Header row inflated once and added to `lvActual`; the three views below are looked up inside
	 * it.
	 */
	private View itemInfo;
	private ImageView ivTopic;
	private TextView tvTopic;
	private TextView tvTopicContent;
	
	private String strTopicsId;
	private String strTopicUrl;
	private String strTopicName;
	private String strTopicContent;
	/**
	 * Offset of the first post requested: 0 for the first page, raised by 10 on each pull-up,
	 * reset to 0 on pull-down. The retry text reuses whatever value it holds.
	 */
	private int start = 0;
	private final String mPageName = "NeighborByTopicActivity";
	/**
	 * Square size computed in `initView` and applied to `ivTopic` each time the header is filled.
	 */
	private FrameLayout.LayoutParams lp = null;
	/**
	 * Read only when the server reports a non-success result: the first such result still fills
	 * the header, and later ones just show a toast.
	 */
	private boolean isFirst = true;
	private LayoutInflater inflater;
	private static final String URL_NEW_POST = "bbs/queryPostList";// 根据话题查询帖子
	private static final String URL_ADD_PRAISE = "bbs/addPraise";// 添加点赞
	private String share_url;
	
	/**
	 * Static, so it is shared by every instance of this activity and reconfigured each time
	 * `initView` runs.
	 */
	private static BitmapUtils bitmapUtils;
	private final static ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_by_topic);
		// Must run before any `@ViewInject` field is touched, because the fields are null until
		// injection.
		ViewUtils.inject(this);
		//读取用户数据
		getUserData(false);
		// Read before any share handler is built, since the QQ handler and every share content
		// object take this URL as their target.
		share_url = mLocalStorage.getString("share_url", "");
		// `initView` must come first: `initEvent` attaches listeners to `lvActual` and
		// `adapterByTopics`, which `initView` creates.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		Intent intent = getIntent();
		strTopicsId = intent.getStringExtra("topics_id");
		strTopicUrl = intent.getStringExtra("topics_url");
		strTopicName = intent.getStringExtra("topics_name");
		strTopicContent = intent.getStringExtra("topics_content");

		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// `RGB_565` uses 2 bytes per pixel instead of the 4 of `ARGB_8888`, halving bitmap memory;
		// with `scaleDown(3)`, decoded images are capped at a third of the screen size.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));

		lvActual = lvNeighborByTopic.getRefreshableView();
		// The loading view stays up and the list stays hidden until the first callback of
		// `getNeighborByTopic` swaps them.
		loadView.setVisibility(View.VISIBLE);
		lvNeighborByTopic.setVisibility(View.GONE);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Sizes the topic image so that 3.5 of them fit across the screen minus a 32 dp margin.
		// Example: width 1080 px at density 3 gives 32 dp = 96 px, and (1080 - 96) / 3.5 = 281 px
		// square.
		lp = new FrameLayout.LayoutParams((int) ((width - dip2px(mContext, 32)) / 3.5), (int) ((width - dip2px(mContext, 32)) / 3.5));

		inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		itemInfo = inflater.inflate(R.layout.item_neighbor_topic_info, null);
		ivTopic = (ImageView) itemInfo.findViewById(R.id.iv_topic);
		tvTopic = (TextView) itemInfo.findViewById(R.id.tv_topic);
		tvTopicContent = (TextView) itemInfo.findViewById(R.id.tv_topic_content);
		// The header is added before `setAdapter`, because older Android versions refuse
		// `addHeaderView` once an adapter is set.
		lvActual.addHeaderView(itemInfo);
		listByTopics = new ArrayList<NeighborInfo>();
		adapterByTopics = new NeighborByTopicAdapter(mContext, listByTopics);
		lvActual.setAdapter(adapterByTopics);
		getNeighborByTopic(start, strTopicsId);
	}

	private void initEvent() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here are offset by two: position 1 is treated as the topic header and
				// ignored, and position 2 maps to adapter item 0, so position 5 opens adapter item
				// 3.
				if (position == 1)
					return;
				NeighborInfo info = (NeighborInfo) adapterByTopics.getItem(position - 2);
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
				Intent detail = new Intent(mContext, NeighborDetailActivity.class);
				detail.putExtra("bundle", bundle);
				startActivity(detail);
			}
		});

		lvNeighborByTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from offset 0, so the callback replaces the list instead of
				// appending.
				start = 0;
				getNeighborByTopic(start, strTopicsId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page size is taken as 10, matching the `>= 10` check that enables pull-up after
				// the first page.
				start = start + 10;
				getNeighborByTopic(start, strTopicsId);
			}
		});

		adapterByTopics.setOnClickListener(new NeighborByTopicAdapter.OnClickListener() {

			@Override
			public void onShare(BaseAdapter adapter, View view, int position) {
				NeighborInfo info = (NeighborInfo) adapter.getItem(position);
				initUmeng(info);
			}

			@Override
			public void onParise(BaseAdapter adapter, View view, int position) {
				NeighborInfo info = (NeighborInfo) adapter.getItem(position);
				// Optimistic update: the flag and the count change locally before the request is
				// sent. Example: "4" becomes "5". `Integer.valueOf` throws if `praise_num` is not
				// numeric. Already-praised posts ("1") are left alone.
				if (info.getIs_praise().equals("0")) {
					info.setIs_praise("1");
					info.setPraise_num(String.valueOf(Integer.valueOf(info.getPraise_num()) + 1));
					adapter.notifyDataSetChanged();
					addPraise(info.getPost_id());
				}
			}

			@Override
			public void onCollection(BaseAdapter adapter, View view, int position) {
				NeighborInfo info = (NeighborInfo) adapter.getItem(position);
				// Only a post with `is_collect` "0" is collected; there is no path back to "0"
				// from this screen.
				if (info.getIs_collect().equals("0")) {
					info.setIs_collect("1");
					adapter.notifyDataSetChanged();
					// The arguments map in order to the request keys `nvitation_id`, `topics_id`
					// and `user_id` inside `addCollection`.
					addCollection(info.getPost_id(), info.getTopic_id(), user_id);
				}
			}

			@Override
			public void onComment(BaseAdapter adapter, View view, int position) {
				NeighborInfo info = (NeighborInfo) adapter.getItem(position);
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
				// This flag is the only difference from the item click above, and tells the detail
				// screen to scroll to the comments.
				bundle.putBoolean("scroll2Comment", true);
				Intent detail = new Intent(mContext, NeighborDetailActivity.class);
				detail.putExtra("bundle", bundle);
				startActivity(detail);
			}
		});

		res_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry puts back the loading state and refetches at the current `start`, so a
				// failed pull-up retries that same page.
				loadView.setVisibility(View.VISIBLE);
				lvNeighborByTopic.setVisibility(View.GONE);
				res_text.setVisibility(View.GONE);
				getNeighborByTopic(start, strTopicsId);
			}
		});
	}
	
	/**
	 * Registers the QQ, QZone and WeChat handlers on every share, then opens the share panel with
	 * one content object per platform, each carrying the post text and `share_url`.
	 */
	protected void initUmeng(NeighborInfo info) {
		addQQQZonePlatform();
		addWXPlatform();
		
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		mController.openShare(this, false);
		
		UMImage urlImage = new UMImage(this, R.drawable.share_bg);
		
		QZoneShareContent strContent = new QZoneShareContent();
		strContent.setShareContent(info.getContent());
		strContent.setTargetUrl(share_url);
		strContent.setShareMedia(urlImage);
		mController.setShareMedia(strContent);

		// QQ content gets a decoded `Bitmap`; the other three platforms share the resource-based
		// `urlImage`.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_bg);
		UMImage image = new UMImage(this, bitmap);
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(info.getContent());
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(share_url);
		mController.setShareMedia(qqShareContent);
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(info.getContent());
		weixinContent.setTargetUrl(share_url);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(info.getContent());
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);
	}
	
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(NeighborByTopicActivity.this, appId, appKey);
		qqSsoHandler.setTargetUrl(share_url);
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(NeighborByTopicActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(NeighborByTopicActivity.this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(NeighborByTopicActivity.this, appId, appSecret);
		// Same app credentials as the handler above; `setToCircle(true)` makes this second handler
		// post to WeChat Moments instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mController.getConfig().cleanListeners();
	}
	
	/** 使用SSO授权必须添加如下代码 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The social SDK keeps SSO handlers keyed by request code; results that belong to none of
		// them are ignored here.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends `community_id`, `start_num`, `topic_id` and `login_user_id` as one JSON string to
	 * `bbs/queryPostList`. On failure or on an empty first page, the retry text is shown in place
	 * of the list.
	 */
	private void getNeighborByTopic(final int start_num, String topic_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("start_num", String.valueOf(start_num));
		param.put("topic_id", topic_id);
		param.put("login_user_id", user_id);
		HttpUtil.callService(URL_NEW_POST, JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				lvNeighborByTopic.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText(Html.fromHtml("非常抱歉，未查询到话题。<font color=\"#fc8354\">点击刷新</font>"));
				lvNeighborByTopic.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				res_text.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				lvNeighborByTopic.setVisibility(View.VISIBLE);
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
					JSONObject obj = JSON.parseObject(arg0.result);
					listByTopics.clear();
					// Posts arrive under `forum_post`; a missing key yields null, which is
					// replaced by an empty list so the size checks below stay safe.
					listByTopics = JSON.parseArray(obj.getString("forum_post"), NeighborInfo.class);
					if (listByTopics == null) {
						listByTopics = new ArrayList<NeighborInfo>();
					}

					if (listByTopics != null && listByTopics.size() > 0) {
						// Only the first page decides the mode: a full page of 10 or more allows
						// pull-up paging, while a shorter one leaves pull-down only.
						if (start_num == 0) {
							if (listByTopics.size() >= 10) {
								lvNeighborByTopic.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								lvNeighborByTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}

						for (int i = 0; i < listByTopics.size(); i++) {
							if (listByTopics.get(i).getImage_url() != null) {
								// `image_url` is a `;`-separated list, for example "a.jpg;b.jpg"
								// gives two images. An empty string splits to `[""]`, which is
								// turned into an empty array so the row shows no images.
								String[] imgs = listByTopics.get(i).getImage_url().split(";");
								if (imgs.length == 1 && imgs[0].equals("")) {
									listByTopics.get(i).setPost_images(new String[] {});
								} else {
									listByTopics.get(i).setPost_images(imgs);
								}
							} else {
								listByTopics.get(i).setPost_images(new String[] {});
							}
						}

						// The field `start`, not the request's `start_num`, decides whether the
						// header is refilled and the list replaced, or the page appended.
						if (start == 0) {
							tvTopic.setText("#"+strTopicName+"#");
							tvTopicContent.setText(strTopicContent);
							bitmapUtils.display(ivTopic, strTopicUrl, new CustomBitmapLoadCallBack());
							ivTopic.setLayoutParams(lp);
							adapterByTopics.updateList(listByTopics);
						} else {
							adapterByTopics.loadMoreList(listByTopics);
						}
					} else if (start_num == 0) {
						lvNeighborByTopic.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到。");
					} else {
						Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The server reported a non-success result: the header is still filled once so
					// the topic shows, and later such results only toast.
					if (isFirst) {
						isFirst = false;
						tvTopic.setText("#"+strTopicName+"#");
						tvTopicContent.setText(strTopicContent);
						bitmapUtils.display(ivTopic, strTopicUrl, new CustomBitmapLoadCallBack());
						ivTopic.setLayoutParams(lp);
					} else {
						Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT).show();
					}
				}
				// Reached on every success path, so the pull-to-refresh spinner always stops.
				lvNeighborByTopic.onRefreshComplete();
			}
		});
	}

	/**
	 * Fades from a transparent layer into the loaded bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Overrides the display so the topic image fades in, and leaves the progress callback empty.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}
	}

	/**
	 * Rounds to the nearest pixel; for example 32 dp at density 2.0 gives 64.5, which truncates to
	 * 64.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			// 跳转到发布页面
			Intent intent = new Intent(mContext, NeighborReleaseActivity.class);
			intent.putExtra("topic_id", strTopicsId);
			this.startActivity(intent);
			break;
		}
	}
	
	// 赞Methods
		private void addPraise(String post_id) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("post_id", post_id);
			param.put("login_user_id", mLocalStorage.getString("user_id", ""));
			HttpUtil.callService(URL_ADD_PRAISE, JSON.toJSONString(param), new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					arg0.printStackTrace();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.v("HttpUtil", "返回参数---" + arg0.result);
					HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result));
				}
			});
		}

		/**
		 * Sends the collect request to `topicsBBS/addAttention`; as with praise, the local
		 * `is_collect` change stays whatever the response.
		 */
		private void addCollection(String strNvitationId, String strTopicsId, String strUserId) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("nvitation_id", strNvitationId);
			param.put("topics_id", strTopicsId);
			param.put("user_id", strUserId);
			HttpUtil.callService("topicsBBS/addAttention", JSON.toJSONString(param), new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					arg0.printStackTrace();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.v("HttpUtil", "返回参数---" + arg0.result);
					HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result));
				}
			});
		}
}
