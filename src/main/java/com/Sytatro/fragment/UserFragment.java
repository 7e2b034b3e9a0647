/*
 * Shows the signed-in user's profile screen (avatar, nickname, balance, level stars and growth
 * progress) and opens other screens from its rows. getData derives a key from the stored token and
 * loads profile fields on a worker thread. Results come back as handler messages, and their what
 * codes select the UI update in handleMessage. Nickname, sex and avatar edits each post a JSON
 * body through SettingServer on a worker thread and report back through the same codes. The cached
 * user lives in "userInfo" SharedPreferences: initData reads it, and it is rewritten whenever a
 * profile arrives.
 */
package com.Sytatro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Sytatro.activity.BookActivity;
import com.Sytatro.activity.GuanliAddressActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.SettingActivtiy;
import com.Sytatro.activity.TopActivity;
import com.Sytatro.activity.VIPActivity;
import com.Sytatro.model.User;
import com.Sytatro.server.SettingServer;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.IOUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.SelectPicPopupWindow;
import com.Sytatro.view.SexPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {

	private ProgressBar remain_pb;
	private EditText nick_et1;
	private Button sure_btn;
	private RelativeLayout remain_rl;
	private RelativeLayout book_rl;
	private RelativeLayout manager_rl;
	private RelativeLayout vip_rl;
	private RelativeLayout set_rl;
	private RelativeLayout integ_rl;
	private TextView nick_tv;
	private ImageView show_iv1, rank;
	/**
	 * Holds the latest avatar bitmap: first the raw photo, then the rounded copy that setImage
	 * shows and uploads.
	 */
	private Bitmap bm;
	/**
	 * Sex code sent to the server: 1 for the man button, 0 for the woman button.
	 */
	private int sex;
	private TextView remain, grown, total, title_tv;
	private SharedPreferences sp;
	private User user;
	private SettingServer settingserver;
	private String nick;
	/**
	 * What codes for handler messages; getAvatar also uses the literal codes 100 (bytes received)
	 * and 500 (empty image).
	 */
	public static final int PIC_MSG = 1;
	public static final int NICK_MSG = 2;
	public static final int PERSON_MSG = 3;
	public static final int FAILED_MSG = 0;
	/**
	 * Avatar bytes written by the getAvatar worker and read back by handleMessage when code 100
	 * arrives, so both sides share this field rather than the message payload.
	 */
	private byte[] data;
	private Button basic;
	private TextView integ;
	private View mainview;
	/**
	 * Request key sent with every server call; getData sets it, so edits depend on getData having
	 * run first.
	 */
	String skey;
	private SelectPicPopupWindow menuWindow;
	private SexPopupWindow sexwindow;
	AlertDialog dialog;
	public static final int OBTAIN_MSG_WHAT = 4;
	public static final int SEX_MSG = 5;
	/**
	 * Listener for the photo and sex popup buttons; setListener assigns it after the avatar click
	 * handler is registered.
	 */
	public View.OnClickListener itemsOnClick = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in mainview because initView looks up every profile view
		// inside it and the photo popup is anchored to it.
		mainview = inflater.inflate(R.layout.activity_login, container, false);
		return mainview;
	}

	@Override
	public void initView() {
		show_iv1 = (ImageView) mainview.findViewById(R.id.show_iv);
		nick_tv = (TextView) mainview.findViewById(R.id.nick);
		remain_pb = (ProgressBar) mainview.findViewById(R.id.remain_pb);
		remain_rl = (RelativeLayout) mainview.findViewById(R.id.remain_rl);
		book_rl = (RelativeLayout) mainview.findViewById(R.id.book_rl);
		manager_rl = (RelativeLayout) mainview.findViewById(R.id.manager_rl);
		vip_rl = (RelativeLayout) mainview.findViewById(R.id.vip_rl);
		set_rl = (RelativeLayout) mainview.findViewById(R.id.set_rl);
		rank = (ImageView) mainview.findViewById(R.id.rank);
		remain = (TextView) mainview.findViewById(R.id.remain);
		grown = (TextView) mainview.findViewById(R.id.grown);
		total = (TextView) mainview.findViewById(R.id.total);
	}

	@Override
	public void initData() {
		// This is the same preferences file that handleMessage rewrites on PERSON_MSG, so a later
		// getUser sees the refreshed profile.
		sp = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		user = DataUtil.getUser(sp);
		// Worker threads in this class send their results to this handler, and handleMessage
		// consumes them.
		settingserver = new SettingServer(getActivity(), handler);

	}

	@Override
	public void getData() {
		// The key is the string that BitmapUtil.string2MD5 returns for the token, Base64-encoded
		// with DEFAULT flags, which end the output with a newline.
		byte[] data = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT);
		// trim removes that trailing newline so the key contains only Base64 characters.
		skey = new String(data).trim();
		person(user.user_id, skey);
	}

	/**
	 * Fetches the profile for user_id with skey, and needs initData to have set settingserver and
	 * user first.
	 */
	public void person(final String user_id, final String skey) {
		// Every request method shares one thread field: the previous request thread is passed to
		// ThreadHelper.interrupt before the field is replaced.
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String response = settingserver.person(user_id, skey);
				if (!DataUtil.IsNullOrEmpty(response)) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						int status = json.getInt("status");
						// On status 0 the fields are copied into user and sent as PERSON_MSG (3), then
						// as OBTAIN_MSG_WHAT (4), which fills the growth labels.
						// On status 1, "data" holds a message sent as FAILED_MSG (0). Any other
						// status, an empty reply or a JSON error sends nothing.
						if (status == 0) {
							JSONObject data = json.getJSONObject("data");
							if (!DataUtil.IsNullOrEmpty(data)) {
								user.nickname = data.getString("nickname");
								user.avatar = data.getString("avatar");
								user.sex = data.getString("sex");
								user.level = data.getString("level");
								user.grade = data.getString("grade");
								user.next_grade = data.getString("next_grade");
								user.score = data.getString("score");
								user.balance = data.getString("balance");
								System.out.println("-------user-------" + user);
								MessageUtil.sendMsg(handler, PERSON_MSG, user);
								MessageUtil.sendMsg(handler, OBTAIN_MSG_WHAT, user);
							}
						} else if (status == 1) {
							String result = json.getString("data");
							MessageUtil.sendMsg(handler, FAILED_MSG, result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	public void setListener() {
		// 弹出对话框，修改头像。
		show_iv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// itemsOnClick is read when the avatar is tapped, not when this listener is
				// registered, so its assignment later in setListener is already in place.
				menuWindow = new SelectPicPopupWindow(activity, itemsOnClick);
				menuWindow.showAtLocation(mainview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		remain_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, TopActivity.class);
				startActivity(intent);
			}
		});
		// 跳转到地址管理
		manager_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, GuanliAddressActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);

			}
		});
		vip_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, VIPActivity.class);
				startActivity(intent);
			}
		});
		// 跳转到设置界面
		set_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, SettingActivtiy.class);
				// The request is started on the hosting activity, so the result goes to the
				// activity's onActivityResult, not to this fragment's handling of codes 3 and 4.
				activity.startActivityForResult(intent, 5);
			}
		});
		book_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, BookActivity.class);
				startActivity(intent);
			}
		});
		nick_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(activity);
			}
		});
		itemsOnClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.cancel_btn:
						menuWindow.dismiss();
						break;
					case R.id.photograph_btn:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						// The camera writes its full-size image to camera.jpg in IOUtil's storage
						// directory, and onActivityResult reads that file back under request code
						// 3.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IOUtil
								.getStorageDirectory(activity), "camera.jpg")));
						startActivityForResult(intent, 3);
						break;
					case R.id.photoalbum_btn:
						// 主动选取图片头像
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 4 tells onActivityResult to read the picked image from the
						// returned Uri.
						startActivityForResult(i, 4);
						break;
					case R.id.man:
						sex = 1;//表示男性
						try {
							JSONObject json = new JSONObject();
							// Body sent is {"sex":1}; the woman branch below sends {"sex":0}.
							json.put("sex", sex);
							request_sex(user.user_id, json, skey);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
					case R.id.woman:
						sex = 0;//表示女性

						try {
							JSONObject json = new JSONObject();
							json.put("sex", sex);
							request_sex(user.user_id, json, skey);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Posts the sex change; status 0 becomes SEX_MSG, status 1 forwards "data" as FAILED_MSG, and
	 * an empty reply or unparsable JSON sends nothing.
	 */
	protected void request_sex(final String user_id, final JSONObject json, final String skey) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String response = settingserver.sexd(user.user_id, json, skey);
				if (!DataUtil.IsNullOrEmpty(response)) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						int status = json.getInt("status");
						if (status == 0) {
							String message = "性别修改成功";
							MessageUtil.sendMsg(handler, SEX_MSG, message);
						} else if (status == 1) {
							String message = json.getString("data");
							MessageUtil.sendMsg(handler, FAILED_MSG, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);

	}

	/**
	 * Opens a nickname editor prefilled with the label's current text, which also serves as the
	 * baseline for detecting a change.
	 */
	private void showDialog(Activity activity) {
		final LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.update_aliea, null);
		dialog = new AlertDialog.Builder(activity).setView(layout).show();
		nick_et1 = (EditText) layout.findViewById(R.id.nick_et);
		sure_btn = (Button) layout.findViewById(R.id.sure_btn);
		final String nick_name = nick_tv.getText().toString();
		nick_et1.setText(nick_name);
		sure_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nick = nick_et1.getText().toString();
				// Empty input only sets a hint, an unchanged name just closes the dialog, and only
				// a different name is sent to the server.
				if (DataUtil.IsNullOrEmpty(nick)) {
					nick_et1.setHint("请填写昵称");
				} else if (nick.equals(nick_name)) {
					dialog.dismiss();
				} else {
					nick_tv.setText(nick_name.trim());

					try {
						JSONObject json = new JSONObject();
						// The body is {"nickname": nick}; the nick field keeps the entered value
						// so NICK_MSG can show it after the server accepts it.
						json.put("nickname", nick);
						nick(user.user_id, json, skey);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts the nickname change; on status 0 the editor dialog is closed here and NICK_MSG
	 * follows, while status 1 forwards the server's "data" text as FAILED_MSG.
	 */
	protected void nick(final String user_id, final JSONObject json, final String skey) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {

				String response = settingserver.named(user.user_id, json, skey);
				if (!DataUtil.IsNullOrEmpty(response)) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						int status = json.getInt("status");
						if (status == 0) {
							json.getString("data");
							String message = "昵称修改成功";
							if (!DataUtil.IsNullOrEmpty(dialog)) {
								dialog.dismiss();
							}
							MessageUtil.sendMsg(handler, NICK_MSG, message);
						} else if (status == 1) {
							String message = json.getString("data");
							MessageUtil.sendMsg(handler, FAILED_MSG, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		menuWindow.dismiss();
		if (resultCode == Activity.RESULT_OK) {
			// 拍照上传头像，返回头像路径
			if (requestCode == 3) {
				// The camera path is rebuilt from the storage directory and the same file name
				// used when the capture intent was started.
				String picPath = IOUtil.getStorageDirectory(activity) + "camera.jpg";
				bm = BitmapUtil.setImage(activity, bm);
				int degree = BitmapUtil.readPictureDegree(picPath);
				// The bitmap is rotated by the angle that BitmapUtil.readPictureDegree reads from
				// the file before being shown and uploaded.
				bm = BitmapUtil.rotaingImageView(degree, bm);
				setImage(bm);
			} else if (requestCode == 4 && data != null) {
				Uri selectedImage = data.getData(); // 使用相册
				if (selectedImage != null) {
					try {
						// 将用户选择的照片显示到应用程序中
						bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(),
								selectedImage);
						// The gallery bitmap passes through BitmapUtil.getBitmap with 140 before
						// setImage rounds it.
						bm = BitmapUtil.getBitmap(activity, bm, 140);
						setImage(bm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Rounds the bitmap, shows it at once, then uploads it as a Base64 string under "avatar"; the
	 * server's answer arrives later as PIC_MSG or FAILED_MSG.
	 */
	public void setImage(Bitmap btp) {
		this.bm = BitmapUtil.toRoundBitmap(btp);
		show_iv1.setImageBitmap(bm);
		ByteArrayOutputStream byteout = BitmapUtil.getByteArrayOutputStream(getActivity(), bm);
		// Base64.DEFAULT inserts line breaks in long output, so the avatar string contains
		// newlines that JSON escapes.
		String avatar = Base64.encodeToString(byteout.toByteArray(), Base64.DEFAULT);
		try {
			JSONObject json = new JSONObject();
			json.put("avatar", avatar);
			obtainserver(user.user_id, json, skey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the avatar body; status 0 sends PIC_MSG with a success text, status 1 sends the
	 * server's "data" text as FAILED_MSG.
	 */
	public void obtainserver(final String user_id, final JSONObject json, final String skey) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String response = settingserver.obtainnamed(user_id, json, skey);
				// The reply is parsed without an empty check first, so a reply that is not JSON
				// lands in the catch block and nothing is sent.
				try {
					JSONObject json = new JSONObject(response);
					if (!DataUtil.IsNullOrEmpty(json)) {
						String result;
						int status = json.getInt("status");
						if (status == 0) {
							result = "上传成功";
							MessageUtil.sendMsg(handler, PIC_MSG, result);
						} else if (status == 1) {
							result = json.getString("data");
							MessageUtil.sendMsg(handler, FAILED_MSG, result);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 获取头像
	 */
	private void getAvatar() {
		// Runs only when PERSON_MSG brings a non-empty avatar URL; the downloaded bytes go into
		// the shared data field.
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					data = BitmapUtil.getImage(user.avatar);
					// Non-empty bytes send code 100 for decoding; zero bytes send code 500, which
					// shows a failure toast.
					if (data.length > 0) {
						MessageUtil.sendMsg(handler, 100, data);
					} else {
						MessageUtil.sendMsg(handler, 500, data);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Each branch matches one what code sent by the worker threads; codes not listed are
		// ignored.
		if (msg.what == FAILED_MSG) {
			showToast((String) MessageUtil.getMsg(msg));
			// After any failure the label is reset to the stored nickname, so a rejected rename
			// shows the old name again.
			nick_tv.setText(user.nickname);

		} else if (msg.what == PIC_MSG) {
			showToast((String) MessageUtil.getMsg(msg));

		} else if (msg.what == NICK_MSG) {
			showToast((String) MessageUtil.getMsg(msg));
			nick_tv.setText(nick);
		} else if (msg.what == PERSON_MSG) {
			// The user from the message replaces the field and is saved to preferences before any
			// view is updated.
			user = (User) MessageUtil.getMsg(msg);
			SharedPreferences sp = activity.getSharedPreferences("userInfo",
					Activity.MODE_PRIVATE);
			DataUtil.saveUser(sp, user);
			if (!DataUtil.IsNullOrEmpty(user.avatar)) {
				getAvatar();
			}
			if (!DataUtil.IsNullOrEmpty(user.nickname)) {
				nick_tv.setText(user.nickname);
			}
			remain.setText(user.balance);
			// Progress is grade divided by next_grade as a percentage: grade "30" and next_grade
			// "120" give 0.25 and progress 25. Both strings must parse as integers.
			float ratio = (float) Integer.parseInt(user.grade) / Integer.parseInt(user.next_grade);
			remain_pb.setProgress((int) (ratio * 100));
			// Levels "0" to "5" each select a star drawable; any other value leaves rank's
			// background as it was.
			if (user.level.equals("0")) {
				rank.setBackgroundResource(R.drawable.star0);
			} else if (user.level.equals("1")) {
				rank.setBackgroundResource(R.drawable.star1);
			} else if (user.level.equals("2")) {
				rank.setBackgroundResource(R.drawable.star2);
			} else if (user.level.equals("3")) {
				rank.setBackgroundResource(R.drawable.star3);
			} else if (user.level.equals("4")) {
				rank.setBackgroundResource(R.drawable.star4);
			} else if (user.level.equals("5")) {
				rank.setBackgroundResource(R.drawable.star5);
			}

		} else if (msg.what == OBTAIN_MSG_WHAT) {
			// PERSON_MSG always arrives first, so these labels show the stored grade as, for
			// example, "30/" followed by "120".
			grown.setText(user.grade + "/");
			total.setText(user.next_grade);
			float ratio = (float) Integer.parseInt(user.grade) / Integer.parseInt(user.next_grade);
			remain_pb.setProgress((int) (ratio * 100));
		} else if (msg.what == SEX_MSG) {
			showToast("性别修改成功");
			if (sexwindow != null) {
				sexwindow.dismiss();
			}
		} else if (msg.what == 100) {
			// Decodes the shared data field that getAvatar filled before it sent code 100.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			bitmap = BitmapUtil.toRoundBitmap(bitmap);
			show_iv1.setImageBitmap(bitmap);
		} else if (msg.what == 500) {
			showToast("头像获取失败！");
		}
	}
}
