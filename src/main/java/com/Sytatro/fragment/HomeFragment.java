/*
 * Home screen fragment that loads a list of title strings in the background and sends taps to
 * other activities. initData creates HomeServer with the inherited handler, getData starts the
 * title request for platform 2 along with a frame animation, and setListener wires each view. A
 * worker thread calls obtnmar, parses the JSON and sends either the titles (ADR_MSG_WHAT) or an
 * error text (FAULT_WHAT) to the handler, whose handleMessage override updates the views on the
 * main thread. The track view hands off to an IntentFragmentListener, which the host must set
 * first.
 */
package com.Sytatro.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Sytatro.activity.EventActivity;
import com.Sytatro.activity.PriceActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.ServiceActivity;
import com.Sytatro.activity.ShopActivity;
import com.Sytatro.activity.TopActivity;
import com.Sytatro.activity.order.PlaceOrderActivity;
import com.Sytatro.model.Home;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeFragment extends BaseFragment {

	private HomeServer homeserver;
	private ImageView main_iv;
	private ImageView price;// 询价
	private ImageView act_shop;// 购买分销
	private ImageView que_top;// 达人

	private Intent intent;
	private ImageView animationIV;
	private AnimationDrawable animationDrawable;
	private ImageView track;
	private TextView ad_mar;
	private Button service_btn;
	/**
	 * Passed unchanged to ShopActivity as the "home" extra.
	 */
	private Home home = new Home();
	private View mainView;
	private int platform = 2; // 平台
	/**
	 * Must be set through setChangeFragmentListener before the track view is tapped, because its
	 * click calls this listener directly.
	 */
	private IntentFragmentListener intentFragmentListener;
	
	
	public void setChangeFragmentListener(IntentFragmentListener intentFragmentListener){
		this.intentFragmentListener =intentFragmentListener;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mainView so that initView, which runs later from onActivityCreated, can find
        // child views.
        mainView = inflater.inflate(R.layout.home, container, false);
        return mainView;
    }

    @Override
    public void initView() {
        main_iv = (ImageView) mainView.findViewById(R.id.main_iv);
        price = (ImageView) mainView.findViewById(R.id.price);
        animationIV = (ImageView) mainView.findViewById(R.id.animationIV);
        ad_mar = (TextView) mainView.findViewById(R.id.ad_mar);
        track = (ImageView) mainView.findViewById(R.id.track);
        que_top = (ImageView) mainView.findViewById(R.id.que_top);
        act_shop = (ImageView) mainView.findViewById(R.id.act_shop);
        service_btn=(Button) mainView.findViewById(R.id.service_btn);

		
	}

	@Override
	public void initData() {
		// Must run before getData, which uses homeserver; the base class's call order guarantees
		// this.
		homeserver = new HomeServer(getActivity(), handler);

	}

	@Override
	public void getData() {
		// Only starts the background request; results reach the views later through handler.
		obtainmar(platform);
		// 获取动画
		animationIV.setImageResource(R.drawable.animation1);
		// The cast requires animation1 to be a frame-animation drawable, whose frames start() then
		// plays.
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();

	}

	/**
	 * Message codes for this fragment; they differ from the base's -1 and -3, so the base
	 * handler's dialog and toast branches ignore them.
	 */
	public static final int FAULT_WHAT = 0;
	public static final int ADR_MSG_WHAT = 1;

	/**
	 * Replaced on the worker thread by each load's titles once they are all read, and read in
	 * handleMessage on the main thread.
	 */
	ArrayList<String> lists = new ArrayList<String>();

	public void obtainmar(final int platform) {
		// Stored in the inherited thread field so that BaseFragment.onDestroy can interrupt it.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = homeserver.obtnmar(platform);
					// A null or empty response sends nothing, leaving the views as they are.
					if (!DataUtil.IsNullOrEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response);
						// Status 0 carries a title array in data and status 1 an error text in
						// data; any other status sends nothing.
						int status = jsonObject.getInt("status");
						if (status == 0) {
							String data = jsonObject.getString("data");
							// data is first read as a string so an empty value is skipped before
							// it is parsed as an array. Example: [{"title":"A"},{"title":"B"}]
							// gives titles [A, B].
							if (!DataUtil.IsNullOrEmpty(data)) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								ArrayList<String> titles = new ArrayList<String>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject js = jsonArray.getJSONObject(i);
									titles.add(js.getString("title"));
								}
								lists = titles;
								MessageUtil.sendMsg(handler, ADR_MSG_WHAT,
										lists);
							}

						} else if (status == 1) {
							String result = jsonObject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, result);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key is only printed, and no message reaches the
					// handler.
					e.printStackTrace();
				}

			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	public void setListener() {
		service_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent=new Intent(activity,ServiceActivity.class);
				startActivity(intent);
			}
		});

		// 询价
		price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(activity, PriceActivity.class);
				startActivity(intent);
			}
		});

		// 下单
		animationIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(activity, PlaceOrderActivity.class);
				// Started from the activity, so the result goes to the activity's
				// onActivityResult, not to this fragment's.
				activity.startActivityForResult(intent, 0);
			}
		});

		// 达人
		track.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intentFragmentListener.Change();
			}
		});
		// 问答
		que_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(activity, TopActivity.class);
				activity.startActivityForResult(intent, 0);
			}
		});
		// 特卖
		act_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(activity, EventActivity.class);
				activity.startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		// The base handler has already run its -1/-3 handling before calling this, and super does
		// nothing.
		super.handleMessage(msg);
		if (msg.what == FAULT_WHAT) {
			// On failure the main_iv image is hidden and the server's text is shown in the custom
			// toast.
			main_iv.setVisibility(View.INVISIBLE);
			showToast(msg.obj.toString());
		} else if (msg.what == ADR_MSG_WHAT) {
			String str = "";
			main_iv.setVisibility(View.VISIBLE);
			// Reads the lists field, not msg.obj, and joins the titles with no separator. Example:
			// [A, B] shows "AB".
			for (String s : lists) {
				str += s;
			}
			ad_mar.setText(str);
			// Each successful load replaces the listener; putExtra accepts home only because Home
			// is Serializable or Parcelable.
			ad_mar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), ShopActivity.class);
					intent.putExtra("home", home);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Callback supplied by the host; Change is invoked when the track view is tapped.
	 */
	public interface IntentFragmentListener {
		public void Change();
	}
}
