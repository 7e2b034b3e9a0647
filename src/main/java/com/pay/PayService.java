/*
 * Runs the start-up handshake of a payment plugin screen, then hosts the payment or card-binding
 * page inside itself. onCreate copies the merchant's order extras into the shared static Data
 * fields, validates them, and starts a chain of network commands. Every NetThread here is handed
 * showRetHandler, whose deal methods read each reply and pick the next command: identity check,
 * location switch, device info, key exchange or key check, and finally the bound-card query. Order
 * matters because replies are parsed with Data.test_key and decrypted with keys set by earlier
 * steps, and key values persist across launches through Utils.getOrSaveInXml. finish() returns the
 * order id, amount and error fields to the caller.
 */
package com.pay;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pay.plugin.activities.PreOrderBindOtherActivity;
import com.pay.plugin.activities.PreOrderWithBindActivity;
import com.pay.plugin.beans.BindCardInfo;
import com.pay.plugin.constant.CmdConst;
import com.pay.plugin.constant.Data;
import com.pay.plugin.secure.CipherUtil;
import com.pay.plugin.secure.RSAHelper;
import com.pay.plugin.serv.NetThread;
import com.pay.plugin.serv.PluginApplication;
import com.pay.plugin.serv.SignPack;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;
import com.pay.plugin.view.NoticeMsgDialog;
import com.pay.plugin.view.WaitDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends ActivityGroup so child activities can be started through getLocalActivityManager() and
 * their decor views placed in llPanel; it also implements the radio-group and click callbacks used
 * by the tab buttons and the quit icon.
 */
