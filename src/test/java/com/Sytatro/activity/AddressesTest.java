/*
 * Checks the address screens: adding with city and area picked from popups, form validation,
 * listing and picking, setting a default, deleting, editing, and pull-to-refresh. setUp signs a
 * user in and builds a HomeServer that the helpers call directly to seed addresses and read the
 * stored list. UI results can then be compared with what the backend holds. Popups are driven
 * through Robolectric's latest PopupWindow, and list rows are built fresh from the adapter rather
 * than read from the screen.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.model.Home;
import com.Sytatro.server.HomeServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
	private Backend.Account account;
	/**
	 * Its methods return the backend's JSON reply as a string, which seed and list use without any
	 * screen.
	 */
	private HomeServer server;

	@Before
	public void setUp() {
		Backend.start();
		Context ctx = RuntimeEnvironment.getApplication();
		account = Flows.signIn(ctx);
		// The handler is bound to the main looper, which the tests run by idling it.
		server = new HomeServer(ctx, new Handler(Looper.getMainLooper()));
	}

	@Test
	public void addAddressWithCityAndAreaChosen() throws Exception {
		Addactivity a = Robolectric.buildActivity(Addactivity.class).setup().get();
		type(a, R.id.username, "张三");
		type(a, R.id.userphone, "1391234");
		type(a, R.id.addressdetail, "科技园1号");
		// the area list follows the city chosen
		pick(a, R.id.cityspinner, "广州市");
		pick(a, R.id.partspinner, "天河区");
		// The second area pick checks that the area popup now lists the newly chosen city's areas.
		pick(a, R.id.cityspinner, "深圳市");
		pick(a, R.id.partspinner, "南山区");
		a.findViewById(R.id.finishbtn).performClick();
		// A seven-digit phone number is refused before any request.
		assertEquals("对不起，你输入的电话号码是不正确的！", ShadowToast.getTextOfLatestToast());

		type(a, R.id.userphone, "13912345678");
		a.findViewById(R.id.finishbtn).performClick();
		Flows.waitFor(() -> a.isFinishing());
		assertEquals("添加保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject row = list().getJSONObject(0);
		assertEquals("张三", row.getString("username"));
		assertEquals("深圳市", row.getString("city"));
		assertEquals("南山区", row.getString("area_name"));
		// The only address is stored with flag 1.
		assertEquals("1", row.getString("flag"));
	}

	@Test
	public void formChecksNameThenCompleteness() {
		Addactivity a = Robolectric.buildActivity(Addactivity.class).setup().get();
		type(a, R.id.username, "zhang");
		a.findViewById(R.id.finishbtn).performClick();
		// A Latin name fails the name check before the other fields are looked at.
		assertEquals("对不起，你输入的姓名不合法！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.username, "张三");
		type(a, R.id.userphone, "13912345678");
		type(a, R.id.addressdetail, "科技园1号");
		a.findViewById(R.id.finishbtn).performClick();
		// City and area were never chosen, so the form is incomplete and the activity stays open.
		assertEquals("小主，请您把资料填写完整！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void listShowsAddressesAndPickModeReturnsHome() throws Exception {
		seed("张三", "13912345678");
		seed("李四", "13712345678");
		// Built without the flag extra, unlike manage(), so tapping a row returns that address.
		GuanliAddressActivity a = Robolectric.buildActivity(GuanliAddressActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.guanli_lst);
		Flows.waitFor(() -> lv.getAdapter().getCount() == 2);
		View row = row(lv, 1);
		assertEquals("李四", text(row, R.id.take_good));
		// The row shows city, area and detail joined without separators.
		assertEquals("深圳市福田区科技园1号", text(row, R.id.take_location));
		assertEquals("默认地址", text(row(lv, 0), R.id.default_rs));
		assertEquals("设为默认", text(row, R.id.default_rs));

		// Without the flag, the list finishes at once and returns the tapped address as a Home
		// parcelable.
		lv.performItemClick(row, 1, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Home home = shadowOf(a).getResultIntent().getParcelableExtra("home");
		assertEquals("李四", home.username);
		assertEquals(list().getJSONObject(1).getString("addr_id"), home.addr_id);
	}

	@Test
	public void setDefaultThenDelete() throws Exception {
		seed("张三", "13912345678");
		seed("李四", "13712345678");
		GuanliAddressActivity a = manage();
		ListView lv = (ListView) a.findViewById(R.id.guanli_lst);
		Flows.waitFor(() -> lv.getAdapter().getCount() == 2);

		row(lv, 1).findViewById(R.id.default_rs).performClick();
		// Waits until the adapter renders row 1 as the default, which happens only after the
		// server reply.
		Flows.waitFor(() -> "默认地址".equals(text(row(lv, 1), R.id.default_rs)));
		assertEquals("设置完成", ShadowToast.getTextOfLatestToast());
		assertEquals("设为默认", text(row(lv, 0), R.id.default_rs));
		// The server agrees that its default address is now 李四.
		assertEquals("李四", new JSONObject(server.get_de(account.user_id, Backend.skey(account.token)))
				.getJSONObject("data").getString("username"));

		row(lv, 0).findViewById(R.id.edit_detele).performClick();
		// Deleting the old default leaves only 李四, both on screen and on the server.
		Flows.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", text(row(lv, 0), R.id.take_good));
		assertEquals(1, list().length());
	}

	@Test
	public void editAddressUpdatesServerAndRow() throws Exception {
		seed("张三", "13912345678");
		GuanliAddressActivity a = manage();
		ListView lv = (ListView) a.findViewById(R.id.guanli_lst);
		Flows.waitFor(() -> lv.getAdapter().getCount() == 1);
		// a refused set-default keeps the rows that the edit then updates
		Backend.start().route("/Api/Address/setdefault", r -> {
			throw new Backend.Fail("设置失败");
		});
		// Tapping default now shows the route's failure message as the toast.
		row(lv, 0).findViewById(R.id.default_rs).performClick();
		Flows.waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		row(lv, 0).findViewById(R.id.edit_location).performClick();
		// The edit screen opens with a plain start, not for a result; its result is fed back by
		// hand at the end.
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditAddressActivity.class.getName(), edit.getComponent().getClassName());

		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
		assertEquals("张三", ((EditText) e.findViewById(R.id.username)).getText().toString());
		assertEquals("福田区", ((TextView) e.findViewById(R.id.partspinner)).getText().toString());
		type(e, R.id.addressdetail, "滨海大道2号");
		// the area field tapped before the city list arrives: the city list still picks a city
		Backend.Route cities = Backend.start().route("/Api/Address/city");
		Backend.start().route("/Api/Address/city", r -> {
			// Requests with an area_id are held for 300 ms, so the city list arrives well before
			// any area list.
			if (r.num("area_id") != 0) Thread.sleep(300);
			return cities.handle(r);
		});
		e.findViewById(R.id.cityspinner).performClick();
		// No looper idle happens here, so nothing posted to the main thread runs while polling; at
		// most 500 rounds of 20 ms.
		for (int i = 0; i < 500 && e.citys.size() < 2; i++) Thread.sleep(20); // the city list is in, not yet shown
		assertEquals(2, e.citys.size());
		e.findViewById(R.id.partspinner).performClick();
		// Idling now runs the pending work, after which the latest popup is the city list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_lv);
		popup.performItemClick(null, 1, 0);
		// Position 1 is the second city. The area keeps its old text until the new areas arrive.
		assertEquals("广州市", ((TextView) e.findViewById(R.id.cityspinner)).getText().toString());
		assertEquals("福田区", ((TextView) e.findViewById(R.id.partspinner)).getText().toString());
		// Waits for the delayed area list, then idles so its UI update has run before the next
		// pick.
		Flows.waitFor(() -> e.locations.size() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		pick(e, R.id.cityspinner, "深圳市");
		pick(e, R.id.partspinner, "罗湖区");
		e.findViewById(R.id.finishbtn).performClick();
		Flows.waitFor(() -> e.isFinishing());
		assertEquals("编辑保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = list().getJSONObject(0);
		assertEquals("滨海大道2号", saved.getString("address"));
		assertEquals("罗湖区", saved.getString("area_name"));

		// Feeding the edit result back makes the list redraw the row with the new area and detail.
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("深圳市罗湖区滨海大道2号", text(row(lv, 0), R.id.take_location));
	}

	@Test
	public void pullToRefreshShowsHeaderUntilFinished() throws Exception {
		GuanliAddressActivity a = manage();
		RefreshableView rv = (RefreshableView) a.findViewById(R.id.refreshable_view);
		View header = rv.findViewById(R.id.pull_to_refresh_head);
		shadowOf(Looper.getMainLooper()).idle();
		// The header starts hidden above the list.
		assertTrue(header.getBottom() <= 0);

		Flows.touch(rv, MotionEvent.ACTION_DOWN, 100);
		// A 300 px pull, from y 100 to y 400, is enough to show the release prompt.
		Flows.touch(rv, MotionEvent.ACTION_MOVE, 150);
		Flows.touch(rv, MotionEvent.ACTION_MOVE, 400);
		assertEquals("释放立即刷新", text(header, R.id.description));
		Flows.touch(rv, MotionEvent.ACTION_UP, 400);
		// Releasing starts the refresh at once: the text changes and the progress bar shows.
		assertEquals("正在刷新…", text(header, R.id.description));
		assertEquals(View.VISIBLE, header.findViewById(R.id.progress_bar).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the header has moved into view.
		assertTrue(header.getBottom() > 0);
		// The list's listener waits three seconds, then finishes from its worker thread.
		Flows.waitFor(() -> header.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		assertTrue(header.getBottom() <= 0);
		assertTrue(text(header, R.id.updated_at).startsWith("上次更新于"));
	}

	private GuanliAddressActivity manage() {
		// The flag extra of 1 marks the mode these tests use; the pick test builds the activity
		// without it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuanliAddressActivity.class).putExtra("flag", 1);
		ActivityController<GuanliAddressActivity> c = Robolectric.buildActivity(GuanliAddressActivity.class, i);
		return c.setup().get();
	}

	private void seed(String name, String mobile) {
		// Every seeded address is at 科技园1号 in 深圳市福田区; only the name and phone vary.
		server.add_ress(account.user_id, name, mobile, "科技园1号", "深圳市", "福田区", Backend.skey(account.token));
	}

	private JSONArray list() throws Exception {
		// Reads the stored addresses straight from the server, as the data array of its reply.
		return new JSONObject(server.obtainmanager(account.user_id, Backend.skey(account.token))).getJSONArray("data");
	}

	/** Taps the spinner, waits for the popup list and taps the row named name. */
	private static void pick(Activity a, int spinner, String name) throws Exception {
		// Remembers the current popup so the wait can tell when the spinner has opened a new one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(spinner).performClick();
		Flows.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.listview_lv);
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built from the adapter, so items that are off screen are found too.
			View row = adapter.getView(i, null, lv);
			if (name.equals(text(row, R.id.location_tv))) {
				lv.performItemClick(row, i, 0);
				assertFalse(popup.isShowing());
				assertEquals(name, ((TextView) a.findViewById(spinner)).getText().toString());
				return;
			}
		}
		// Reached only when no row's location_tv matches name.
		throw new AssertionError("no " + name + " in the popup");
	}

	private static View row(ListView lv, int position) {
		// Builds a new view on each call, so it reflects the adapter's current data.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		// A missing id fails here with an assertion rather than a NullPointerException.
		assertNotNull(v);
		return ((TextView) v).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
