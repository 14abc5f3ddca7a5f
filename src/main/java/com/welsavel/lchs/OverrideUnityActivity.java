/*
 * Connects a Unity game to native Android services: WeChat login, sharing and payment, Alipay
 * payment, TapTap login and anti-addiction checks, rewarded video ads from the bytedance ad SDK,
 * the clipboard, the device ID and a photo/camera activity. Unity calls the public methods on this
 * activity by name. Each result goes back asynchronously through UnityPlayer.UnitySendMessage to a
 * GameManager object, with one method name per feature, such as alipay_message or
 * csj_reward_arrived. onCreate must run first, since it sets up the WeChat api, the TapTap kits
 * and mTTAdNative that later calls use. Alipay runs on a worker thread and hands its result to
 * mHandler, and each ad passes from AdLoadListener to AdLifeListener.
 */
package com.welsavel.lchs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods take plain strings and report back to the game only through
 * UnitySendMessage, not through return values; IsWXInstalled and GetText are the exceptions that
 * return directly.
 */
public class OverrideUnityActivity extends UnityPlayerActivity {

    /**
     * Tags the Alipay result Message; it is the only what value this class ever sends to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    //wx api
    private IWXAPI api;

    //csj ad-sdk
    private TTAdNative mTTAdNative;
    /**
     * Each CreateCSJAds call replaces this with a new listener, so an ad cached by an earlier
     * listener is no longer reachable from here.
     */
    private AdLoadListener mAdLoadListener;

    /**
     * Set in onCreate and used as the Context for the photo and camera intents.
     */
    Context mContext = null;

    /**
     * Kept so onDestroy can unregister the receiver that regToWx registers during onCreate.
     */
    private BroadcastReceiver mWxReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //注册微信
        regToWx();

        //注册TapTap
        TapTapInit();

