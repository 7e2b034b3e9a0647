/*
 * List footer that shows one load state at a time. While loading it shows a spinner with text; for
 * more, done, empty or a network problem it shows text alone; or it hides itself. Callers drive it
 * only through setStatus, and getStatus reads back the last value set.
 */
package com.Welvatra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Sytatro.activity.R;

public class FooterView extends LinearLayout{

	/**
	 * Status codes for setStatus. HIDE uses INVISIBLE, so the footer still takes up its space in
	 * the layout.
	 */
	public static final int HIDE = 0;
	public static final int MORE = 1;
	public static final int LOADING = 2;
	public static final int BADNETWORK = 3;
	public static final int DONE = 4;
	public static final int NULL = 5;
	private ProgressBar progressBar;
	private TextView textView;
	private Context mContext;
	private Button btn;
	private int curStatus;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FooterView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Inflates the footer layout into this view itself. Both constructors call this, so the
	 * spinner and text fields are set before any setStatus call.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.view_list_no_connect, this, true);
		progressBar = (ProgressBar) findViewById(R.id.footer_loading);
		textView = (TextView) findViewById(R.id.footview_text);
	}



	/**
	 * The status is stored before the switch. A value outside 0 to 5 is still returned by
	 * getStatus, while the views keep whatever look they had before.
	 */
	public void setStatus(int status) {
		curStatus = status;
		switch (curStatus) {
		case MORE:
			// Every visible state except LOADING hides the spinner and shows only the text
			// message.
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("点击加载更多");
			this.setVisibility(View.VISIBLE);
			break;
		case LOADING:
			progressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("正在加载...");
			this.setVisibility(View.VISIBLE);
			break;
		case HIDE:
			this.setVisibility(View.INVISIBLE);
			break;
		case BADNETWORK:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("网络连接有问题");
			this.setVisibility(View.VISIBLE);
			break;
		case DONE:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("加载完成");
			this.setVisibility(View.VISIBLE);
			break;
		case NULL:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("暂无数据");
			this.setVisibility(View.VISIBLE);
		}
	}

	public int getStatus() {
		return curStatus;
	}

}
