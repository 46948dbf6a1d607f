/*
 * Shows one neighborhood post with its comment list, pages in more comments, and lets the user
 * like, follow, comment on or share the post. onCreate injects the views, then init reads the
 * intent extras, builds the two header views, attaches the adapter and sends the first
 * getNeighborDetail request. A successful reply passes the post and one page of comments to
 * showInfo. The fields start, isLoading and isFirst are shared by the scroll, refresh and network
 * callbacks and by showInfo, and they drive paging in steps of ten. Like and follow update the
 * screen first and then post to the server.
 */
package com.ct.apps.neighbor.activity;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.adapter.NeighborDetailAdapter;
import com.ct.apps.neighbor.entity.NeighborInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.LoadingView;
import com.ct.apps.neighbor.view.NoScrollGv;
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
 * 邻里圈-帖子详情
 */
public class NeighborDetailActivity extends BaseActivity {
	
	/**
	 * Hidden while loading. After a failed request it shows the error text, and a click on it
	 * retries the fetch with the current start.
	 */
	@ViewInject(R.id.res_text)
	private TextView res_text;// ListView请求回来的结果
	@ViewInject(R.id.title_text)
	private TextView tvTitle;// 标题
	@ViewInject(R.id.leftButton)
	private Button leftButton;//左侧按钮
	@ViewInject(R.id.rightButton)
	private TextView rightButton;//右侧按钮
	
	@ViewInject(R.id.loadView)
	private LoadingView loadView;// 正在加载的view
	
	@ViewInject(R.id.lv_neighbor_detail) 
	PullToRefreshListView lvNeighborDetail;// 可以刷新的ListView
	/**
	 * Inner ListView of the pull-to-refresh widget. Headers, footers and the adapter are attached
	 * to this view, not to the wrapper.
	 */
	private ListView lvActual;// 从可以刷新的ListView中获取真正的List View
	
	/**
	 * The scroll listener shows it only once the first visible position is 2 or more, and hides it
	 * otherwise.
	 */
	@ViewInject(R.id.neighbor_detail_tab)
	private View neighborDetailTab;// 详情中的评论Tab，显示在ListView上面
	
	/**
	 * Grid widths chosen by image count in showInfo: one third, two thirds or the full content
	 * width.
	 */
	private LinearLayout.LayoutParams lp1st = null;// 1张图的LinearLayout参数
	private LinearLayout.LayoutParams lp2nd = null;// 2张图的LinearLayout参数
	private LinearLayout.LayoutParams lp3rd = null;// 3张图的LinearLayout参数
	
	
	private String strUserId;// 用户ID
	private String strUserName;// 楼主用户名
	private String strNvitationId;// 邀请函ID
	private String strUserUrl;// 楼主头像地址

	/**
	 * Set from the intent or by the comment button. It is cleared after one setSelection(2), so
	 * the jump happens only once.
	 */
	private boolean scroll2Comment;// 是否跳到指定ITEM（评论）
	private View itemInfo;// ITEM显示（发帖人信息及发帖内容）
	private ImageView ivPosted;// 发帖人图像
	private ImageView ivPostedCorner;// 角标
	private TextView tvPosted;// 帖子发布者
	private TextView tvPostedTime;// 帖子发布时间
	private TextView tvPostingContent;// 帖子具体内容
	private NoScrollGv imgs;// 帖子中的图片
	
	private LinearLayout llytShare;// 转发
	private LinearLayout llytPraise;// 点赞
	private LinearLayout llytComment;// 评论
	private LinearLayout llytCollection;// 关注
	private TextView tvComtNum;// 评论数量
	private TextView tvPraiseNum;// 点赞数量
	private ImageView ivPraise;// 点赞
	private ImageView ivCollection;// 关注
	
	/**
	 * Handed to the adapter at construction. Later pages reach the adapter through updateList and
	 * loadMoreList.
	 */
	private List<NeighborInfo> list;// 基本数据
	private View itemTab;// Tab评论项
	@ViewInject(R.id.tv_comment_num)
	private TextView tvDetailComment;// 详情评论数量
	private TextView tvCommentNum;// 评论数量
	
	/**
	 * Sent as start_num. It grows by 10 on each last-item event and resets to 0 on
	 * pull-to-refresh. showInfo fills the post header only while it is 0.
	 */
	private int start = 0;// 从第几项开始
	
