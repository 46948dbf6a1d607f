/*
 * Drives the store, search, order and older goods screens through Robolectric to check their
 * refusals, branches and edge cases. Each test opens screens through shared helpers and waits for
 * asynchronous loads with waitUntil. It then asserts on toasts, dialog text, view state and the
 * rows held by the in-memory backend. Several tests change the backend between taps, such as extra
 * orders or status changes, so that the app's cached view and the server's answer disagree. The
 * tests check which one wins.
 */
package com.garvolor.apps;

import static com.garvolor.apps.StoreJobsTest.addOrder;
import static com.garvolor.apps.StoreJobsTest.openHotProduct;
import static com.garvolor.apps.StoreJobsTest.openMyOrders;
import static com.garvolor.apps.StoreJobsTest.openOrder;
import static com.garvolor.apps.StoreJobsTest.openStore;
import static com.garvolor.apps.StoreJobsTest.order;
import static com.garvolor.apps.StoreJobsTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.GoodsInfoActivity;
import com.garvolor.apps.activity.MerchantListActivity;
import com.garvolor.apps.activity.OrderAddActivity;
import com.garvolor.apps.activity.OrderGoodsActivity;
import com.garvolor.apps.activity.OrderInfoActivity;
import com.garvolor.apps.activity.OrderListActivity;
import com.garvolor.apps.activity.PayActivity;
import com.garvolor.apps.activity.ProductInfoActivity;
import com.garvolor.apps.activity.ProductListActivity;
import com.garvolor.apps.activity.SearchProductActivity;
import com.garvolor.apps.activity.LifeClassesActivity;
import com.garvolor.apps.entity.CollectGoods;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.view.CustomDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths the store and order jobs rest on. */
public class StoreRulesTest extends AppTestCase {

	@Test
	public void soldOutProductCannotBeBoughtAndNonReturnableOneSaysSo() {
		MainActivity main = openStore();
		click(main, R.id.more_product);
		ProductListActivity products = next(ProductListActivity.class);
		ListView list = listOf(products, R.id.product_listview);
		// Rows 3 and 4 are used below, so waiting for exactly five rows makes sure both exist
		// before any click.
		waitUntil("the products", () -> list.getAdapter() != null && rows(list) == 5);
		clickRow(list, 3); // 抽纸, stock 0
		ProductInfoActivity soldOut = next(ProductInfoActivity.class);
		// The stock text only matches once the detail request has filled the page, so the button
		// checks below see the loaded state rather than the initial layout.
		waitUntil("the product", () -> text(soldOut, R.id.stock_num).equals("库存0"));
		assertEquals("已售完", text(soldOut, R.id.buy_btn));
		assertFalse(soldOut.findViewById(R.id.buy_btn).isEnabled());

		// The same list is still reachable after the first detail page opened, so a second row can
		// be tapped without going back.
		clickRow(list, 4); // 家庭保洁, not returnable
		ProductInfoActivity service = next(ProductInfoActivity.class);
		waitUntil("the product", () -> text(service, R.id.notes_text).equals("备注：不可退货；"));
		assertTrue(service.findViewById(R.id.buy_btn).isEnabled());
	}

