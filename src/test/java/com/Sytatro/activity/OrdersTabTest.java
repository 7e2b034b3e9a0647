/*
 * Orders are placed through HomeServer's gocloth call against the local Backend, then moved on
 * with Orders.advance and priced with Orders.price before the fragment loads. Setup signs in
 * through Flows and keeps the account, whose user_id and token go with every gocloth call. The
 * single test runs through one shared state in order: pay, cancel, track, reload and then the
 * finished list. Each step relies on the rows and statuses left by the steps before it.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.fragment.Placefragment;
import com.Sytatro.model.Home;
import com.Sytatro.server.HomeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;
import backend.Orders;

/** The orders tab (Placefragment): the lists by status, cancel, track, pull to reload. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
	private Backend.Account account;
	private HomeServer server;
	private Context ctx;

	@Before
	public void setUp() {
		Backend.start();
		ctx = RuntimeEnvironment.getApplication();
		account = Flows.signIn(ctx);
		// The server is built directly, so orders can be created without going through an order
		// screen.
		server = new HomeServer(ctx, new Handler(Looper.getMainLooper()));
	}

	@Test
	public void ordersTabListsCancelsTracksAndReloads() throws Exception {
		order();
		order();
		// Order 1 moves to status 20 and then 30 and gets a price, while order 2 stays new. The
		// list then shows order 2 first with the pending status and order 1 below as being washed.
		Orders.advance("1", "20");
		Orders.advance("1", "30");
		Orders.price("1", "25.00");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Placefragment f = new Placefragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView lv = (ListView) f.getView().findViewById(R.id.pl_server);
		// Rows load asynchronously, so the test waits until both orders are listed.
		Flows.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("2", text(row(lv, 0), R.id.order_tv));
		assertEquals("待收件", text(row(lv, 0), R.id.status_tv));
		assertEquals("清洗中", text(row(lv, 1), R.id.status_tv));
		// An order already being washed offers no cancel button.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.cancel_btn).getVisibility());

		// pay the one being washed
		row(lv, 1).findViewById(R.id.pay_btn).performClick();
		ShadowActivity.IntentForResult pay = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
		// Request code 4 is the one MainActivityTest shows sending the user back to the home tab.
		assertEquals(4, pay.requestCode);
		Home paid = pay.intent.getParcelableExtra("home");
		// The amount set by Orders.price reaches the payment screen unchanged.
		assertEquals("25.00", paid.amount);

		// cancel the newest
		row(lv, 0).findViewById(R.id.cancel_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Confirming in the popup sends the cancel; the list then drops to the remaining order and
		// order 2's stored status becomes 70.
		popup.getContentView().findViewById(R.id.sure_btn).performClick();
		Flows.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("70", Orders.get("2").status);

		// track the other
		row(lv, 0).findViewById(R.id.listener_btn).performClick();
		Intent track = shadowOf(host).getNextStartedActivity();
		assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
		// The tracking screen is built by hand from the started intent, since Robolectric starts
		// no activity on its own.
		TrackActivity t = Robolectric.buildActivity(TrackActivity.class, track).setup().get();
		ListView steps = (ListView) t.findViewById(R.id.tail_lv);
		// Three steps, newest first: the two advances of order 1 and its starting status.
		Flows.waitFor(() -> steps.getAdapter().getCount() == 3);
		assertEquals("1", ((TextView) t.findViewById(R.id.order)).getText().toString());
		assertEquals("普通件", ((TextView) t.findViewById(R.id.kind)).getText().toString());
		assertEquals("清洗中", text(row(steps, 0), R.id.tail_status));
		assertEquals("已收件", text(row(steps, 1), R.id.tail_status));
		assertEquals("待收件", text(row(steps, 2), R.id.tail_status));

		// a pull reloads: the new order comes in, no row twice
		order();
		View rv = f.getView().findViewById(R.id.refreshable_view);
		// Down at y 100, then moves to 150 and 400, then release at 400: a 300-pixel downward pull
		// on the list.
		Flows.touch(rv, MotionEvent.ACTION_DOWN, 100);
		Flows.touch(rv, MotionEvent.ACTION_MOVE, 150);
		Flows.touch(rv, MotionEvent.ACTION_MOVE, 400);
		Flows.touch(rv, MotionEvent.ACTION_UP, 400);
		// After the reload order 3 is first; a count of 2 shows the old rows were replaced rather
		// than added to.
		Flows.waitFor(() -> lv.getAdapter().getCount() == 2 && "3".equals(text(row(lv, 0), R.id.order_tv)));
		assertEquals("1", text(row(lv, 1), R.id.order_tv));

		// the finished tab holds the cancelled one
		f.getView().findViewById(R.id.btn2).performClick();
		// btn2 switches to the finished list, which is a separate ListView.
		ListView done = (ListView) f.getView().findViewById(R.id.pl_done);
		Flows.waitFor(() -> done.getAdapter().getCount() == 1);
		assertEquals("取消订单", text(row(done, 0), R.id.status_tv));
	}

	/** An order for today through the app's gocloth call. */
	private void order() {
		Home h = new Home();
		h.username = "王五";
		h.mobile = "13612345678";
		h.location = "深圳市福田区";
		h.address = "华强北1号";
		// Today's date in yyyyMMdd form, with get_time "10" as the pick-up time sent.
		h.get_date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		h.get_time = "10";
		server.gocloth(account.user_id, h, "", Backend.skey(account.token));
	}

	private static View row(ListView lv, int position) {
		// Asks the adapter for a fresh view with nothing to recycle, so the row shows current data
		// even if the ListView has not been laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
