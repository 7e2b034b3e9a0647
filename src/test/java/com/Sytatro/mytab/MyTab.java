package com.Sytatro.mytab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.Sytatro.model.User;
import com.Sytatro.util.DataUtil;

import java.util.concurrent.Callable;

import backend.Backend;

/** What the "my" tab tests share: a signed-in user and a bounded wait for worker threads. */
final class MyTab {
    static Backend.Account signIn(Context context) {
        Backend.Account a = Backend.reset().register("13800000000", "123456");
        User user = new User();
        user.user_id = a.user_id;
        user.token = a.token;
        user.mobile = a.mobile;
        user.passwd = a.passwd;
        user.flag = "1";
        DataUtil.saveUser(context.getSharedPreferences("userInfo", 0), user);
        return a;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
