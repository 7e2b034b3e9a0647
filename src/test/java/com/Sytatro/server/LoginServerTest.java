package com.Sytatro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Register then log in, as the app joins them: LoginServer, NetUtil, the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {
	private Backend backend;
	private LoginServer server;

	@Before
	public void setUp() {
		backend = Backend.reset();
		server = new LoginServer(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String mobile = "13912345678";
		assertEquals(0, new JSONObject(server.verify(mobile)).getInt("status"));
		JSONObject reg = new JSONObject(server.register(mobile, "secret1", backend.codes.get(mobile), 1));
		assertEquals(0, reg.getInt("status"));

		JSONObject wrong = new JSONObject(server.login(mobile, "nope", 1));
		assertEquals(1, wrong.getInt("status"));
		assertEquals("账号或密码错误", wrong.getString("data"));

		JSONObject data = new JSONObject(server.login(mobile, "secret1", 1)).getJSONObject("data");
		assertFalse(data.getString("user_id").isEmpty());
		assertEquals(backend.byMobile(mobile).token, data.getString("token"));
	}
}
