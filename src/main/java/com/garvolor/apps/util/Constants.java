package com.garvolor.apps.util;

import android.os.Environment;

import java.util.ResourceBundle;

/** 常量存储类 */
public class Constants {
	/** 服务器地址 */
	public static final String SERVER_HTTP = ResourceBundle.getBundle("config")
			.getString("server_http");
	/** 是否调试模式 */
	public static final boolean DEBUG = Boolean.parseBoolean(ResourceBundle
			.getBundle("config").getString("debug"));
	/** 分享地址 */
	public static final String SHARE_URL = ResourceBundle.getBundle("config")
			.getString("share_url");
	/** sd卡路径 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getPath();
	/** 缓存文件路径 */
	public static final String FILE_CACHE = SDCARD_PATH + "/linli/";
	/** 广告缓存路径 */
	public static final String AD_CACHE = FILE_CACHE + "ad/";
	/** 个人信息 */
	public static final String USER_CACHE = FILE_CACHE + "user/";
	/** 投诉 */
	public static final String COMPLAINT_CACHE = FILE_CACHE + "complaint/";
	/** 报修 */
	public static final String REPAIR_CACHE = FILE_CACHE + "repair/";
	/** 拍照 */
	public static final String PHOTO_PATH = FILE_CACHE + "photo/";
	/** 上传 */
	public static final String UPLODAD_PATH = FILE_CACHE + "upload/";
	/** 超市 */
	public static final String GOODS_PATH = FILE_CACHE + "goods/";
	/** 商品 */
	public static final String PRODUCT_PATH = FILE_CACHE + "product/";
	/** 促销 */
	public static final String PROMO_PATH = FILE_CACHE + "promo/";
	/** 分页条数 */
	public static final int PAGE_NUM = 10;
	/** 默认下拉刷新时间 */
	public static final int DOWN_TIME = 60;
	/** 请求服务器缓存时间 */
	public static final int HTTPCACHETIME = 1000;
	/** 图片上传最大*/
	public static final int IMAGE_MAX_SIZE = 200;
	/** 关闭旋转 */
	public static final int ROTATE_STOP = 200;
	/** 启动旋转 */
	public static final int ROTATE_START = 100;
}
