package com.Sytatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Sytatro.activity.BaseActivity;
import com.Sytatro.activity.R;
import com.Sytatro.model.BaseModle;
import com.Sytatro.model.ShareInfo;
import com.umeng.socialize.controller.UMServiceFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void messagePayloadTravelsInObj() {
		final List<Object> got = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
				got.add(MessageUtil.getMsg(msg));
				got.add(msg.obj);
			}
		};
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList("a", "b"));
		MessageUtil.sendMsg(handler, 1, rows);
		MessageUtil.sendMsg(handler, 0, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.<Object>asList(1, rows, rows, 0, null, null), got);
	}

	@Test
	public void execFindViewByIdBindsFieldsNamedLikeIds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		TextView tv = new TextView(activity);
		tv.setId(R.id.tv);
		root.addView(tv);
		Holder holder = new Holder();

		ViewUtil.execFindViewById(activity, holder, root);

		assertSame(tv, holder.tv);
		// An id the layout does not hold and a name that is no id stay unbound.
		assertNull(holder.update_progress);
		assertNull(holder.not_an_id);
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", BitmapUtil.string2MD5(""));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", BitmapUtil.string2MD5("123456"));
	}

	@Test
	public void notLoggedInDialogLeadsToLoginTab() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DialogHelper.showDialog(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.Sytatro.activity.MainActivity", next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("tab", -1));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void storageDirectoryEndsWithSlash() throws Exception {
		String dir = IOUtil.getStorageDirectory(RuntimeEnvironment.getApplication());
		assertTrue(dir.endsWith("/"));
		IOUtil.writeToSdcard(RuntimeEnvironment.getApplication(), "t.txt", "a".getBytes(), false);
		IOUtil.writeToSdcard(RuntimeEnvironment.getApplication(), "t.txt", "b".getBytes(), true);
		assertEquals("ab", new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get(IOUtil.getStorageDirectory(RuntimeEnvironment.getApplication(), "t.txt")))));
	}

	@Test
	public void handlerExceptionShowsAlert() {
		Throwing activity = Robolectric.buildActivity(Throwing.class).setup().get();

		MessageUtil.sendMsg(activity.handler, 7, null);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("java.lang.IllegalStateException: bad row",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void shareOpensBoardWithTextAndLink() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareInfo info = new ShareInfo();
		info.content = "悦居帮洗衣";
		info.link = "http://share.example/u/1";

		ShareUtil.share(UMServiceFactory.getUMSocialService("com.umeng.share"), activity, info);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("悦居帮洗衣 http://share.example/u/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void modelWithAnUnsetArrayParcelsAndConvertsWhole() throws Exception {
		Tagged t = new Tagged();
		t.counts = new int[] {1, 2};
		t.size = 3;
		t.name = "衬衫";
		Parcel p = Parcel.obtain();
		t.writeToParcel(p, 0);
		p.setDataPosition(0);
		Tagged back = (Tagged) Tagged.CREATOR.createFromParcel(p);
		assertEquals("衬衫", back.name);
		assertNull(back.tags);

		JSONObject json = DataUtil.toJSONObject(t);
		assertEquals("[1,2]", json.getJSONArray("counts").toString());
		assertEquals(0, json.getJSONArray("tags").length());
		assertEquals(3, json.getInt("size"));

		assertSame(back, DataUtil.resolving(new JSONObject(), back));
		back.tags = new String[] {"急"};
		assertFalse(DataUtil.equals(back, t));
	}

	public static class Tagged extends BaseModle {
		public int[] counts;
		public String[] tags;
		public Integer size;
		public String name;
		public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Tagged.class);
	}

	public static class Throwing extends BaseActivity {
		@Override
		protected void handleMessage(Message msg) {
			if (msg.what == 7) {
				throw new IllegalStateException("bad row");
			}
		}
	}

	static class Holder {
		private TextView tv;
		private Button update_progress;
		private TextView not_an_id;
	}
}
