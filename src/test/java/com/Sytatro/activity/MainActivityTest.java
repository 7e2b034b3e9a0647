/*
 * Robolectric tests for MainActivity's tab bar, where a tab click puts a fragment under one of the
 * tags tab_one to tab_three and sets the title bar, which is hidden on home. The first test
 * registers a user and logs in through the my tab, which then turns into UserFragment. It sends an
 * activity result back to home and walks the back key: from another tab to home, then one press
 * that only toasts, then a press that finishes. The second test opens on tab 3 through an intent
 * extra and checks which tab shows after a stop and restart.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.fragment.HomeFragment;
import com.Sytatro.fragment.Myselfragment;
import com.Sytatro.fragment.Placefragment;
import com.Sytatro.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void tabsSwitchAndTheMyTabSwapsOnLogin() throws Exception {
		// The account is registered before the activity starts, so the login below succeeds.
		Backend.reset().register("13700000000", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.title_t);
		assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());
		assertTrue(main.fragmentManager.findFragmentByTag("tab_one") instanceof HomeFragment);

		main.findViewById(R.id.order_rl).performClick();
		// Tab switches post work to the main looper, so it is drained before the title is read.
		idle();
		assertEquals("订单", title.getText().toString());
		assertTrue(main.fragmentManager.findFragmentByTag("tab_two") instanceof Placefragment);

		main.findViewById(R.id.myself_rl).performClick();
		idle();
		assertEquals("登录", title.getText().toString());
		assertTrue(main.fragmentManager.findFragmentByTag("tab_three") instanceof Myselfragment);
		((EditText) main.findViewById(R.id.acc_et)).setText("13700000000");
		((EditText) main.findViewById(R.id.password_et)).setText("123456");
		main.findViewById(R.id.login_btn).performClick();
		// Login answers asynchronously; the my tab is replaced by UserFragment only after the
		// reply arrives.
		Flows.waitFor(() -> main.fragmentManager.findFragmentByTag("tab_three") instanceof UserFragment);

		// a result from another screen lands on its tab: request 4 (paid) goes home
		main.onActivityResult(4, MainActivity.RESULT_OK, new Intent());
		idle();
		assertTrue(main.fragmentManager.findFragmentByTag("tab_one") instanceof HomeFragment);

		main.findViewById(R.id.order_rl).performClick();
		// Back from the orders tab returns to home, whose title bar is hidden.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());
		// On home a first back press only toasts; the next press finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出界面！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void openedOnTheMyTabThenTheUsersTabStaysOnResume() {
		Backend.reset();
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(
				MainActivity.class, new Intent().putExtra("tab", 3)).setup();
		MainActivity main = c.get();
		assertTrue(main.fragmentManager.findFragmentByTag("tab_three") instanceof Myselfragment);
		main.findViewById(R.id.order_rl).performClick();
		// A full stop and restart cycle; afterwards the title still shows the orders tab clicked
		// before it, not tab 3 from the intent.
		c.pause().stop().restart().start().resume();
		idle();
		assertEquals("订单", ((TextView) main.findViewById(R.id.title_t)).getText().toString());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());
	}

	/**
	 * Runs everything queued on the main looper, so posted fragment transactions finish before the
	 * checks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
