/*
 * Drives sign-in, registration, password reset and QQ binding through the "my" tab and the
 * activities it starts, against the test backend. Each test resets the backend and hosts a fresh
 * tab in a plain FragmentActivity. Success is judged by the tab's change callback, the toasts, and
 * the user stored by DataUtil. Activities started for a result are built by hand from the recorded
 * intent, and their results are fed back with receiveResult.
 */
package com.Sytatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.fragment.Myselfragment;
import com.Sytatro.model.User;
import com.Sytatro.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String MOBILE = "13800000000";
	private Backend backend;
	private FragmentActivity host;
	private Myselfragment tab;
	/**
	 * Counts the tab's onChange calls. A successful login raises it to 1, so the tests wait on it
	 * rather than on a toast.
	 */
	private int changes;

	@Before
	public void setUp() {
		Backend.start();
		// reset gives a clean account, code and route state. The returned instance is used to
		// register accounts and to read the codes that were sent.
		backend = Backend.reset();
		// The "my" tab while nobody is logged in, as MainActivity hosts it.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tab = new Myselfragment();
		tab.setChangeFragmentListener(new Myselfragment.ChangeFragmentListener() {
			@Override
			public void onChange() {
				changes++;
			}
		});
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Runs the commit now, so the tab's views exist for findViewById in every test.
		host.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void logInThroughTheTabWrongThenRightPassword() throws Exception {
		Backend.Account a = backend.register(MOBILE, "123456");
		type(host, R.id.acc_et, MOBILE);
		host.findViewById(R.id.login_btn).performClick();
		// Only the mobile is filled, so the tab rejects the form without a request and the toast
		// appears immediately.
		assertEquals("请输入手机号和密码", tabToast());

		type(host, R.id.password_et, "654321");
		host.findViewById(R.id.login_btn).performClick();
		// A wrong password must raise the error toast without calling onChange.
		Flows.waitFor(() -> "账号或密码错误".equals(tabToast()));
		assertEquals(0, changes);

		type(host, R.id.password_et, "123456");
		host.findViewById(R.id.login_btn).performClick();
		Flows.waitFor(() -> changes == 1);
		assertEquals("登录成功", tabToast());
		User user = DataUtil.getUser(host);
		assertEquals(a.user_id, user.user_id);
		assertEquals(a.token, user.token);
		assertEquals(MOBILE, user.mobile);
	}

	@Test
	public void registerWithTheSmsCodeThenAutoLogin() throws Exception {
		host.findViewById(R.id.regist_look).performClick();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		// Request code 2, the same code the QQ path uses for binding.
		assertEquals(2, started.requestCode);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

		r.findViewById(R.id.service_txt).performClick();
		Intent terms = shadowOf(r).getNextStartedActivity();
		PersonWebviewActivity p = Robolectric.buildActivity(PersonWebviewActivity.class, terms).setup().get();
		assertEquals(XiongApp.serviceTerms, shadowOf((WebView) p.findViewById(R.id.wv)).getLastLoadedUrl());

		r.findViewById(R.id.verifybtn).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.acc_et, MOBILE);
		r.findViewById(R.id.verifybtn).performClick();
		Flows.waitFor(() -> "验证码已发送，请等待...".equals(ShadowToast.getTextOfLatestToast()));
		String code = backend.codes.get(MOBILE);

		type(r, R.id.password_et, "123456");
		r.findViewById(R.id.submit_btn).performClick();
		assertEquals("请把手机号，密码或者验证码填写完成", ShadowToast.getTextOfLatestToast());
		// Picks a code that differs from the one sent, so the first submit is sure to be refused.
		type(r, R.id.verify_et, code.equals("000000") ? "111111" : "000000");
		r.findViewById(R.id.submit_btn).performClick();
		Flows.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(r, R.id.verify_et, code);
		r.findViewById(R.id.submit_btn).performClick();
		// Success finishes the activity with RESULT_OK and a login flag, and stores the new user
		// where the host can read it too.
		Flows.waitFor(() -> r.isFinishing());

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertTrue(shadowOf(r).getResultIntent().getBooleanExtra("login", false));
		Backend.Account a = backend.byMobile(MOBILE);
		assertEquals("123456", a.passwd);
		assertEquals(a.user_id, DataUtil.getUser(host).user_id);
		assertEquals(a.token, DataUtil.getUser(host).token);
	}

	@Test
	public void forgottenPasswordThenLogInWithTheNewOne() throws Exception {
		Backend.Account a = backend.register(MOBILE, "123456");
		host.findViewById(R.id.password_look).performClick();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, started.intent).setup().get();
		assertEquals("找回密码", ((TextView) f.findViewById(R.id.title_text)).getText().toString());

		type(f, R.id.account_et, MOBILE);
		type(f, R.id.password_et, "abc");
		f.findViewById(R.id.verify_btntwo).performClick();
		// A three-character password is rejected before any request; the limit is four.
		assertEquals("密码长度必须超过4位(含4位)", ShadowToast.getTextOfLatestToast());
		type(f, R.id.password_et, "abcdef");
		// a reply that is no status JSON gives the button back
		backend.route("/Api/User/verify", r -> new Backend.Raw("<html>busy</html>"));
		f.findViewById(R.id.verify_btntwo).performClick();
		Flows.waitFor(() -> "获取验证码失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed request, the send button is clickable again.
		assertTrue(f.findViewById(R.id.verify_btntwo).isClickable());
		// The reset removes the HTML route. The same account object is put back, so the password
		// change shows up on a.
		Backend.reset().accounts.put(a.user_id, a);
		f.findViewById(R.id.verify_btntwo).performClick();
		Flows.waitFor(() -> "验证码已发送，请等待...".equals(ShadowToast.getTextOfLatestToast()));
		f.findViewById(R.id.reset_btn).performClick();
		assertEquals("请把手机号，密码或者验证码填写完成", ShadowToast.getTextOfLatestToast());
		type(f, R.id.verify_et, backend.codes.get(MOBILE));
		f.findViewById(R.id.reset_btn).performClick();
		Flows.waitFor(() -> f.isFinishing());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", a.passwd);

		// The tab takes the account and new password back into its form.
		shadowOf(host).receiveResult(started.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		// receiveResult hands the reset screen's result to the host, which fills the tab's account
		// and password fields.
		assertEquals(MOBILE, text(host, R.id.acc_et));
		assertEquals("abcdef", text(host, R.id.password_et));
		host.findViewById(R.id.login_btn).performClick();
		Flows.waitFor(() -> changes == 1);
		assertEquals(a.user_id, DataUtil.getUser(host).user_id);
	}

	@Test
	public void thirdPartyLoginOfUnboundAccountBindsAPhone() throws Exception {
		Backend.Account a = backend.register(MOBILE, "123456");
		host.findViewById(R.id.qq).performClick();
		// The QQ path answers asynchronously, so the test polls for the started activity.
		Flows.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(LoginBindPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
		String open_id = started.intent.getStringExtra("open_id");
		// The binding screen receives the open_id to attach to the phone account.
		assertFalse(DataUtil.IsNullOrEmpty(open_id));
		// Binding alone has not reached the tab, so there is no change yet.
		assertEquals(0, changes);

		LoginBindPhoneActivity b = Robolectric.buildActivity(LoginBindPhoneActivity.class, started.intent).setup().get();
		type(b, R.id.account_et, MOBILE);
		b.findViewById(R.id.verify_btn).performClick();
		Flows.waitFor(() -> "验证码已发送，请等待...".equals(ShadowToast.getTextOfLatestToast()));
		b.findViewById(R.id.submit_btn).performClick();
		assertEquals("请把手机号,验证码填写完成", ShadowToast.getTextOfLatestToast());
		type(b, R.id.verify_etf, backend.codes.get(MOBILE));
		b.findViewById(R.id.submit_btn).performClick();
		Flows.waitFor(() -> b.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(b).getResultIntent().getBooleanExtra("login", false));
		assertEquals(open_id, a.open_id);
		assertEquals(a.user_id, DataUtil.getUser(host).user_id);

		// Bound now: the same QQ sign-in logs straight in.
		host.getSharedPreferences("userInfo", 0).edit().clear().commit();
		// With the stored user cleared, the second QQ tap has to log in through the backend, which
		// now knows the open_id.
		host.findViewById(R.id.qq).performClick();
		Flows.waitFor(() -> changes == 1);
		assertEquals(a.user_id, DataUtil.getUser(host).user_id);
		assertEquals(a.token, DataUtil.getUser(host).token);
	}

	private String tabToast() {
		// The tab's toasts use a custom layout, so the text is read from its tv view. Returns null
		// when no toast has been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events or focus changes.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
