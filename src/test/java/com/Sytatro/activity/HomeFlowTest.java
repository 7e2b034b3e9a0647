/*
 * Robolectric tests for the home fragment and the events screen, both of which fetch their content
 * from the local Backend, which is started and reset before each test. The home test puts
 * HomeFragment in a bare FragmentActivity and waits for the notice marquee to fill. It then clicks
 * each entry view and reads the host's next started intent, and checks that the track button calls
 * the fragment's change listener instead. The events test waits for banners and list rows, lets
 * the banner flow advance on main-looper time, and checks that a banner click and a list click
 * both carry the second event's URL.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.activity.order.PlaceOrderActivity;
import com.Sytatro.fragment.HomeFragment;
import com.Sytatro.model.Home;
import com.Sytatro.view.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {
	private static final String EVENT_PAGE = Backend.base() + "/index.php?s=/H5/Event/";

	@Before
	public void setUp() {
		Backend.start();
		Backend.reset();
	}

	/**
	 * Clicks one view and checks the class named by the host's next started intent;
	 * getNextStartedActivity takes that intent off the queue, so each call must follow exactly one
	 * start.
	 */
	private static void assertStarts(ShadowActivity host, View button, Class<?> screen) {
		button.performClick();
		assertEquals(screen.getName(), host.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsNoticeAndEachButtonStartsItsScreen() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final HomeFragment home = new HomeFragment();
		// A one-element array lets the anonymous listener set a flag the test reads later, since
		// captured locals must be effectively final.
		final boolean[] switched = {false};
		home.setChangeFragmentListener(new HomeFragment.IntentFragmentListener() {
			@Override
			public void Change() {
				switched[0] = true;
			}
		});
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		// Runs the add at once, so the fragment's view exists when getView is called below.
		host.getSupportFragmentManager().executePendingTransactions();
		final View root = home.getView();
		final TextView notice = (TextView) root.findViewById(R.id.ad_mar);
		// The notices arrive asynchronously, so the test polls until the marquee holds any text
		// before comparing it.
		Flows.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notice.getText().length() > 0;
			}
		});

		assertEquals("【公告】新用户首单立减10元！ 【公告】春节期间正常取送衣物。 ", notice.getText().toString());
		assertEquals(View.VISIBLE, root.findViewById(R.id.main_iv).getVisibility());
		ShadowActivity shadow = shadowOf(host);
		assertStarts(shadow, notice, ShopActivity.class);
		assertStarts(shadow, root.findViewById(R.id.animationIV), PlaceOrderActivity.class);
		assertStarts(shadow, root.findViewById(R.id.price), PriceActivity.class);
		assertStarts(shadow, root.findViewById(R.id.service_btn), ServiceActivity.class);
		assertStarts(shadow, root.findViewById(R.id.que_top), TopActivity.class);
		assertStarts(shadow, root.findViewById(R.id.act_shop), EventActivity.class);
		root.findViewById(R.id.track).performClick();
		assertTrue(switched[0]);
		// a view made again loads the notices once more, not twice over
		host.getSupportFragmentManager().beginTransaction().detach(home).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(home).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final TextView again = (TextView) home.getView().findViewById(R.id.ad_mar);
		Flows.waitFor(() -> again.getText().length() > 0);
		// Equal text means the second load replaced the notices; a load added on top would repeat
		// both of them.
		assertEquals(notice.getText().toString(), again.getText().toString());
	}

	@Test
	public void eventsShowBannersAndListAndAnEventOpensShopWithItsUrl() throws Exception {
		EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
		final ViewFlow banners = (ViewFlow) events.findViewById(R.id.viewflow);
		final ListView list = (ListView) events.findViewById(R.id.event_gv);
		// Banners and events both load asynchronously; the wait ends only when both counts reach
		// what the reset backend is expected to serve.
		Flows.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banners.getCount() == 2 && list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(View.GONE, events.findViewById(R.id.empty).getVisibility());
		// the banners move on by themselves
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		// After four seconds of main-looper time the flow has moved from position 0 to position 1.
		assertEquals(1, banners.getSelectedItemPosition());
		banners.getSelectedView().findViewById(R.id.banner_iv).performClick();
		// The banner's intent is read from the application's shadow, while the list click below is
		// read from the activity's shadow.
		Home banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("home");
		assertEquals(EVENT_PAGE + "2.html", banner.url);

		// Row 1 is the second event; its URL ends in 2.html, like the second banner's.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(events).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
		Home event = open.getParcelableExtra("home");
		assertEquals(EVENT_PAGE + "2.html", event.url);
	}
}
