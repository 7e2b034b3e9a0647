/*
 * Helpers the Robolectric screen tests share. signIn resets the backend, registers a fixed mobile
 * number and stores that account as the logged-in user. waitFor polls a condition while running
 * the main looper. touch sends a single motion event.
 */
package com.Sytatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Sytatro.model.User;
import com.Sytatro.util.DataUtil;

import java.util.concurrent.Callable;

import backend.Backend;

/** What the screen tests share: a signed-in user, a bounded wait for worker threads, a touch. */
public final class Flows {
    public static Backend.Account signIn(Context context) {
        Backend.Account a = Backend.reset().register("13800000000", "123456");
        User user = new User();
        user.user_id = a.user_id;
        user.token = a.token;
        user.mobile = a.mobile;
        user.passwd = a.passwd;
        user.flag = "1";
        // Saved under the same preferences name that the tests later clear in order to log out.
        DataUtil.saveUser(context.getSharedPreferences("userInfo", 0), user);
        return a;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds. Idling the main looper each round lets
        // results posted from worker threads run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    public static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 50 and the down time equals the event time; only y varies between calls.
        MotionEvent ev = MotionEvent.obtain(now, now, action, 50, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
