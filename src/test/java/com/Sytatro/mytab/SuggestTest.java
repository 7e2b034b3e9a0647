package com.Sytatro.mytab;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.Sytatro.Flows;
import com.Sytatro.activity.R;
import com.Sytatro.activity.SuggetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Profile;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
    private Backend.Account account;

    @Before
    public void setUp() {
        Backend.start();
        account = Flows.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void suggestionReachesBackend() throws Exception {
        final SuggetActivity screen = Robolectric.buildActivity(SuggetActivity.class).setup().get();
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.suggest_et)).setText("取衣时间希望能更晚一些");
        ((Spinner) screen.findViewById(R.id.spinner_sgst)).setSelection(1);
        screen.findViewById(R.id.submit_btn).performClick();
        Flows.waitFor(screen::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Profile.Suggestion s = Profile.suggestions.get(0);
        assertEquals(account.user_id, s.user_id);
        assertEquals("取衣时间希望能更晚一些", s.content);
        assertEquals("2", s.feed_type);
    }
}