        //CSJ初始化
        CSJInit();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy so it does not outlive the activity;
        // mWxReceiver is always set here because onCreate registered it.
        unregisterReceiver(mWxReceiver);
        super.onDestroy();
    }

    //激励视频广告类型描述
    private static String getAdType(int type) {
        // Maps the SDK's rewarded ad type code to a readable label: 0 ordinary, 1 playable, 2 pure
        // playable, 3 live stream; an unlisted code such as 5 gives 未知类型+type=5.
        switch (type) {
            case 0:
                return "普通激励视频，type=" + type;
            case 1:
                return "Playable激励视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }

    TTAdManager ttAdManager = null;

    //初始化穿山甲
    private void CSJInit(){
        // Permissions are requested and the SDK is initialised before the ad loader is built;
        // CreateCSJAds relies on mTTAdNative being set here.
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        TTAdManagerHolder.init(this);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        mTTAdNative = ttAdManager.createAdNative(this);
    }

    //创建穿山甲广告
    public void CreateCSJAds(String pid, String extra, String code){

        // The code id selects the ad placement; pid and extra are attached to the request as the
        // user id and media extra.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(code)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setUserID(pid)     //用户id
                .setMediaExtra(extra) //附加参数
                .build();

        Log.d("csj", "ads params code:"+code+"pid:"+pid+"extra:"+extra);

        // No ad is shown here; showing starts in the listener's onRewardVideoCached once the video
        // is cached.
        mAdLoadListener = new AdLoadListener(this);
        mTTAdNative.loadRewardVideoAd(adSlot, mAdLoadListener);
    }

    private void TapTapInit(){
        // 初始化SDK

        TapLoginHelper.init(this, "YOUR_TAPTAP_CLIENT_ID");

        Config config = new Config.Builder()
                // 开发者后台->游戏详情->接口配置页中的 Client ID
                .withClientId("YOUR_TAPTAP_CLIENT_ID")
                // 是否继续使用 TapTap 登录
                .enableTapLogin(false)
                // 是否显示切换账号按钮
                .showSwitchAccount(false)
                .build();

        // Every code other than 500 is sent to Unity as fail, so the game sees only two outcomes.
        AntiAddictionUIKit.init(this, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extra) {
                // 防沉迷回调事件，500 表示通过
                if (code == 500) {
                    UnityPlayer.UnitySendMessage("GameManager", "tap_auth_message", "success");
                }else{
                    UnityPlayer.UnitySendMessage("GameManager", "tap_auth_message", "fail");
                }
            }
        });
    }

    //TapTap授权
    public void TapTapAuth(String uid){
        // The result of this check arrives through the callback set in TapTapInit, which must
        // therefore have run first.
        AntiAddictionUIKit.startup(this, uid);
    }

    /**
     * Sends tap_login_message as JSON with name and openid on success, or the plain strings cancel
     * or error.
     */
    public void TapTapLogin() {
        TapLoginHelper.TapLoginResultCallback loginCallback = new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                Profile profile = TapLoginHelper.getCurrentProfile();
                // JSONObject.quote escapes and wraps each value, so a name such as a"b becomes
                // "a\"b" and the message stays valid JSON.
                String data = String.format("{\"name\": %s, \"openid\": %s}", JSONObject.quote(profile.getName()), JSONObject.quote(profile.getOpenid()));
                UnityPlayer.UnitySendMessage("GameManager", "tap_login_message", data);
            }

            @Override
            public void onLoginCancel() {
                Log.d("TapTap", "TapTap authorization cancelled");
                UnityPlayer.UnitySendMessage("GameManager", "tap_login_message", "cancel");
            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {
                Log.d("TapTap", "TapTap authorization failed. cause: " + accountGlobalError.getMessage());
                UnityPlayer.UnitySendMessage("GameManager", "tap_login_message", "error");
            }
        };

        // Registering before startTapLogin means the outcome of this login reaches loginCallback.
        TapLoginHelper.registerLoginCallback(loginCallback);
        TapLoginHelper.startTapLogin(this, "public_profile");
    }

    private void regToWx(){
        // The same app id from resources registers the app now and again on each refresh
        // broadcast.
        String appid = this.getResources().getString(R.string.wechat_appid);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, appid, false);

        // 将应用的appId注册到微信
        api.registerApp(appid);

        //监听微信启动广播，重新注册到微信
        registerReceiver(mWxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(appid);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    //获取IMEI
    public void GetImei(){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); //IMEI
        // getDeviceId needs the phone state permission, which Android 10 and later refuse to apps.
        // Then the platform throws SecurityException and the game gets "".
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            imei = "";
        }
        // One get_imei message is sent per call, with an empty string when the platform refuses.
        UnityPlayer.UnitySendMessage("GameManager", "get_imei", imei);
    }

    public void TakePhoto(String path, String file_name){
        // Differs from TakeCamera only in the type extra; path and file_name are passed through
        // unchanged.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("type", "TakePhoto");
        intent.putExtra("path", path);
        intent.putExtra("file_name", file_name);
        this.startActivity(intent);
    }

    public void TakeCamera(String path, String file_name)
    {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("type", "TakeCamera");
        intent.putExtra("path", path);
        intent.putExtra("file_name", file_name);
        this.startActivity(intent);
    }

    /**
     * Shows a dialog whose single OK button just dismisses it; used for Alipay results.
     */
    private static void showAlert(Context ctx, String info) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("OK", null)
                .show();
    }

    public void CallAliPay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // and not on the UI thread.
                PayTask alipay = new PayTask(OverrideUnityActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map travels in msg.obj to mHandler, which was created on the
                // activity's thread, so dialogs and Unity messages are not issued from the worker
                // thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds a separate client here, so the answer does not depend on which app id api currently
     * holds; returns 1 when WeChat is installed and 0 otherwise.
     */
    public int IsWXInstalled(){
        String appid = this.getResources().getString(R.string.wechat_appid);
        IWXAPI api = WXAPIFactory.createWXAPI(this, appid, false);
        return api.isWXAppInstalled() ? 1 : 0;
    }

    public void WxLogin(){
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is the current time in milliseconds, giving each login request its own value in
        // the WeChat reply.
        req.state = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    public void WxShare(String openID, String title, String desc, String imgPath, int thumbSize){

        try {
            // If the path cannot be read or decoded, an exception follows, the catch below only
            // prints it, and nothing is sent to WeChat or Unity.
            FileInputStream fs = new FileInputStream(imgPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fs);
            fs.close();
            WXImageObject imageObject = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            msg.title = title;
            msg.description = desc;
            // The thumbnail is always square: a 1080x720 image with thumbSize 150 becomes a
            // stretched 150x150 copy; the full bitmap is recycled only after imageObject and
            // thumbBmp are built from it.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
            bitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//设置为发送到朋友圈
            // openID is the one Unity passed in; the request goes to the Moments scene set above.
            req.openId = openID;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void RegWXChat(String appid) {
        // Replaces the shared api with a client for this app id and logs whether registration
        // succeeded.
        api = WXAPIFactory.createWXAPI(this, appid, false);
        boolean reg_result = api.registerApp(appid);
        Log.e("regwxchat", String.valueOf(reg_result));
    }

    public void CallWXPay(String pay_json){
        try{
            JSONObject json = new JSONObject(pay_json);
            String appid = json.getString("appid");
            // Stored in the shared Constants.appid before registering, so code reading that field
            // sees the app id of the current payment.
            Constants.appid = appid;
            RegWXChat(appid);
            Log.e("callwxpay", "reg wx chat success!");

            // Each field copies one key of pay_json: appid, partnerid, prepayid, noncestr,
            // timestamp, package, sign; a missing key throws JSONException, which ends the call
            // before sendReq even though api has already been switched to the new app id.
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            Log.e("callwxpay","before send req");
            boolean req_result = api.sendReq(req);
            Log.e("callwxpay",String.format("req result:%s", req_result));
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void TextToClipboard(String input){
        ClipboardManager myClipboard;
        // Replaces the primary clip with a single plain-text item labelled text.
        myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("text", input);
        myClipboard.setPrimaryClip(myClip);
    }

    public String GetText() {
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard, or one that holds no text, gives "".
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemAt(0).getText() == null) {
            return "";
        }
        // Only the first item is read, so any further items in the clip are ignored.
        ClipData.Item item = clip.getItemAt(0);
        return item.getText().toString();
    }

    // ------------- Alipay Callback -----------------
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // msg.obj is the Map from payV2; PayResult wraps it to expose the status code and the
            // signed result.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 支付宝返回此次支付结果及加签
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // Both branches show the whole PayResult to the player but send Unity only success
                // or fail; any status other than 9000 counts as fail.
                showAlert(OverrideUnityActivity.this, "支付成功:" + payResult);
                UnityPlayer.UnitySendMessage("GameManager", "alipay_message", "success");
            } else {
                showAlert(OverrideUnityActivity.this, "支付失败:" + payResult);
                UnityPlayer.UnitySendMessage("GameManager", "alipay_message", "fail");
            }
        }
    };

    private void toast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives load results for one CreateCSJAds request and shows the ad as soon as it is cached;
     * mAd holds at most one ad and is cleared once shown.
     */
    private static class AdLoadListener implements TTAdNative.RewardVideoAdListener {

        private TTRewardVideoAd mAd;
        private final Activity mActivity;

        public AdLoadListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onError(int code, String message) {
            Log.d("csj", "Callback --> onError: " + code + ", " + message);
            // Load errors only log and toast the SDK message; Unity receives nothing for a failed
            // load.
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.d("csj", "Callback --> onRewardVideoAdLoad");
        }

        /**
         * The no-argument cached callback does nothing; showing waits for the overload that passes
         * the ad.
         */
        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            Log.e("csj", "Callback --> onRewardVideoCached");
            // handleAd followed by showAd means each cached ad is shown at once, and
            // csj_cached_message reaches Unity after the show request.
            handleAd(ad);
            showAd();
            UnityPlayer.UnitySendMessage("GameManager", "csj_cached_message", "");
        }

        public void handleAd(TTRewardVideoAd ad) {
            // Keeps only the first ad; a later one arriving while an ad is held is ignored, and
            // showAd then shows the held one.
            if (mAd != null) {
                return;
            }

            mAd = ad;
            // Each held ad gets its own AdLifeListener, which reports rewards to Unity.
            mAd.setRewardAdInteractionListener(new AdLifeListener(mActivity));
        }

        /**
         * 展示广告
         */
        public void showAd() {
            if (mAd == null) {
                Toast.makeText(mActivity, "当前广告未加载好，请先点击加载广告", Toast.LENGTH_SHORT).show();
            } else {
                mAd.showRewardVideoAd(mActivity);
                // Cleared after showing so the same ad is not shown twice; another show needs a
                // new cached ad.
                mAd = null;
            }
        }
    }

    /**
     * Reports playback events for one shown ad; only onRewardArrived with a valid reward tells
     * Unity, through csj_reward_arrived, while the other callbacks log and toast.
     */
    private static class AdLifeListener implements TTRewardVideoAd.RewardAdInteractionListener {

        private final WeakReference<Context> mContextRef;
        private final Activity mActivity;

        public AdLifeListener(Activity context) {
            mContextRef = new WeakReference<>(context);
            mActivity = context;
        }

        @Override
        public void onAdShow() {
            Log.d("csj", "Callback --> rewardVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d("csj", "Callback --> rewardVideoAd bar click");
        }

        @Override
        public void onAdClose() {
            Log.d("csj", "Callback --> rewardVideoAd close");
            Toast.makeText(mActivity, "广告已关闭", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVideoComplete() {
            Log.d("csj", "Callback --> rewardVideoAd complete");
        }

        @Override
        public void onVideoError() {
            Log.e("csj", "Callback --> rewardVideoAd error");
            Toast.makeText(mActivity, "广告展示出错", Toast.LENGTH_SHORT).show();
        }

        /**
         * Left empty; rewards are handled in onRewardArrived.
         */
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            // Bundle getters give 0 or null for absent keys, so a missing error code logs and
            // toasts as 0.
            int serverErrorCode = extraInfo.getInt("reward_extra_key_error_code");
            String serverErrorMsg = extraInfo.getString("reward_extra_key_error_msg");
            String rewardName = extraInfo.getString("reward_extra_key_reward_name");
            int rewardAmount = extraInfo.getInt("reward_extra_key_reward_amount");
            float rewardPropose = extraInfo.getFloat("reward_extra_key_reward_propose");

            Log.e("csj","Callback --> rewardVideoAd has onRewardArrived "
          + "\n奖励是否有效：" + isRewardValid
                     + "\n奖励类型：" + rewardType
                     + "\n奖励名称：" + rewardName
                     + "\n奖励数量：" + rewardAmount
                     + "\n建议奖励百分比：" + rewardPropose
                    );

            // An invalid reward only logs and toasts the server error code, for example 奖励发放失败
            // followed by the code; Unity is not told, so the game grants nothing.
            if (!isRewardValid){
                //发放激励失败
                Log.d("csj","发送奖励失败 code："+ serverErrorCode + "\n msg：" + serverErrorMsg);
                Toast.makeText(mActivity, "奖励发放失败" + serverErrorCode, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mActivity, "奖励已发放", Toast.LENGTH_SHORT).show();
                //发放激励成功，通知Unity处理奖励
                UnityPlayer.UnitySendMessage("GameManager", "csj_reward_arrived", "");
            }
        }

        @Override
        public void onSkippedVideo() {
            Log.e("csj","Callback --> rewardVideoAd has onSkippedVideo");
            // A skipped video only toasts; Unity receives no message.
            Toast.makeText(mActivity, "广告被跳过", Toast.LENGTH_SHORT).show();
        }
    }
}