public class PayService extends ActivityGroup implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    protected static final String TAG = "PayService";

    /**
     * Local activity id used when the pay page is embedded; the bind page uses the id BIND
     * instead.
     */
    private static final String PAY = "PAY";

    /**
     * Set only after a card-list reply sets plugact_group as the content view; onClick compares
     * the clicked view against it.
     */
    private ImageView iv_Quit;
    private ImageView iv_back;

    /**
     * Container that receives the decor view of the embedded child activity; it is looked up again
     * after each layout change.
     */
    private LinearLayout llPanel;

    /**
     * Created in onCreate only when the parameters pass validation; onKeyDown null-checks it
     * because back can arrive before it exists.
     */
    private WaitDialog waitDialog;

    private Toast toast;

    /**
     * onCheckedChanged indexes this array at 0 and 1, so it must hold at least two buttons before
     * a check change arrives.
     */
    private RadioButton[] radioBtn;

    /**
     * Receives the replies of the start-up chain on the main thread; msg.what is matched against
     * the same command codes the NetThread requests were built with, and msg.obj holds the raw
     * reply string.
     */
    private Handler showRetHandler = new Handler() {
        public void handleMessage(Message msg) {
            Context ctx = PayService.this;
            // The reply is parsed with whatever Data.test_key holds at that moment, and
            // dealSendMobileInfo can replace that key partway through the chain; a null map is
            // treated the same as a timeout in the else branch.
            Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key, "");
            if (strMap != null) {
                String strStatus = strMap.get("status"); //判断返回结果是否成功
                // Command codes not listed here fall through the switch with no action beyond the
                // base handler.
                int cmd = msg.what;
                switch (cmd) {
                case CmdConst.CMD_GAIN_POSITION: // 经纬度开关
                    dealGetLocation(ctx, strStatus, strMap);
                    break;

                case CmdConst.CMD_GET_SERVER_PUBLICKEY: // 申请服务器密钥
                    Utils.setDialogBack((Activity) ctx, Data.F_LIGHT);
                    dealGetServerKey(ctx, strMap, strStatus);
                    break;

                case CmdConst.CMD_GET_BIND_BANKS: // 绑定银行卡列表
                    dealBankCardList(strMap, strStatus);
                    waitDialog.dismiss();
                    break;

                case CmdConst.CMD_CHECK_MER_KEY: // 验证密钥
                    Utils.setDialogBack((Activity) ctx, Data.F_LIGHT);
                    dealInvalidateKey(ctx, strMap, strStatus);
                    break;

                // Reply to the merchant identity request, which checkMxIdentity sends with this
                // same literal code.
                case 6017: // 商户身份校验
                    dealMxIdentity(ctx, strMap, strStatus);
                    break;

                case CmdConst.CMD_SEND_MOBILEINFO: // 上送手机信息
                    dealSendMobileInfo(ctx, strMap);
                    break;

                // Stores the returned private key only on status 0; no further command is started
                // from this reply.
                case CmdConst.CMD_GET_3_PUBLICKEY:
                    if (strStatus.equals("0")) {
                        Data.app3PrivateKey = strMap.get("private_key");
                    }
                    break;
                // A transport timeout closes the wait dialog, shows the error notice, and also
                // asks PluginApplication to exit with code 1 and a timeout message.
                case CmdConst.ERROR_TIME_OUT: // 网络超时
                    waitDialog.dismiss();
                    dealServerTimeout();
                    PluginApplication.getInstance().exit(PayService.this, "1", "网络连接超时");
                    break;
                }
            } else {
                waitDialog.dismiss();
                dealServerTimeout();
                PluginApplication.getInstance().exit(PayService.this, "1", "网络连接超时");

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Handles the location-switch reply. On status 0, the content field is decrypted with
     * Data.strTime into Data.latlong_on. A value of Y, in any case, queues a last-known-location
     * read, and the chain then continues with initPlugin whether or not location was requested.
     * Any other status shows an error notice whose OK button closes the notice, the wait dialog
     * and this activity.
     */
    private void dealGetLocation(Context ctx, String strStatus, Map<String, String> strMap) {
        if (strStatus.equals("0")) {
            try {
                // If decryption throws, the error is only logged and latlong_on keeps its previous
                // value for the check below.
                Data.latlong_on = CipherUtil.decryptData(strMap.get("content"), Data.strTime);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (Data.latlong_on.equalsIgnoreCase("Y")) {
                // 获取经纬度
                getLocationHandler.post(mGetLocationResults);
            }
            // Runs before the queued location read, because post only schedules
            // mGetLocationResults on the main looper; the next request may therefore be packed
            // before the coordinates are filled in.
            initPlugin();
        } else {
            final NoticeMsgDialog noticeMsgDialog = new NoticeMsgDialog(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "提示信息", "网络异常,请稍后重试");

            noticeMsgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {

                @Override
                public void onOK() {
                    noticeMsgDialog.dismiss();
                    waitDialog.dismiss();
                    finish();
                }
            });
            noticeMsgDialog.show();
        }
    }

    /**
     * Takes the session key from the device-info reply: the content field, decrypted with
     * Data.strTime, becomes Data.test_key, and initPluginKey then continues. If content is absent,
     * the old test_key is kept and initPluginKey still runs; a decryption failure lands in the
     * outer catch and skips initPluginKey.
     */
    private void dealSendMobileInfo(Context ctx, Map<String, String> strMap) {
        try {
            String strKey = strMap.get("content");
            if (strKey != null) {
                Data.test_key = CipherUtil.decryptData(strKey, Data.strTime);
            }
            try {
                initPluginKey(ctx);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Acts on the identity-check reply. Status 0 continues with getLatLongOn. Statuses 1 and 2,
     * and any other value, each show a non-cancelable dialog whose only button dismisses the wait
     * dialog, reports the server's errcode and errdesc through PluginApplication.exit, and
     * finishes. Status 2 differs only in its message, which states that payment permission is
     * missing.
     */
    private void dealMxIdentity(Context ctx, Map<String, String> strMap, String strStatus) {
        final String errCode, errDesc;
        // The null branches give fixed fallbacks, code 1 and a connection-failure text; the
        // handler itself only calls this with a non-null map.
        errCode = strMap == null ? "1" : strMap.get("errcode");
        errDesc = strMap == null ? "网络连接失败，请重试" : strMap.get("errdesc");
        if (strStatus.equals("0")) {
            // 判断是否有经纬度权限
            getLatLongOn();
        } else if (strStatus.equals("1")) {
            new AlertDialog.Builder(PayService.this).setTitle("验证启动插件权限失败") // 设置对话框标题
                            .setMessage("请退出进行检查（或网络异常）") // 设置显示的内容
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加确定按钮

                                @Override
                                public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                    waitDialog.dismiss();
                                    PluginApplication.getInstance().exit(PayService.this, errCode, errDesc);
                                    finish();
                                }

                            }).show().setCancelable(false);
        } else if (strStatus.equals("2")) {
            new AlertDialog.Builder(PayService.this).setTitle("验证启动插件权限失败") // 设置对话框标题
                            .setMessage("没有支付权限,请退出进行检查！") // 设置显示的内容
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加确定按钮

                                @Override
                                public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                    waitDialog.dismiss();
                                    PluginApplication.getInstance().exit(PayService.this, errCode, errDesc);
                                    finish();
                                }

                            }).show().setCancelable(false);
        } else {
            new AlertDialog.Builder(PayService.this).setTitle("验证启动插件权限失败") // 设置对话框标题
                            .setMessage("请退出进行检查（或网络异常）") // 设置显示的内容
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加确定按钮

                                @Override
                                public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                    waitDialog.dismiss();
                                    PluginApplication.getInstance().exit(PayService.this, errCode, errDesc);
                                    finish();
                                }

                            }).show().setCancelable(false);
        }

    }

    /**
     * Acts on the key-check reply sent by initPluginKey. Status 0 means the stored keys were
     * accepted and goes straight to the bound-card query. Status 1 carries a new sid and an
     * encrypted sukey: the key is decrypted with Data.test_key, both values are saved, and the
     * card query follows; a missing sukey ends in an exit dialog instead. Any other status calls
     * RSAHelper.generateKey and restarts the exchange with CMD_GET_SERVER_PUBLICKEY, whose reply
     * goes to dealGetServerKey.
     */
    private void dealInvalidateKey(Context ctx, Map<String, String> strMap, String strStatus) {
        final String errCode, errDesc;
        errCode = strMap == null ? "1" : strMap.get("errcode");
        errDesc = strMap == null ? "网络连接失败，请重试" : strMap.get("errdesc");
        if (strStatus.equals("0")) {
            new NetThread(CmdConst.CMD_GET_BIND_BANKS, SignPack.checkAndGetBindBankList(),
                            showRetHandler);
        } else if (strStatus.equals("1")) {
            // serverId is assigned before sukey is checked, so it changes even when the dialog
            // path is taken.
            Data.serverId = strMap.get("sid");
            try {
                String serverKey = strMap.get("sukey");
                if (serverKey == null) {
                    Log.e(TAG, "Connect TimeOut!!!!");
                    new AlertDialog.Builder(PayService.this).setTitle("验证启动插件权限失败") // 设置对话框标题
                                    .setMessage("请退出进行检查（或网络异常）") // 设置显示的内容
                                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加确定按钮

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                            waitDialog.dismiss();
                                            finish();
                                            PluginApplication.getInstance().exit(PayService.this, errCode, errDesc);
                                        }

                                    }).show().setCancelable(false);
                    return;
                } else {
                    String publicKey = CipherUtil.decryptData(serverKey, Data.test_key);
                    Data.server_public_key = publicKey;
                    // Persisting sid and sukey lets initPluginKey reload them into Data on a later
                    // launch before the next key check.
                    Utils.getOrSaveInXml(ctx, "sid", Data.serverId, true);
                    Utils.getOrSaveInXml(ctx, "sukey", Data.server_public_key, true);
                    new NetThread(CmdConst.CMD_GET_BIND_BANKS, SignPack.checkAndGetBindBankList(),
                                    showRetHandler);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            RSAHelper.generateKey();
            new NetThread(CmdConst.CMD_GET_SERVER_PUBLICKEY, SignPack.getServerPublicKey(), showRetHandler);
        }
    }

    /**
     * Completes the key exchange. On status 0, with both plugin_id and sukey present, each is
     * decrypted with Data.test_key. The plugin id, server id, server public key and the plugin's
     * own key pair are then written through getOrSaveInXml, so initPluginKey finds plugin_id next
     * time and takes the key-check path. The card query is sent on status 0 even when either field
     * is missing, in which case nothing is stored. A decryption error or any non-zero status
     * dismisses the wait dialog and shows the network notice without exiting.
     */
    private void dealGetServerKey(Context ctx, Map<String, String> strMap, String strStatus) {
        if (strStatus.equals("0")) {
            try {
                String strPluginId = strMap.get("plugin_id");
                String strSuKey = strMap.get("sukey");
                if (strPluginId != null && strSuKey != null) {
                    String pluginId = CipherUtil.decryptData(strPluginId, Data.test_key);
                    String publicKey = CipherUtil.decryptData(strSuKey, Data.test_key);
                    Data.pluginId = pluginId;
                    Data.serverId = strMap.get("sid");
                    Data.server_public_key = publicKey;
                    Utils.getOrSaveInXml(ctx, "sid", Data.serverId, true);
                    Utils.getOrSaveInXml(ctx, "sukey", Data.server_public_key, true);
                    Utils.getOrSaveInXml(ctx, "plugin_id", Data.pluginId, true);
                    // The plugin's private and public keys come from Data, not from this reply;
                    // private_key is stored so that initPluginKey can load it back.
                    Utils.getOrSaveInXml(ctx, "private_key", Data.plugin_private_key, true);
                    Utils.getOrSaveInXml(ctx, "plugin_public_key", Data.plugin_public_key, true);
                }

                new NetThread(CmdConst.CMD_GET_BIND_BANKS, SignPack.checkAndGetBindBankList(),
                                showRetHandler);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                waitDialog.dismiss();
                dealServerTimeout();
            }

        } else {
            waitDialog.dismiss();
            dealServerTimeout();
        }

    }

    /**
     * Shows a notice that only closes itself; it is skipped while the activity is finishing, so no
     * dialog is attached to a window being torn down.
     */
    private void dealServerTimeout() {
        if (!isFinishing()) {
            final NoticeMsgDialog noticeMsgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "错误", "网络异常,请稍后重试");

            noticeMsgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {

                @Override
                public void onOK() {
                    noticeMsgDialog.dismiss();
                }
            });
            noticeMsgDialog.show();
        }
    }

    /**
     * Reads the last known position from the best enabled provider for fine accuracy at low power.
     * It stores the coordinates in Data.latitude and Data.longitude as decimal strings; for
     * example, 31.23 becomes "31.23". No fresh fix is requested, so when no provider is enabled or
     * none has a cached location, both fields keep their previous values.
     */
    private void getLocationInfo() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        String provider = locationManager.getBestProvider(criteria, true); // 挑选最合适的可用provider，定位关闭时为null
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider); // 得到地理位置
        if (location != null) {
            try {
                Data.latitude = location.getLatitude() + "";
                Data.longitude = location.getLongitude() + "";
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            Log.i(TAG, "location is null");
        }
    }

    /**
     * This handler and runnable let dealGetLocation queue the location read on the main looper
     * instead of running it inline.
     */
    final Handler getLocationHandler = new Handler();
    // Create runnable for posting
    final Runnable mGetLocationResults = new Runnable() {
        public void run() {
            getLocationInfo();
        }
    };

    /**
     * Entry point for the merchant app. It copies the order extras into Data and rejects the
     * launch with an exit dialog when any of the twelve required values is null or empty. It also
     * rejects a notify URL with no http substring and an amount that fails checkAmount. Otherwise
     * it shows the wait dialog and starts the chain with checkMxIdentity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Data.packageName = getPackageName();
        PluginApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {

            // panel_main is looked up before any setContentView call here; dealBankCardList looks
            // it up again after setting plugact_group.
            llPanel = (LinearLayout) findViewById(Utils.getId(this, "panel_main"));
            Data.strOrderId = intent.getStringExtra("orderno");
            Data.strNotify = intent.getStringExtra("notifyurlforpay");
            Data.strOrderTime = intent.getStringExtra("appreqdate");
            Data.strMxName = intent.getStringExtra("merchantname");
            Data.strMxId = intent.getStringExtra("merchantid");
            Data.strMxCmd = intent.getStringExtra("cmd");
            Data.strMxUserId = intent.getStringExtra("merchantuserid");
            Data.strAmount = intent.getStringExtra("amount");// 单位元
            Data.strIdentityCode = intent.getStringExtra("identitycode");
            Data.strGoodName = intent.getStringExtra("goodname");
            Data.strShopName = intent.getStringExtra("shopname");
            Data.strMxName = intent.getStringExtra("merchantname");
            Data.strOrderDesc = intent.getStringExtra("orderdesc");

            // 检查插件参数
            if (StringUtils.isNullOrEmpty(Data.strOrderId)//
                            || StringUtils.isNullOrEmpty(Data.strNotify)//
                            || StringUtils.isNullOrEmpty(Data.strOrderTime)//
                            || StringUtils.isNullOrEmpty(Data.strMxId)//
                            || StringUtils.isNullOrEmpty(Data.strIdentityCode)//
                            || StringUtils.isNullOrEmpty(Data.strMxUserId)//
                            || StringUtils.isNullOrEmpty(Data.strAmount)//
                            || StringUtils.isNullOrEmpty(Data.strGoodName)//
                            || StringUtils.isNullOrEmpty(Data.strShopName)//
                            || StringUtils.isNullOrEmpty(Data.strMxCmd)//
                            || StringUtils.isNullOrEmpty(Data.strMxName)//
                            || StringUtils.isNullOrEmpty(Data.strOrderDesc)) {
                new AlertDialog.Builder(PayService.this).setTitle("参数传递不全") // 设置对话框标题
                                .setMessage("请退出进行检查！") // 设置显示的内容
                                .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加确定按钮

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                        finish();
                                        PluginApplication.getInstance().exit(PayService.this, "1", "参数不全，请检查后再试");
                                    }

                                }).show().setCancelable(false);
            } else if (Data.strNotify.indexOf("http") < 0 || !checkAmount(Data.strAmount)) {// 判断url合法性
                // Reached when all extras are present but the notify URL lacks http or the amount
                // is malformed; for example, 12.5 fails checkAmount because it has only one
                // decimal digit.
                new AlertDialog.Builder(PayService.this).setTitle("参数格式不正确") // 设置对话框标题
                                .setMessage("请退出进行检查！") // 设置显示的内容
                                .setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加确定按钮

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                        finish();
                                        PluginApplication.getInstance().exit(PayService.this, "1", "参数格式不正确，请检查后再试");
                                    }

                                }).show().setCancelable(false);

            } else {
                Utils.setActivity(this);
                // isLoginPlugin marks a session in progress: only the first launch builds the
                // dialog with the extra true argument, and finish() clears the flag again.
                if (!Data.isLoginPlugin) {
                    Data.isLoginPlugin = true;
                    waitDialog = new WaitDialog(this, "正在建立安全支付连接", true);
                } else {
                    waitDialog = new WaitDialog(this, "正在建立安全支付连接");
                }
                waitDialog.show();
                // 检验商户送过来的参数：包括IP地址、运营商、网络等
                checkMxIdentity();
            }
        }
    }

    /**
     * Accepts a non-negative amount in yuan with no leading zero and either no decimals or exactly
     * two. For example, 0, 100 and 12.50 pass, while 012, 12.5, 12.500 and -1 fail; matches()
     * requires the whole string to fit the pattern.
     */
    public boolean checkAmount(String strAmount) {
        String pat = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){2})?$";
        Pattern pattern = Pattern.compile(pat);
        Matcher match = pattern.matcher(strAmount);
        return match.matches();

    }

    /**
     * 检验商户送过来的参数：IP地址、运营商、网络等
     */
    private void checkMxIdentity() {
        // First step of the chain. Without a session key, the device fields are gathered into Data
        // before SignPack.checkMxIdentity packs the request. With a key already held in Data from
        // earlier in the process, the identity and location checks are skipped and initPluginKey
        // runs directly; its exception is only logged.
        if (Data.test_key.length() == 0) {
            // 获取本地参数：手机IMEI、IMSI、系统、机型、版本号
            Data.STR_IMEI = Utils.getIMEI(this);
            Data.STR_IMSI = Utils.getIMSI(this);
            Data.STR_IP = Utils.getIp();
            Data.STR_OS = "android";
            Data.STR_OS_MODEL = Utils.getOsModel();
            Data.STR_OS_VER = Utils.getOsVersion();
            new NetThread(6017, SignPack.checkMxIdentity(this), showRetHandler);
        } else {
            try {
                initPluginKey(this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 获取经纬度权限
     */
    private void getLatLongOn() {
        // Uses the same key test as checkMxIdentity: with no session key, the device fields are
        // refreshed and the location-switch request is sent; otherwise initPluginKey runs.
        if (Data.test_key.length() == 0) {
            // 获取本地参数：手机IMEI、IMSI、系统、机型、版本号
            Data.STR_IMEI = Utils.getIMEI(this);
            Data.STR_IMSI = Utils.getIMSI(this);
            Data.STR_IP = Utils.getIp();
            Data.STR_OS = "android";
            Data.STR_OS_MODEL = Utils.getOsModel();
            Data.STR_OS_VER = Utils.getOsVersion();
            Log.i(TAG, "getLatLongOn-CMD_IS_NEED_LATLONG");
            new NetThread(CmdConst.CMD_GAIN_POSITION, SignPack.getLatLongOn(this), showRetHandler);
        } else {
            try {
                initPluginKey(this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 初始化插件，包括申请密钥、安全验证、绑卡
     */
    private void initPlugin() {
        // Called after the location-switch reply. Without a session key, it sends the device
        // information, and dealSendMobileInfo then stores the key and calls initPluginKey, so both
        // branches end in initPluginKey.
        if (Data.test_key.length() == 0) {
            new NetThread(CmdConst.CMD_SEND_MOBILEINFO, SignPack.sendMobileInfo(this), showRetHandler);
        } else {
            try {
                initPluginKey(this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 内部使用该pluginId和serverId向平台请求登录认证
     */
    public void initPluginKey(Context ctx) throws Exception {
        // 判断是否已经存在key，如果没有就先需要发请求申请key
        if (Utils.getOrSaveInXml(ctx, "plugin_id", null, false) == null) {
            // Passing null as the default makes a null result mean that plugin_id was never
            // stored, so the server public key is requested. Otherwise, the stored ids and keys
            // are loaded into Data before the key-check request is packed. Every caller catches
            // and logs the declared exception.
            new NetThread(CmdConst.CMD_GET_SERVER_PUBLICKEY, SignPack.getServerPublicKey(), showRetHandler);
        } else {
            Data.pluginId = Utils.getOrSaveInXml(ctx, "plugin_id", "", false);
            Data.server_public_key = Utils.getOrSaveInXml(ctx, "sukey", "", false);
            Data.serverId = Utils.getOrSaveInXml(ctx, "sid", "", false);
            Data.plugin_private_key = Utils.getOrSaveInXml(ctx, "private_key", "", false);
            new NetThread(CmdConst.CMD_CHECK_MER_KEY, SignPack.invalidateKey(), showRetHandler);
        }
    }

    /**
     * Only the rb_pay button triggers work: it refreshes the bound-card list, whose reply rebuilds
     * the embedded page. radioId becomes 1 for rb_pay and 0 for any other id, and the loop paints
     * that index white and the other black; for example, checking rb_pay makes radioBtn[1] white
     * and radioBtn[0] black.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String strflag = null;
        int radioId = 0;
        int rb_pay = Utils.getId(this, "rb_pay");
        if (checkedId == rb_pay) {
            strflag = PAY;
            radioId = 1;
            new NetThread(CmdConst.CMD_GET_BIND_BANKS, SignPack.checkAndGetBindBankList(),
                            showRetHandler);
        }
        Log.i(TAG, "onCheckedChanged-strflag = " + strflag);
        for (int i = 0; i < 2; i++) {
            if (radioId == i) {
                radioBtn[i].setTextColor(getResources().getColor(Utils.getColorId(this, "white")));
            } else {
                radioBtn[i].setTextColor(getResources().getColor(Utils.getColorId(this, "black")));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only iv_Quit is handled; it exits with code 1 and a user-quit message.
        if (iv_Quit == v) {
            PluginApplication.getInstance().exit(this, "1", "用户强制退出");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the page from the bound-card reply. On status 0, the cardlist field is split into
     * entries, each parsed by getMapFromString into the five BindCardInfo fields; entries that
     * give no map are skipped, so three entries with one unreadable yield two cards. With at least
     * one card, the first becomes Data.currentCard and PreOrderWithBindActivity is embedded under
     * PAY. With no cards, or on a non-zero status, a toast asks the user to bind a card and
     * PreOrderBindOtherActivity is embedded under BIND.
     */
    private void dealBankCardList(Map<String, String> strMap, String strStatus) {
        Intent intent = new Intent();
        if (strStatus.equals("0")) {
            // 查询成功
            String queryRet = strMap.get("cardlist");
            if (queryRet != null && !"".equals(queryRet)) {
                // split takes a regular expression, so the pipe and the caret are escaped to be
                // treated as plain separators.
                String[] cardInfoArr = queryRet.split("\\|");
                // A fresh list replaces the old one on each non-empty successful reply, so cards
                // never pile up across refreshes.
                Data.bindCardList = new ArrayList<BindCardInfo>();
                for (int i = 0; i < cardInfoArr.length; i++) {
                    Map<String, String> cardInfoMap = StringUtils.getMapFromString(cardInfoArr[i], "\\^");
                    if (cardInfoMap != null) {
                        BindCardInfo bindCard = new BindCardInfo(cardInfoMap.get("bindSno"), cardInfoMap.get("bankId"), cardInfoMap.get("bankName"), cardInfoMap.get("bankAccount"), cardInfoMap.get("userMobile"));
                        Data.bindCardList.add(bindCard);
                        Log.i("PayService.dealbankList", bindCard.getDesc());
                    }
                }

            } else {
                Data.bindCardList.clear();
            }
            waitDialog.dismiss();
            // The layout is set before the quit icon, back icon and panel_main are looked up,
            // since findViewById searches only the current content view.
            int id = Utils.getLayout(this, "plugact_group");
            setContentView(id);
            iv_Quit = (ImageView) this.findViewById(Utils.getId(this, "iv_home"));
            iv_Quit.setOnClickListener(this);
            iv_back = (ImageView) this.findViewById(Utils.getId(this, "iv_back"));
            iv_back.setVisibility(View.VISIBLE);
            llPanel = (LinearLayout) findViewById(Utils.getId(this, "panel_main"));

            if (Data.bindCardList.size() != 0) {
                Data.currentCard = Data.bindCardList.get(0);
                Log.i("CurrentCard", Data.currentCard.getDesc());
                intent.setClass(this, PreOrderWithBindActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                llPanel.removeAllViews();
                // The child's decor view is sized to fill llPanel, which is emptied first so only
                // one embedded page is shown at a time.
                View view = getLocalActivityManager().startActivity(PAY, intent).getDecorView();
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                llPanel.addView(view);
            } else {
                Data.bindCardList.clear();
                Data.currentCard = null;
                toast = Toast.makeText(this, "该手机号还未与银行卡绑定,请先绑定！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                intent.setClass(this, PreOrderBindOtherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                llPanel.removeAllViews();
                View view = getLocalActivityManager().startActivity("BIND", intent).getDecorView();
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                llPanel.addView(view);
            }
        } else {
            // Failure path of the card query: the list and the current card are reset, and the
            // bind page is shown as if no cards were bound.
            Data.bindCardList.clear();
            Data.currentCard = null;
            toast = Toast.makeText(this, "该手机号还未与银行卡绑定,请先绑定！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            intent.setClass(this, PreOrderBindOtherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // llPanel is not looked up again after this setContentView; the existing reference is
            // reused, and only when it is still null is the layout inflated by hand to obtain a
            // panel.
            int id = Utils.getLayout(this, "plugact_group");
            setContentView(id);
            if (llPanel == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(Utils.getLayout(this, "plugact_group"), null);
                llPanel = (LinearLayout) v.findViewById(Utils.getId(this, "panel_main"));
                setContentView(v);
            }
            llPanel.removeAllViews();
            View view = getLocalActivityManager().startActivity("BIND", intent).getDecorView();
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            llPanel.addView(view);
        }

    }

    /**
     * Each call to finish() clears isLoginPlugin and returns RESULT_OK with orderno, amount,
     * errCode and errDesc in the launching intent, so the caller reads success or failure from
     * errCode rather than from the result code.
     */
    @Override
    public void finish() {
        Data.isLoginPlugin = false;
        Intent intent = getIntent();
        intent.putExtra("orderno", Data.strOrderId);
        intent.putExtra("amount", Data.strAmount);// 单位元
        intent.putExtra("errCode", Data.strRetErrcode);
        intent.putExtra("errDesc", Data.strRetErrDesc);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Only the first event of a back press is intercepted: it closes the wait dialog if one exists
     * and asks PluginApplication to exit with code 1 and an interrupted message. Other keys and
     * repeated back events go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            PluginApplication.getInstance().exit(this, "1", "支付被强制中断（如用户按下返回键）");
            // Returns false without calling super for this event, so Activity's own handling of
            // this back event does not run from here.
            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