	@Test
	public void orderQuantityStaysWithinStockAndAnOrderBeyondItIsRefused() throws Exception {
		ProductInfoActivity product = openHotProduct(); // 红富士苹果, stock 100
		// Worked numbers: stock 100 minus 99 leaves 1, so the form's starting quantity of 1 is
		// already the maximum.
		addOrder(1, 99, 1); // a neighbour buys all but one
		OrderAddActivity order = orderForm(product);
		// 1 + 1 exceeds the remaining stock of 1, so the increment is refused with a toast.
		click(order, R.id.addnum_btn);
		assertEquals("商品的库存数量不足", lastToast());
		// Going below one is refused too, so after both taps the field still reads 1.
		click(order, R.id.minusnum_btn);
		assertEquals("购买数量不能少于一", lastToast());
		assertEquals("1", text(order, R.id.bug_num_edit));

		// Stock is now 0 on the backend, but the open form still believes 1 is available, so only
		// the server can refuse the submit.
		addOrder(1, 1, 1); // the last one goes while the form is open
		click(order, R.id.pay_radio2);
		click(order, R.id.submit_layout);
		clickDialog(R.id.positiveButton);
		waitUntil("the refusal", () -> "非常抱歉，您的订单未能成功提交".equals(lastToast()));
		// On refusal the form stays open and the submit button stays clickable, so the resident
		// can retry.
		assertFalse(order.isFinishing());
		assertTrue(order.findViewById(R.id.submit_layout).isClickable());
		// Only the two orders placed through addOrder exist; the refused submission stored
		// nothing.
		assertEquals(2, backend.rows("orders").size());

		// The product page was loaded while stock was 100 and was never refreshed, so its buy
		// button still works. The fresh order form has to detect the sold-out state by itself.
		click(product, R.id.buy_btn); // the product page still shows the old stock
		OrderAddActivity again = next(OrderAddActivity.class);
		waitUntil("the sold-out notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "非常抱歉，您要购买的货物已售完".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message)));
		assertFalse(again.findViewById(R.id.submit_layout).isEnabled());
	}

	@Test
	public void homeDeliveryNeedsADeliveryDate() {
		OrderAddActivity order = orderForm(openHotProduct());
		click(order, R.id.delivery_radio2);
		// The date field is cleared explicitly so the check does not depend on any default the
		// form may fill in.
		type(order, R.id.delivery_date_edit, "");
		click(order, R.id.submit_layout);
		assertEquals("请填写配送时间", lastToast());
		// The missing date is caught before the confirmation CustomDialog opens, so none has been
		// shown yet.
		assertEquals(0, customDialogs());

		click(order, R.id.delivery_radio1); // picking it up needs no date
		click(order, R.id.submit_layout);
		clickDialog(R.id.positiveButton);
		next(PayActivity.class);
		// Switching back to pick-up after the failed attempt is what reaches the backend: the
		// stored order has is_delivery 0.
		assertEquals(0, backend.rows("orders").get(0).getIntValue("is_delivery"));
	}

	@Test
	public void aPaymentMethodPickedAndCancelledIsNotSent() {
		OrderAddActivity order = orderForm(openHotProduct());
		click(order, R.id.submit_layout);
		// The choice is made inside the confirmation dialog and then cancelled, so it must not
		// outlive that dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_btn3)); // 微信
		clickDialog(R.id.negativeButton);
		click(order, R.id.submit_layout); // the dialog shows 网银 again
		clickDialog(R.id.positiveButton);
		assertEquals("网银", text(next(PayActivity.class), R.id.pay_way_text));
		// The backend stores the default 网银 as pay_type 2, not the cancelled 微信 choice.
		assertEquals(2, backend.rows("orders").get(0).getIntValue("pay_type"));
	}

	/** Taps buy on a product page and waits for the order form to load. */
	private static OrderAddActivity orderForm(ProductInfoActivity product) {
		click(product, R.id.buy_btn);
		OrderAddActivity order = next(OrderAddActivity.class);
		// The product name is filled only when the form's data has loaded, so callers get a form
		// that is ready for taps.
		waitUntil("the order form", () -> text(order, R.id.product_name).length() > 0);
		return order;
	}

	@Test
	public void searchRejectsABlankNameAndShowsWhenNothingMatches() {
		MainActivity main = openStore();
		click(main, R.id.store_search_layout);
		SearchProductActivity search = next(SearchProductActivity.class);
		EditText edit = search.findViewById(R.id.search_edit);
		// A name made only of spaces counts as blank, so the empty-name toast fires without any
		// request.
		edit.setText("  ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入您要搜索的商品名称", lastToast());
		edit.setText("西瓜");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A name that matches no product shows the empty-result layout and hides the list instead
		// of showing an empty list.
		waitUntil("nothing found", () -> search.findViewById(R.id.res_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.product_listview).getVisibility());
	}

	@Test
	public void aVisitorWhoIsNotSignedInIsSentToLoginToBuy() {
		toLogin();
		launchApp();
		MainActivity main = next(MainActivity.class);
		click(main, R.id.store_frameLayout);
		ViewGroup hot = main.findViewById(R.id.hot_product_item_layout);
		waitUntil("the hot products", () -> hot.getChildCount() > 0);
		click(hot.getChildAt(0).findViewById(R.id.hot_click_layout1));
		ProductInfoActivity product = next(ProductInfoActivity.class);
		// The buy button is checked enabled first, so the redirect to login comes from the tap and
		// not from a page that was still loading.
		waitUntil("the product", () -> product.findViewById(R.id.buy_btn).isEnabled());
		click(product, R.id.buy_btn);
		next(LoginActivity.class);
	}

	@Test
	public void theOperatorsOrderStatusesDecideWhatTheResidentCanDo() throws Exception {
		int paid = addOrder(1, 1, 2), closed = addOrder(2, 1, 1), shipped = addOrder(4, 1, 1);
		backend.payOrder(paid);
		backend.setOrderStatus(closed, 19);
		OrderListActivity orders = openMyOrders();
		ListView list = listOf(orders, R.id.order_listview);
		assertEquals("查看订单", text(rowView(list, 3), R.id.positiveButton)); // paid online: nothing to pay

		OrderInfoActivity info = openOrder(orders, paid);
		waitStatus(info, "订单已提交，支付成功");
		assertEquals(View.VISIBLE, info.findViewById(R.id.cancelBtn).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.takeBtn).getVisibility());
		info = openOrder(orders, closed);
		waitStatus(info, "订单已关闭");
		assertEquals(View.GONE, info.findViewById(R.id.opr_layout).getVisibility());

		info = openOrder(orders, shipped);
		waitStatus(info, "订单已提交成功，货到付款");
		// Api.changeOrderStatus allows cancel (20) only from statuses 10–13. Once the order is 14,
		// the server refuses even though the page still offers cancel.
		backend.setOrderStatus(shipped, 14); // shipped while the page is open: too late to cancel
		click(info, R.id.cancelBtn);
		clickDialog(R.id.positiveButton);
		waitUntil("the refusal", () -> "操作失败，请稍后再试".equals(lastToast()));
		// The refusal leaves the stored status at 14, and no activity is started, so the resident
		// stays on the order page.
		assertEquals(14, order(shipped).getIntValue("status"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void olderGoodsBookmarkTogglesAndOnlineOrderOpensPaymentAndEmptyClassSaysSo() {
		signInResident();
		GoodsInfoActivity goods = start(GoodsInfoActivity.class, new Intent().putExtra("goods_id", 1));
		waitUntil("the goods", () -> shadowOf((android.webkit.WebView) goods.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		click(goods, R.id.collect_layout);
		// The first tap bookmarks and the second removes the bookmark, so the page ends back on
		// 收藏. The local CollectGoods table is left empty.
		click(goods, R.id.collect_layout);
		assertEquals("已取消收藏本商品", lastToast());
		assertEquals("收藏", text(goods, R.id.collect_text));
		assertEquals(0, new DBUtil(goods).findAll(CollectGoods.class).size());

		click(goods, R.id.buy_layout);
		OrderGoodsActivity order = next(OrderGoodsActivity.class);
		click(order, R.id.order_submit_btn);
		clickDialog(R.id.positiveButton);
		PayActivity pay = next(PayActivity.class);
		assertEquals("¥59.90", text(pay, R.id.pay_amount_text));
		// Api.addGoodsOrder stores status 10 for every pay_type except 1, which gets 12, so 10
		// confirms the order went through the online-payment branch.
		assertEquals(10, backend.rows("orders").get(0).getIntValue("status"));

		LifeClassesActivity classes = start(LifeClassesActivity.class, new Intent());
		clickRow((android.widget.AbsListView) classes.findViewById(R.id.gridView), 3); // 代驾: no merchants
		MerchantListActivity merchants = next(MerchantListActivity.class);
		// The merchant list for a class with no merchants still comes back successful but empty;
		// the app answers with the visible res_text notice.
		waitUntil("the empty notice", () -> merchants.findViewById(R.id.res_text).getVisibility() == View.VISIBLE);
		assertEquals("没有发现本类别的商家", text(merchants, R.id.res_text));
	}

	/**
	 * Counts every CustomDialog that Robolectric has recorded as shown in the current test,
	 * whether or not it is still open. 0 therefore means none was ever opened.
	 */
	private static int customDialogs() {
		int n = 0;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CustomDialog)
				n++;
		return n;
	}
}
