/*
 * The endpoints of the backend replacement (see Backend.java): one small handler per path the app calls,
 * each computing its answer from the request and Backend's in-memory store. Requests arrive as the
 * parsed "json" parameter (values mostly strings); uploaded files arrive as "_urls" (";"-joined URLs).
 */
package backend;

import static backend.Backend.copy;
import static backend.Backend.date;
import static backend.Backend.eq;
import static backend.Backend.fail;
import static backend.Backend.n;
import static backend.Backend.newestFirst;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Api {
	private final Backend b;

	Api(Backend b) {
		this.b = b;
		Map<String, Function<JSONObject, JSONObject>> m = b.api;
		// 账号
		m.put("login/userAuth", this::userAuth);
		m.put("otherLogin/getUserInfo", this::otherGetUserInfo);
		m.put("otherLogin/addUserInfo", this::otherAddUserInfo);
		m.put("common/sendSMSCode", p -> sendCode(p, true));
		m.put("user/gainCode", p -> sendCode(p, false));
		m.put("user/register", this::register);
		m.put("user/addUserLive", this::addUserLive);
		m.put("user/addOtherUserLive", this::addOtherUserLive);
		m.put("user/queryUserLiveList", p -> ok("查询成功").fluentPut("user_live_list", lives(n(p, "user_id"))));
		m.put("user/queryUserListByUserType", this::residents);
		m.put("user/changeUserType", this::changeUserType);
		m.put("user/modifyInfo", this::modifyInfo);
		m.put("user/userIconUpload", this::iconUpload);
		// 城市、小区、房间
		m.put("address/getCityList", p -> ok("查询成功").fluentPut("d_city_info", b.t("cities")));
		m.put("community/getCommunityList", this::communities);
		m.put("community/selCommuity", p -> ok("查询成功").fluentPut("community", b.t("communities")));
		m.put("room/getRoomListByCommunityId", this::rooms);
		m.put("community/queryCommunityPhone", this::communityPhone);
		// 首页、公告、消息
		m.put("adinfo/getAdByCommunity", this::ads);
		m.put("mkt/promo/getRecommend", this::recommend);
		m.put("bbs/queryPromoList", this::promoTopics);
		m.put("notice/queryNoticeList", this::notices);
		m.put("notice/updateNoticeStatus", this::noticeRead);
		m.put("msg/queryMsg", this::msgs);
		// 门禁
		m.put("lock/lockList", p -> ok("查询成功").fluentPut("lock_classes", inCommunity("lock_classes", n(p, "community_id"))));
		m.put("lock/unlock", this::keys);
		m.put("lock/applyKey", this::applyKey);
		// 缴费
		m.put("fee/getUserFeeList", this::bills);
		m.put("fee/addRoomBillOrder", this::billOrder);
		m.put("fee/getPayRecordList", this::payRecords);
		// 投诉、报修
		m.put("complaint/addComplaint", this::addComplaint);
		m.put("complaint/queryComplaintList", p -> ok("查询成功").fluentPut("bs_complaint_info", mine("complaints", "complaint_id", p)));
		m.put("complaint/queryComplaint", p -> one("complaints", "complaint_id", p, "bs_complaint_info"));
		m.put("repair/addRepair", this::addRepair);
		m.put("repair/queryRepairList", p -> ok("查询成功").fluentPut("bs_repair_info", mine("repairs", "repair_id", p)));
		m.put("repair/queryRepairComment", this::repairComment);
		m.put("repair/addComment", this::addRepairComment);
		// 邻里
		m.put("bbs/queryPostList", this::posts);
		m.put("bbs/addPraise", p -> praise(s(p, "post_id"), s(p, "login_user_id")));
		m.put("topicsBBS/addPraise", p -> praise(s(p, "nvitation_id"), s(p, "user_id")));
		m.put("bbs/queryCommentList", this::comments);
		m.put("bbs/addComment", this::addComment);
		m.put("bbs/addPost", this::addPost);
		m.put("bbs/queryTopicsList", this::topics);
		m.put("bbs/addFocusTopic", p -> focus(p, true));
		m.put("bbs/delFocusTopic", p -> focus(p, false));
		m.put("topicsBBS/addAttention", this::collect);
		m.put("topicsBBS/delAttention", this::uncollect);
		m.put("topicsBBS/selNvitationList", this::searchPosts);
		m.put("topicsBBS/selTopics", this::searchTopics);
		m.put("topicsBBS/selAttention", this::collected);
		// 房屋
		m.put("house/sell/queryHouseSellList", p -> houses(p, "sell_houses", "bs_house_sell", "build_area", AREA, "amount_price", PRICE));
		m.put("house/rent/queryHouseRentList", p -> houses(p, "rent_houses", "bs_house_rent", null, null, "rent_price", RENT));
		m.put("house/sell/addSellHouse", p -> addHouse(p, "sell_houses", "build_area", "amount_price"));
		m.put("house/rent/addRentHouse", p -> addHouse(p, "rent_houses", "area", "rent_price"));
		m.put("secondHouse/delSecondHouse", p -> delHouse(p, "sell_houses"));
		m.put("let/delHouse", p -> delHouse(p, "rent_houses"));
		m.put("secondHouse/updSecondHouse", p -> updHouse(p, "sell_houses", "build_area", "amount", "amount_price"));
		m.put("let/updHouse", p -> updHouse(p, "rent_houses", "area", "rent", "rent_price"));
		m.put("house/project/queryHouseProjectList", p -> ok("查询成功").fluentPut("bs_house_project", page(b.t("house_projects"), p)));
		// 车辆、车位
		m.put("park/getPlateByRoom", this::plates);
		m.put("park/addPlate", this::addPlate);
		m.put("park/editPlate", this::editPlate);
		m.put("park/delPlate", this::delPlate);
		m.put("park/addParkApply", p -> parkApply(p, true));
		m.put("park/delParkApply", p -> parkApply(p, false));
		// 商城
		m.put("mkt/store/queryStoreClasses", p -> ok("查询成功").fluentPut("mkt_store_classes", page(b.t("store_classes"), p)));
		m.put("life/lifeShow", p -> ok("查询成功").fluentPut("life_classes", b.t("store_classes")));
		m.put("mkt/store/queryExcellentStore", this::excellentStores);
		m.put("mkt/store/queryStoreList", this::stores);
		m.put("mkt/store/queryStore", p -> one("stores", "store_id", p, "mkt_store_info"));
		m.put("mkt/product/queryProductList", this::products);
		m.put("mkt/product/queryProductClassesList", p -> ok("查询成功").fluentPut("mkt_product_classes", b.t("product_classes")));
		m.put("mkt/product/queryProduct", this::product);
		m.put("mkt/promo/queryPromoInfoList", this::promos);
		m.put("mkt/order/addOrder", this::addOrder);
		m.put("mkt/order/queryOrderList", p -> ok("查询成功").fluentPut("mkt_order_info", page(newestFirst(b.all("orders", "user_id", n(p, "user_id")), "order_id"), p)));
		m.put("mkt/order/queryOrder", p -> one("orders", "order_id", p, "mkt_order_info"));
		m.put("mkt/order/changeOrderStatus", this::changeOrderStatus);
		m.put("mkt/order/addComment", this::orderComment);
		m.put("goods/selOne", this::goods);
		m.put("order/addOrder", this::addGoodsOrder);
		m.put("life/merchantShow", this::merchants);
		// 配置
		m.put("sys/getConfigByParamKey", this::config);
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject user(Object id) {
		return b.find("users", "user_id", id);
	}

	/** user_info: user_status and status carry the same value; the password only for third-party logins. */
	private JSONObject userInfo(JSONObject u, boolean withPassword) {
		JSONObject o = copy(u);
		if (!withPassword)
			o.remove("user_password");
		o.remove("reg_imei");
		o.put("status", u.getIntValue("user_status"));
		if (o.get("user_icon") == null)
			o.put("user_icon", "");
		if (o.get("user_sex") == null)
			o.put("user_sex", -1);
		return o;
	}

	/** user_live_list: the user's live records joined with community, city and room. */
	private JSONArray lives(int userId) {
		JSONArray a = new JSONArray();
		for (JSONObject l : b.all("lives", "user_id", userId)) {
			JSONObject c = b.find("communities", "community_id", l.get("community_id")), r = b.find("rooms", "room_id", l.get("room_id"));
			JSONObject city = c == null ? null : b.find("cities", "city_code", c.get("city_code"));
			String bn = r == null ? "" : s(r, "building_no"), un = r == null ? "" : s(r, "unit_no"), rn = r == null ? "" : s(r, "room_no");
			a.add(obj("id", l.get("id"), "user_id", s(l, "user_id"), "community_id", l.getIntValue("community_id"),
					"community_name", c == null ? "" : c.getString("community_name"), "city_name", city == null ? "" : city.getString("city_name"),
					"room_id", r == null ? "" : s(r, "room_id"), "user_type", s(l, "user_type"), "building_no", bn, "unit_no", un, "room_no", rn,
					"house_building", bn, "house_unit", un, "house_no", rn));
		}
		return a;
	}

	/** Adds a live record; user_type "2" (业主) when the room has no householder yet, else "1". Returns an error or null. */
	private String addLive(JSONObject u, int communityId, int roomId, String type) {
		JSONObject r = b.find("rooms", "room_id", roomId);
		if (r == null || r.getIntValue("community_id") != communityId)
			return "请选择正确的小区和房间";
		for (JSONObject l : b.all("lives", "user_id", u.get("user_id")))
			if (eq(l, "room_id", roomId))
				return "您已添加过该房产";
		if (type == null) {
			type = "2";
			for (JSONObject l : b.all("lives", "room_id", roomId))
				if ("2".equals(s(l, "user_type")))
					type = "1";
		}
		b.insert("lives", "id", obj("user_id", u.getIntValue("user_id"), "community_id", communityId, "room_id", roomId, "user_type", type));
		return null;
	}

	/** The room of a community with these numbers, created when it isn't there yet (free-text addresses). */
	private JSONObject room(int communityId, String building, String unit, String no) {
		for (JSONObject r : b.all("rooms", "community_id", communityId))
			if (eq(r, "building_no", building) && eq(r, "unit_no", unit) && eq(r, "room_no", no))
				return r;
		return b.insert("rooms", "room_id", obj("community_id", communityId, "building_no", building.trim(), "unit_no", unit.trim(), "room_no", no.trim()));
	}

	/** Operator rows for a community: community_id 0 means every community. */
	private List<JSONObject> inCommunity(String table, int communityId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : b.t(table))
			if (r.getIntValue("community_id") == 0 || r.getIntValue("community_id") == communityId)
				l.add(r);
		return l;
	}

	/** The user's rows in a community, newest first (complaints, repairs). */
	private List<JSONObject> mine(String table, String idKey, JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : b.all(table, "user_id", n(p, "user_id")))
			if (eq(r, "community_id", n(p, "community_id")))
				l.add(r);
		return newestFirst(l, idKey);
	}

	/** One row by id as an object, or retCode 1. */
	private JSONObject one(String table, String idKey, JSONObject p, String key) {
		JSONObject r = b.find(table, idKey, n(p, idKey));
		return r == null ? fail(1, "未查询到相关信息") : ok("查询成功").fluentPut(key, r);
	}

	/** The BBS lists read retCode ≠ 0 as "已显示全部信息" (end of data). */
	private static JSONObject listOrEnd(String key, JSONArray a) {
		return a.isEmpty() ? fail(1, "已显示全部信息") : ok("查询成功").fluentPut(key, a);
	}

	private boolean codeOk(String phone, String code) {
		return !code.isEmpty() && code.equals(b.sms.get(phone));
	}

	private JSONObject newUser(String phone, String password, int regType) {
		return b.insert("users", "user_id", obj("user_name", "", "user_phone", phone, "user_password", password, "user_status", 0,
				"reg_type", regType, "user_icon", "", "user_sex", -1, "create_time", now()));
	}

	// ---------------------------------------------------------------- 账号

	private JSONObject userAuth(JSONObject p) {
		JSONObject u = b.find("users", "user_phone", s(p, "user_phone"));
		if (u == null || s(p, "user_phone").isEmpty())
			return fail(1, "该用户不存在");
		if (!s(u, "user_password").equals(s(p, "user_password")))
			return fail(2, "密码错误");
		return ok("登录成功").fluentPut("user_info", userInfo(u, false)).fluentPut("user_live_list", lives(u.getIntValue("user_id")));
	}

	private JSONObject otherGetUserInfo(JSONObject p) {
		JSONObject bind = s(p, "open_id").isEmpty() ? null : b.find("binds", "open_id", s(p, "open_id"));
		if (bind == null)
			return fail(2, "该账号尚未注册");
		JSONObject u = user(bind.get("user_id")), other = copy(bind);
		other.remove("id");
		return ok("登录成功").fluentPut("user_login_other", other).fluentPut("user_info", userInfo(u, true))
				.fluentPut("user_add_info", lives(u.getIntValue("user_id")));
	}

	/** 第三方账号注册：验证码、绑定 open_id，手机号已注册则绑定到该用户，并添加房产。 */
	private JSONObject otherAddUserInfo(JSONObject p) {
		String phone = s(p, "phone").trim(), open = s(p, "open_id");
		int cid = n(p, "community_id");
		if (open.isEmpty() || phone.isEmpty())
			return fail(1, "请输入手机号码");
		if (!codeOk(phone, s(p, "code")))
			return fail(3, "验证码错误");
		if (b.find("binds", "open_id", open) != null)
			return fail(2, "该账号已注册");
		if (b.find("communities", "community_id", cid) == null)
			return fail(1, "请选择小区");
		if (s(p, "house_building").trim().isEmpty() || s(p, "house_unit").trim().isEmpty() || s(p, "house_no").trim().isEmpty())
			return fail(1, "请填写楼号、单元和房号");
		JSONObject u = b.find("users", "user_phone", phone);
		if (u == null) {
			u = newUser(phone, String.format("%06d", b.random.nextInt(1000000)), n(p, "login_type") > 0 ? n(p, "login_type") : 2);
			u.put("user_name", s(p, "user_name"));
			u.put("user_icon", s(p, "user_icon"));
			u.put("user_sex", "1".equals(s(p, "sex")) ? 1 : 0);
		}
		b.insert("binds", "id", obj("user_id", u.getIntValue("user_id"), "open_id", open, "access_token", s(p, "access_token"),
				"login_type", n(p, "login_type"), "expires_in", s(p, "expires_in")));
		JSONObject r = room(cid, s(p, "house_building"), s(p, "house_unit"), s(p, "house_no"));
		addLive(u, cid, r.getIntValue("room_id"), "2".equals(s(p, "user_type")) ? "2" : "1");
		b.sms.remove(phone);
		return ok("注册成功");
	}

	/** 发送验证码：没有短信网关，验证码写在服务器日志里（Backend.lastSmsCode）。 */
	private JSONObject sendCode(JSONObject p, boolean newPhoneOnly) {
		String phone = s(p, "user_phone").trim();
		if (phone.isEmpty())
			return fail(1, "请输入手机号码");
		if (newPhoneOnly && b.find("users", "user_phone", phone) != null)
			return fail(2, "该手机号已注册");
		String code = String.format("%06d", b.random.nextInt(1000000));
		b.sms.put(phone, code);
		Backend.log("短信验证码 " + phone + " : " + code);
		return ok("验证码已发送，请注意查收");
	}

	private JSONObject register(JSONObject p) {
		String phone = s(p, "user_phone").trim(), password = s(p, "user_password");
		if (phone.isEmpty() || password.isEmpty())
			return fail(1, "手机号和密码不能为空");
		if (b.find("users", "user_phone", phone) != null)
			return fail(2, "该手机号已注册");
		if (!codeOk(phone, s(p, "code")))
			return fail(3, "验证码错误");
		JSONObject u = newUser(phone, password, 1);
		u.put("reg_imei", s(p, "reg_imei"));
		b.sms.remove(phone);
		return ok("注册成功").fluentPut("user_id", u.get("user_id"));
	}

	private JSONObject addUserLive(JSONObject p) {
		JSONObject info = p.getJSONObject("ur_user_info"), live = p.getJSONObject("ur_user_live");
		JSONObject u = info == null ? null : user(n(info, "user_id"));
		if (u == null || live == null)
			return fail(1, "用户不存在");
		String err = addLive(u, n(live, "community_id"), n(live, "room_id"), null);
		if (err != null)
			return fail(2, err);
		if (!s(info, "user_name").trim().isEmpty())
			u.put("user_name", s(info, "user_name").trim());
		return ok("提交成功");
	}

	private JSONObject addOtherUserLive(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		if (u == null)
			return fail(1, "用户不存在");
		String err = addLive(u, n(p, "community_id"), n(p, "room_id"), null);
		return err == null ? ok("添加成功") : fail(2, err);
	}

	/** 我的认证：同住在本人为业主的房间里的其他住户。 */
	private JSONObject residents(JSONObject p) {
		int uid = n(p, "user_id");
		JSONArray a = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject mine : b.all("lives", "user_id", uid))
			if ("2".equals(s(mine, "user_type")))
				for (JSONObject l : b.all("lives", "room_id", mine.get("room_id"))) {
					JSONObject u = user(l.get("user_id"));
					if (u != null && u.getIntValue("user_id") != uid && seen.add(s(u, "user_id")))
						a.add(obj("user_id", s(u, "user_id"), "user_name", s(u, "user_name"), "user_phone", s(u, "user_phone"), "user_status", s(u, "user_status")));
				}
		return ok("查询成功").fluentPut("user_info", a);
	}

	private JSONObject changeUserType(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		int st = n(p, "user_status");
		if (u == null)
			return fail(1, "用户不存在");
		if (st != 1 && st != 2)
			return fail(2, "认证状态不正确");
		u.put("user_status", st);
		return ok("操作成功");
	}

	private JSONObject modifyInfo(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		if (u == null)
			return fail(1, "用户不存在");
		if (!s(p, "user_birthday").isEmpty()) {
			String d = date(s(p, "user_birthday"));
			if (d == null)
				return fail(2, "日期格式不正确");
			u.put("user_birthday", d.substring(0, 10));
		}
		if (!s(p, "house_no").isEmpty()) {
			List<JSONObject> l = b.all("lives", "user_id", u.get("user_id"));
			if (l.isEmpty())
				return fail(2, "请先添加房产");
			l.get(0).put("room_id", room(l.get(0).getIntValue("community_id"), s(p, "house_building"), s(p, "house_unit"), s(p, "house_no")).get("room_id"));
		}
		return ok("修改成功");
	}

	private JSONObject iconUpload(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		String url = s(p, "_urls").split(";")[0];
		if (u == null)
			return fail(1, "用户不存在");
		if (url.isEmpty())
			return fail(2, "请选择头像");
		u.put("user_icon", url);
		return ok("头像上传成功").fluentPut("user_icon", url);
	}

	// ---------------------------------------------------------------- 城市、小区、房间

	private JSONObject communities(JSONObject p) {
		List<JSONObject> l = b.all("communities", "city_code", s(p, "city"));
		return ok("查询成功").fluentPut("bs_community_info", l.isEmpty() ? b.t("communities") : l);
	}

	/** 楼号 -> 单元 -> 房号：each step adds a key; the upper levels give one row per building / unit. */
	private JSONObject rooms(JSONObject p) {
		String bn = s(p, "building_no"), un = s(p, "unit_no"), rn = s(p, "room_no");
		List<JSONObject> l = b.all("rooms", "community_id", n(p, "community_id"));
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return key(x).compareTo(key(y));
			}

			private String key(JSONObject r) {
				return pad(s(r, "building_no")) + pad(s(r, "unit_no")) + pad(s(r, "room_no"));
			}

			private String pad(String v) {
				return n(v) >= 0 ? String.format("%10d", n(v)) : String.format("%-10s", v);
			}
		});
		JSONArray a = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject r : l) {
			if ((!bn.isEmpty() && !eq(r, "building_no", bn)) || (!un.isEmpty() && !eq(r, "unit_no", un)) || (!rn.isEmpty() && !eq(r, "room_no", rn)))
				continue;
			if (seen.add(bn.isEmpty() ? s(r, "building_no") : un.isEmpty() ? s(r, "unit_no") : s(r, "room_id")))
				a.add(obj("room_id", s(r, "room_id"), "community_id", r.get("community_id"), "building_no", s(r, "building_no"),
						"unit_no", s(r, "unit_no"), "room_no", s(r, "room_no")));
		}
		return a.isEmpty() ? fail(1, "未查询到房间信息") : ok("查询成功").fluentPut("bs_room_info", a);
	}

	private JSONObject communityPhone(JSONObject p) {
		JSONObject c = b.find("communities", "community_id", n(p, "community_id"));
		return c == null ? fail(1, "未查询到物业联系电话")
				: ok("查询成功").fluentPut("bs_community_info", obj("community_id", c.get("community_id"), "community_name", c.get("community_name"), "prop_phone", c.get("prop_phone")));
	}

	// ---------------------------------------------------------------- 首页、公告、消息

	private JSONObject ads(JSONObject p) {
		JSONArray a = new JSONArray();
		for (JSONObject r : inCommunity("ads", n(p, "community_id"))) {
			JSONObject o = copy(r), t = b.find("topics", "topic_id", r.get("topics_id"));
			if (t != null)
				o.fluentPut("topics_title", t.get("topic_title")).fluentPut("topics_content", t.get("topic_content"))
						.fluentPut("topics_icon", t.get("icon_url")).fluentPut("topics_image", t.get("image_url")).fluentPut("topics_thumb", t.get("icon_url"));
			a.add(o);
		}
		return ok("查询成功").fluentPut("ad_info", a);
	}

	/** 推荐商品：at most 4 (the home page has 4 slots). */
	private JSONObject recommend(JSONObject p) {
		JSONArray a = new JSONArray();
		for (JSONObject r : inCommunity("recommends", n(p, "community_id"))) {
			JSONObject pr = b.find("products", "product_id", r.get("product_id"));
			if (pr != null && a.size() < 4)
				a.add(obj("id", r.get("id"), "community_id", r.get("community_id"), "product_id", pr.get("product_id"), "product_name", pr.get("product_name"),
						"product_icon", pr.get("product_icon"), "real_price", pr.get("real_price"), "product_price", pr.get("product_price"),
						"discount_price", pr.get("discount_price")));
		}
		return ok("查询成功").fluentPut("mkt_product_info", a);
	}

	private JSONObject promoTopics(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : inCommunity("topics", n(p, "community_id")))
			if (t.getIntValue("is_promo") == 1)
				l.add(t);
		return ok("查询成功").fluentPut("forum_promo", page(l, p));
	}

	/** 公告：本小区未过期的全部公告，新的在前，status 为本用户的已读状态。 */
	private JSONObject notices(JSONObject p) {
		String uid = s(p, "user_id"), today = now();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : inCommunity("notices", n(p, "community_id")))
			if (s(r, "lose_time").isEmpty() || s(r, "lose_time").compareTo(today) >= 0)
				l.add(copy(r).fluentPut("status", b.marks.contains("read:" + uid + ":" + r.get("notice_id")) ? "1" : "0"));
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return s(y, "issue_time").compareTo(s(x, "issue_time"));
			}
		});
		return ok("查询成功").fluentPut("bs_notice_info", l);
	}

	private JSONObject noticeRead(JSONObject p) {
		if (b.find("notices", "notice_id", n(p, "notice_id")) == null || user(n(p, "user_id")) == null)
			return fail(1, "公告不存在");
		b.marks.add("read:" + n(p, "user_id") + ":" + n(p, "notice_id"));
		return ok("操作成功");
	}

	private JSONObject msgs(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : inCommunity("msgs", n(p, "community_id")))
			if (s(p, "msg_type").isEmpty() || eq(r, "msg_type", s(p, "msg_type")))
				l.add(r);
		return ok("查询成功").fluentPut("msg_info", newestFirst(l, "msg_id"));
	}

	// ---------------------------------------------------------------- 门禁

	/** 开锁钥匙：只有物业审核通过且在有效期内的钥匙。 */
	private JSONObject keys(JSONObject p) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject k : b.all("keys", "user_id", n(p, "user_id")))
			if (k.getIntValue("status") == 1 && s(k, "validity_date").compareTo(today) >= 0)
				l.add(k);
		return ok("查询成功").fluentPut("user_key", l);
	}

	private JSONObject applyKey(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		int cls = n(p, "lock_classes");
		if (u == null)
			return fail(1, "用户不存在");
		if (b.find("lock_classes", "classes_id", cls) == null)
			return fail(2, "钥匙类别不存在");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (JSONObject k : b.all("keys", "user_id", u.get("user_id")))
			if (eq(k, "lock_classes", cls) && (k.getIntValue("status") == 0 || s(k, "validity_date").compareTo(today) >= 0))
				return fail(3, "您已申请过该钥匙");
		JSONArray l = lives(u.getIntValue("user_id"));
		b.insert("keys", "id", obj("user_id", u.getIntValue("user_id"), "user_phone", s(u, "user_phone"), "user_name", s(u, "user_name"),
				"lock_classes", cls, "lock_id", "", "lock_pid", "", "community", l.isEmpty() ? "" : l.getJSONObject(0).getString("community_name"),
				"validity_date", "", "status", 0));
		return ok("申请已提交，请等待物业审核");
	}

	// ---------------------------------------------------------------- 缴费

	/** 待缴账单：本人在该小区的房间的未缴账单。 */
	private JSONObject bills(JSONObject p) {
		JSONArray a = new JSONArray();
		for (JSONObject l : b.all("lives", "user_id", n(p, "user_id")))
			if (eq(l, "community_id", n(p, "community_id")))
				for (JSONObject bill : b.all("room_bills", "room_id", l.get("room_id")))
					if (bill.getIntValue("status") == 0)
						a.add(billRow(bill));
		return ok("查询成功").fluentPut("room_bill_list", a);
	}

	/** A bill with room_info, its room as "小区 1号楼1单元101室". */
	private JSONObject billRow(JSONObject bill) {
		JSONObject r = b.find("rooms", "room_id", bill.get("room_id")), c = b.find("communities", "community_id", r.get("community_id"));
		return copy(bill).fluentPut("room_info", c.getString("community_name") + " " + s(r, "building_no") + "号楼" + s(r, "unit_no") + "单元" + s(r, "room_no") + "室");
	}

	/** 缴费记录：本人已付款（payBillOrder）的缴费订单里、该小区房间的账单，最近缴费的在前。 */
	private JSONObject payRecords(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : b.all("bill_orders", "user_id", n(p, "user_id")))
			if (o.getIntValue("pay_status") == 1)
				for (String id : s(o, "room_bill_id").split(";")) {
					JSONObject bill = b.find("room_bills", "room_bill_id", id.trim());
					if (bill != null && eq(b.find("rooms", "room_id", bill.get("room_id")), "community_id", n(p, "community_id")))
						l.add(billRow(bill));
				}
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				int d = s(y, "pay_date").compareTo(s(x, "pay_date"));
				return d != 0 ? d : y.getIntValue("room_bill_id") - x.getIntValue("room_bill_id");
			}
		});
		return ok("查询成功").fluentPut("room_bill_list", l);
	}

	/** 缴费订单：room_bill_id 为 ";" 结尾的账单号；付款由支付网关（operator payBillOrder）确认。 */
	private JSONObject billOrder(JSONObject p) {
		int amount = 0;
		List<String> ids = new ArrayList<String>();
		for (String id : s(p, "room_bill_id").split(";")) {
			if (id.trim().isEmpty())
				continue;
			JSONObject bill = b.find("room_bills", "room_bill_id", id.trim());
			if (bill == null || bill.getIntValue("status") != 0)
				return fail(2, "账单不存在或已缴费");
			amount += bill.getIntValue("real_fee");
			ids.add(id.trim());
		}
		if (ids.isEmpty() || user(n(p, "user_id")) == null)
			return fail(1, "请选择要缴费的账单");
		JSONObject o = b.insert("bill_orders", "order_id", obj("user_id", n(p, "user_id"), "room_bill_id", Backend.join(ids) + ";",
				"amount", amount, "pay_status", 0, "create_time", now()));
		o.put("baofu_order_id", baofu(o.getIntValue("order_id")));
		return ok("订单已提交").fluentPut("order_id", o.get("order_id")).fluentPut("baofu_order_id", o.get("baofu_order_id")).fluentPut("amount", amount);
	}

	private static String baofu(int orderId) {
		return "BF" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", orderId);
	}

	// ---------------------------------------------------------------- 投诉、报修

	private JSONObject addComplaint(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		int type = n(p, "complaint_type");
		String content = s(p, "complaint_content").trim();
		if (u == null)
			return fail(1, "用户不存在");
		if (type < 1 || type > 9)
			return fail(2, "请选择投诉类型");
		if (content.isEmpty())
			return fail(3, "请填写投诉内容");
		b.insert("complaints", "complaint_id", obj("community_id", n(p, "community_id"), "user_id", u.getIntValue("user_id"), "complaint_type", type,
				"complaint_content", content, "complaint_url", s(p, "_urls"), "create_time", now(), "status", 1, "result", "",
				"user_name", s(u, "user_name"), "user_phone", s(u, "user_phone")));
		return ok("投诉已提交");
	}

	private JSONObject addRepair(JSONObject p) {
		JSONObject u = user(n(p, "user_id"));
		String content = s(p, "repair_content").trim(), begin = date(s(p, "begin_time"));
		if (u == null)
			return fail(1, "用户不存在");
		if (content.isEmpty())
			return fail(2, "请填写报修内容");
		b.insert("repairs", "repair_id", obj("community_id", n(p, "community_id"), "user_id", u.getIntValue("user_id"), "repair_title", s(p, "repair_title"),
				"repair_content", content, "picture_url", s(p, "_urls"), "begin_time", begin == null ? now() : begin, "create_time", now(),
				"repairman_id", 0, "repairman_name", "", "repairman_phone", "", "status", 1, "is_rubbish", s(p, "Is_rubbish")));
		return ok("报修已提交");
	}

	private JSONObject repairComment(JSONObject p) {
		JSONObject c = b.find("repair_comments", "repair_id", n(p, "repair_id"));
		JSONObject r = ok("查询成功");
		return c == null ? r : r.fluentPut("bs_repair_comment", c);
	}

	/** 维修评价：只有维修完成（3）的报修可评价，评价后为 4。 */
	private JSONObject addRepairComment(JSONObject p) {
		JSONObject r = b.find("repairs", "repair_id", n(p, "repair_id"));
		int level = n(p, "comment_level");
		if (r == null)
			return fail(1, "报修不存在");
		if (r.getIntValue("status") != 3)
			return fail(2, "维修完成后才能评价");
		if (level < 0 || level > 10)
			return fail(3, "请选择评分");
		b.insert("repair_comments", "id", obj("repair_id", r.get("repair_id"), "comment_level", level, "comment_content", s(p, "comment_content"), "create_time", now()));
		r.put("status", 4);
		return ok("评价成功");
	}

	// ---------------------------------------------------------------- 邻里

	/** A post in both naming generations (forum_post and the older nvitation keys), flags for the given user. */
	private JSONObject post(JSONObject x, String uid) {
		String pid = s(x, "post_id");
		JSONObject u = user(x.get("user_id")), t = b.find("topics", "topic_id", x.get("topic_id")), o = copy(x);
		boolean praised = b.marks.contains("praise:" + uid + ":" + pid), collected = collectOf(uid, pid) != null;
		String praises = "" + b.count("praise:", pid), comments = "" + b.all("comments", "post_id", pid).size(), top = "1".equals(s(x, "is_top")) ? "1" : "0";
		return o.fluentPut("post_id", pid).fluentPut("topic_id", s(x, "topic_id")).fluentPut("user_id", s(x, "user_id")).fluentPut("community_id", s(x, "community_id"))
				.fluentPut("user_name", u == null ? "" : s(u, "user_name")).fluentPut("user_icon", u == null ? "" : s(u, "user_icon"))
				.fluentPut("topic_title", t == null ? "" : s(t, "topic_title")).fluentPut("praise_num", praises).fluentPut("comment_num", comments)
				.fluentPut("is_praise", praised ? "1" : "0").fluentPut("is_collect", collected ? "1" : "0").fluentPut("is_top", top)
				.fluentPut("nvitation_id", pid).fluentPut("topics_id", s(x, "topic_id")).fluentPut("picture_url", s(x, "image_url"))
				.fluentPut("num_praise", praises).fluentPut("num_comment", comments).fluentPut("is_like", praised ? "1" : "2")
				.fluentPut("is_attention", collected ? "1" : "2").fluentPut("is_stick", top).fluentPut("dateStr", s(x, "create_time"));
	}

	private JSONArray posts(List<JSONObject> rows, JSONObject p, String uid) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				int top = ("1".equals(s(y, "is_top")) ? 1 : 0) - ("1".equals(s(x, "is_top")) ? 1 : 0);
				return top != 0 ? top : y.getIntValue("post_id") - x.getIntValue("post_id");
			}
		});
		JSONArray a = new JSONArray();
		for (JSONObject x : page(rows, p))
			a.add(post(x, uid));
		return a;
	}

	private JSONObject posts(JSONObject p) {
		String tid = s(p, "topic_id");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : b.all("posts", "community_id", n(p, "community_id")))
			if (tid.isEmpty() || eq(x, "topic_id", tid))
				l.add(x);
		return listOrEnd("forum_post", posts(l, p, s(p, "login_user_id")));
	}

	private JSONObject searchPosts(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : b.all("posts", "community_id", n(p, "community_id")))
			if (s(x, "content").contains(s(p, "content")))
				l.add(x);
		return listOrEnd("nvitation", posts(l, p, s(p, "user_id")));
	}

	private JSONObject collected(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : newestFirst(b.all("collects", "user_id", n(p, "user_id")), "id")) {
			JSONObject x = b.find("posts", "post_id", c.get("post_id"));
			if (x != null)
				l.add(x);
		}
		JSONArray a = new JSONArray();
		for (JSONObject x : page(l, p))
			a.add(post(x, s(p, "user_id")));
		return listOrEnd("nvitation", a);
	}

	private JSONObject collectOf(String uid, String pid) {
		for (JSONObject c : b.all("collects", "user_id", uid))
			if (eq(c, "post_id", pid))
				return c;
		return null;
	}

	private JSONObject praise(String pid, String uid) {
		if (b.find("posts", "post_id", pid) == null || user(uid) == null)
			return fail(1, "帖子不存在");
		if (!b.marks.add("praise:" + n(uid) + ":" + n(pid)))
			return fail(2, "您已赞过");
		return ok("点赞成功");
	}

	private JSONObject collect(JSONObject p) {
		String pid = s(p, "nvitation_id"), uid = s(p, "user_id");
		if (b.find("posts", "post_id", pid) == null || user(uid) == null)
			return fail(1, "帖子不存在");
		if (collectOf(uid, pid) != null)
			return fail(2, "您已收藏过");
		b.insert("collects", "id", obj("user_id", n(uid), "post_id", n(pid), "create_time", now()));
		return ok("收藏成功");
	}

	private JSONObject uncollect(JSONObject p) {
		JSONObject c = collectOf(s(p, "user_id"), s(p, "nvitation_id"));
		if (c == null)
			return fail(1, "未收藏该帖子");
		b.t("collects").remove(c);
		return ok("已取消收藏");
	}

	/** 评论：新的在前，每页 10 条，最后一页为空列表（retCode 0）。 */
	private JSONObject comments(JSONObject p) {
		JSONArray a = new JSONArray();
		for (JSONObject c : page(newestFirst(b.all("comments", "post_id", n(p, "post_id")), "comment_id"), p)) {
			JSONObject from = user(c.get("from_user_id")), to = user(c.get("to_user_id"));
			a.add(copy(c).fluentPut("comment_id", s(c, "comment_id")).fluentPut("post_id", s(c, "post_id")).fluentPut("parent_id", s(c, "parent_id"))
					.fluentPut("from_user_id", s(c, "from_user_id")).fluentPut("to_user_id", s(c, "to_user_id"))
					.fluentPut("from_user_name", from == null ? "" : s(from, "user_name")).fluentPut("user_icon", from == null ? "" : s(from, "user_icon"))
					.fluentPut("to_user_name", to == null ? "" : s(to, "user_name")));
		}
		return ok("查询成功").fluentPut("forum_comment", a);
	}

	private JSONObject addComment(JSONObject p) {
		JSONObject post = b.find("posts", "post_id", n(p, "post_id")), u = user(n(p, "from_user_id"));
		String to = s(p, "to_user_id").trim(), parent = s(p, "parent_id").trim();
		if (post == null || u == null)
			return fail(1, "帖子不存在");
		if (s(p, "content").trim().isEmpty())
			return fail(2, "请输入评论内容");
		JSONObject c = b.insert("comments", "comment_id", obj("post_id", post.get("post_id"), "parent_id", parent.isEmpty() ? "-1" : parent,
				"from_user_id", u.get("user_id"), "to_user_id", to.isEmpty() ? "-1" : to, "content", s(p, "content"), "create_time", now()));
		return ok("评论成功").fluentPut("comment_id", s(c, "comment_id"));
	}

	private JSONObject addPost(JSONObject p) {
		JSONObject u = user(n(p, "login_user_id"));
		String tid = s(p, "topic_id").trim(), content = s(p, "content").trim();
		if (u == null)
			return fail(1, "用户不存在");
		if (b.find("communities", "community_id", n(p, "community_id")) == null)
			return fail(2, "小区不存在");
		if (!tid.isEmpty() && b.find("topics", "topic_id", tid) == null)
			return fail(3, "话题不存在");
		if (content.isEmpty())
			return fail(4, "请输入内容");
		b.insert("posts", "post_id", obj("community_id", n(p, "community_id"), "topic_id", tid, "user_id", u.getIntValue("user_id"), "content", content,
				"image_url", s(p, "_urls"), "create_time", now(), "is_top", "0"));
		return ok("发布成功");
	}

	private JSONArray topicList(List<JSONObject> rows, JSONObject p, String uid) {
		JSONArray a = new JSONArray();
		for (JSONObject t : page(rows, p))
			a.add(copy(t).fluentPut("topic_id", s(t, "topic_id")).fluentPut("is_focus_topic", b.marks.contains("focus:" + uid + ":" + t.get("topic_id")) ? "1" : "0"));
		return a;
	}

	private JSONObject topics(JSONObject p) {
		return listOrEnd("forum_topic", topicList(inCommunity("topics", n(p, "community_id")), p, s(p, "login_user_id")));
	}

	private JSONObject searchTopics(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : inCommunity("topics", n(p, "community_id")))
			if (s(t, "topic_title").contains(s(p, "topics_title")))
				l.add(t);
		return listOrEnd("topics", topicList(l, p, ""));
	}

	private JSONObject focus(JSONObject p, boolean add) {
		String uid = "" + n(p, "login_user_id"), tid = "" + n(p, "topic_id");
		if (b.find("topics", "topic_id", tid) == null || user(uid) == null)
			return fail(1, "话题不存在");
		if (add ? !b.marks.add("focus:" + uid + ":" + tid) : !b.marks.remove("focus:" + uid + ":" + tid))
			return fail(2, add ? "您已关注该话题" : "您未关注该话题");
		return ok(add ? "关注成功" : "已取消关注");
	}

	// ---------------------------------------------------------------- 房屋

	static final double[] AREA = { 0, 50, 70, 90, 110, 130, 150, 200, 1e12 }, PRICE = { 0, 50, 80, 100, 120, 150, 200, 300, 1e12 },
			RENT = { 0, 500, 1000, 1500, 2000, 2500, 1e12 };

	/** Filter index 0 = any, i = [bounds[i-1], bounds[i]). */
	private static boolean inRange(JSONObject r, String k, int i, double[] bounds) {
		double v = r.getDoubleValue(k);
		return i <= 0 || i >= bounds.length || (v >= bounds[i - 1] && v < bounds[i]);
	}

	private JSONObject houses(JSONObject p, String table, String key, String areaKey, double[] areas, String priceKey, double[] prices) {
		int rooms = n(p, "room_num");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject h : b.t(table)) {
			int rn = h.getIntValue("room_num");
			if ((s(p, "user_id").isEmpty() || eq(h, "user_id", n(p, "user_id"))) && (rooms <= 0 || (rooms >= 6 ? rn > 5 : rn == rooms))
					&& (areaKey == null || inRange(h, areaKey, n(p, areaKey), areas)) && inRange(h, priceKey, n(p, priceKey), prices))
				l.add(h);
		}
		JSONArray a = new JSONArray();
		for (JSONObject h : page(newestFirst(l, "house_id"), p))
			a.add(copy(h).fluentPut("room", h.get("room_num")).fluentPut("hall", h.get("hall_num")).fluentPut("protect", h.get("toilet_num"))
					.fluentPut("area", h.containsKey("area") ? h.get("area") : h.get("build_area")).fluentPut("amount", h.get("amount_price"))
					.fluentPut("rent", h.get("rent_price")).fluentPut("phone", h.get("contact_phone")));
		return ok("查询成功").fluentPut(key, a);
	}

	/** 发布二手房 / 出租房：标题由小区名和户型生成。 */
	private JSONObject addHouse(JSONObject p, String table, String areaKey, String priceKey) {
		JSONObject u = user(n(p, "user_id"));
		Number area = num(s(p, areaKey)), price = num(s(p, priceKey));
		int room = n(p, "room_num"), hall = n(p, "hall_num"), toilet = n(p, "toilet_num");
		if (u == null)
			return fail(1, "用户不存在");
		if (s(p, "community_name").trim().isEmpty() || s(p, "contact_phone").trim().isEmpty())
			return fail(2, "请填写小区名称和联系电话");
		if (area == null || price == null || room < 0 || hall < 0 || toilet < 0)
			return fail(3, "请正确填写户型、面积和价格");
		b.insert(table, "house_id", obj("user_id", u.getIntValue("user_id"), "community_name", s(p, "community_name").trim(),
				"title", s(p, "community_name").trim() + " " + room + "室" + hall + "厅", "address", "", "content", s(p, "content"),
				"room_num", room, "hall_num", hall, "toilet_num", toilet, "protect", toilet, areaKey, area, priceKey, price, "decorate_type", 0,
				"floor_no", 0, "floor_total", 0, "contact_user", s(u, "user_name"), "contact_phone", s(p, "contact_phone").trim(),
				"icon_url", "", "picture_url", "", "create_time", now(), "status", 1));
		return ok("发布成功");
	}

	private JSONObject delHouse(JSONObject p, String table) {
		JSONObject h = b.find(table, "house_id", n(p, "house_id"));
		if (h == null)
			return fail(1, "房源不存在");
		b.t(table).remove(h);
		return ok("删除成功");
	}

	/** 修改房源（旧字段名：room hall protect area amount/rent linkman phone）。 */
	private JSONObject updHouse(JSONObject p, String table, String areaKey, String priceIn, String priceKey) {
		JSONObject h = b.find(table, "house_id", n(p, "house_id"));
		if (h == null)
			return fail(1, "房源不存在");
		String[][] map = { { "room", "room_num" }, { "hall", "hall_num" }, { "protect", "toilet_num" }, { "protect", "protect" }, { "area", areaKey },
				{ priceIn, priceKey }, { "status", "status" } };
		for (String[] m : map)
			if (!s(p, m[0]).trim().isEmpty()) {
				if (num(s(p, m[0])) == null)
					return fail(2, "请正确填写户型、面积和价格");
				h.put(m[1], num(s(p, m[0])));
			}
		String[][] text = { { "community_name", "community_name" }, { "content", "content" }, { "linkman", "contact_user" }, { "phone", "contact_phone" } };
		for (String[] m : text)
			if (p.containsKey(m[0]) && !"null".equals(p.get(m[0])))
				h.put(m[1], s(p, m[0]));
		h.put("title", s(h, "community_name") + " " + s(h, "room_num") + "室" + s(h, "hall_num") + "厅");
		return ok("修改成功");
	}

	// ---------------------------------------------------------------- 车辆、车位

	private static JSONObject plate(JSONObject x) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "plate_id", "plate_no", "car_brand", "room_id", "user_id", "is_parking", "park_status", "community_id" })
			o.put(k, s(x, k));
		return o;
	}

	/** 本房间的车辆；没有车辆时 retCode≠0（客户端据此清空列表）。 */
	private JSONObject plates(JSONObject p) {
		JSONArray a = new JSONArray();
		for (JSONObject x : b.all("plates", "room_id", n(p, "room_id")))
			a.add(plate(x));
		return a.isEmpty() ? fail(1, "未查询到您的车辆信息") : ok("查询成功").fluentPut("bs_user_plate", a);
	}

	private JSONObject addPlate(JSONObject p) {
		JSONObject u = user(n(p, "user_id")), r = b.find("rooms", "room_id", n(p, "room_id"));
		String no = s(p, "plate_no").trim();
		if (u == null || r == null)
			return fail(1, "请先添加房产");
		if (no.isEmpty())
			return fail(2, "请输入车牌号");
		if (b.find("plates", "plate_no", no) != null)
			return fail(3, "该车牌已登记");
		b.insert("plates", "plate_id", obj("plate_no", no, "car_brand", s(p, "car_brand"), "room_id", s(r, "room_id"), "user_id", s(u, "user_id"),
				"community_id", s(r, "community_id"), "is_parking", "0", "park_status", "0"));
		return ok("添加成功");
	}

	private JSONObject editPlate(JSONObject p) {
		JSONObject x = b.find("plates", "plate_id", n(p, "plate_id")), same = b.find("plates", "plate_no", s(p, "plate_no").trim());
		if (x == null)
			return fail(1, "车辆不存在");
		if (s(p, "plate_no").trim().isEmpty())
			return fail(2, "请输入车牌号");
		if (same != null && same != x)
			return fail(3, "该车牌已登记");
		x.put("plate_no", s(p, "plate_no").trim());
		x.put("car_brand", s(p, "car_brand"));
		return ok("修改成功");
	}

	private JSONObject delPlate(JSONObject p) {
		JSONObject x = n(p, "plate_id") > 0 ? b.find("plates", "plate_id", n(p, "plate_id")) : b.find("plates", "plate_no", s(p, "plate_no"));
		if (x == null)
			return fail(1, "车辆不存在");
		b.t("plates").remove(x);
		return ok("删除成功");
	}

	/** 申请入库 is_parking "1"（物业审核 park_status 2）；取消申请回到 "0"。 */
	private JSONObject parkApply(JSONObject p, boolean apply) {
		JSONObject x = b.find("plates", "plate_no", s(p, "plate_no").trim());
		if (x == null)
			return fail(1, "车辆不存在");
		if (apply == "1".equals(x.getString("is_parking")))
			return fail(2, apply ? "您已申请过" : "该车辆没有入库申请");
		x.put("is_parking", apply ? "1" : "0");
		x.put("park_status", apply ? "1" : "0");
		return ok(apply ? "申请已提交" : "已取消申请");
	}

	// ---------------------------------------------------------------- 商城

	private JSONObject excellentStores(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject st : inCommunity("stores", n(p, "community_id")))
			if (st.getIntValue("is_excellent") == 1)
				l.add(st);
		return ok("查询成功").fluentPut("mkt_store_info", l);
	}

	private JSONObject stores(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject st : inCommunity("stores", n(p, "community_id")))
			if (eq(st, "classes_id", n(p, "classes_id")))
				l.add(st);
		return ok("查询成功").fluentPut("mkt_store_info", page(l, p));
	}

	private JSONObject productInfo(JSONObject x) {
		JSONObject st = b.find("stores", "store_id", x.get("store_id"));
		return copy(x).fluentPut("store_name", st == null ? "" : s(st, "store_name")).fluentPut("product_url", b.base + "page/product/" + s(x, "product_id"));
	}

	/** 商品列表：按小区（商家服务的小区）、分类、商家、名称过滤；sort_type 1/2 价格升降，3/4 销量升降，5 最新。 */
	private JSONObject products(JSONObject p) {
		final int cls = n(p, "classes_id"), store = n(p, "store_id"), sort = n(p, "sort_type");
		List<JSONObject> stores = inCommunity("stores", n(p, "community_id")), l = new ArrayList<JSONObject>();
		for (JSONObject x : b.t("products")) {
			boolean served = false;
			for (JSONObject st : stores)
				served |= eq(st, "store_id", x.get("store_id"));
			if (served && (cls <= 0 || eq(x, "classes_id", cls)) && (store <= 0 || eq(x, "store_id", store)) && s(x, "product_name").contains(s(p, "product_name")))
				l.add(x);
		}
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				switch (sort) {
				case 1: return x.getIntValue("real_price") - y.getIntValue("real_price");
				case 2: return y.getIntValue("real_price") - x.getIntValue("real_price");
				case 3: return x.getIntValue("sell_num") - y.getIntValue("sell_num");
				case 4: return y.getIntValue("sell_num") - x.getIntValue("sell_num");
				case 5: return s(y, "create_time").compareTo(s(x, "create_time"));
				default: return x.getIntValue("product_id") - y.getIntValue("product_id");
				}
			}
		});
		JSONArray a = new JSONArray();
		for (JSONObject x : page(l, p))
			a.add(productInfo(x));
		return ok("查询成功").fluentPut("mkt_product_info", a);
	}

	private JSONObject product(JSONObject p) {
		JSONObject x = b.find("products", "product_id", n(p, "product_id"));
		return x == null ? fail(1, "商品不存在") : ok("查询成功").fluentPut("mkt_product_info", productInfo(x));
	}

	/** 促销：classes_id 为促销类型（1 今日推荐 2 特惠 3 限时抢购 4 团购 5 热卖）。 */
	private JSONObject promos(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : inCommunity("promos", n(p, "community_id")))
			if (n(p, "classes_id") <= 0 || eq(x, "promo_type", n(p, "classes_id")))
				l.add(x);
		JSONArray a = new JSONArray();
		for (JSONObject x : page(l, p)) {
			JSONObject pr = b.find("products", "product_id", x.get("product_id"));
			a.add(copy(x).fluentPut("product_id", s(x, "product_id")).fluentPut("product_icon", pr == null ? "" : pr.get("product_icon"))
					.fluentPut("price", pr == null ? 0 : pr.getIntValue("real_price")));
		}
		return ok("查询成功").fluentPut("mkt_product_info", a);
	}

	/** 下单：金额 = 单价 × 数量，扣库存；货到付款状态 12，在线支付 10（待支付）。 */
	private JSONObject addOrder(JSONObject p) {
		JSONObject u = user(n(p, "user_id")), x = b.find("products", "product_id", n(p, "product_id"));
		int qty = n(p, "quantity"), payType = n(p, "pay_type") >= 1 && n(p, "pay_type") <= 5 ? n(p, "pay_type") : 1;
		if (u == null)
			return fail(1, "用户不存在");
		if (x == null)
			return fail(2, "商品不存在");
		if (qty <= 0)
			return fail(3, "请输入购买数量");
		if (x.getIntValue("stock_num") < qty)
			return fail(4, "商品的库存数量不足");
		x.put("stock_num", x.getIntValue("stock_num") - qty);
		x.put("sell_num", x.getIntValue("sell_num") + qty);
		int price = x.getIntValue("real_price");
		JSONObject o = b.insert("orders", "order_id", obj("user_id", u.getIntValue("user_id"), "community_id", n(p, "community_id"),
				"product_id", x.get("product_id"), "product_name", x.get("product_name"), "product_icon", x.get("product_icon"),
				"unit_price", price, "quantity", qty, "amount", price * qty, "pay_type", payType, "pay_status", 0, "status", payType == 1 ? 12 : 10,
				"is_invoice", n(p, "is_invoice") > 0 ? 1 : 0, "is_delivery", n(p, "is_delivery") > 0 ? 1 : 0, "receive_name", s(p, "receive_name"),
				"phone", s(p, "phone"), "address", s(p, "address"), "delivery_date", s(p, "delivery_date"), "delivery_time_slot", s(p, "delivery_time_slot"),
				"promo_id", s(p, "promo_id"), "notes", s(p, "notes"), "create_time", now()));
		JSONObject r = ok("订单已提交").fluentPut("order_id", o.get("order_id"));
		return payType == 2 ? r.fluentPut("baofu_order_id", baofu(o.getIntValue("order_id"))) : r;
	}

	/** 用户能做的状态变化：取消 20（10–13），确认收货 15（14），申请退货 30（15、16）。 */
	private JSONObject changeOrderStatus(JSONObject p) {
		JSONObject o = b.find("orders", "order_id", n(p, "order_id"));
		if (o == null)
			return fail(1, "订单不存在");
		int to = n(p, "status"), cur = o.getIntValue("status");
		if (!(to == 20 ? cur >= 10 && cur <= 13 : to == 15 ? cur == 14 : to == 30 && (cur == 15 || cur == 16)))
			return fail(2, "当前订单状态不能进行该操作");
		if (to == 20) {
			JSONObject x = o.containsKey("goods_id") ? b.find("goods", "goods_id", o.get("goods_id")) : b.find("products", "product_id", o.get("product_id"));
			if (x != null)
				x.put("stock_num", x.getIntValue("stock_num") + o.getIntValue("quantity"));
			if (x != null && x.containsKey("sell_num"))
				x.put("sell_num", x.getIntValue("sell_num") - o.getIntValue("quantity"));
		}
		o.put("status", to);
		return ok("操作成功");
	}

	private JSONObject orderComment(JSONObject p) {
		JSONObject o = b.find("orders", "order_id", n(p, "order_id"));
		if (o == null || !eq(o, "user_id", n(p, "user_id")))
			return fail(1, "订单不存在");
		if (o.getIntValue("status") != 15)
			return fail(2, "确认收货后才能评价");
		if (s(p, "comment").trim().isEmpty())
			return fail(3, "请输入评价内容");
		b.insert("order_comments", "id", obj("order_id", o.get("order_id"), "product_id", o.get("product_id"), "user_id", o.get("user_id"),
				"comment", s(p, "comment").trim(), "level", Math.max(0, Math.min(10, n(p, "level"))), "create_time", now()));
		o.put("status", 16);
		return ok("评价成功");
	}

	private JSONObject goods(JSONObject p) {
		JSONObject g = b.find("goods", "goods_id", n(p, "goods_id"));
		return g == null ? fail(1, "商品不存在") : ok("查询成功").fluentPut("goods_info", copy(g).fluentPut("goods_url", b.base + "page/goods/" + s(g, "goods_id")));
	}

	/** 旧版商品下单（goods）：记入同一订单表。 */
	private JSONObject addGoodsOrder(JSONObject p) {
		JSONObject u = user(n(p, "user_id")), g = b.find("goods", "goods_id", n(p, "goods_id"));
		int qty = n(p, "number"), payType = n(p, "pay_type") >= 1 && n(p, "pay_type") <= 4 ? n(p, "pay_type") : 1;
		if (u == null || g == null)
			return fail(1, "商品不存在");
		if (qty <= 0)
			return fail(2, "请输入购买数量");
		if (g.getIntValue("stock_num") < qty)
			return fail(3, "商品的库存数量不足");
		g.put("stock_num", g.getIntValue("stock_num") - qty);
		g.put("sold_num", g.getIntValue("sold_num") + qty);
		JSONObject o = b.insert("orders", "order_id", obj("user_id", u.getIntValue("user_id"), "goods_id", g.get("goods_id"), "product_id", g.get("goods_id"),
				"product_name", g.get("goods_name"), "product_icon", g.get("goods_icon"), "unit_price", g.get("goods_now_price"), "quantity", qty,
				"amount", (int) (g.getDoubleValue("goods_now_price") * qty), "pay_type", payType, "pay_status", 0, "status", payType == 1 ? 12 : 10,
				"is_delivery", n(p, "is_delivery") == 1 ? 1 : 0, "receive_name", s(u, "user_name"), "phone", s(u, "user_phone"), "address", "",
				"delivery_date", s(p, "delivery_time"), "delivery_time_slot", s(p, "time_quantum"), "notes", s(p, "remark"), "create_time", now()));
		JSONObject r = ok("订单已提交").fluentPut("order_id", o.get("order_id"));
		return payType == 2 ? r.fluentPut("baofu_order_id", baofu(o.getIntValue("order_id"))) : r;
	}

	private JSONObject merchants(JSONObject p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : inCommunity("merchants", n(p, "community_id")))
			if (eq(x, "classes_id", n(p, "classes_id")))
				l.add(x);
		return ok("查询成功").fluentPut("merchant", l);
	}

	private JSONObject config(JSONObject p) {
		String v = b.config == null ? null : b.config.getString(s(p, "param_key"));
		return v == null ? fail(1, "未找到该配置") : ok("查询成功").fluentPut("sys_config", obj("param_key", s(p, "param_key"), "param_value", v));
	}
}
