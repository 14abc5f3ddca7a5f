/*
 * Drives the game-facing activity under Robolectric and checks what the game hears, through the
 * messages logged under tag Unity, and what the user sees or the system receives: toasts, dialogs,
 * broadcasts and started intents. Each test gets a fresh activity and a temporary folder. WeChat
 * tests first install a WeChat package record, and picture tests run WebViewActivity by hand
 * through takePicture.
 */
package com.welsavel.lchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private OverrideUnityActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(OverrideUnityActivity.class).setup().get();
    }

    /** What the game received, as "method: message". */
    private static List<String> unity() {
        // Drops the first 12 characters of each logged line, which leaves method: message only
        // when the game object name is 11 characters long.
        return ShadowLog.getLogsForTag("Unity").stream().map(i -> i.msg.substring(12)).collect(Collectors.toList());
    }

    @Test
    public void startRegistersAgainOnWeChatsRefresh() {
        // Clearing first makes index 0 the refresh broadcast sent below, so index 1 must be the
        // registration the activity sends in reply.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(app).getBroadcastIntents().get(1).getAction());
    }

    @Test
    public void rewardAdIsShownAndRewarded() {
        activity.CreateCSJAds("player1", "gold", "945000001");
        // The order is checked too: with a user id, the reward message reaches the game before the
        // cached one.
        assertEquals(List.of("csj_reward_arrived: ", "csj_cached_message: "), unity());
        assertTrue(ShadowToast.showedToast("奖励已发放"));
    }

    @Test
    public void rewardAdWithoutUserIsNotRewardedAndWithoutCodeIdFails() {
        // An empty user id makes the reward invalid with error code 60007, so only the cached
        // message reaches the game and the toast carries the code.
        activity.CreateCSJAds("", "gold", "945000001");
        assertEquals(List.of("csj_cached_message: "), unity());
        assertTrue(ShadowToast.showedToast("奖励发放失败60007"));
        activity.CreateCSJAds("player1", "gold", "");
        // An empty code id fails the load, so no game message is added and the toast shows the
        // loader's error text.
        assertEquals(1, unity().size());
        assertEquals("ad slot has no code id", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void antiAddictionPassesAUserAndFailsAnEmptyId() {
        activity.TapTapAuth("player1");
        activity.TapTapAuth("");
        assertEquals(List.of("tap_auth_message: success", "tap_auth_message: fail"), unity());
    }

    @Test
    public void tapTapLoginSendsTheProfileOrCancel() {
        // Login reads the account from these system properties; clearing them before the second
        // call turns that call into a cancel and leaves nothing set for later tests.
        System.setProperty("taptap.name", "Alice");
        System.setProperty("taptap.openid", "o-1");
        activity.TapTapLogin();
        System.clearProperty("taptap.openid");
        System.clearProperty("taptap.name");
        activity.TapTapLogin();
        assertEquals(List.of("tap_login_message: {\"name\": \"Alice\", \"openid\": \"o-1\"}", "tap_login_message: cancel"), unity());
    }

    @Test
    public void deviceIdGoesToTheGameAndARefusedOneIsEmpty() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the permission granted the id is passed through; once refused, the game still gets
        // a message, with an empty id.
        shadowOf(phone).setDeviceId("8600001");
        activity.GetImei();
        shadowOf(phone).setReadPhoneStatePermission(false);
        activity.GetImei();
        assertEquals(List.of("get_imei: 8600001", "get_imei: "), unity());
    }

    /** Lets WebViewActivity take a picture as the call asked, answered with resultCode and answer. */
    private File takePicture(boolean camera, int resultCode, Intent answer) {
        if (camera) {
            activity.TakeCamera(folder.getRoot().getPath(), "shot.jpg");
        } else {
            activity.TakePhoto(folder.getRoot().getPath(), "shot.jpg");
        }
        // Builds WebViewActivity from the intent that the TakePhoto or TakeCamera call started,
        // which carries the path and file_name extras.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent asked = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(camera ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_PICK, asked.getAction());
        // Delivering the result runs onActivityResult, which must finish the activity whether or
        // not a file was written.
        shadowOf(web).receiveResult(asked, resultCode, answer);
        assertTrue(web.isFinishing());
        // Returns the expected file even when nothing was written, so callers can assert on
        // exists().
        return new File(folder.getRoot(), "shot.jpg");
    }

    private static Bitmap picture() {
        // 8 wide and 6 high, so the tests can tell width from height after the JPEG round trip.
        return Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void galleryPhotoIsWrittenAndACancelledPickWritesNothing() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // openInputStream on this URI now returns the PNG bytes, as a gallery pick would.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        File written = takePicture(false, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(8, BitmapFactory.decodeFile(written.getPath()).getWidth());
        // Deleting the first file lets the cancelled pick show that it writes nothing, since the
        // same name is reused.
        assertTrue(written.delete());
        assertFalse(takePicture(false, Activity.RESULT_CANCELED, null).exists());
    }

    @Test
    public void cameraPhotoIsWritten() {
        File written = takePicture(true, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        // The camera thumbnail keeps its 6 pixel height through the JPEG save.
        assertEquals(6, BitmapFactory.decodeFile(written.getPath()).getHeight());
    }

    @Test
    public void aliPayFailureShowsTheResultAndTellsTheGame() throws InterruptedException {
        activity.CallAliPay("app_id=1&method=alipay.trade.app.pay&sign=x");
        // The payment answers on another thread, so this polls up to 200 times at 50 ms, about 10
        // seconds, idling the main looper each round so posted work reaches the game.
        for (int i = 0; i < 200 && unity().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("alipay_message: fail"), unity());
        String shown = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // The message must begin in the PayResult toString format and must not carry status 9000.
        assertTrue(shown, shown.startsWith("支付失败:resultStatus={") && !shown.contains("{9000}"));
    }

    @Test
    public void weChatIsSeenOnceInstalled() {
        // Returns an int: 0 before the WeChat package is installed and 1 after.
        assertEquals(0, activity.IsWXInstalled());
        UnityHost.installWeChat(app);
        assertEquals(1, activity.IsWXInstalled());
    }

    private Intent handedToWeChat() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The next started activity must target the WeChat package; it is returned for checks on
        // its extras.
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void weChatLoginAsksForTheUserInfo() {
        UnityHost.installWeChat(app);
        activity.WxLogin();
        assertEquals("snsapi_userinfo", handedToWeChat().getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void weChatShareSendsTheImageWithASquareThumbToMoments() throws Exception {
        UnityHost.installWeChat(app);
        File image = folder.newFile("share.png");
        picture().compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        // The last argument 4 yields scene 1 and, from the 8 by 6 image, a 4 by 4 thumbnail, as
        // checked below.
        activity.WxShare("openid-1", "title", "desc", image.getPath(), 4);
        Intent intent = handedToWeChat();
        assertEquals(1, intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("openid-1", intent.getStringExtra("_wxapi_basereq_openid"));
        byte[] thumb = intent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(List.of(4, 4), List.of(decoded.getWidth(), decoded.getHeight()));
    }

    @Test
    public void weChatPayHandsOnThePayRequestAndNothingWhenAKeyIsMissing() {
        UnityHost.installWeChat(app);
        // A pay JSON lacking partnerid and the other keys must start nothing.
        activity.CallWXPay("{\"appid\":\"wx1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.CallWXPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        Intent intent = handedToWeChat();
        // The class name comes from the pay entry meta-data that installWeChat put in the package
        // record.
        assertEquals(UnityHost.WECHAT_PAY_ENTRY, intent.getComponent().getClassName());
        assertEquals("wx1 p1 pp1", intent.getStringExtra("_wxapi_payreq_appid") + " "
                + intent.getStringExtra("_wxapi_payreq_partnerid") + " " + intent.getStringExtra("_wxapi_payreq_prepayid"));
    }

    @Test
    public void copiedTextIsPastedAndAnEmptyClipboardGivesNothing() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", activity.GetText());
        activity.TextToClipboard("邀请码 42");
        assertEquals("邀请码 42", activity.GetText());
    }
}
