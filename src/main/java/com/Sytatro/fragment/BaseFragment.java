/*
 * Base fragment that gives subclasses a fixed setup sequence, a shared message Handler and cleanup
 * of background work. onActivityCreated calls initData, initView, setListener, getData and
 * setContentView in that order, so data objects exist before views are found, and views before
 * listeners are set and loading starts. The handler shows what -1 errors as toasts and what -3
 * errors as a modal dialog, then passes every message on to handleMessage. onDestroy interrupts
 * thread and shuts down pool.
 */
package com.Sytatro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Sytatro.activity.R;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseFragment extends Fragment {

    public Activity activity;
    public Thread thread;
    /**
     * Cached pool for subclasses' background tasks; shutdownNow in onDestroy interrupts any task
     * still running.
     */
    protected ExecutorService pool = Executors.newCachedThreadPool();
    public boolean dismiss = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initView();
        setListener();
        getData();
        setContentView();
    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 设置界面
     */
    public void setContentView() {

    }

    /**
     * 初始化界面
     */
    public void initView() {

    }

    /**
     * 监听器
     */
    public void setListener() {

    }

    /**
     * 获取数据
     */
    public void getData() {
    }

    /**
     * 用户确定
     */
    private void sure() {
    }

    /**
     * Handler处理信息
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // An empty error string is skipped, so no blank toast appears.
            if (msg.what == -1) {
                String error = MessageUtil.getInfo(msg, String.class);
                if (!"".equals(error)) {
                    Toast.makeText(activity.getApplicationContext(), error,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == -3) {
                String error = MessageUtil.getInfo(msg, String.class);
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("提示信息：").setMessage(error)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        sure();
                    }
                });
            }
            // Runs for every what value, including -1 and -3, after the built-in handling above.
            BaseFragment.this.handleMessage(msg);
        }
    };


    /**
     * Hook for subclasses to handle their own message codes; the base version does nothing.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * 显示自定义Toast
     *
     * @param text 显示文本
     */
    public void showToast(String text) {

        // Inflates my_toast with no parent and puts the text in its tv view, so the fragment must
        // be attached to an activity when this is called.
        View toastRoot = activity.getLayoutInflater().inflate(
                R.layout.my_toast, null);
        Toast toast = new Toast(activity);
        toast.setView(toastRoot);
        TextView tv = (TextView) toastRoot.findViewById(R.id.tv);
        tv.setText(text);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // thread holds the worker a subclass last stored there; interrupting it ends blocking
        // calls that respond to interrupts.
        ThreadHelper.interrupt(thread);
        pool.shutdownNow();  //尝试停止所有正在执行的子线程
    }

    /**
     * Activity 按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default the key event is reported as not consumed.
        return false;
    }

    /**
     * Activity 触摸屏幕
     */
    public boolean onTouchEvent(MotionEvent event) {
        // By default the touch event is reported as not consumed.
        return false;
    }
}