	/**
	 * Blocks duplicate page requests from the last-item listener. showInfo also leaves it true
	 * when no further comments are expected, and that stops paging.
	 */
	private boolean isLoading = false;// 是否正在加载更多的项
	/**
	 * Makes sure the "all comments shown" footer is added at most once for the life of the
	 * activity.
	 */
	private boolean isFirst = false;// 是否第一次
	
	private LayoutInflater inflater;// 布局填充器
	
	/**
	 * Static, so every instance shares it and each init reconfigures it. GridImgsAdapter also
	 * loads through it.
	 */
	private static BitmapUtils bitmapUtils;// 下载图片的工具类
	
	private NeighborDetailAdapter neighborDetailAdapter;// 列表的适配器
	
	/**
	 * First layer of the fade-in transition built in fadeInDisplay.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	
	/**
	 * Post from the last successful reply. It stays null until then, which is why the click
	 * handlers check it before use.
	 */
	private NeighborInfo neighborInfo;// 需要的数据
	
	private View itemMsg;// 显示“已显示全部评论”
	
	private View itemLoading;// 显示原型loading
	
	/**
	 * Share controller, configured in initUmeng and released in onDestroy.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	
	
	// ======================================
	// 继承、父类方法、事件
	// ======================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_neighbor_detail);// 视图
		
		// Injection must follow setContentView so the annotated fields can be found. init must
		// then run before initEvent, because the header buttons that initEvent wires up are looked
		// up in init.
		ViewUtils.inject(this);// 注释框架
		
		// 获取个人详情信息
		getUserData(false);
		
		// 初始化控件Id
		init();
		
		// 初始化事件
		initEvent();
	}
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 返回邻里圈列表
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 评论
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (neighborInfo != null) {
					Intent comment = new Intent(mContext, NeighborCommentActivity.class);
					comment.putExtra("nvitation_id", neighborInfo.getNvitation_id());
					comment.putExtra("mode", "comment");
					startActivity(comment);
				}
			}
		});
		
		// 滑动监听事件
		lvNeighborDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first visible position reaches 2, the floating comment tab above the
				// list replaces the tab header that has scrolled away.
				neighborDetailTab.setVisibility(firstVisibleItem >= 2 ? View.VISIBLE : View.GONE);
			}
			
		});
		
		// 滑动到底部事件
		lvNeighborDetail.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Each time the end is reached, the offset moves forward by 10. For example, the
				// first event requests start_num 10 and the next one 20. No new request is sent
				// until showInfo or onFailure clears isLoading.
				if (!isLoading) {
					isLoading = true;
					start += 10;
					getNeighborDetail(strNvitationId, start);
				}
			}
		});
		
		// 刷新事件
		lvNeighborDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starting again from 0 makes showInfo refill the header and replace the comment
				// list through updateList instead of appending to it.
				start = 0;
				getNeighborDetail(strNvitationId, start);
			}
		});
		
		// 转发
		llytShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (neighborInfo != null) {
					initUmeng();
				}
			}
		});
		
		// 点赞
		llytPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "2" is treated as not yet liked. The screen updates before the request, so
				// num_praise "4" shows "5". The stored num_praise is not changed, and addPraise's
				// callbacks only log and check the reply.
				if (neighborInfo != null && neighborInfo.getIs_like().equals("2")) {// 当前帖子赞与未赞
					neighborInfo.setIs_like("1");
					tvPraiseNum.setText(String.valueOf(Integer.valueOf(neighborInfo.getNum_praise()) + 1));
					ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
					
					// 发送到服务器
					addPraise(neighborInfo.getNvitation_id(), neighborInfo.getUser_id());
				}
			}
		});
		
		// 评论
		llytComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 滚动到指定的ITEM事件
				scroll2Comment = true;
				
				// The flag is set on the line above, so every click jumps to list position 2.
				if (scroll2Comment) {
					lvNeighborDetail.getRefreshableView().setSelection(2);
					scroll2Comment = false;
				}
			}
		});
		
		// 关注
		llytCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "2" is treated as not followed. The icon switches at once, and addCollection's
				// callbacks only log and check the reply.
				if (neighborInfo != null && neighborInfo.getIs_attention().equals("2")) {// 当前帖子关注与未关注
					neighborInfo.setIs_attention("1");
					ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
					
					// 发送到服务器
					addCollection(neighborInfo.getNvitation_id(), neighborInfo.getTopics_id(), neighborInfo.getUser_id());
				}
			}
		});
		
		// 重新加载
		res_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 视图出理
				loadView.setVisibility(View.VISIBLE);
				// Restores the loading state that init shows before the first request. The retry
				// reuses whatever offset start currently holds.
				lvNeighborDetail.setVisibility(View.GONE);
				res_text.setVisibility(View.GONE);
				
				// 再次加载
				getNeighborDetail(strNvitationId, start);
			}
		});
	}
	
	/**
	 * Registers the share handlers, limits the panel to four targets and opens it. It then sets
	 * one content object for each target, each with the post text and Constants.SHARE_URL. Callers
	 * check neighborInfo first, because its content is read here.
	 */
	protected void initUmeng() {
		// 配置需要分享的相关平台
		addQQQZonePlatform();
		addWXPlatform();

		// The order here is the order in which the targets are listed on the panel.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		mController.openShare(this, false);
		
		// This resource-based image is reused for QZone, WeChat and the circle. QQ instead gets a
		// bitmap decoded from the same resource.
		UMImage urlImage = new UMImage(this, R.drawable.share_bg);
		
		// qzone 设置分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		//设置分享文字
		qzone.setShareContent(neighborInfo.getContent());
		//设置点击消息的跳转URL
		qzone.setTargetUrl(Constants.SHARE_URL);
		//设置分享图片
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);
		
