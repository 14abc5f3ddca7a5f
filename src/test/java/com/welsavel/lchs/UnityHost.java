/*
 * Hosts the activity as a scriptable game: it sets up the phone from system properties, then
 * replays a file of calls, one per line, by reflection. After each call it waits for new
 * non-daemon threads, drains the main looper and prints only what appeared since the previous
 * call: game messages, toasts, dialogs and started activities. Requests to WebViewActivity are run
 * on the spot and answered with the picture property, so a whole picture flow completes within one
 * call.
 */
package com.welsavel.lchs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric plays Android; this plays the game, calling the methods listed in -Dcalls,
 * and the phone (-Dimei, -Dwechat, -Dpicture). Run: mvn -q test -Dtest=UnityHost -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** What the phone's WeChat names as its pay entry. */
    static final String WECHAT_PAY_ENTRY = "com.tencent.mm.PayEntry";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts of game messages, toasts and dialogs already printed; the lists only grow, so each
     * report prints from these indexes onward and advances them.
     */
    private int unitySeen, toastsSeen, dialogsSeen;

    /** Installs a WeChat app on the phone, with the meta-data the WeChat SDK reads for pay. */
    static void installWeChat(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY_ENTRY);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void run() throws Exception {
        // Without -Dimei the phone refuses the device id, as Android 10 and later do.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(System.getProperty("imei"));
        shadowOf(phone).setReadPhoneStatePermission(System.getProperty("imei") != null);
        // Any value of the wechat property, even an empty one, installs WeChat.
        if (System.getProperty("wechat") != null) {
            installWeChat(app);
        }
        OverrideUnityActivity activity = Robolectric.buildActivity(OverrideUnityActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Each line holds the method name, then one tab-separated field per argument. The -1
            // limit keeps trailing empty fields, so TapTapAuth followed by a tab calls TapTapAuth
            // with an empty string instead of looking for a method with no arguments.
            String[] parts = line.split("\t", -1);
            System.out.println("> " + line.replace('\t', ' '));
            // Snapshot of live threads, so that threads the call starts can be told apart and
            // waited for.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            Object result = call(activity, parts);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && !t.isDaemon()) {
                    // Each new non-daemon thread gets up to 30 seconds; one still running after
                    // that is left behind without error.
                    t.join(30000);
                }
            }
            // Runs the work those threads posted to the main looper, so its results appear in the
            // report below.
            shadowOf(Looper.getMainLooper()).idle();
            if (result != null) {
                System.out.println("returned: " + result);
            }
            report();
        }
    }

    /**
     * Picks the first public method, inherited ones included, whose name and parameter count
     * match; among overloads with equal counts the choice follows the unspecified getMethods
     * order. int parameters are parsed from the text, so a non-number throws
     * NumberFormatException, and every other parameter receives the raw String; for example,
     * WxShare with five fields passes its last field as the int 4.
     */
    private static Object call(Activity activity, String[] parts) throws Exception {
        for (Method m : OverrideUnityActivity.class.getMethods()) {
            if (m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1) {
                Object[] args = new Object[parts.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = m.getParameterTypes()[i] == int.class ? Integer.parseInt(parts[i + 1]) : parts[i + 1];
                }
                return m.invoke(activity, args);
            }
        }
        // Reached when nothing matches, for example on a misspelled name or a wrong number of
        // tabs.
        throw new NoSuchMethodException(parts[0] + " with " + (parts.length - 1) + " arguments");
    }

    /** Prints what the game received, the toasts and dialogs shown and the activities started. */
    private void report() throws Exception {
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("game received " + unity.get(unitySeen).msg);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read from the shadow's private text field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            // Every dialog shown is cast to AlertDialog to read its message.
            System.out.println("dialog: " + shadowOf((AlertDialog) dialogs.get(dialogsSeen)).getMessage());
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                pickImage(intent);
            } else {
                System.out.println("started " + intent.getComponent() + describe(intent.getExtras()));
            }
        }
    }

    /** The extras one per line; a byte array as its size, or as the image it holds. */
    private static String describe(Bundle extras) throws Exception {
        StringBuilder text = new StringBuilder();
        // Keys are sorted so the output is the same from run to run.
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                // ImageIO gives null for bytes it cannot read as an image, so those are shown by
                // size; a share thumbnail prints as 4x4 image.
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                value = image == null ? bytes.length + " bytes" : image.getWidth() + "x" + image.getHeight() + " image";
            }
            text.append("\n    ").append(key).append(" = ").append(value);
        }
        return text.toString();
    }

    /** Launches WebViewActivity and answers its gallery pick or camera capture with -Dpicture. */
    private void pickImage(Intent intent) throws Exception {
        // The intent carries the path and file_name extras, which both WebViewActivity and the
        // check below read.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Intent asked = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).getNextStartedActivity();
        String picture = System.getProperty("picture");
        System.out.println("WebViewActivity asks " + asked.getAction() + ", answered with " + picture);
        Intent answer = null;
        // A camera request gets the picture decoded into the data extra; a gallery pick gets a
        // content URI whose stream is the file; with no picture the request is cancelled and no
        // file is written.
        if (picture != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            answer = new Intent().putExtra("data", BitmapFactory.decodeFile(picture));
        } else if (picture != null) {
            answer = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
            shadowOf(app.getContentResolver()).registerInputStream(answer.getData(), new FileInputStream(picture));
        }
        shadowOf(web).receiveResult(asked, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        File out = new File(intent.getStringExtra("path"), intent.getStringExtra("file_name"));
        System.out.println(out.exists() ? "wrote " + out + " (" + out.length() + " bytes)" : "no file written");
    }
}
