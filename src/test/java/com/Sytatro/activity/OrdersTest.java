/*
 * Robolectric tests for the two order screens, PlaceOrderActivity and GoclothActivity, run against
 * the local Backend. Addresses and orders are created directly through HomeServer with the account
 * that Flows.signIn returns. Popups are driven by taking the latest PopupWindow, turning its
 * WheelViews and pressing its confirm button, and stored orders are read back with Orders.get or
 * Orders.all. Orders.dayMax caps how many orders a day may hold, which sets up the full-day cases.
 * Backend.start().route swaps the handler for one path, and the old handler is kept so it can be
 * wrapped or put back.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.activity.order.PlaceOrderActivity;
import com.Sytatro.model.Home;
import com.Sytatro.server.HomeServer;
import com.Sytatro.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.Orders;

/** Placing orders, the orders tab, tracking. Dates and slots follow the clock: from 18:00 on, the first day offered is tomorrow. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private Backend.Account account;
	private HomeServer server;
	private Context ctx;

	@Before
	public void setUp() {
		Backend.start();
		ctx = RuntimeEnvironment.getApplication();
		account = Flows.signIn(ctx);
		server = new HomeServer(ctx, new Handler(Looper.getMainLooper()));
	}

	@Test
	public void placeOrderWithDefaultAddressAndPickedSlot() throws Exception {
		address("张三", "13912345678");
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
		// The default address loads asynchronously; location and address together make up this
		// text.
		Flows.waitFor(() -> text(a, R.id.customer_address).equals("深圳市南山区科技园1号"));
		// A slot must be picked first, or submit stops at the time toast seen in
		// submitNeedsTimeThenAddress.
		String slot = pickSlot(a);
		((EditText) a.findViewById(R.id.edit)).setText("衬衫两件");
		// a second tap before the reply sends no second order
		Backend.Route add = Backend.start().route("/Api/Order/add");
		Backend.start().route("/Api/Order/add", r -> {
			// The 300 ms hold keeps the first request open while the second tap arrives.
			Thread.sleep(300);
			return add.handle(r);
		});
		View submit = a.findViewById(R.id.submit_btn);
		for (int i = 0; i < 2; i++) {
			// Touches at the button's vertical middle, so the down and the up count as one tap on
			// it.
			Flows.touch(submit, MotionEvent.ACTION_DOWN, submit.getHeight() / 2f);
			Flows.touch(submit, MotionEvent.ACTION_UP, submit.getHeight() / 2f);
			// Draining the looper after each tap delivers that click before the next tap.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Flows.waitFor(() -> a.isFinishing());
		// Waits past the 300 ms hold, so a second request, had one been sent, would reach the
		// backend before the orders are counted.
		Thread.sleep(500);

		assertEquals("恭喜您下单成功～", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		List<Orders.Order> all = Orders.all();
		// Exactly one stored order shows the second tap sent nothing.
		assertEquals(1, all.size());
		Orders.Order o = all.get(0);
		assertEquals("张三", o.username);
		assertEquals("深圳市南山区科技园1号", o.location + o.address);
		assertEquals(day(0), o.get_date);
		// The slot text has the form HH:00-HH:00, so its first two characters are the hour stored
		// as get_time.
		assertEquals(slot.substring(0, 2), o.get_time);
		assertEquals("衬衫两件", o.mark);
	}

	@Test
	public void goclothOrdersThenFindsTheDayFull() throws Exception {
		address("张三", "13912345678");
		GoclothActivity a = Robolectric.buildActivity(GoclothActivity.class).setup().get();
		Flows.waitFor(() -> text(a, R.id.useraddress).equals("深圳市南山区科技园1号"));
		pickDay(a, 1);
		a.findViewById(R.id.next_day).performClick();
		((EditText) a.findViewById(R.id.remark_et)).setText("羽绒服");
		// an address picked after the times keeps them
		a.findViewById(R.id.relative).performClick();
		// The address list is started for a result, and that result is handed back by hand below
		// because Robolectric does not deliver it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		GuanliAddressActivity g = Robolectric.buildActivity(GuanliAddressActivity.class, pick).setup().get();
		ListView lv = (ListView) g.findViewById(R.id.guanli_lst);
		Flows.waitFor(() -> lv.getAdapter().getCount() == 1);
		// Clicking the single row sets the list screen's result.
		lv.performItemClick(row(lv, 0), 0, 0);
		shadowOf(a).receiveResult(pick, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		// an empty reply asks for the address
		Backend.Route gocloth = Backend.start().route("/Api/Order/gocloth");
		// An empty raw body is returned for this path until the saved route is put back.
		Backend.start().route("/Api/Order/gocloth", r -> new Backend.Raw(""));
		// The order button is reached as the last child of the content root, not by id.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).performClick(); // 立即下单
		Flows.waitFor(() -> "小主，要填写自己的详细地址信息，才能下单喔....".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.useraddresstwo).getVisibility());
		// Puts the real handler back, so the retry stores the order.
		Backend.start().route("/Api/Order/gocloth", gocloth);
		root.getChildAt(root.getChildCount() - 1).performClick();
		Flows.waitFor(() -> a.isFinishing());
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		Orders.Order o = Orders.get("1");
		// The day picked before the address was chosen is the one sent, so the address result did
		// not reset it.
		assertEquals(day(1), o.get_date);
		// An order placed from this screen is stored with flag "2".
		assertEquals("2", o.flag);
		assertEquals("羽绒服", o.mark);

		// a day holding one order is full: tapping the pick-up time again asks for the picked day
		Orders.dayMax = 1;
		GoclothActivity b = Robolectric.buildActivity(GoclothActivity.class).setup().get();
		Flows.waitFor(() -> text(b, R.id.useraddress).length() > 0);
		pickDay(b, 1);
		// Clears earlier toasts, so the count check below waits only for the toast this tap
		// causes.
		ShadowToast.reset();
		b.findViewById(R.id.pick_up_tm).performClick();
		Flows.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("亲~今日订单已满额，请选择其他时间段取件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitNeedsTimeThenAddress() throws Exception {
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
		// With no saved address the screen shows its empty text; waiting for it lets the address
		// load finish first.
		Flows.waitFor(() -> a.findViewById(R.id.empty_txt).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		pickSlot(a);
		a.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		// Neither refused submit reached the backend.
		assertEquals(0, Orders.all().size());
	}

	@Test
	public void pickedAddressOutlivesResumeAndIsSent() throws Exception {
		address("张三", "13912345678");
		address("李四", "13712345678");
		ActivityController<PlaceOrderActivity> c = Robolectric.buildActivity(PlaceOrderActivity.class).setup();
		PlaceOrderActivity a = c.get();
		Flows.waitFor(() -> text(a, R.id.customer_name).equals("张三"));
		a.findViewById(R.id.person_info).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The order screen is paused and stopped while the list screen runs, as it would be on a
		// device.
		c.pause().stop();
		GuanliAddressActivity g = Robolectric.buildActivity(GuanliAddressActivity.class, pick).setup().get();
		ListView lv = (ListView) g.findViewById(R.id.guanli_lst);
		Flows.waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row 1 is the second address added.
		lv.performItemClick(row(lv, 1), 1, 0);
		shadowOf(a).receiveResult(pick, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		// Restart and resume come after the result; the checks below show the resume does not load
		// the default address over the one picked.
		c.restart().resume();
		pickSlot(a);
		assertEquals("李四", text(a, R.id.customer_name));
		a.findViewById(R.id.submit_btn).performClick();
		Flows.waitFor(() -> a.isFinishing());
		Orders.Order o = Orders.get("1");
		assertEquals("李四", o.username);
		// The second address added has id 2, and that id is what the order sends.
		assertEquals("2", o.addr_id);
	}

	@Test
	public void fullDayRefusesTheTimePickerUntilAnotherDayIsPicked() throws Exception {
		// One order on the first offered day fills that day.
		Orders.dayMax = 1;
		order(day(0));
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
		// Notes the latest popup, so the check after the refusal can tell that no new popup
		// opened.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(R.id.choose_time_btn).performClick();
		Flows.waitFor(() -> "选择日期订单已满，请从新选择".equals(ShadowToast.getTextOfLatestToast()));
		// The same popup as before means the time picker was not shown.
		assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		a.findViewById(R.id.choose_data_btn).performClick();
		PopupWindow dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) dates.getContentView().findViewById(R.id.hour)).setCurrentItem(1);
		dates.getContentView().findViewById(R.id.btn_time_sure).performClick();
		// With non-digits stripped, the button text must equal day(1) as yyyyMMdd.
		assertEquals(day(1), text(a, R.id.choose_data_btn).replaceAll("\\D", ""));
		// The newly picked day has room, so the time picker opens.
		pickSlot(a);
	}

	/** The first pick-up day offered plus n, as yyyyMMdd. */
	private static String day(int n) {
		Calendar c = Calendar.getInstance();
		// For example, at 19:30 one extra day is added, so day(0) is tomorrow and day(1) the day
		// after; at 09:00 day(0) is today.
		c.add(Calendar.DAY_OF_YEAR, n + (c.get(Calendar.HOUR_OF_DAY) >= 18 ? 1 : 0));
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** Opens the time picker (asks the server whether the day has room), takes the second slot shown. */
	private static String pickSlot(PlaceOrderActivity a) throws Exception {
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(R.id.choose_time_btn).performClick();
		// Waits until a PopupWindow other than the one noted before is the latest.
		Flows.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		View pp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pp.findViewById(R.id.mins)).setCurrentItem(1);
		pp.findViewById(R.id.btn_time_sure).performClick();
		String slot = text(a, R.id.choose_time_btn).trim();
		// The slot must read like 10:00-12:00; the message shows the actual text if it does not.
		assertTrue(slot, slot.matches("\\d\\d:00-\\d\\d:00"));
		return slot;
	}

	/** Taps the pick-up time (which also asks whether the day held so far has room), takes day n and its first slot. */
	private static void pickDay(GoclothActivity a, int n) {
		a.findViewById(R.id.pick_up_tm).performClick();
		View pp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pp.findViewById(R.id.hour)).setCurrentItem(n);
		pp.findViewById(R.id.btn_time_sure).performClick();
		// Only the first 11 characters are taken as the date part, and non-digits are stripped
		// before comparing with day(n).
		assertEquals(day(n), text(a, R.id.pick_up_tm).substring(0, 11).replaceAll("\\D", ""));
	}

	private void address(String name, String mobile) {
		// The screens show location and address joined into one line, which the tests wait for.
		server.add_ress(account.user_id, name, mobile, "科技园1号", "深圳市", "南山区", Backend.skey(account.token));
	}

	/** An order for date through the app's gocloth call. */
	private void order(String date) {
		Home h = new Home();
		h.username = "王五";
		h.mobile = "13612345678";
		h.location = "深圳市福田区";
		h.address = "华强北1号";
		h.get_date = date;
		h.get_time = "10";
		server.gocloth(account.user_id, h, "", Backend.skey(account.token));
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
