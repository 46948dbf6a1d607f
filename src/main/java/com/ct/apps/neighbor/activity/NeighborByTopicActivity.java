/*
 * Shows the posts of one topic, whose id, image URL, name and text arrive as Intent extras, in a
 * pull-to-refresh list under a header view that holds the topic details. Pages are requested from
 * the server through HttpUtil, with the offset in start moving by 10 for each pull-up and going
 * back to 0 on pull-down. Each response decides whether pull-up stays enabled. Likes and
 * favourites change the post in the list at once and then notify the server. The share panel is
 * set up with content for WeChat, WeChat Moments, QQ and QZone.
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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.adapter.NeighborByTopicAdapter;
import com.ct.apps.neighbor.entity.NeighborInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.LoadingView;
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
 * 按话题展示邻圈帖子列表
 */
public class NeighborByTopicActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.leftButton)
	private Button btnLeft;
	@ViewInject(R.id.rightButton)
	private Button btnRight;
	
	/**
	 * Topic id, set from the "topics_id" extra in initView; it goes into every list request and
	 * into the intent that opens the release screen.
	 */
	private String strTopicsId;
	private String strTopicUrl;
	private String strTopicName;
	private String strTopicContent;
	
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_text)
	private TextView res_text;//重连服务器提示
	
	private LayoutInflater inflater;
	
	/**
	 * Only true until the first response that fails checkResultNoHint; that response still fills
	 * the header, and later ones show a toast instead.
	 */
	private boolean isFirst=true;
	/**
	 * Square size for the topic image, built once in initView and applied to ivTopic each time the
	 * header is filled.
	 */
	private FrameLayout.LayoutParams lp = null;
	
	@ViewInject(R.id.lv_neighbor_by_topic)
	PullToRefreshListView lvNeighborByTopic;
	/**
	 * The plain ListView inside the pull-to-refresh wrapper; the header, adapter and item click
	 * listener are attached to it, not to the wrapper.
	 */
	private ListView lvActual;
	
	/**
	 * Header view that holds the topic image, name and content, added above the posts.
	 */
	private View itemInfo;
	private ImageView ivTopic;
	private TextView tvTopic;
	private TextView tvTopicContent;
	
	private NeighborByTopicAdapter adapterByTopics;
	
	/**
	 * Turns dp into pixels by rounding to the nearest pixel: adding 0.5 before the int cast rounds
	 * up from .5, so 10dp at density 1.75 gives 17.5 + 0.5 = 18.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_by_topic);
		// Must come before initView, which reads the injected views and sends the first request.
		ViewUtils.inject(this);
		getUserData(false);
		initView();
		// initEvent sets a listener on the adapter built in initView, so this order is required.
		initEvent();
	}
	
	private List<NeighborInfo> listByTopics;
	
	/**
	 * Offset of the page being requested; shared by the refresh listeners, the retry click and the
	 * response handler.
	 */
	private int start=0;
	
	/**
	 * Static, so it is shared by all instances; initView sets it up again on each creation.
	 */
	private static BitmapUtils bitmapUtils = null;
	private void initView(){
		Intent intent=this.getIntent();
		strTopicsId=intent.getStringExtra("topics_id");
		strTopicUrl=intent.getStringExtra("topics_url");
		strTopicName=intent.getStringExtra("topics_name");
		strTopicContent=intent.getStringExtra("topics_content");
		
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Limits decoded images to the screen size scaled down by 3, which together with RGB_565
		// keeps bitmap memory low.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
		
		lvActual=lvNeighborByTopic.getRefreshableView();
		
		loadView.setVisibility(View.VISIBLE);
		// The list stays hidden behind the loading view until the first response arrives.
		lvNeighborByTopic.setVisibility(View.GONE);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		// Image side = (screen width − 32dp) / 3.5. For example, 1080px wide at density 3: 32dp is
		// 96px, and (1080 − 96) / 3.5 = 281.1, which the cast cuts to 281px.
		lp = new FrameLayout.LayoutParams((int)((width-dip2px(mContext,32))/3.5), (int)((width-dip2px(mContext,32))/3.5));
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		itemInfo=inflater.inflate(R.layout.item_neighbor_topic_info,null);
		ivTopic=(ImageView) itemInfo.findViewById(R.id.iv_topic);
		tvTopic=(TextView) itemInfo.findViewById(R.id.tv_topic);
		tvTopicContent=(TextView) itemInfo.findViewById(R.id.tv_topic_content);
		// Added before setAdapter, so the header comes before the adapter's rows.
		lvActual.addHeaderView(itemInfo);
		
		listByTopics=new ArrayList<NeighborInfo>();
		adapterByTopics=new NeighborByTopicAdapter(mContext, listByTopics);
		lvActual.setAdapter(adapterByTopics);
		
		getNeighborByTopic(strTopicsId, start);
	}

	private void initEvent(){
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats position 1 as the topic header and subtracts 2 to reach the
				// adapter index, so a tap on position 2 opens post 0.
				if(position!=1){
					NeighborInfo neighborInfo=(NeighborInfo) adapterByTopics.getItem(position-2);
					Intent intent=new Intent(mContext,NeighborDetailActivity.class);
					intent.putExtra("nvitationId", neighborInfo.getNvitation_id());
					intent.putExtra("userId", neighborInfo.getUser_id());
					intent.putExtra("userName", neighborInfo.getUser_name());
					intent.putExtra("userUrl", neighborInfo.getUser_icon());
					startActivity(intent);
				}
			}
		});
		
		lvNeighborByTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from offset 0; the response then replaces the adapter's list
				// instead of appending to it.
				start=0;
				getNeighborByTopic(strTopicsId, start);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up moves the offset by one page of 10: 0, 10, 20 and so on.
				start=start+10;
				getNeighborByTopic(strTopicsId, start);
			}
		});
		
		adapterByTopics.setOnClickListener(new NeighborByTopicAdapter.OnClickListener() {
			
			@Override
			public void onShare(BaseAdapter con, View v, int position) {
				NeighborInfo neighborInfo=(NeighborInfo) con.getItem(position);
				initUmeng(neighborInfo);
			}
			@Override
			public void onParise(BaseAdapter con, View v, int position) {
				NeighborInfo neighborInfo=(NeighborInfo) con.getItem(position);
				// A like is only sent from state "2". The post moves to "1" and its count goes up
				// by one ("5" becomes "6") before the server replies, so a second tap sends
				// nothing.
				if(neighborInfo.getIs_like().equals("2")){
					neighborInfo.setIs_like("1");
					neighborInfo.setNum_praise(String.valueOf(Integer.valueOf(neighborInfo.getNum_praise())+1));
					con.notifyDataSetChanged();
					addPraise(neighborInfo.getNvitation_id(),user_id);
				}
			}
			@Override
			public void onCollection(BaseAdapter con, View v, int position) {
				NeighborInfo neighborInfo=(NeighborInfo) con.getItem(position);
				// Same one-way change as a like: only "2" moves to "1", and the list is redrawn
				// before addCollection is called.
				if(neighborInfo.getIs_attention().equals("2")){
					neighborInfo.setIs_attention("1");
					con.notifyDataSetChanged();
					addCollection(neighborInfo.getNvitation_id(),neighborInfo.getTopics_id(),user_id);
				}
			}
		});
		
		res_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadView.setVisibility(View.VISIBLE);
				lvNeighborByTopic.setVisibility(View.GONE);
				res_text.setVisibility(View.GONE);
				// Retries at the current offset, so after a failed pull-up the same page is
				// requested again.
				getNeighborByTopic(strTopicsId, start);
			}
		});
	}
	
	//友盟集成
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Registers the platforms and opens the panel. Then it sets one content object for each
	 * platform, each with the post text, the share_bg image and Constants.SHARE_URL.
	 */
	protected void initUmeng(NeighborInfo neighborInfo) {
		addQQQZonePlatform();
		addWXPlatform();

		//集成指定的平台
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		//打开分享面板
		mController.openShare(this, false);
		
		//图片
		UMImage urlImage = new UMImage(this, R.drawable.share_bg);
		
		//QQ空间分享内容设置
		QZoneShareContent qzone = new QZoneShareContent();
		//设置分享文字
		qzone.setShareContent(neighborInfo.getContent());
		//设置点击消息的跳转URL
		qzone.setTargetUrl(Constants.SHARE_URL);
		//设置分享图片
		qzone.setShareMedia(urlImage);
		//设置分享到Qzone的内容
		mController.setShareMedia(qzone);
		
		//QQ分享内容设置
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.share_bg));
		// QQ gets the image as a decoded Bitmap, while the other three share the resource-based
		// urlImage.
		QQShareContent qqShareContent = new QQShareContent();
		//设置分享文字
		qqShareContent.setShareContent(neighborInfo.getContent());
		//设置分享图片
		qqShareContent.setShareMedia(image);
		//设置点击消息的跳转URL
		qqShareContent.setTargetUrl(Constants.SHARE_URL);
		
		//设置分享到QQ的内容
		mController.setShareMedia(qqShareContent);
		
		//微信分享内容设置
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		//设置分享文字
		weixinContent.setShareContent(neighborInfo.getContent());
		//设置点击消息的跳转URL
		weixinContent.setTargetUrl(Constants.SHARE_URL);
		//设置分享图片
		weixinContent.setShareMedia(urlImage);
		
		//设置分享到微信的内容
		mController.setShareMedia(weixinContent);
		
		//朋友圈分享内容设置
		CircleShareContent circleMedia = new CircleShareContent();
		//设置分享文字
		circleMedia.setShareContent(neighborInfo.getContent());
		//设置分享图片
		circleMedia.setShareMedia(urlImage);
		//设置点击消息的跳转URL
		circleMedia.setTargetUrl(Constants.SHARE_URL);
		
		//设置分享到朋友圈的内容
		mController.setShareMedia(circleMedia);
		
	}
	//QQ和QQ空间的平台参数
	private void addQQQZonePlatform() {
		// The QQ and QZone handlers are built with the same id and key.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		//添加QQ支持，并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// A target URL for the QQ handler itself, apart from the one set on the QQ share content
		// in initUmeng.
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();
		
		//添加QQ空间的分享,QZoneSsoHandler
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	//微信平台参数
	private void addWXPlatform() {
		//添加微信，微信朋友圈
		String appId = "YOUR_WEIXIN_APP_ID";
		// One id and secret pair is used by both the WeChat handler and the Moments handler.
		String appSecret = "YOUR_WEIXIN_APP_SECRET"; 
		
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		
		//朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// setToCircle(true) turns this second handler into the Moments target; without it both
		// handlers would share to chats.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listeners kept in the share controller's config when the screen is destroyed.
		mController.getConfig().cleanListeners();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** SSO授权回调 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sends topics_id, start_num and user_id as a JSON body. A success shows the list and fills or
	 * extends it, and a failure swaps in the retry text. Both paths end the refresh animation.
	 */
	private void getNeighborByTopic(String topics_id,final int start_num) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("topics_id", topics_id);
		param.put("start_num", String.valueOf(start_num));
		param.put("user_id", user_id);
		HttpUtil.callService("topicsBBS/selNvitationByTopics", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				lvNeighborByTopic.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText(Html.fromHtml("非常抱歉，未查询到话题。<font color=\"#fc8354\">点击刷新</font>"));
				// Without this the pull-to-refresh spinner would keep running after a failure.
				lvNeighborByTopic.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				res_text.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				lvNeighborByTopic.setVisibility(View.VISIBLE);
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				// The body is parsed here for the check and again below to read the posts.
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					
					if(listByTopics!=null) listByTopics.clear();
					// The parsed array replaces the field; a null or empty first page falls through to
					// the not-found message below.
					listByTopics = JSON.parseArray(obj.getString("nvitation"), NeighborInfo.class);
					
					if(listByTopics!=null&&listByTopics.size()>0){
						// Only the first page decides the mode: 10 or more posts allow pull-up for
						// more, and fewer allow only pull-down.
						if(start_num==0){
							if(listByTopics.size()>=10){
								lvNeighborByTopic.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								lvNeighborByTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只支持下拉刷新
							}
						}
						for (int i = 0; i < listByTopics.size(); i++) {
							if(listByTopics.get(i).getPicture_url()!=null){
								// picture_url holds image URLs separated by ';': "a;b" gives two
								// entries. An empty string splits into one empty entry, which the
								// next line treats as no images.
								String[] imgs=listByTopics.get(i).getPicture_url().split(";");
								if(imgs.length==1&&imgs[0].equals(""))
									listByTopics.get(i).setStrImgs(new String[]{});
								else
									listByTopics.get(i).setStrImgs(imgs);
							}else{
								listByTopics.get(i).setStrImgs(new String[]{});
							}
						}
						// The first page fills the header and replaces the adapter contents; later
						// pages go to loadMoreList.
						if(start==0){
							tvTopic.setText("#"+strTopicName+"#");
							tvTopicContent.setText(strTopicContent);
							
							bitmapUtils.display(ivTopic, strTopicUrl, new CustomBitmapLoadCallBack());
							ivTopic.setLayoutParams(lp);
							
							adapterByTopics.updateList(listByTopics);
						}else{
							adapterByTopics.loadMoreList(listByTopics);
						}
					}else if(start_num==0){//集合为空
						lvNeighborByTopic.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到。");
					}else{
						Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Even when the check fails, the header is filled once so the topic still
					// shows.
					if(isFirst){
						isFirst=false;
						tvTopic.setText("#"+strTopicName+"#");
						tvTopicContent.setText(strTopicContent);
						
						bitmapUtils.display(ivTopic, strTopicUrl, new CustomBitmapLoadCallBack());
						ivTopic.setLayoutParams(lp);
					}else
						Toast.makeText(mContext, "已显示全部信息", Toast.LENGTH_SHORT).show();
				}
				// Runs on every success branch so the refresh spinner always stops.
				lvNeighborByTopic.onRefreshComplete();
			}
		});
	}
	
	/** 渐变显示图片回调类 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	/**
	 * Leaves onLoading empty, so no progress is shown, and fades each loaded bitmap in instead of
	 * setting it directly.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

	}
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Two layers: the transparent drawable first and the bitmap second, so the transition
		// fades from empty to the image.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		// The fade lasts 500 ms.
		transitionDrawable.startTransition(500);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftButton:
				this.finish();
				break;
			case R.id.rightButton:
				Intent intentRelease=new Intent(mContext,NeighborReleaseActivity.class);
				// The release screen gets the topic id under "topic_id", not the "topics_id" key
				// this screen reads.
				intentRelease.putExtra("topic_id", strTopicsId);
				startActivity(intentRelease);
				break;
			default:
				break;
		}
	}
	
	//点赞
	private void addPraise(String strNvitationId,String strUserId) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("nvitation_id", strNvitationId);
		param.put("user_id", strUserId);
		
		// The like count and state were already changed locally by onParise; the reply only goes
		// through checkResultNoHint, and failures are only printed.
		HttpUtil.callService("topicsBBS/addPraise", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result));
			}
		});
	}
	//收藏
	private void addCollection(String strNvitationId,String strTopicsId,String strUserId) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("nvitation_id", strNvitationId);
		// Unlike addPraise, the favourite request also carries the post's topic id.
		param.put("topics_id", strTopicsId);
		param.put("user_id", strUserId);
		
		HttpUtil.callService("topicsBBS/addAttention", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result));
			}
		});
	}
}