		// qq 设置分享内容
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_bg);
		UMImage image = new UMImage(this, bitmap);
		QQShareContent qqShareContent = new QQShareContent();
		//设置分享文字
		qqShareContent.setShareContent(neighborInfo.getContent());
		//设置分享图片
		qqShareContent.setShareMedia(image);
		//设置点击分享内容的跳转链接
		qqShareContent.setTargetUrl(Constants.SHARE_URL);
        mController.setShareMedia(qqShareContent);
        
        // 微信 设置分享内容
  		WeiXinShareContent weixinContent = new WeiXinShareContent();
  		//设置分享文字
  		weixinContent.setShareContent(neighborInfo.getContent());
  		// 设置分享目标URL
  		weixinContent.setTargetUrl(Constants.SHARE_URL);
  		//设置分享图片
  		weixinContent.setShareMedia(urlImage);
  		mController.setShareMedia(weixinContent);
  		// 微信朋友圈 设置分享内容
  		CircleShareContent circleMedia = new CircleShareContent();
  		circleMedia.setShareContent(neighborInfo.getContent());
  		//设置分享图片
  		circleMedia.setShareMedia(urlImage);
  		//设置点击消息的跳转URL
  		circleMedia.setTargetUrl(Constants.SHARE_URL);
  		mController.setShareMedia(circleMedia);
	}

	/**
	 * @功能描述 : 添加qq qzone平台
	 */
	private void addQQQZonePlatform() {
		// One id and key pair registers both the QQ handler and the QZone handler.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// 添加qq平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加qzone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// Both handlers share one id and secret. setToCircle(true) turns the second one into the
		// circle target.
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	@Override
	public void onDestroy() {
		// Releases the listeners held by the share controller's config.
		super.onDestroy();
		/** 清除友盟的listeners **/
		mController.getConfig().cleanListeners();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 初始化ID
	 */
	private void init() {
		Intent intent = getIntent();
		// These extras identify the post and its author. The avatar URL and the user name are
		// shown directly in the header instead of coming from the server reply.
		strNvitationId = intent.getStringExtra("nvitationId");// 邀请函ID
		strUserId = intent.getStringExtra("userId");// 用户ID
		strUserName = intent.getStringExtra("userName");// 楼主用户名
		strUserUrl = intent.getStringExtra("userUrl");// 楼主头像地址
		scroll2Comment = intent.getBooleanExtra("scroll2Comment", false); // 是否跳到指定ITEM
		
		// 下载图片控制器初始化
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		// The same placeholder image is shown while loading and after a failed load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory
		// and drops transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
		
		// Content width is 272dp minus 8dp. At density 2 that is 544 - 16 = 528 px. One image uses
		// 528/3 = 176 px, two images use 176*2 = 352 px, and three or more use 528 px. The
		// division by 3 happens before the multiplication by 2.
		lp1st = new LinearLayout.LayoutParams((dip2px(mContext, 272) - dip2px(mContext, 8)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams((dip2px(mContext, 272) - dip2px(mContext, 8)) / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3rd = new LinearLayout.LayoutParams((dip2px(mContext, 272) - dip2px(mContext, 8)), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		tvTitle.setText("详情");
		
		// 初始化视图
		loadView.setVisibility(View.VISIBLE);
		lvNeighborDetail.setVisibility(View.GONE);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lvActual = lvNeighborDetail.getRefreshableView();
		itemInfo = inflater.inflate(R.layout.item_neighbor_detail_info, null);
		itemTab = inflater.inflate(R.layout.item_neighbor_detail_tab, null);
		itemLoading = inflater.inflate(R.layout.item_neighbor_detail_loading, null);
		itemMsg = inflater.inflate(R.layout.item_neighbor_detail_msg, null);
		
		ivPosted = (ImageView) itemInfo.findViewById(R.id.iv_posted);
		ivPostedCorner = (ImageView) itemInfo.findViewById(R.id.iv_posted_corner);
		tvPosted = (TextView) itemInfo.findViewById(R.id.tv_posted);// 发布者
		tvPostedTime = (TextView) itemInfo.findViewById(R.id.tv_posted_time);// 发表时间
		tvPostingContent = (TextView) itemInfo.findViewById(R.id.tv_posting_content);// 发表内容
		imgs = (NoScrollGv) itemInfo.findViewById(R.id.no_scroll_gv);
		
		llytShare = (LinearLayout) itemInfo.findViewById(R.id.llyt_share);// 转发
		llytPraise = (LinearLayout) itemInfo.findViewById(R.id.llyt_praise);// 点赞
		llytComment = (LinearLayout) itemInfo.findViewById(R.id.llyt_comment);// 评论
		llytCollection = (LinearLayout) itemInfo.findViewById(R.id.llyt_collection);// 关注
		
		tvComtNum = (TextView) itemInfo.findViewById(R.id.tv_comment_num);// 评论数量
		tvPraiseNum = (TextView) itemInfo.findViewById(R.id.tv_praise_num);// 点赞数量
		ivPraise = (ImageView) itemInfo.findViewById(R.id.iv_praise);// 点赞图标		
		ivCollection = (ImageView) itemInfo.findViewById(R.id.iv_collection);// 关注图标		
		tvCommentNum = (TextView) itemTab.findViewById(R.id.tv_comment_num);// 评论数量
		
		// Headers are added before setAdapter, as older ListView versions require. itemInfo
		// becomes position 0 and itemTab position 1 of the inner list.
		lvActual.addHeaderView(itemInfo);
		lvActual.addHeaderView(itemTab);
		
		list = new ArrayList<NeighborInfo>();
		rightButton.setVisibility(View.GONE);
		
		neighborDetailAdapter = new NeighborDetailAdapter(mContext, list);
		lvActual.setAdapter(neighborDetailAdapter);
		
		// 获取帖子详情
		getNeighborDetail(strNvitationId, start);
	}
	
	// ======================================
	// 网络数据请求
	// ======================================
	/**
	 * 网络请求获取邻里圈帖子详情数据
	 */
	private void getNeighborDetail(String strNvitationId, int start_num) {
		// The body is a JSON object of the post id, the page offset and the inherited user_id.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("start_num", String.valueOf(start_num));
		param.put("login_user", user_id);
		
		String sendParam = JSON.toJSONString(param);
		HttpUtil.callService("topicsBBS/selNvitation", sendParam, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Clearing isLoading lets a later last-item event retry. Ending the refresh stops
				// the pull indicator.
				error.printStackTrace();
				isLoading = false;
				lvNeighborDetail.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText(Html.fromHtml("非常抱歉，未查询到详情。<font color=\"#fc8354\">点击刷新</font>"));
				lvNeighborDetail.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The list becomes visible even when the result check below fails. The comment
				// button only appears after a reply has arrived.
				res_text.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				lvNeighborDetail.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				// Data is read only when HttpUtil's result check passes. The reply is then parsed
				// again to take the "nvitation" object and the "comment" array.
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					neighborInfo = JSON.parseObject(obj.getString("nvitation"), NeighborInfo.class);
					List<NeighborInfo> listNeighbor = JSON.parseArray(obj.getString("comment"), NeighborInfo.class);
					// 显示Info内容
					showInfo(neighborInfo, listNeighbor);
				}
				
				// Runs on both the success and failure paths, so a pull-to-refresh always ends.
				lvNeighborDetail.onRefreshComplete();
			}
		});
	}
	
	// ======================================
	// 自定义方法
	// ======================================
	/**
	 * 将数据装载到控件 （1.帖子信息 2.评论列表）
	 * 
	 * @param neighborInfo
	 *            帖子信息
	 * @param listNeighbor
	 *            评论列表
	 */
	private void showInfo(NeighborInfo neighborInfo, List<NeighborInfo> listNeighbor) {
		// Cleared first. The comment branches below may set it again to stop paging.
		isLoading = false;
		
		// The post header and counters are filled only for the first page. Later pages only add
		// comments.
		if (start == 0) {
			tvComtNum.setText(neighborInfo.getNum_comment());
			tvPraiseNum.setText(neighborInfo.getNum_praise());
			if (neighborInfo.getIs_like().equals("1")) {
				ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
			} else {
				ivPraise.setBackgroundResource(R.drawable.neighbor_praise_nm);
			}
			if (neighborInfo.getIs_attention().equals("1")) {
				ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
			} else {
				ivCollection.setBackgroundResource(R.drawable.neighbor_collection_nm);
			}
			
			if (neighborInfo.getPicture_url() != null) {
				// Picture URLs are joined by ";". "a;b" gives two images. An empty string splits
				// into [""], which is treated as having no images. A trailing ";" adds no empty
				// entry.
				String[] imgs = neighborInfo.getPicture_url().split(";");
				if (imgs.length == 1 && imgs[0].equals("")) {
					neighborInfo.setStrImgs(new String[] {});
				} else {
					neighborInfo.setStrImgs(imgs);
				}
			} else {
				neighborInfo.setStrImgs(new String[] {});
			}
			bitmapUtils.display(ivPosted, strUserUrl, new CustomBitmapLoadCallBack());// 头像
			tvPosted.setText(strUserName);// 用户名
			
			tvPostingContent.setText(neighborInfo.getContent());
			tvCommentNum.setText(neighborInfo.getNum_comment());
			
			tvDetailComment.setText(neighborInfo.getNum_comment());
			
			// The column count follows the image count: 1, 2, or 3 for three or more. The matching
			// width is one of the layout params built in init.
			if (neighborInfo.getStrImgs().length == 0) {
				this.imgs.setVisibility(View.GONE);
			} else {
				this.imgs.setVisibility(View.VISIBLE);
				if (neighborInfo.getStrImgs().length == 1) {
					this.imgs.setNumColumns(1);
					this.imgs.setLayoutParams(lp1st);
				} else if (neighborInfo.getStrImgs().length == 2) {
					this.imgs.setNumColumns(2);
					this.imgs.setLayoutParams(lp2nd);
				} else {
					this.imgs.setNumColumns(3);
					this.imgs.setLayoutParams(lp3rd);
				}
				GridImgsAdapter adapter = new GridImgsAdapter(mContext, neighborInfo.getStrImgs());
				this.imgs.setAdapter(adapter);
			}
		}
		
		// When the intent asked to open at the comments, this jumps to position 2 once, after the
		// first data has loaded.
		if (scroll2Comment) {
			lvNeighborDetail.getRefreshableView().setSelection(2);
			scroll2Comment = false;
		}
		
		if (listNeighbor != null && listNeighbor.size() != 0) {// 说明有评论
			// The returned page is compared with the total comment count. For example, if the
			// first page holds 8 comments and the total is 8, isLoading stays true and the loading
			// footer is removed. If the total is 25 and the page holds 10, the loading footer is
			// added.
			if (listNeighbor.size() < Integer.valueOf(neighborInfo.getNum_comment())) {// 说明清单中没有全部评论
				addFootView(lvNeighborDetail, itemLoading);
			} else {// 说明清单中已经全部评论
				isLoading = true;
				removeFootView(lvNeighborDetail, itemLoading);
			}
			removeFootView(lvNeighborDetail, itemMsg);
			// 将数据更新到列表中
			if (start == 0) {
				// Offset 0 replaces the adapter's list. Any other offset appends the page to it.
				neighborDetailAdapter.updateList(listNeighbor);
			} else {
				neighborDetailAdapter.loadMoreList(listNeighbor);
			}
		} else {// 说明没有评论
			// An empty page or a null page stops paging and shows the end-of-list message footer
			// only the first time this branch runs.
			isLoading = true;
			removeFootView(lvNeighborDetail, itemLoading);
			if (!isFirst) {
				isFirst = true;
				addFootView(lvNeighborDetail, itemMsg);
			}
		}
	}
	
	/**
	 * 图片渐入
	 * @param imageView
	 * @param bitmap
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Cross-fades from the static start layer to the loaded bitmap over 500 ms.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	
	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// For example, density 1.5 and 272dp give 408 + 0.5, which truncates to 408 px. The 0.5
		// rounds to the nearest pixel instead of always rounding down.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	// ======================================
	// 自定义类
	// ======================================
	/**
	 * 自定义网络图片下载后的逻辑处理
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		/**
		 * Empty, so nothing is shown while an image is downloading.
		 */
		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
				long total, long current) {
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Every completed load fades in, whatever source the bitmap came from.
			fadeInDisplay(container, bitmap);
		}
	}
	// ======================================
	// 内部类
	// ======================================
	/**
	 * 图片适配器
	 */
	private class GridImgsAdapter extends BaseAdapter {
		/**
		 * Adapter for the image grid. It also holds the context used to launch the gallery.
		 */
		private Context context = null;
		private String[] imgs = null;
		private LayoutInflater inflater = null;
		private int width = 0;
		
		public GridImgsAdapter(Context context, String[] imgs) {
			this.context = context;
			// A null or empty array becomes an empty array, so getCount returns 0 instead of
			// failing.
			if (imgs == null || imgs.length == 0) {
				this.imgs = new String[] {};
			} else {
				this.imgs = imgs;
			}
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Same cell width as lp1st: one third of the content width.
			width = (dip2px(context, 272) - dip2px(context, 8)) / 3;
		}
		
		@Override
		public int getCount() {
			return imgs.length;
		}
		
		@Override
		public Object getItem(int position) {
			return imgs[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_neighbor_grid_image, null);
				
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every cell is forced to a square of that width each time it is bound, recycled views
			// included.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			holder.picture.setLayoutParams(params);
			// Loads through the activity's shared bitmapUtils, with the same fade-in callback that
			// the avatar uses.
			bitmapUtils.display(holder.picture, imgs[position], new CustomBitmapLoadCallBack());
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole URL array and the tapped index, so the gallery can open at
					// that image.
					Intent gallery = new Intent(context, NeighborGalleryActivity.class);
					gallery.putExtra("imgs", imgs);
					gallery.putExtra("item", position);
					context.startActivity(gallery);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			private ImageView picture;
		}
	}
	
	/**
	 * Adds the footer only when the list holds exactly one footer, so repeated calls don't stack
	 * copies. With no footers or with two or more, it does nothing.
	 */
	private void addFootView(PullToRefreshListView plv, View footView) {
		ListView lv = plv.getRefreshableView();
		if (lv.getFooterViewsCount() == 1) {
			lv.addFooterView(footView);
		}
	}
	
	/**
	 * Removes the given view only when more than one footer is present. With one footer or none,
	 * it does nothing.
	 */
	private void removeFootView(PullToRefreshListView plv, View footView) {
		ListView lv = plv.getRefreshableView();
		if (lv.getFooterViewsCount() > 1) {
			lv.removeFooterView(footView);
		}
	}
	
	/**
	 * 点赞
	 */
	private void addPraise(String strNvitationId, String strUserId) {
		// Sends the post id and the post's user_id taken from neighborInfo. The reply is only
		// logged and passed to the result check.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("user_id", strUserId);
		
		String sendParam = JSON.toJSONString(param);
		HttpUtil.callService("topicsBBS/addPraise", sendParam, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result));
			}
		});
	}
	
	/**
	 * 关注
	 */
	private void addCollection(String strNvitationId, String strTopicsId, String strUserId) {
		// Sends the post, topic and user ids. As with addPraise, the reply is only logged and
		// checked, and the screen has already changed.
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("topics_id", strTopicsId);
		param.put("user_id", strUserId);
		
		String sendParam = JSON.toJSONString(param);
		HttpUtil.callService("topicsBBS/addAttention", sendParam, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result));
			}
		});
	}
	
}
