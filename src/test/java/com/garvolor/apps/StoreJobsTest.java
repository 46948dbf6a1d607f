/*
 * Runs the store and order flows as a signed-in resident would use them: the store tab's home
 * lists, store classes and store pages, product filtering, sorting and search, promotions, product
 * details, orders paid on delivery or online, and orders followed through cancellation, receipt,
 * review and return. Most tests enter through openStore, openHotProduct or openMyOrders. addOrder
 * places orders by calling the backend directly, so order tests start from a known list, and
 * order, stock and names read results back from backend rows or list rows. Every action on an
 * order detail screen starts a new detail screen, so tests take the next OrderInfoActivity before
 * checking its status.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.GoodsInfoActivity;
import com.garvolor.apps.activity.LifeClassesActivity;
import com.garvolor.apps.activity.MerchantListActivity;
import com.garvolor.apps.activity.OrderAddActivity;
import com.garvolor.apps.activity.OrderGoodsActivity;
import com.garvolor.apps.activity.OrderInfoActivity;
import com.garvolor.apps.activity.OrderListActivity;
import com.garvolor.apps.activity.PayActivity;
import com.garvolor.apps.activity.ProductInfoActivity;
import com.garvolor.apps.activity.ProductListActivity;
import com.garvolor.apps.activity.PromoListActivity;
import com.garvolor.apps.activity.SearchProductActivity;
import com.garvolor.apps.activity.StoreClassesActivity;
import com.garvolor.apps.activity.StoreInfoActivity;
import com.garvolor.apps.activity.StoreListActivity;
import com.garvolor.apps.activity.ViewGoodsActivity;
import com.garvolor.apps.entity.CollectGoods;
import com.garvolor.apps.util.DBUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The store and order jobs, each from the start as a signed-in resident taps them. */
public class StoreJobsTest extends AppTestCase {

