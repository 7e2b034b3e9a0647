/*
 * Shows a screen of promotional banners and an event list, each fetched from HomeServer on a
 * background thread. obtainbanner and obtain_list parse the JSON reply into Home objects, append
 * them to the banners and lists fields, and post a message code to the handler. handleMessage then
 * binds those same fields to the adapters and does not read the message object for either of these
 * codes. Both fetches store their worker in the shared thread field and pass the previous worker
 * to ThreadHelper.interrupt first. Tapping an event opens ShopActivity with that Home, and a
 * successful order screen closes this one with RESULT_OK.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.Sytatro.activity.order.PlaceOrderActivity;
import com.Sytatro.adapter.BannerAdapter;
import com.Sytatro.adapter.EventAdapter;
import com.Sytatro.model.Home;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.ViewFlow;
import com.Sytatro.view.eventListView;
import com.Sytatro.widget.CircleFlowIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends BaseActivity {
	/**
	 * Message codes posted from the workers to handleMessage: FAULT_WHAT carries a text to toast,
	 * while the other two only trigger a redraw from the banners or lists fields.
	 */
	public static final int FAULT_WHAT=0;//失败
	public static final int BANNER_MSG_WHAT = 1;// banner
	public static final int LISTVIEW_MSG_WHAT = 2;//列表
	
	private ViewFlow viewflow;//广告条
	private TextView empty;//为空时使用
	private CircleFlowIndicator mIndicator = null;//viewflow小圆点
	/**
	 * Filled by the banner worker thread and read by handleMessage on the main thread, where an
	 * empty list makes the empty placeholder visible.
	 */
	ArrayList<Home> banners = new ArrayList<Home>();//这里是为了判断是否为空
	
	/**
	 * Passed unchanged to both HomeServer requests.
	 */
	private int platform = 2;
	/**
	 * Filled by the list worker thread; handleMessage hands this same list to eventadapter.
	 */
	private final ArrayList<Home> lists = new ArrayList<Home>();
	
	private TextView title_text;//标题
	private Button place_ord;//免费提交需求
	private eventListView event_lv;//活动显示
	private Intent intent;
	private BannerAdapter bannerAdapter;
	private EventAdapter eventadapter;
	
	private HomeServer homeserver;
	
	@Override
	public void setContentView() {
		this.setContentView(R.layout.act_event);
	}

	@Override
	public void initView() {
		title_text =(TextView) findViewById(R.id.title_text);
		title_text.setText("活动");
		place_ord =(Button) findViewById(R.id.place_ord);
		place_ord.setVisibility(View.VISIBLE);
		
		//viewflow
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		// Both adapters start with null data; handleMessage supplies the lists once the requests
		// answer.
		bannerAdapter = new BannerAdapter(getApplicationContext(), null);
		viewflow.setAdapter(bannerAdapter);
		mIndicator =(CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow.setFlowIndicator(mIndicator);
		empty =(TextView) findViewById(R.id.empty);
		
		//非广告和活动列表
		event_lv =(eventListView) findViewById(R.id.event_gv);
		eventadapter = new EventAdapter(getApplicationContext(), null);
		event_lv.setAdapter(eventadapter);
		
		

	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void initData() {
		
		//获取
		homeserver =new HomeServer(getApplicationContext(), handler);
		
	}

	/**
	 * The banner request starts first; obtain_list then passes that worker to
	 * ThreadHelper.interrupt before starting its own, since both share thread.
	 */
	@Override
	public void getData() {
		// 获取banner图片
		obtainbanner(platform);
		//获取活动列表
		obtain_list(platform);

	}
	
	/**
	 * 事件监听
	 */
	@Override
	public void setListener(){
		place_ord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request code 0 is the one onActivityResult checks to close this screen after an
				// order succeeds.
				intent =new Intent(EventActivity.this,PlaceOrderActivity.class);
				EventActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		//列表点击
		event_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(EventActivity.this,ShopActivity.class);
				// Position indexes the adapter's own list.
				intent.putExtra("home", eventadapter.getDatas().get(position));
				startActivity(intent);
			}
		});
	
	}
	
	/**
	 * 获取活动列表
	 * */
	public void obtain_list(final int platform){
		ThreadHelper.interrupt(thread);
		thread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String response =homeserver.obtainlist(platform);
						// An empty reply still sends a list message; handleMessage ignores its
						// object and rebinds lists as it stands.
						if(DataUtil.IsNullOrEmpty(response)){
							
							MessageUtil.sendMsg(handler, LISTVIEW_MSG_WHAT, banners);

						}else{
							JSONObject jsonObject = new JSONObject(response);
							// A missing "status" throws JSONException, reported as a failure.
							// Status 0 carries the items in "data", 1 carries an error text, and
							// any other value sends no message.
							int status =jsonObject.getInt("status");
							if(status==0){
								String data =jsonObject.getString("data");
								if(DataUtil.IsNullOrEmpty(data)){
									
									MessageUtil.sendMsg(handler, LISTVIEW_MSG_WHAT, null);
									
								}else{
									JSONArray jsonArray =jsonObject.getJSONArray("data");
									int length =jsonArray.length();
									// Each item needs title, end_time, pic_url, content and url; a
									// missing key throws JSONException, which stops the loop with
									// earlier items already in lists and sends the failure toast
									// instead of a list message.
									for(int i=0;i<length;i++){
										Home home = new Home();
										JSONObject temp =jsonArray.getJSONObject(i);
										home.title =temp.getString("title");
										home.end_time =temp.getString("end_time");
										home.pic_url =temp.getString("pic_url");
										home.content =temp.getString("content");
										home.url =temp.getString("url");
										lists.add(home);
									}
									
									// Example: a data array of three events adds three Home
									// objects before this single message is posted.
									MessageUtil.sendMsg(handler, LISTVIEW_MSG_WHAT, lists);
								}
							}else if(status==1){
								String result = jsonObject.getString("data");
								MessageUtil.sendMsg(handler, FAULT_WHAT, result);
							}
						}
				} catch (JSONException e) {
					// The screen keeps whatever it showed before and tells of the failure.
					e.printStackTrace();
					MessageUtil.sendMsg(handler, FAULT_WHAT, "网络异常,请稍后重试");
				}
				
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 获取广告位
	 * */
	public void obtainbanner(final int platform){
		ThreadHelper.interrupt(thread);
		thread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String response =homeserver.obtainpic(platform);
					// As with the list request, an empty reply still posts BANNER_MSG_WHAT so the
					// handler runs.
					if(DataUtil.IsNullOrEmpty(response)){
						
						MessageUtil.sendMsg(handler, BANNER_MSG_WHAT, banners);
					}else{
						JSONObject jsonObject = new JSONObject(response);
						int status =jsonObject.getInt("status");
						if(status==0){
							String data =jsonObject.getString("data");
							if(DataUtil.IsNullOrEmpty(data)){
								
								MessageUtil.sendMsg(handler, BANNER_MSG_WHAT, null);
								
							}else{
								JSONArray jsonarray =jsonObject.getJSONArray("data");
								for(int i=0;i<jsonarray.length();i++){
									Home home =new Home();
									JSONObject temp =jsonarray.getJSONObject(i);
									// Only banner_url and url are read from each item; a missing
									// one throws JSONException.
									home.banner_url =temp.getString("banner_url");
									home.url =temp.getString("url");
									banners.add(home);
								}
								
								MessageUtil.sendMsg(handler, BANNER_MSG_WHAT, banners);
							}
						}else if(status==1){
							String result = jsonObject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, result);
						}
					}
				} catch (JSONException e) {
					// A parse failure here only prints the trace: no message is posted, so
					// handleMessage neither toasts nor shows the empty placeholder.
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what==FAULT_WHAT){
			// FAULT_WHAT messages from these workers always carry a text, either the server's data
			// field or the fixed network error.
			showToast(msg.obj.toString());
		}else if(msg.what==BANNER_MSG_WHAT){
			
			// With banners still empty, for example after an empty reply, the placeholder is made
			// visible; this branch never hides it.
			if(banners.size() == 0){
				empty.setVisibility(View.VISIBLE);
			}
			bannerAdapter.setDatas(banners);
			bannerAdapter.notifyDataSetChanged();
			// The auto-flow timer is started on every banner message, even when there is nothing
			// to show.
			viewflow.startAutoFlowTimer();
		}else if(msg.what==LISTVIEW_MSG_WHAT){
			eventadapter.setDatas(lists);
			eventadapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only the order screen started with request code 0 leads here; on RESULT_OK this screen
		// passes RESULT_OK on to its own caller and closes.
		if(resultCode == RESULT_OK && requestCode ==0){
			Intent intent =new Intent(EventActivity.this,MainActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
