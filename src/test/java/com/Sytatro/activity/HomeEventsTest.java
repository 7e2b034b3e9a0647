/*
 * Robolectric tests that the price screen loads the backend's price page into its WebView. They
 * also check that the shop screen, opened with a Home extra holding an event URL, loads that URL
 * and answers its share button with a chooser. The local Backend is started and reset before each
 * test, so URLs built from Backend.base() match what the screens load.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.Sytatro.model.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeEventsTest {
	/**
	 * Event page prefix; with "2.html" appended it gives the URL the shop test passes in and
	 * expects back.
	 */
	private static final String EVENT_PAGE = Backend.base() + "/index.php?s=/H5/Event/";

	@Before
	public void setUp() {
		Backend.start();
		Backend.reset();
	}

	@Test
	public void priceScreenShowsThePriceListPage() {
		PriceActivity price = Robolectric.buildActivity(PriceActivity.class).setup().get();
		WebView wv = (WebView) price.findViewById(R.id.wv);
		assertEquals(Backend.base() + "/index.php?s=/H5/Index/price.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void eventPageOpensInShopAndShares() {
		Home event = new Home();
		event.url = EVENT_PAGE + "2.html";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("home", event);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
		assertEquals(EVENT_PAGE + "2.html", shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
		shop.findViewById(R.id.share_ib).performClick();
		// Only the chooser action is checked, not which share targets it offers.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(shop).getNextStartedActivity().getAction());
	}
}