	@Test
	public void storeHomeShowsExcellentStoresAndHotProductsAndLeadsOn() {
		MainActivity main = openStore();
		// 阳光花园 sees the excellent stores that serve it (1 for all, 2 for itself), not 江南小馆 (community 3)
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.best_shop_item_layout)).getChildCount());
		// Each hot item row holds two products; the first row pairs the apple and milk offers.
		View hot = ((ViewGroup) main.findViewById(R.id.hot_product_item_layout)).getChildAt(0);
		assertEquals("苹果热卖", text(hot, R.id.product_name_1));
		assertEquals("￥29.90元", text(hot, R.id.product_price_1));
		assertEquals("牛奶热卖", text(hot, R.id.product_name_2));

		// Tapping the second product starts ProductInfoActivity with the id as a string extra,
		// "2"; the intent is only inspected, not started.
		click(hot.findViewById(R.id.hot_click_layout2));
		Intent product = nextIntent();
		assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("product_id"));
		// The second excellent store card is tapped through its second child view, and it leads to
		// store 2, passed as an int extra.
		click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.best_shop_item_layout)).getChildAt(1)).getChildAt(1));
		assertEquals(2, next(StoreInfoActivity.class).getIntent().getIntExtra("store_id", 0));
		// The search bar and the more-products link each start their own screen.
		click(main, R.id.store_search_layout);
		next(SearchProductActivity.class);
		click(main, R.id.more_product);
		next(ProductListActivity.class);
	}

	@Test
	public void storeClassesLeadToStoresAndAStoreWhoseCallDials() {
		MainActivity main = signInResident();
		// The life cells fill in after sign-in, so the test waits for the 更多 cell before tapping
		// its parent view.
		waitUntil("the life cells", () -> viewWithText(main.findViewById(R.id.myCommunity2_layout), "更多") != null);
		click((View) viewWithText(main.findViewById(R.id.myCommunity2_layout), "更多").getParent());
		StoreClassesActivity classes = next(StoreClassesActivity.class);
		AbsListView grid = classes.findViewById(R.id.gridView);
		// Sixteen store classes are expected; position 11 is the supermarket class.
		waitUntil("the store classes", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
		clickRow(grid, 11); // 超市
		StoreListActivity stores = next(StoreListActivity.class);
		assertEquals("超市", text(stores, R.id.title_text));
		ListView list = listOf(stores, R.id.store_listview);
		// Three supermarkets are listed, and row 1 is 邻家便利超市.
		waitUntil("the stores", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		clickRow(list, 1);
		StoreInfoActivity store = next(StoreInfoActivity.class);
		waitUntil("the store", () -> text(store, R.id.store_name_text).equals("邻家便利超市"));
		assertEquals("营业时间：08:00-22:00", text(store, R.id.business_time_text));
		ViewGroup products = store.findViewById(R.id.product_list);
		waitUntil("its products", () -> products.getChildCount() == 4); // 2 rows, each with a line
		assertEquals("纯牛奶 250ml×12", text(products.getChildAt(0), R.id.product_name));

		click(store, R.id.call_phone_layout);
		Intent call = nextIntent();
		// The call button starts an ACTION_CALL intent with the store's number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-80001111", call.getDataString());
	}

	@Test
	public void productListFiltersByClassAndSortsAndSearchFindsByName() {
		MainActivity main = openStore();
		click(main, R.id.more_product);
		ProductListActivity products = next(ProductListActivity.class);
		ListView list = listOf(products, R.id.product_listview);
		// Five product rows are shown before any filtering.
		waitUntil("the products", () -> list.getAdapter() != null && rows(list) == 5);

		click(products, R.id.classes_layout);
		ViewGroup menu = products.findViewById(R.id.select_content_layout);
		// The class menu is placed into select_content_layout as a ListView with five entries;
		// position 2 is fruit.
		waitUntil("the class menu", () -> menu.getChildAt(0) instanceof ListView && ((ListView) menu.getChildAt(0)).getCount() == 5);
		clickRow((ListView) menu.getChildAt(0), 2); // 生鲜水果
		waitUntil("fruit only", () -> rows(list) == 2);
		assertEquals("生鲜水果", text(products, R.id.classes_name_text));
		click(products, R.id.orderby_layout);
		// The sort menu reuses the same container, so its list is fetched again; position 2 sorts
		// by price, highest first.
		clickRow((ListView) menu.getChildAt(0), 2); // 价格降序
		waitUntil("sorted by price", () -> names(list).equals(Arrays.asList("有机蔬菜套餐", "红富士苹果 5斤装")));

		// The second product in price order, the apple, carries product id "1".
		clickRow(list, 2);
		assertEquals("1", next(ProductInfoActivity.class).getIntent().getStringExtra("product_id"));

		click(main, R.id.store_search_layout);
		SearchProductActivity search = next(SearchProductActivity.class);
		// The search runs on the keyboard's search action, so the test fires IME_ACTION_SEARCH on
		// the field after typing.
		type(search, R.id.search_edit, "牛奶");
		((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = listOf(search, R.id.product_listview);
		waitUntil("the search result", () -> found.getAdapter() != null && rows(found) == 1);
		assertEquals(Arrays.asList("纯牛奶 250ml×12"), names(found));
		// Only the milk matches 牛奶, and it opens product 2.
		clickRow(found, 1);
		assertEquals("2", next(ProductInfoActivity.class).getIntent().getStringExtra("product_id"));
	}

	@Test
	public void promotionsListSpecialOffersFlashSalesAndGroupBuys() {
		MainActivity main = openStore();
		int[] buttons = { R.id.promo_product_btn, R.id.limit_buy_btn, R.id.group_buy_btn };
		String[] titles = { "特惠商品", "限时抢购", "社区团购" };
		String[] expected = { "[牛奶特惠 ￥45.00元 立即购买]", "[蔬菜限时抢购 ￥39.90元 已结束, 苹果限时抢购 ￥29.90元 马上抢]",
				"[蔬菜社区团购 ￥39.90元 参加团购]" };
		// Each button opens PromoListActivity with its own title and list. Each card is flattened
		// to name, price and button label, and the label follows the offer's state, such as 已结束
		// for an ended flash sale.
		for (int i = 0; i < 3; i++) {
			click(main, buttons[i]);
			PromoListActivity promos = next(PromoListActivity.class);
			assertEquals(titles[i], text(promos, R.id.title_text));
			ListView list = listOf(promos, R.id.promo_listview);
			waitUntil("the promotions", () -> list.getAdapter() != null && rows(list) > 0);
			List<String> cards = new ArrayList<String>();
			for (int r = 1; r <= rows(list); r++) {
				View row = rowView(list, r);
				cards.add(text(row, R.id.promo_name_text) + " " + text(row, R.id.promo_price_text) + " " + text(row, R.id.buy_btn));
			}
			assertEquals(expected[i], cards.toString());
			// Finishing the list before the next button keeps only one promotion list open at a
			// time.
			promos.finish();
		}
	}

	@Test
	public void productDetailsShowPricesStockAndStore() {
		ProductInfoActivity product = openHotProduct();
		assertEquals("红富士苹果 5斤装", text(product, R.id.product_name));
		// The details show the discounted price 29.90 next to the list price 39.90.
		assertEquals("29.90元", text(product, R.id.discount_price));
		assertEquals("39.90元", text(product, R.id.product_price));
		assertEquals("已售20", text(product, R.id.sell_num));
		assertEquals("库存100", text(product, R.id.stock_num));
		assertEquals("鲜果时光", text(product, R.id.store_name));
		assertTrue(product.findViewById(R.id.buy_btn).isEnabled());
	}

	@Test
	public void cashOnDeliveryOrderCompletesAndClosesTheProduct() {
		ProductInfoActivity product = openHotProduct();
		click(product, R.id.buy_btn);
		OrderAddActivity order = next(OrderAddActivity.class);
		waitUntil("the order form", () -> text(order, R.id.product_name).equals("红富士苹果 5斤装"));
		assertEquals("阳光花园 1号楼(栋) 1单元 101室", text(order, R.id.order_address_text));
		click(order, R.id.pay_radio2);
		click(order, R.id.addnum_btn);
		// Adding one unit doubles the price: 2 × 29.90 = 59.80.
		assertEquals("￥59.80元", text(order, R.id.price_text));
		type(order, R.id.desc_edit, "放门口");
		click(order, R.id.submit_layout);
		clickDialog(R.id.positiveButton);
		waitUntil("the order to finish", order::isFinishing);
		assertEquals("您的订单已经成功提交", lastToast());
		JSONObject row = backend.rows("orders").get(0);
		assertEquals(2, row.getIntValue("quantity"));
		// The amount is in cents, so 59.80 is stored as 5980; this cash-on-delivery order gets
		// status 12.
		assertEquals(5980, row.getIntValue("amount"));
		assertEquals(12, row.getIntValue("status"));
		assertEquals("放门口", row.getString("notes"));
		// Stock falls from the 100 shown on the details page to 98 after ordering two.
		assertEquals(98, stock(1));

		returnResult(product, order);
		// Once the order form returns its result, the product page finishes as well.
		assertTrue("the product page closes after the order", product.isFinishing());
	}

	@Test
	public void onlineOrderFromAPromotionOpensPaymentWhichStaysUnpaid() {
		MainActivity main = openStore();
		click(main, R.id.promo_product_btn);
		PromoListActivity promos = next(PromoListActivity.class);
		ListView list = listOf(promos, R.id.promo_listview);
		waitUntil("the promotions", () -> list.getAdapter() != null && rows(list) == 1);
		click(rowView(list, 1).findViewById(R.id.buy_btn));
		OrderAddActivity order = next(OrderAddActivity.class);
		waitUntil("the order form", () -> text(order, R.id.price_text).equals("￥45.00元"));
		click(order, R.id.submit_layout);
		// In the payment dialog, radio_btn2 picks 支付宝, stored as pay_type 3.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_btn2)); // 支付宝
		clickDialog(R.id.positiveButton);
		PayActivity pay = next(PayActivity.class);
		assertTrue(order.isFinishing());
		JSONObject row = backend.rows("orders").get(0);
		assertEquals("5", row.getString("promo_id"));
		assertEquals(3, row.getIntValue("pay_type"));
		// An online order is created with status 10 and the promotion's id, and the payment screen
		// shows its order id and price.
		assertEquals(10, row.getIntValue("status"));
		assertEquals("纯牛奶 250ml×12", text(pay, R.id.pay_name_text));
		assertEquals("¥45.00", text(pay, R.id.pay_amount_text));
		assertEquals("支付宝", text(pay, R.id.pay_way_text));
		assertEquals(row.getString("order_id"), text(pay, R.id.pay_order_no_text));

		// The payment ends unpaid here: the status text says so, the screen stays open and
		// pay_status stays 0.
		click(pay, R.id.pay_submit_btn);
		assertEquals("支付未完成", text(pay, R.id.pay_status_text));
		assertFalse(pay.isFinishing());
		assertEquals(0, backend.rows("orders").get(0).getIntValue("pay_status"));
	}

	@Test
	public void myOrdersPayAPendingOrderAndOpenAnother() throws Exception {
		// Arguments are product, quantity and pay type: one unit of product 4 paid on delivery,
		// then two units of product 2 with pay type 2, which stays unpaid.
		int cod = addOrder(4, 1, 1);
		addOrder(2, 2, 2);
		OrderListActivity orders = openMyOrders();
		ListView list = listOf(orders, R.id.order_listview);
		// The two units of product 2 total 90.00 and await payment, so the row's button reads 去支付.
		View pending = rowView(list, 1); // newest first
		assertEquals("纯牛奶 250ml×12", text(pending, R.id.product_name));
		assertEquals("90.00", text(pending, R.id.orderAmount_text));
		assertEquals("去支付", text(pending, R.id.positiveButton));
		View delivered = rowView(list, 2);
		assertEquals("货到付款  购买数量:1   备注:", text(delivered, R.id.intro_text));
		assertEquals("查看订单", text(delivered, R.id.positiveButton));

		click(pending.findViewById(R.id.positiveButton));
		// radio_btn3 in the payment dialog picks 微信, shown on the payment screen as 微信支付.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_btn3)); // 微信
		clickDialog(R.id.positiveButton);
		PayActivity pay = next(PayActivity.class);
		assertEquals("¥90.00", text(pay, R.id.pay_amount_text));
		assertEquals("微信支付", text(pay, R.id.pay_way_text));

		// The cash-on-delivery row's button opens the order detail instead of a payment.
		click(delivered.findViewById(R.id.positiveButton));
		OrderInfoActivity info = next(OrderInfoActivity.class);
		waitUntil("the order", () -> text(info, R.id.order_status_text).equals("订单状态：订单已提交成功，货到付款"));
		assertEquals("订单号：" + cod, text(info, R.id.order_id_text));
		assertEquals("家庭保洁 2小时", text(info, R.id.product_name));
		assertEquals("￥80.00", text(info, R.id.price_text));
		assertEquals("货到付款", text(info, R.id.pay_type_text));
	}

	@Test
	public void anOrderIsCancelledOrReceivedReviewedAndReturned() throws Exception {
		// Two cash-on-delivery orders are placed; the second is moved to shipped in the backend so
		// both branches of the detail screen can be driven.
		int first = addOrder(1, 1, 1), second = addOrder(2, 1, 1);
		backend.setOrderStatus(second, 14); // 已发货
		OrderListActivity orders = openMyOrders();
		OrderInfoActivity info = openOrder(orders, first);
		waitStatus(info, "订单已提交成功，货到付款");
		// Cancelling a submitted order sets status 20 and hides the operation buttons.
		click(info, R.id.cancelBtn);
		clickDialog(R.id.positiveButton);
		info = next(OrderInfoActivity.class);
		assertEquals("操作成功", lastToast());
		assertEquals(20, order(first).getIntValue("status"));
		waitStatus(info, "订单已取消，退款中");
		assertEquals(View.GONE, info.findViewById(R.id.opr_layout).getVisibility());

		info = openOrder(orders, second);
		waitStatus(info, "已发货，请注意查收");
		// Confirming receipt of a shipped order enables the review, and the 4-star review is
		// stored as level 8.
		click(info, R.id.takeBtn);
		clickDialog(R.id.positiveButton);
		info = next(OrderInfoActivity.class);
		waitStatus(info, "已确认收货，请您评价");
		click(info, R.id.commentBtn);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) dialog.findViewById(R.id.evaluate_content)).setText("牛奶很新鲜");
		clickDialog(R.id.positiveButton);
		info = next(OrderInfoActivity.class);
		waitStatus(info, "评价已完成");
		JSONObject comment = backend.rows("order_comments").get(0);
		assertEquals("牛奶很新鲜", comment.getString("comment"));
		assertEquals(8, comment.getIntValue("level"));

		// Asking for a return after the review sets status 30.
		click(info, R.id.returnBtn);
		clickDialog(R.id.positiveButton);
		info = next(OrderInfoActivity.class);
		waitStatus(info, "已申请退货，正在审核中");
		assertEquals(30, order(second).getIntValue("status"));
	}

	@Test
	public void olderLifeClassesListMerchantsWhoseRowDials() {
		signInResident();
		// The life classes screen is started directly; position 2 is 家政.
		LifeClassesActivity classes = start(LifeClassesActivity.class, new Intent());
		AbsListView grid = classes.findViewById(R.id.gridView);
		clickRow(grid, 2); // 家政
		MerchantListActivity merchants = next(MerchantListActivity.class);
		assertEquals("家政", text(merchants, R.id.title_text));
		ListView list = merchants.findViewById(R.id.merchant_listview);
		waitUntil("the merchants", () -> list.getAdapter() != null && rows(list) == 1);
		assertEquals("好帮手家政服务", text(rowView(list, 0), R.id.merchant_name));
		// Tapping the merchant row itself dials the merchant's number.
		clickRow(list, 0);
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-80003333", call.getDataString());
	}

	@Test
	public void olderGoodsAreBookmarkedViewedAndOrdered() {
		signInResident();
		GoodsInfoActivity goods = start(GoodsInfoActivity.class, new Intent().putExtra("goods_id", 1));
		WebView page = goods.findViewById(R.id.webview);
		// The goods page loads in a WebView; the test waits until a URL is recorded, then expects
		// page/goods/1 on the backend.
		waitUntil("the goods page", () -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(backend.baseUrl() + "page/goods/1", shadowOf(page).getLastLoadedUrl());
		assertEquals("收藏", text(goods, R.id.collect_text));
		click(goods, R.id.collect_layout);
		assertEquals("已收藏", text(goods, R.id.collect_text));
		// Bookmarking writes a CollectGoods row into the local database and changes the label to
		// 已收藏.
		assertEquals(1, new DBUtil(goods).findAll(CollectGoods.class).size());

		click(goods, R.id.buy_layout);
		OrderGoodsActivity order = next(OrderGoodsActivity.class);
		assertEquals("阳光花园 1号楼(栋) 1单元 101室", text(order, R.id.order_address_text));
		// The view-goods link shows the same goods page in its own screen, while the order form
		// stays open for the next taps.
		click(order, R.id.viewgoodsinfo);
		WebView view = next(ViewGoodsActivity.class).findViewById(R.id.goods_webview);
		assertEquals(backend.baseUrl() + "page/goods/1", shadowOf(view).getLastLoadedUrl());
		click(order, R.id.pay_radio2);
		// pay_radio2, the submit button and the confirmation create a goods order with status 12.
		click(order, R.id.order_submit_btn);
		clickDialog(R.id.positiveButton);
		waitUntil("the order to finish", order::isFinishing);
		JSONObject row = backend.rows("orders").get(0);
		assertEquals(1, row.getIntValue("goods_id"));
		assertEquals(12, row.getIntValue("status"));
		returnResult(goods, order);
		assertTrue(goods.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in the seeded resident and opens the store tab, its lists loaded. */
	protected static MainActivity openStore() {
		MainActivity main = signInResident();
		click(main, R.id.store_frameLayout);
		// The hot products fill in after the tab opens; the first item row appearing marks the tab
		// as loaded.
		waitUntil("the hot products", () -> main.findViewById(R.id.hot_product_item_layout) != null
				&& ((ViewGroup) main.findViewById(R.id.hot_product_item_layout)).getChildCount() > 0);
		return main;
	}

	/** The store's first hot product (红富士苹果, promotion class 5), its details loaded. */
	protected static ProductInfoActivity openHotProduct() {
		MainActivity main = openStore();
		click(((ViewGroup) main.findViewById(R.id.hot_product_item_layout)).getChildAt(0).findViewById(R.id.hot_click_layout1));
		ProductInfoActivity product = next(ProductInfoActivity.class);
		// The product name is empty until the details load, hence the length check.
		waitUntil("the product", () -> text(product, R.id.product_name).length() > 0);
		return product;
	}

	/** My tab → 我的订单, its list loaded. */
	protected static OrderListActivity openMyOrders() {
		MainActivity main = signInResident();
		click(main, R.id.my_frameLayout);
		click(main, R.id.all_order_layout);
		OrderListActivity orders = next(OrderListActivity.class);
		ListView list = listOf(orders, R.id.order_listview);
		// Waits for at least one order row, so callers must place orders before opening the list.
		waitUntil("the orders", () -> list.getAdapter() != null && rows(list) > 0);
		return orders;
	}

	/** Taps the order's row in my orders. */
	protected static OrderInfoActivity openOrder(OrderListActivity orders, int orderId) {
		ListView list = listOf(orders, R.id.order_listview);
		// Positions 1 through rows(list) are checked, each adapter item read as JSON to match its
		// order_id, and the same position picks the row view to tap. If no row matches, the test
		// fails.
		for (int i = 1; i <= rows(list); i++) {
			if (((JSONObject) JSON.toJSON(list.getAdapter().getItem(i))).getIntValue("order_id") == orderId) {
				click(rowView(list, i).findViewById(R.id.product_info_layout));
				return next(OrderInfoActivity.class);
			}
		}
		throw new AssertionError("no row for order " + orderId);
	}

	protected static void waitStatus(final Activity info, String status) {
		// The status view carries the 订单状态： prefix, so callers pass only the part after it.
		waitUntil(status, () -> text(info, R.id.order_status_text).equals("订单状态：" + status));
	}

	/** An order the resident placed earlier, as the app's order form sends it; its id. */
	protected static int addOrder(int productId, int quantity, int payType) {
		// Posts the order straight to mkt/order/addOrder as user 1 in community 1. retCode 0 means
		// the order was accepted, and the response's order_id is returned.
		JSONObject r = call("mkt/order/addOrder", "{'user_id':'1','community_id':'1','product_id':'" + productId + "','quantity':'"
				+ quantity + "','pay_type':'" + payType + "','receive_name':'张业主','phone':'13800000001','notes':''}");
		assertEquals(r.toJSONString(), 0, r.getIntValue("retCode"));
		return r.getIntValue("order_id");
	}

	protected static JSONObject order(int orderId) {
		// A linear search of the orders table that returns null when the id is absent.
		for (JSONObject o : backend.rows("orders"))
			if (o.getIntValue("order_id") == orderId)
				return o;
		return null;
	}

	protected static int stock(int productId) {
		// Returns -1 when the product is not in the table, which no real stock count equals here.
		for (JSONObject p : backend.rows("products"))
			if (p.getIntValue("product_id") == productId)
				return p.getIntValue("stock_num");
		return -1;
	}

	protected static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		// The loop runs over rows(list) rows from zero, and the header count is added to each
		// index to reach the matching row view.
		for (int i = 0; i < rows(list); i++)
			l.add(text(rowView(list, i + list.getHeaderViewsCount()), R.id.product_name));
		return l;
	}
}
