/*
 * Base for the app's screens. onCreate starts the push agent and then calls the setContentView,
 * initData, initView, setListener and getData hooks in that order, so subclasses override those
 * hooks instead of onCreate. Worker threads report through the shared handler, which handles two
 * common codes itself and then passes every message on to the subclass handleMessage.
 */
package com.Sytatro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.Sytatro.util.DialogHelper;
import com.Sytatro.util.MessageUtil;
import com.umeng.message.PushAgent;

public class BaseActivity  extends Activity {
    /**
     * 非UI线程
     */
    public Thread thread;



    /**
     * 消息处理
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code -1 shows the message text as a toast and -3 shows it in an alert dialog; an
            // empty text shows nothing.
            if (msg.what == -1) {
                String error = MessageUtil.getInfo(msg, String.class);
                if (!"".equals(error)) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == -3) {
                String error = MessageUtil.getInfo(msg, String.class);
                if (!"".equals(error)) {
                    DialogHelper.showAlertDialog(BaseActivity.this,error,new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            sure();
                        }
                    }, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                        }
                    });

                }
            }
            // An exception from a subclass handler is reported through
            // MessageUtil.sendMessageExceptionDialog instead of escaping the handler.
            try {
                // Runs for every code, including -1 and -3 after they are handled above.
                BaseActivity.this.handleMessage(msg);
            } catch (Exception e) {
                MessageUtil.sendMessageExceptionDialog(handler, e);
            }
        }
    };

    private void sure() {
    }

    protected void handleMessage(Message msg) {
    }


    protected PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mPushAgent = PushAgent.getInstance(getApplication());
        mPushAgent.onAppStart();
        setContentView();
        initData();
        initView();
        setListener();
        getData();

    }

    public void getData() {


    }

    public void setListener() {

    }

    public void setContentView() {
    }

    public void initData() {
    }

    public void initView() {

    }

    /**
     * Starts the thread only if it is not alive. A thread that has already finished is not alive
     * either, and Thread.start on it throws IllegalThreadStateException, so pass a thread that has
     * never been started.
     */
    protected void start(Thread thread) {
        if (!thread.isAlive())
            thread.start();
    }
    public void showToast(String content){
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }
}
