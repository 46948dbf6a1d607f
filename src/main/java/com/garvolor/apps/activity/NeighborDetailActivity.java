/*
 * Shows one neighborhood forum post, with its author, text and images as list headers, and pages
 * its comments in from the server below them. initView reads the post fields from the launching
 * intent's bundle, builds the header views, draws them with showDetailInfo and requests the first
 * page. The callback in getNeighborDetail hands each page to showInfo, which fills the adapter and
 * uses the footer views and isLoading to decide whether more pages may be fetched. The scroll,
 * refresh and retry listeners set up in initEvent share the fields start and isLoading, and they
 * need the header views and adapter that initView creates first. Praise and collection taps update
 * the screen at once and then notify the server. Comments written in NeighborCommentActivity come
 * back through onActivityResult and are added to the list locally.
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
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.adapter.NeighborDetailAdapter;
import com.garvolor.apps.entity.Comment;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.garvolor.apps.view.NoScrollGv;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighborDetailActivity extends BaseActivity {

    /**
     * Service paths passed to HttpUtil.callService; each request body is a JSON object built from
     * a string map.
     */
    private static final String URL_COMMENT = "bbs/queryCommentList";// 评论列表
    private static final String URL_ADD_PRAISE = "bbs/addPraise";// 添加赞

    /**
     * Start layer of the fade built by fadeInDisplay; being static, one instance serves every
     * image load.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    @ViewInject(R.id.title_text)
    private TextView tvTitle;
    @ViewInject(R.id.leftButton)
    private Button leftButton;
    @ViewInject(R.id.rightButton)
    private TextView rightButton;
    @ViewInject(R.id.res_text)
    private TextView res_text;
    @ViewInject(R.id.loadView)
    private LoadingView loadView;
    @ViewInject(R.id.lv_neighbor_detail)
    PullToRefreshListView lvNeighborDetail;
    @ViewInject(R.id.tv_comment_num)
    private TextView tvDetailComment;
    @ViewInject(R.id.neighbor_detail_tab)
    private View neighborDetailTab;
    
    /**
     * Backing list handed to NeighborDetailAdapter in initView; later pages reach the adapter
     * through updateList and loadMoreList.
     */
    private List<Comment> list;
    private NoScrollGv imgs;
    
    /**
     * Views of the itemInfo header inflated in initView, not of the activity layout, so they stay
     * null until initView has run.
     */
    private ImageView ivPosted;
    private ImageView ivPostedCorner;
    private TextView tvPosted;
    private TextView tvPostedTime;
    private TextView tvPostingContent;
    
    /**
     * initEvent attaches click listeners to these header layouts, which is why it must run after
     * initView.
     */
    private LinearLayout llytShare;
    private LinearLayout llytPraise;
    private LinearLayout llytComment;
    private LinearLayout llytCollection;
    
    private TextView tvComtNum;
    private TextView tvPraiseNum;
    /**
     * tvCommentNum belongs to the itemTab header while tvComtNum belongs to itemInfo;
     * showDetailInfo writes the same count to both and to tvDetailComment.
     */
    private TextView tvCommentNum;
    private ImageView ivPraise;
    private ImageView ivCollection;
    
    private LayoutInflater inflater;
    private ListView lvActual;
    // 帖子详情页传过来的值
    private String strPostId;
    private String strTopicId; // 帖子所属话题id
    private String strUserId;
    private String strUserName;
    private String strUserIcon;
    private String strContent;
    private String strCreateTime;
    private String strImageUrl;
    private String strCommunityId;
    /**
     * Counts and flags arrive as strings: strIsPraise and strIsCollect are compared with "0" and
     * "1", and strPraiseNum and strCommentNum are parsed with Integer.valueOf when a praise is
     * added or a page is checked.
     */
    private String strPraiseNum;
    private String strCommentNum;
    private String strIsPraise;
    private String strIsCollect;
    
    /**
     * Grid widths set in initView from a 272dp span less 8dp: lp1st holds one third, lp2nd two
     * thirds and lp3rd the whole span, so the grid narrows to fit one, two or three columns.
     */
    private LinearLayout.LayoutParams lp1st = null;
    private LinearLayout.LayoutParams lp2nd = null;
    private LinearLayout.LayoutParams lp3rd = null;

    /**
     * Request codes for NeighborCommentActivity, one for a comment on the post and one for a reply
     * to an existing comment; onActivityResult switches on them.
     */
    private static final int REQUEST_CODE_COMMENT_TO_NVITATION = 1000;
    private static final int REQUEST_CODE_COMMENT_TO_USER = 1001;
    /**
     * Offset of the next comment page, sent as start_num. The last-item listener adds 10 per page
     * and pull-to-refresh resets it to 0, so three unblocked scrolls to the end request 10, 20 and
     * 30.
     */
    private int start = 0;
    /**
     * While true, the last-item listener requests nothing. It is set when a page is requested and
     * when showInfo finds no more pages, and cleared when a page or a failure arrives.
     */
    private boolean isLoading = false;
    /**
     * Set only by showInfo and never cleared in this class.
     */
    private boolean isFirst = false;
    
    /**
     * itemInfo and itemTab are list headers; itemLoading and itemMsg are footers that showInfo and
     * the comment-result handlers add and remove.
     */
    private View itemTab;
    private View itemInfo;
    private NeighborDetailAdapter neighborDetailAdapter;
    private View itemLoading; // 正在加载
    private View itemMsg; // 暂时没有评论
    /**
     * Static, so it outlives this activity instance; initView fetches it from BitmapHelp and
     * reconfigures it each time the screen is created, and GridImgsAdapter reads it as well.
     */
    private static BitmapUtils bitmapUtils;
    
    /**
     * Read from the bundle in initView; when true, showInfo jumps to the comments once the first
     * page has arrived.
     */
    private boolean scroll2Comment;
    
    /**
     * Umeng share controller; initUmeng fills its config and content, and onActivityResult and
     * onDestroy handle the rest of its lifecycle.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");  
    /**
     * Link attached to every share, read from local storage in onCreate so it is set before any
     * share panel opens.
     */
    private String share_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_detail);
        // Injection must come first, since it fills the @ViewInject fields that initView and
        // initEvent use.
        ViewUtils.inject(this);
        getUserData(false);
        
        share_url = mLocalStorage.getString("share_url", "");

        // initView must precede initEvent, which attaches listeners to header views and to the
        // adapter that initView creates.
        initView();
        initEvent();
    }
    
    /**
     * 友盟统计----onResume
     */
    private final String mPageName = "NeighborDetailActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same name, so Umeng can
        // time this screen.
        MobclickAgent.onPageStart( mPageName ); //统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟统计---onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( mPageName );
        MobclickAgent.onPause(this);
    }

    private void initEvent() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenting needs a logged-in user; without one the login screen opens without
                // asking for a result.
                if (userAddInfo == null) { // 未注册
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The written comment comes back to onActivityResult under
                    // REQUEST_CODE_COMMENT_TO_NVITATION and becomes a local row. This button is
                    // hidden until the first successful load.
                    if (strPostId != null) {
                        Intent comment = new Intent(mContext, NeighborCommentActivity.class);
                        comment.putExtra("nvitation_id", strPostId);
                        comment.putExtra("mode", "comment");
                        startActivityForResult(comment, REQUEST_CODE_COMMENT_TO_NVITATION);
                    }
                }

            }
        });

        lvNeighborDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the pinned tab once the first visible list position reaches 2: positions 0
                // and 1 hide it, and 2 or more show it.
                boolean bShowTab = firstVisibleItem >= 2 ? true : false;
                neighborDetailTab.setVisibility(bShowTab ? View.VISIBLE : View.GONE);
            }
        });

        lvNeighborDetail.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // isLoading blocks repeated triggers while a page is in flight and after showInfo
                // has found the last page.
                if (!isLoading) {
                    isLoading = true;
                    start += 10;
                    getNeighborDetail(strPostId, start);
                }
            }
        });

        lvNeighborDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting start to 0 makes showInfo replace the adapter contents through
                // updateList instead of appending; this path does not check isLoading.
                start = 0;
                getNeighborDetail(strPostId, start);
            }
        });

        llytShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also requires login; initUmeng registers the platforms and opens the
                // panel on every tap.
                if (userAddInfo == null) { // 未注册
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    initUmeng();
                }
            }
        });
        llytPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userAddInfo == null) { // 未注册
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    // Praise is one-way and acts only on a "0" flag. The shown count is the
                    // bundle's count plus one (for example "7" becomes 8) and is set before the
                    // server is called; strPraiseNum itself is left unchanged.
                    if (strIsPraise.equals("0")) {
                        strIsPraise = "1";
                        tvPraiseNum.setText(String.valueOf(Integer.valueOf(strPraiseNum) + 1));
                        ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
                        tvPraiseNum.setTextColor(getResources().getColor(R.color.orange));
                        addPraise(strPostId);
                    }
                }
            }
        });

        llytComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to list position 2, the same target showInfo uses for its first jump; the
                // flag is set and cleared within this click, so showInfo's later check is
                // unaffected.
                scroll2Comment = true;
                if (scroll2Comment) {
                    lvNeighborDetail.getRefreshableView().setSelection(2);
                    scroll2Comment = false;
                }
            }
        });

        llytCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未收藏过则收藏，与列表页相同：只收藏一次
                if ("0".equals(strIsCollect)) {
                    // As with praise, the icon changes before the request, and addCollection
                    // receives the inherited user_id rather than the stored id that addPraise
                    // reads.
                    strIsCollect = "1";
                    ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
                    addCollection(strPostId, strTopicId, user_id);
                }
            }
        });

        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed load: requests the page at the current start, so a failed
                // later page is retried at the same offset the last-item listener had already
                // advanced to.
                loadView.setVisibility(View.VISIBLE);
                lvNeighborDetail.setVisibility(View.GONE);
                res_text.setVisibility(View.GONE);
                getNeighborDetail(strPostId, start);
            }
        });

        // Tapping a comment opens a reply to its author, passing the ids NeighborCommentActivity
        // needs; the reply returns under REQUEST_CODE_COMMENT_TO_USER.
        neighborDetailAdapter.setOnClickListener(new NeighborDetailAdapter.OnClickListener() {
            @Override
            public void onItem(BaseAdapter adapter, View view, int position) {
                if (userAddInfo == null) { // 未注册
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // 从指定位置得到 object 对象
                    Comment comment = (Comment) neighborDetailAdapter.getItem(position);
                    Intent intent = new Intent(mContext, NeighborCommentActivity.class);
                    intent.putExtra("to_user_id", comment.getFrom_user_id());
                    intent.putExtra("to_user_name", comment.getFrom_user_name());
                    intent.putExtra("nvitation_id", comment.getPost_id());
                    intent.putExtra("parent_id", comment.getParent_id());
                    intent.putExtra("comment_id", comment.getComment_id());
                    intent.putExtra("mode", "reply");
                    startActivityForResult(intent, REQUEST_CODE_COMMENT_TO_USER);
                }
            }
        });

    }
    
    // UMengShare
	protected void initUmeng() {

		// 添加QQ，QZone平台
		addQQQZonePlatform();

		//添加微信、微信朋友圈平台
		addWXPlatform();

		// The QQ, QZone and WeChat handlers are registered first; then the panel is limited to
		// these four platforms and opened.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

		// The panel opens before the share contents below are set; they are attached to the same
		// controller afterwards.
		mController.openShare(NeighborDetailActivity.this, false);

		// Two images come from the same drawable: a resource-based one for QZone, WeChat and
		// Moments, and a decoded bitmap for QQ.
		UMImage urlImage = new UMImage(NeighborDetailActivity.this,
				R.drawable.share_bg);
		
		// Each setShareMedia call supplies content for one platform; all four carry strContent as
		// text and share_url as target.
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置qzone分享内容
		qzone.setShareContent(strContent);
		qzone.setTargetUrl(share_url);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		// 设置QQ分享内容
		UMImage image$ = new UMImage(NeighborDetailActivity.this, BitmapFactory.decodeResource(
				getResources(), R.drawable.share_bg));
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(strContent);
		qqShareContent.setShareMedia(image$);
		qqShareContent.setTargetUrl(share_url);
		mController.setShareMedia(qqShareContent);

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(strContent);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(share_url);
		// 设置分享图片
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);


		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(strContent);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);
	}
    
    /**
     * Registers QQ and QZone with the Umeng SDK using one app id and key; only the QQ handler is
     * given share_url as its target here.
     */
    private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				NeighborDetailActivity.this, appId, appKey);
		qqSsoHandler.setTargetUrl(share_url);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				NeighborDetailActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(NeighborDetailActivity.this,
				appId, appSecret);
		// Two handlers with the same credentials are registered, and the second, marked by
		// setToCircle, serves WeChat Moments.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(
				NeighborDetailActivity.this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears listeners held by the controller's config once the activity is destroyed.
		mController.getConfig().cleanListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		// When the Umeng config has a handler for this request code, that handler gets the result
		// first; comment results then go to the switch below.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

        // Only results the comment screen didn't cancel add a comment locally.
        if (resultCode != RESULT_CANCELED) {
            /**
             * requestCode 请求的方式 resultCode 结果码
             */
            switch (requestCode) {
            case REQUEST_CODE_COMMENT_TO_NVITATION:
                onCommentToNvitation(data);
                break;
            case REQUEST_CODE_COMMENT_TO_USER:
                onCommentToUser(data);
                break;
            // Any other request code is ignored here.
            default:
                break;
            }
        }
    }

    /**
     * Builds a Comment row from the extras NeighborCommentActivity returned, the logged-in user's
     * icon and the current time, so the new comment appears without reloading from the server.
     */
    private void onCommentToNvitation(Intent data) {
        String from_user_id = data.getStringExtra("from_user_id");
        String from_user_name = data.getStringExtra("from_user_name");
        String nvitation_id = data.getStringExtra("nvitation_id");
        String content = data.getStringExtra("content");
        String comment_id = data.getStringExtra("comment_id");
        Comment comment = new Comment();
        comment.setPost_id(nvitation_id);
        comment.setContent(content);
        comment.setFrom_user_id(from_user_id);
        comment.setFrom_user_name(from_user_name);
        comment.setUser_icon(userInfo.getUser_icon());
        comment.setComment_id(comment_id);
        comment.setCreate_time(new Date());
        List<Comment> list = new ArrayList<Comment>();
        list.add(comment);

        // The no-comments footer is removed first because the list now has a row; the row goes to
        // loadMoreList with 0 as its second argument.
        removeFootView(lvNeighborDetail, itemMsg);
        neighborDetailAdapter.loadMoreList(list, 0);
    }

    /**
     * Same steps as onCommentToNvitation, plus the reply's target user and parent id.
     */
    private void onCommentToUser(Intent data) {
        String from_user_id = data.getStringExtra("from_user_id");
        String from_user_name = data.getStringExtra("from_user_name");
        String nvitation_id = data.getStringExtra("nvitation_id");
        String content = data.getStringExtra("content");
        String to_user_id = data.getStringExtra("to_user_id");
        String to_user_name = data.getStringExtra("to_user_name");
        String parent_id = data.getStringExtra("parent_id");
        String comment_id = data.getStringExtra("comment_id");

        Comment comment = new Comment();
        comment.setPost_id(nvitation_id);
        comment.setContent(content);
        comment.setFrom_user_id(from_user_id);
        comment.setFrom_user_name(from_user_name);
        comment.setTo_user_id(to_user_id);
        comment.setTo_user_name(to_user_name);
        comment.setParent_id(parent_id);
        comment.setUser_icon(userInfo.getUser_icon());
        comment.setComment_id(comment_id);
        comment.setCreate_time(new Date());
        List<Comment> list = new ArrayList<Comment>();
        list.add(comment);

        removeFootView(lvNeighborDetail, itemMsg);
        neighborDetailAdapter.loadMoreList(list, 0);
    }

    private void initView() {
        Intent intent = getIntent();
        // The launching intent must carry a Bundle under "bundle"; every post field below is read
        // from it.
        Bundle bundle = intent.getBundleExtra("bundle");

        strPostId = bundle.getString("post_id");
        strTopicId = bundle.getString("topic_id");
        strUserId = bundle.getString("user_id");
        strUserName = bundle.getString("user_name");
        strUserIcon = bundle.getString("user_icon");
        strContent = bundle.getString("content");
        strCreateTime = bundle.getString("create_time");
        strImageUrl = bundle.getString("image_url");
        strCommunityId = bundle.getString("community_id");
        strPraiseNum = bundle.getString("praise_num");
        strCommentNum = bundle.getString("comment_num");
        strIsPraise = bundle.getString("is_praise");
        strIsCollect = bundle.getString("is_collect");
        
        // Defaults to false when the launcher did not ask to jump to the comments.
        scroll2Comment = bundle.getBoolean("scroll2Comment", false);

        // The shared loader is configured before any display call: a placeholder for loading and
        // failure, RGB_565 to use half the memory per pixel of ARGB_8888, and a maximum size of
        // the screen size scaled down by 3.
        bitmapUtils = BitmapHelp.getBitmapUtils( mContext );
        bitmapUtils.configDefaultLoadingImage( R.drawable.image_default );
        bitmapUtils.configDefaultLoadFailedImage( R.drawable.image_default );
        bitmapUtils.configDefaultBitmapConfig( Bitmap.Config.RGB_565 );
        bitmapUtils.configDefaultBitmapMaxSize( BitmapCommonUtils.getScreenSize( mContext ).scaleDown( 3 ) );

        // At density 2.0, dip2px gives 544 and 16, so lp1st is (544 - 16) / 3 = 176 px wide, lp2nd
        // is 352 px and lp3rd is 528 px.
        lp1st = new LinearLayout.LayoutParams( ( dip2px( mContext, 272 ) - dip2px( mContext, 8 ) ) / 3, LinearLayout.LayoutParams.WRAP_CONTENT );
        lp2nd = new LinearLayout.LayoutParams( ( ( dip2px( mContext, 272 ) - dip2px( mContext, 8 ) ) / 3 ) * 2, LinearLayout.LayoutParams.WRAP_CONTENT );
        lp3rd = new LinearLayout.LayoutParams( dip2px( mContext, 272 ) - dip2px( mContext, 8 ), LinearLayout.LayoutParams.WRAP_CONTENT );

        /**********************************************************************/
        tvTitle.setText("详情");

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lvActual = lvNeighborDetail.getRefreshableView();
        itemInfo = inflater.inflate(R.layout.item_neighbor_detail_info, null);
        itemTab = inflater.inflate(R.layout.item_neighbor_detail_tab, null);
        itemLoading = inflater.inflate(R.layout.item_neighbor_detail_loading, null);
        itemMsg = inflater.inflate(R.layout.item_neighbor_detail_msg, null);

        ivPosted = (ImageView) itemInfo.findViewById(R.id.iv_posted);
        ivPostedCorner = (ImageView) itemInfo.findViewById(R.id.iv_posted_corner);
        tvPosted = (TextView) itemInfo.findViewById(R.id.tv_posted);
        tvPostedTime = (TextView) itemInfo.findViewById(R.id.tv_posted_time);
        tvPostingContent = (TextView) itemInfo.findViewById(R.id.tv_posting_content);
        imgs = (NoScrollGv) itemInfo.findViewById(R.id.no_scroll_gv);
        llytShare = (LinearLayout) itemInfo.findViewById(R.id.llyt_share);
        llytPraise = (LinearLayout) itemInfo.findViewById(R.id.llyt_praise);
        llytComment = (LinearLayout) itemInfo.findViewById(R.id.llyt_comment);
        llytCollection = (LinearLayout) itemInfo.findViewById(R.id.llyt_collection);

        tvComtNum = (TextView) itemInfo.findViewById(R.id.tv_comment_num);
        tvPraiseNum = (TextView) itemInfo.findViewById(R.id.tv_praise_num);
        ivPraise = (ImageView) itemInfo.findViewById(R.id.iv_praise);
        ivCollection = (ImageView) itemInfo.findViewById(R.id.iv_collection);
        tvCommentNum = (TextView) itemTab.findViewById(R.id.tv_comment_num);

        // Headers are added before setAdapter, itemInfo first and itemTab second, and both count
        // toward list positions such as the setSelection(2) target.
        lvActual.addHeaderView(itemInfo);
        lvActual.addHeaderView(itemTab);

        list = new ArrayList<Comment>();

        // The comment button stays hidden until onSuccess shows it after the first successful
        // load.
        rightButton.setVisibility(View.GONE);
        neighborDetailAdapter = new NeighborDetailAdapter(mContext, list);
        lvActual.setAdapter(neighborDetailAdapter);

        // The header is drawn from bundle data at once, while the comments load asynchronously
        // starting at offset 0.
        showDetailInfo();
        getNeighborDetail(strPostId, start);
    }

    private void showDetailInfo() {
        tvComtNum.setText(strCommentNum);
        tvPraiseNum.setText(strPraiseNum);
        tvPostedTime.setText(strCreateTime);
        tvPosted.setText(strUserName);
        tvPostingContent.setText(strContent);

        tvCommentNum.setText(strCommentNum);
        tvDetailComment.setText(strCommentNum);

        // The author's avatar fades in through CustomBitmapLoadCallBack.
        bitmapUtils.display( ivPosted, strUserIcon, new CustomBitmapLoadCallBack() );
        
        // Any praise flag other than "1" gives the gray, unpraised look; the collection icon
        // changes only on "1" and otherwise keeps its layout default.
        if (strIsPraise.equals("1")) {
            ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
            tvPraiseNum.setTextColor(getResources().getColor(R.color.orange));
        } else {
            ivPraise.setBackgroundResource(R.drawable.neighbor_praise_nm);
            tvPraiseNum.setTextColor(getResources().getColor(R.color.button_gray));
        }
        if ("1".equals(strIsCollect)) {
            ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
        }

        // strImageUrl is a ';'-separated list, and the column count follows the number of images.
        // "a;b;" splits to two entries, because trailing empties are dropped, and gets two columns
        // at lp2nd width; four or more images still use three columns.
        if (null != strImageUrl && !strImageUrl.equals("")) {
            String[] postImages = strImageUrl.split(";");
            imgs.setVisibility(View.VISIBLE);
            if (postImages.length == 1) {
                imgs.setNumColumns(1);
                imgs.setLayoutParams(lp1st);
            } else if (postImages.length == 2) {
                imgs.setNumColumns(2);
                imgs.setLayoutParams(lp2nd);
            } else {
                imgs.setNumColumns(3);
                imgs.setLayoutParams(lp3rd);
            }
            GridImgsAdapter adapter = new GridImgsAdapter(mContext, postImages);
            imgs.setAdapter(adapter);
        } else {
            imgs.setVisibility(View.GONE);
        }
    }

    /**
     * 获取评论列表
     * @param strNvitationId
     */
    private void getNeighborDetail(String strNvitationId, int start_num) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("post_id", strNvitationId);
        // start_num is sent as a decimal string, so the third page sends "20".
        param.put("start_num", String.valueOf(start_num));

        HttpUtil.callService(URL_COMMENT, JSON.toJSONString(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                // 请求失败
                isLoading = false;
                // On failure the list and loading view are hidden and res_text is shown, and
                // clicking it retries; onRefreshComplete ends any pull gesture in progress.
                lvNeighborDetail.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                res_text.setVisibility(View.VISIBLE);
                res_text.setText(Html.fromHtml( "非常抱歉，未查询到详情。" + "<font color=\"#fc8354\">" + "点击刷新" + "</font>" ));
                lvNeighborDetail.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // "非常抱歉，未查询到详情"隐藏
                res_text.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                lvNeighborDetail.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                JSONObject rjson = JSON.parseObject(responseInfo.result);
                // Only a result accepted by checkResultNoHint reaches showInfo. The comments are
                // the JSON array under "forum_comment", parsed from a second parse of the same
                // text.
                if (HttpUtil.checkResultNoHint(mContext, rjson)) {
                    JSONObject results = JSON.parseObject(responseInfo.result);
                    String neighborJSONObj = results.getString("forum_comment");
                    List<Comment> listNeighbor = JSON.parseArray(neighborJSONObj, Comment.class);
                    showInfo(listNeighbor);
                }
                lvNeighborDetail.onRefreshComplete();
            }
        });
    }

    /**
     * 获取评论列表数据、加载、暂时没有评论
     * @param listNeighbor
     */
    private void showInfo(List<Comment> listNeighbor) {
        isLoading = false;
        
        if (null != listNeighbor && 0 != listNeighbor.size()) {

            // Compares this page's size with the comment count from the bundle. With "25", a page
            // of 10 adds the loading footer and keeps paging open, while a page holding all
            // comments removes it and sets isLoading to stop further requests.
            if (listNeighbor.size() < Integer.valueOf(strCommentNum)) {
                addFootView(lvNeighborDetail, itemLoading);
            } else {
                isLoading = true;
                removeFootView(lvNeighborDetail, itemLoading);
            }
            removeFootView(lvNeighborDetail, itemMsg);
            // A start of 0 means a first load or a refresh, so the page replaces the adapter
            // contents; any later offset appends.
            if (start == 0) {
                neighborDetailAdapter.updateList(listNeighbor);
            } else {
                neighborDetailAdapter.loadMoreList(listNeighbor);
            }
        } else {
            // An empty or null page ends paging. The "no comments" footer is for an empty first
            // page only; isFirst makes sure it is only added once, however many empty pages arrive.
            isLoading = true;
            removeFootView(lvNeighborDetail, itemLoading);
            if (!isFirst && start == 0) {
                isFirst = true;
                addFootView(lvNeighborDetail, itemMsg);
            }
        }

        // The jump to the comments waits for the first response so there are rows below the
        // headers, and comes after the rows reach the adapter: in touch mode a selection made
        // before notifyDataSetChanged is lost. The flag is cleared so later pages don't jump again.
        if (scroll2Comment)
        {
        	lvNeighborDetail.getRefreshableView().setSelection(2);
            scroll2Comment = false;
        }
    }

    /**
     * Routes each completed load through fadeInDisplay; onLoading is left empty, so no progress is
     * shown.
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

    /**
     * Cross-fades from the transparent layer to the loaded bitmap over 500 ms; the transition
     * starts on its first layer, so the image appears gradually.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Grid adapter for the post's images; every cell is a square one third of the 272dp span less
     * 8dp, and a tap opens NeighborGalleryActivity at that image.
     */
    private class GridImgsAdapter extends BaseAdapter {
        private Context context = null;
        private String[] imgs = null;
        private LayoutInflater inflater = null;
        private int width = 0;

        public GridImgsAdapter(Context context, String[] imgs) {
            this.context = context;
            // Null or empty input becomes an empty array, so getCount returns 0.
            if (null == imgs || 0 == imgs.length) {
                this.imgs = new String[0];
            } else {
                this.imgs = imgs;
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            width = (dip2px(context, 272) - dip2px(context, 8)) / 3;
        }

        public int getCount() {
            return imgs.length;
        }

        public Object getItem(int position) {
            return imgs[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells reuse their ViewHolder, but size, image and click listener are set again
         * each time because the cell may have shown another position.
         */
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

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            holder.picture.setLayoutParams(params);
            bitmapUtils.display(holder.picture, imgs[position], new CustomBitmapLoadCallBack());

            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 到图片浏览
                    Intent gallery = new Intent(context, NeighborGalleryActivity.class);
                    // The whole array and the tapped index go to the gallery, so it can show every
                    // image starting from this one.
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
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation: 7dp at density
     * 1.5 is 10.5 + 0.5 = 11 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @功能描述 : 添加footView
     * @param footView
     */
    private void addFootView(PullToRefreshListView plv, View footView) {
        ListView lv = plv.getRefreshableView();
        // Adds the footer only when the list holds exactly one footer view, so at most one of
        // itemLoading and itemMsg is attached at a time and repeated calls do nothing.
        if (lv.getFooterViewsCount() == 1) {
            lv.addFooterView(footView);
        }
    }

    /**
     * @功能描述 : 移除footView
     * @param footView
     */
    private void removeFootView(PullToRefreshListView plv, View footView) {
        ListView lv = plv.getRefreshableView();
        // Removes only when more than one footer is present; removing a view that is not attached
        // leaves the list as it is.
        if (lv.getFooterViewsCount() > 1) {
            lv.removeFooterView(footView);
        }
    }

    /**
     * nvitation_id（帖子ID）
     * @param post_id
     */
    private void addPraise(String post_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("post_id", post_id);
        // The user id comes from local storage, not from the inherited user_id field that
        // addCollection uses.
        param.put("login_user_id", mLocalStorage.getString("user_id", ""));
        HttpUtil.callService(URL_ADD_PRAISE, JSON.toJSONString(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                JSONObject rjson = JSON.parseObject(responseInfo.result);
                // The reply is checked, but its outcome does not change the praise display already
                // set by the click handler.
                HttpUtil.checkResultNoHint(mContext, rjson);
            }
        });
    }

    /**
     * 关注--collection
     * @param strNvitationId
     * @param strTopicsId
     * @param strUserId
     */
    private void addCollection(String strNvitationId, String strTopicsId, String strUserId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("nvitation_id", strNvitationId);
        param.put("topics_id", strTopicsId);
        param.put("user_id", strUserId);
        // Posts to a separate path with the keys nvitation_id, topics_id and user_id; as with
        // praise, neither callback touches the view.
        HttpUtil.callService("topicsBBS/addAttention", JSON.toJSONString(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                JSONObject rjson = JSON.parseObject(responseInfo.result);
                HttpUtil.checkResultNoHint(mContext, rjson);
            }
        });
    }
}
