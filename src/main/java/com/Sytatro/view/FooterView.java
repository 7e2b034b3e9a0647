/*
 * List footer that shows one of six load states. setStatus stores the code in curStatus and sets
 * the progress bar, message text and footer visibility to match. getStatus returns the last code
 * set.
 */
package com.Sytatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Sytatro.activity.R;

/**
 * 适用于listview
 *         说明在原有listview自带的footerview上添加的自定义类
 * 
 */
public class FooterView extends LinearLayout {
	/**
	 * 判断已是全部加载 或者 是网络连接不好
	 */
	public final static int HIDE = 0;
	public final static int MORE = 1;
	public final static int LOADING = 2;
	public final static int BADNETWORK = 3;
	public final static int DONE = 4;
	public final static int NULL = 5;
	/** 存放文本的变量 */
	private TextView textView;
	/**
	 * Holds the last value passed to setStatus, even one that matches no case.
	 */
	private int curStatus;
	/** 进度条 */
	private ProgressBar progressBar;
	/** 点击加载更多 */
	private Button btn;
	private Context mContext;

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
	 * 初始化
	 */
	private void init() {
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// so the findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.view_list_no_connect,
				this, true);
		progressBar = (ProgressBar) findViewById(R.id.footer_loading);
		textView = (TextView) findViewById(R.id.footview_text);
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		curStatus = status;
		// HIDE uses INVISIBLE, so the footer keeps its space, and it leaves the child views as
		// they were. Every other known code sets both children and shows the footer.
		switch (status) {
		/** 隐藏 */
		case HIDE:
			/* 已经加载完了，隐藏状态框 */
			setVisibility(View.INVISIBLE);
			break;
		/** 加载更多 */
		case MORE:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("点击加载更多");
			setVisibility(View.VISIBLE);
			break;
		/** 正在加载 */
		case LOADING:
			// Only LOADING shows the spinner, and every other visible state hides it with GONE.
			progressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("正在加载...");
			setVisibility(View.VISIBLE);
			break;
		/** 网络异常 */
		case BADNETWORK:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("网络连接有问题");
			setVisibility(View.VISIBLE);
			break;
		/** 全部加载完 */
		case DONE:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("加载完成");
			setVisibility(View.VISIBLE);
			break;
		/** 为空 */
		case NULL:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("暂无数据");
			setVisibility(View.VISIBLE);
			break;
		// An unknown code changes nothing on screen but is still stored in curStatus.
		default:
			break;
		}
	}

	public int getStatus() {
		return curStatus;
	}
}
