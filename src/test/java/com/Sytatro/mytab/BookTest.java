package com.Sytatro.mytab;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.activity.BookActivity;
import com.Sytatro.activity.R;
import com.Sytatro.view.YMPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import backend.Backend;
import backend.Profile;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    private Backend.Account account;

    @Before
    public void setUp() {
        Backend.start();
        account = Flows.signIn(RuntimeEnvironment.getApplication());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The book's rows as "day: mark amount; ..." (one list row per day). */
    private static String rows(BookActivity book) {
        ListView list = (ListView) book.findViewById(R.id.book_ls);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(text(row, R.id.date)).append(":");
            ViewGroup lines = (ViewGroup) row.findViewById(R.id.bk_layout);
            for (int j = 0; j < lines.getChildCount(); j++) {
                s.append(" ").append(text(lines.getChildAt(j), R.id.title)).append(" ").append(text(lines.getChildAt(j), R.id.price));
            }
            s.append(";");
        }
        return s.toString();
    }

    @Test
    public void monthRecordsAndTotals() throws Exception {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        last.set(Calendar.DAY_OF_MONTH, 3);
        Profile.record(account, "pay", 12, "洗衣订单").time = last.getTime();
        Profile.record(account, "top", 100, "余额充值");
        Profile.record(account, "pay", 25.5, "洗衣订单");
        String today = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        final BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        Flows.waitFor(() -> text(book.getWindow().getDecorView(), R.id.come_tv).equals("100.00"));
        assertEquals("25.50", text(book.getWindow().getDecorView(), R.id.pay_tv));
        assertEquals(today + "日: 洗衣订单 -25.50 余额充值 +100.00;", rows(book));

        book.findViewById(R.id.layout_dt).performClick();
        YMPickerDialog picker = (YMPickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.waitFor(() -> text(book.getWindow().getDecorView(), R.id.come_tv).equals("0.00"));
        assertEquals("12.00", text(book.getWindow().getDecorView(), R.id.pay_tv));
        assertEquals("03日: 洗衣订单 -12.00;", rows(book));
        assertEquals(String.format("%02d月", last.get(Calendar.MONTH) + 1), text(book.getWindow().getDecorView(), R.id.month));
    }
}
