/*
 * Robolectric tests that run the engine bridge's other jobs the way the engine calls them: dialogs
 * and text input, the GL view's keyboard and edit box, opening URLs, settings and other apps, the
 * accelerometer, the key-value store, device and system queries, the unique identifier and user
 * data, the clipboard, background music and sound effects. Before each test, startGame registers
 * an accelerometer and launches GameActivity through GameLauncher.start(). endGame destroys it
 * after. Results are checked on dialogs, views, system service shadows, preferences and the engine
 * log. waitFor searches the log from logStart without moving it, so a test expecting a line to
 * appear again must first move logStart to engineLogEnd().
 */
package org.evtevel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine bridge's jobs run as the engine runs them: GameActivity started by
 * GameLauncher.start(), then the static the engine calls, then the screen, the engine log, files or
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeJobsTest {

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private long logStart;
    /**
     * The sensor that events are built for. The shadow sensor manager delivers them to listeners
     * registered on it.
     */
    private Sensor accelerometer;

    @Before
    public void startGame() {
        // the device's accelerometer, there before the game asks for it
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors =
                (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        // Taken before the launch, so lines written during start-up can be found by waitFor.
        logStart = GameLauncher.engineLogEnd();
        controller = GameLauncher.start();
        activity = controller.get();
    }

    @After
    public void endGame() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike log() in EngineBridgeDeviceJobsTest, this does not move logStart. A line logged
     * earlier in the test will satisfy it again.
     */
    private String waitFor(String line) throws Exception {
        String log = GameLauncher.waitForEngineLog(logStart, line);
        assertTrue(log, log.contains(line));
        return log;
    }

    private InputMethodManager ime() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // ---- 1. dialogs

    @Test
    public void exitDialogsOkFinishesTheGame() {
        // The dialog is posted to the UI thread, so the looper is run before it is read.
        Cocos2dxHelper.showDialogAndExit("Error", "The game files could not be read.");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("The game files could not be read.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The game keeps running while the dialog is up and only finishes when OK is pressed.
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertViewButtonClickReachesTheEngineWithItsIndex() throws Exception {
        // Three button titles become the list items of the dialog.
        Cocos2dxHelper.showAlertView("Leave the room?", "Your seat is kept for 60 s.",
                new String[] {"Stay", "Leave", "Report"}, true);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the room?", shadowOf(dialog).getTitle().toString());
        assertEquals(Arrays.asList("Stay", "Leave", "Report"), Arrays.asList(shadowOf(dialog).getItems()));

        // the back key is kept from the list dialog
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Pressing and releasing back leaves the list dialog open, so the engine always gets a
        // choice.
        assertTrue(dialog.isShowing());

        // Item indexes start at 0, so tapping "Report" reports 2.
        shadowOf(dialog).clickOnItem(2);
        waitFor("engine: nativeAlertViewOnClick(2)");
    }

    @Test
    public void textInputDialogHandsTheTypedTextToTheEngineOnDone() throws Exception {
        // text input (6), no suggestions (1), Done key (1), at most 8 characters
        Cocos2dxHelper.showEditTextDialog("Your name", "Bob", 6, 1, 1, 8);
        idle();
        TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bob", dialog.editText.getText().toString());
        // Input mode 6 and flag 1 are expected to give a text class with no suggestions, and
        // return type 1 the Done action.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, dialog.editText.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, dialog.editText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // Runs the looper 250 ms ahead so a delayed show of the soft keyboard has run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shadowOf(ime()).isSoftInputVisible());

        dialog.editText.setText("Bobby Tables");
        // The 8-character limit cuts "Bobby Tables" to "Bobby Ta".
        assertEquals("Bobby Ta", dialog.editText.getText().toString());
        // Done hands the text to the engine, dismisses the dialog and hides the keyboard.
        dialog.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        waitFor("engine: nativeSetEditTextDialogResult(Bobby Ta)");
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(ime()).isSoftInputVisible());
    }

    @Test
    public void glViewKeyboardHandsTypedTextToTheEngine() throws Exception {
        Cocos2dxGLSurfaceView view = Cocos2dxActivity.getGLSurfaceView();
        KeyAwareEditText edit = view.getCocos2dxEditText();
        // Opening the keyboard focuses the GL view's hidden edit text and shows the soft keyboard.
        Cocos2dxGLSurfaceView.openIMEKeyboard();
        idle();
        assertTrue(shadowOf(ime()).isSoftInputVisible());
        assertTrue(edit.isFocused());

        // Typed text reaches the engine as an insert. Removing one character, "i" at index 1,
        // reaches it as a delete-backward.
        edit.append("hi");
        waitFor("engine: nativeInsertText(hi)");
        edit.getText().delete(1, 2);
        waitFor("engine: nativeDeleteBackward()");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done gives focus back to the GL view.
        assertTrue(view.isFocused());

        Cocos2dxGLSurfaceView.closeIMEKeyboard();
        idle();
        assertFalse(shadowOf(ime()).isSoftInputVisible());
    }

    @Test
    public void engineEditBoxShowsItsValuesAndHandsEditsToTheEngine() throws Exception {
        Cocos2dxGLSurfaceView view = Cocos2dxActivity.getGLSurfaceView();
        // The box is set up first and stays hidden. All of the values appear once it is focused.
        Cocos2dxGLSurfaceView.createEditBox();
        Cocos2dxGLSurfaceView.setEditBoxText("Bob");
        Cocos2dxGLSurfaceView.setEditBoxHint("Your name");
        Cocos2dxGLSurfaceView.setEditBoxMaxLength(5);
        Cocos2dxGLSurfaceView.setEditBoxPassword(true);
        Cocos2dxGLSurfaceView.setEditBoxRect(40, 100, 200, 48);
        Cocos2dxGLSurfaceView.setEditBoxFont("sans-serif");
        idle();
        EditText box = Cocos2dxGLSurfaceView.sEditBox;
        // Even with "sans-serif" asked for, the box ends up with the typeface that TypefaceCache
        // gives for HelveticaNeue-Bold.ttf.
        assertSame(TypefaceCache.getTypeface(activity, "HelveticaNeue-Bold.ttf"), box.getTypeface());
        assertEquals(view.mContainerLayout, box.getParent());
        assertEquals(View.INVISIBLE, box.getVisibility());

        // Focusing shows the box, opens the keyboard and tells the engine the box is attached to
        // the input method.
        Cocos2dxGLSurfaceView.setEditBoxFocus(true, false, false);
        idle();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isFocused());
        assertTrue(shadowOf(ime()).isSoftInputVisible());
        assertEquals("Bob", box.getText().toString());
        assertEquals("Your name", box.getHint().toString());
        assertTrue(box.getTransformationMethod() instanceof PasswordMaskTransformation);
        // The rect's x and y become the left and top margins, and its width becomes the minimum
        // width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(40, params.leftMargin);
        assertEquals(100, params.topMargin);
        assertEquals(200, box.getMinWidth());
        waitFor("engine: nativeOnAttachWithIME()");

        // With a maximum of 5, only "by" of "by!!" fits after "Bob". The engine receives the old
        // text, the inserted text, start 3, 0 characters replaced and 2 added, then the new full
        // text.
        box.append("by!!");
        assertEquals("Bobby", box.getText().toString());
        waitFor("engine: nativeReplaceText(Bob, by, 3, 0, 2)");
        waitFor("engine: nativeOnTextChanged(Bobby)");

        // Done hides the box and the keyboard, and reports the detach to the engine.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertFalse(shadowOf(ime()).isSoftInputVisible());
        waitFor("engine: nativeOnDetachWithIME(2)");
    }

    // ---- 2. open outside

    @Test
    public void urlAndSettingsOpenOutside() {
        Cocos2dxHelper.openURL("https://example.com/news?id=7");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news?id=7", view.getDataString());

        // Setting codes 0 to 8 open these screens in this order.
        String[] screens = {Settings.ACTION_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_APN_SETTINGS,
                Settings.ACTION_INPUT_METHOD_SETTINGS, Settings.ACTION_SOUND_SETTINGS,
                Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS};
        for (int code = 0; code < screens.length; code++) {
            Cocos2dxHelper.openSetting(code);
            idle();
            assertEquals("setting " + code, screens[code], shadowOf(activity).getNextStartedActivity().getAction());
        }
        // Code 9 is past the table and starts nothing.
        Cocos2dxHelper.openSetting(9);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installedAppIsFoundAndOpenedMissingOneIsNot() throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.partner";
        shadowOf(pm).installPackage(other);
        // A launcher entry for the partner package, so its main activity can be resolved.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.partner";
        launcher.activityInfo.name = "com.example.partner.MainActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.partner");
        shadowOf(pm).addResolveInfoForIntent(main, launcher);

        assertTrue(Cocos2dxHelper.checkIsAppInstalled("com.example.partner"));
        // The jump targets the resolved activity and passes appData, plus this app's package as
        // sourceApp.
        Cocos2dxHelper.jumpToApp("com.example.partner", "room=42");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.partner", "com.example.partner.MainActivity"), jump.getComponent());
        assertEquals("room=42", jump.getStringExtra("appData"));
        assertEquals(activity.getPackageName(), jump.getStringExtra("sourceApp"));

        assertFalse(Cocos2dxHelper.checkIsAppInstalled("com.example.missing"));
        // An empty package name is reported as not installed.
        assertFalse(Cocos2dxHelper.checkIsAppInstalled(""));
        // A missing package starts nothing.
        Cocos2dxHelper.jumpToApp("com.example.missing", "room=42");
        assertNull(shadowOf(activity).getNextStartedActivity());

        File apk = new File(activity.getFilesDir(), "update.apk");
        new FileOutputStream(apk).close();
        Cocos2dxHelper.openApk(apk.getAbsolutePath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
    }

    // ---- 3. accelerometer

    @Test
    public void accelerometerValuesReachTheEngineOnlyWhileEnabled() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Cocos2dxHelper.enableAccelerometer();
        Cocos2dxHelper.setAccelerometerInterval(0.05f);
        // Enabling registers exactly one listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1.5f, -2f, 9.75f}).setTimestamp(1234L).build());
        // The expected line shows -2f written as "-2", together with the event's timestamp.
        waitFor("engine: onSensorChanged(1.5, -2, 9.75, 1234)");

        // the game going to the background stops the sensor, coming back starts it again
        controller.pause();
        // Pausing unregisters the listener and resuming registers it again, but only while the
        // accelerometer is enabled.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        Cocos2dxHelper.disableAccelerometer();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Marks the log after the disable, so only output after this point is searched.
        long afterDisable = GameLauncher.engineLogEnd();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {4f, 5f, 6f}).setTimestamp(99L).build());
        controller.pause();
        controller.resume();
        // Once disabled, a pause and resume does not bring the listener back.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Gives any asynchronous engine logging time to appear before checking that no sensor line
        // was written.
        Thread.sleep(200);
        assertFalse(GameLauncher.engineLogSince(afterDisable).contains("onSensorChanged"));
    }

    // ---- 4. key-value store

    @Test
    public void keyValueStoreKeepsEachTypeAndGivesDefaultsForMissingKeys() {
        Cocos2dxHelper.setBoolForKey("music_on", true);
        Cocos2dxHelper.setIntegerForKey("level", 17);
        Cocos2dxHelper.setFloatForKey("speed", 1.25f);
        Cocos2dxHelper.setDoubleForKey("gold", 2.5);
        Cocos2dxHelper.setStringForKey("nick", "Zed");

        assertTrue(Cocos2dxHelper.getBoolForKey("music_on", false));
        assertEquals(17, Cocos2dxHelper.getIntegerForKey("level", 0));
        assertEquals(1.25f, Cocos2dxHelper.getFloatForKey("speed", 0f), 0f);
        assertEquals(2.5, Cocos2dxHelper.getDoubleForKey("gold", 0), 0);
        assertEquals("Zed", Cocos2dxHelper.getStringForKey("nick", ""));
        // The values are kept in the "EnginePrefsFile" shared preferences.
        assertEquals(17, activity.getSharedPreferences("EnginePrefsFile", 0).getInt("level", 0));
        // doubles are kept as floats
        Cocos2dxHelper.setDoubleForKey("ratio", 0.1);
        // 0.1 is stored as the float 0.1f, so what comes back equals 0.1f exactly and not the
        // double 0.1.
        assertEquals(0.1f, Cocos2dxHelper.getDoubleForKey("ratio", 0), 0);

        // A key that was never set returns the default the caller passes, for every type.
        assertFalse(Cocos2dxHelper.getBoolForKey("missing", false));
        assertEquals(-1, Cocos2dxHelper.getIntegerForKey("missing", -1));
        assertEquals(0.5f, Cocos2dxHelper.getFloatForKey("missing", 0.5f), 0f);
        assertEquals(3.0, Cocos2dxHelper.getDoubleForKey("missing", 3.0), 0);
        assertEquals("none", Cocos2dxHelper.getStringForKey("missing", "none"));
    }

    // ---- 5. device and system

    @Test
    public void deviceAndSystemAnswers() {
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", Cocos2dxHelper.getDeviceModel());
        // Info codes as used here: 6 model, 2 "Android:" plus the release, 3 the version "1.0", 4
        // ANDROID_ID, 12 country, 10 package name, 11 a text containing the package name, and 0 a
        // "yyyy-MM-dd HH:mm:ss" timestamp.
        assertEquals("Pixel 9", Cocos2dxHelper.getAndroidInfo(6));
        assertEquals("Android:" + Build.VERSION.RELEASE, Cocos2dxHelper.getAndroidInfo(2));
        assertEquals("1.0", Cocos2dxHelper.getAndroidInfo(3));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5c4e7b2a90d1f3e8");
        assertEquals("5c4e7b2a90d1f3e8", Cocos2dxHelper.getAndroidInfo(4));
        assertEquals(Locale.getDefault().getCountry(), Cocos2dxHelper.getAndroidInfo(12));
        assertEquals("com.zallarix.m2kd", Cocos2dxHelper.getAndroidInfo(10));
        assertTrue(Cocos2dxHelper.getAndroidInfo(11).contains("com.zallarix.m2kd"));
        assertTrue(Cocos2dxHelper.getAndroidInfo(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The DPI is the display density × 160, truncated to an int.
        assertEquals((int) (activity.getResources().getDisplayMetrics().density * 160), Cocos2dxHelper.getDPI());

        Locale before = Locale.getDefault();
        try {
            // Simplified Chinese maps to "zh-Hans", Traditional Chinese to "zh-Hant", and other
            // locales to the language code alone. The finally block restores the default locale so
            // later tests are unaffected.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-Hans", Cocos2dxHelper.getCurrentLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh-Hant", Cocos2dxHelper.getCurrentLanguage());
            Locale.setDefault(Locale.FRANCE);
            assertEquals("fr", Cocos2dxHelper.getCurrentLanguage());
        } finally {
            Locale.setDefault(before);
        }

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        memory.totalMem = 4096L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        // Memory is given in KB: 512 MiB is 524288 KB, and 20480 KB is subtracted, leaving 503808.
        // The total is 4096 MiB = 4194304 KB.
        assertEquals(512 * 1024 - 20480, Cocos2dxHelper.getAvailMemory());
        assertEquals(4096 * 1024, Cocos2dxHelper.getTotalMemory());
        // The data directory has 1000 blocks in total, 300 free and 250 available. Both the
        // available size and getFreeSpaceInKB come out as the 250 available blocks × BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, Cocos2dxHelper.getAvailableInternalMemorySize());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, Cocos2dxHelper.getTotalInternalMemorySize());
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, Cocos2dxHelper.getFreeSpaceInKB());

        ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi gives 1, mobile LTE gives 4, and no active network gives 0.
        assertEquals(1, Cocos2dxHelper.getNetworkType());
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, Cocos2dxHelper.getNetworkType());
        shadowOf(net).setActiveNetworkInfo(null);
        assertEquals(0, Cocos2dxHelper.getNetworkType());
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        assertTrue(Cocos2dxHelper.isEnableWIFI());
        wifi.setWifiEnabled(false);
        assertFalse(Cocos2dxHelper.isEnableWIFI());

        // the game does not watch the battery (useBatteryMonitor is off): state unknown, level -1
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 40).putExtra("scale", 100).putExtra("status", 2));
        idle();
        // The sticky battery broadcast is ignored: state 0 and level -1.
        assertEquals(0, Cocos2dxHelper.getBatteryState());
        assertEquals(-1f, Cocos2dxHelper.getBatteryLevel(), 0f);

        Cocos2dxHelper.setDeviceVolume(0.5f);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half of the maximum is rounded down. With a maximum of 15, the stream is set to 7 and
        // getDeviceVolume returns 7/15.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((float) (max / 2) / max, Cocos2dxHelper.getDeviceVolume(), 0.0001f);

        // Non-ASCII characters are percent-encoded as UTF-8 bytes, a space becomes %20 and "%"
        // becomes %25. The URL's ":", "/", "?", "&" and "=" are left as they are.
        assertEquals("http://example.com/%E6%B8%B8%E6%88%8F?q=1&r=2",
                Cocos2dxHelper.strURLEncode("http://example.com/游戏?q=1&r=2"));
        assertEquals("http://example.com/my%20game?off=50%25",
                Cocos2dxHelper.strURLEncode("http://example.com/my game?off=50%"));
        // A resource name is looked up among the app's strings; a name that is not there returns
        // the fallback.
        assertEquals("M2KD", Cocos2dxHelper.getLocalizedString("app_name", "fallback"));
        assertEquals("fallback", Cocos2dxHelper.getLocalizedString("no_such_string", "fallback"));

        Cocos2dxHelper.setKeepScreenOn(true);
        idle();
        assertTrue(Cocos2dxActivity.getGLSurfaceView().getKeepScreenOn());
        View decor = activity.getWindow().getDecorView();
        // Clears the flags first, so the check only sees what hideNavigation sets.
        decor.setSystemUiVisibility(0);
        Cocos2dxActivity.hideNavigation();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    @Test
    public void asyncDeviceAnswersReachTheEngine() throws Exception {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, "com.zallarix.m2kd.DYNotificationService");
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        services.add(running);
        shadowOf(am).setServices(services);
        // Code 13 returns an empty string at once. The running service names reach the engine
        // later, each followed by ";".
        assertEquals("", Cocos2dxHelper.getAndroidInfo(13));
        waitFor("engine: nativeGetServiceNamesCallback(true, ComponentInfo{com.zallarix.m2kd/com.zallarix.m2kd.DYNotificationService};)");

        // no advertising-id service on this host: the failure reaches the engine
        Cocos2dxHelper.getAdvertisingId();
        // The failure reaches the engine with success false and an error text.
        waitFor("engine: nativeGetAdvertisingIdCallback(false, error:");
    }

    @Test
    public void uniqueIdentifierIsMadeAnnouncedKeptAndCleared() throws Exception {
        // Turns on Robolectric's check of receiver export flags for the identifier part only. The
        // finally block turns it off again.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5c4e7b2a90d1f3e8");
            // Clears any stored identifier, so the first request has to make a new one.
            Cocos2dxHelper.clearZallarixUniqueIdentifier();
            // none stored: made by DeviceInfoHelper and announced by ACTION_INFO_GOT
            Cocos2dxHelper.getZallarixUniqueIdentifier();
            idle();
            String log = waitFor("engine: nativeGetUniqueIdCallback(true, ");
            // 32 is the length of "nativeGetUniqueIdCallback(true, ", so the identifier starts
            // right after it and ends at ")".
            String id = log.substring(log.indexOf("nativeGetUniqueIdCallback(true, ") + 32);
            id = id.substring(0, id.indexOf(')'));
            assertEquals(36, id.length());
            // stored now: answered at once
            logStart = GameLauncher.engineLogEnd();
            Cocos2dxHelper.getZallarixUniqueIdentifier();
            waitFor("engine: nativeGetUniqueIdCallback(true, " + id + ")");
            // cleared: made again from the same device, announced again
            Cocos2dxHelper.clearZallarixUniqueIdentifier();
            logStart = GameLauncher.engineLogEnd();
            Cocos2dxHelper.getZallarixUniqueIdentifier();
            idle();
            // After clearing, the identifier made again from the same ANDROID_ID is the same
            // 36-character value.
            waitFor("engine: nativeGetUniqueIdCallback(true, " + id + ")");
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }

        // Sets the prefix and password used for user data. The finally block resets both to empty.
        Cocos2dxHelper.setZallarixUserDataKeyConfig("m2kd_", "s3cretpw");
        try {
            assertTrue(Cocos2dxHelper.saveZallarixUserData("coins", "1200"));
            assertEquals("1200", Cocos2dxHelper.getZallarixUserData("coins"));
            // A key that was never saved reads as an empty string.
            assertEquals("", Cocos2dxHelper.getZallarixUserData("never_saved"));
        } finally {
            Cocos2dxHelper.setZallarixUserDataKeyConfig("", "");
        }
    }

    // ---- 6. clipboard

    @Test
    public void clipboardGivesTheTextBack() {
        Cocos2dxHelper.setClipboardString("invite code 7F3K");
        // Setting the clipboard is posted to the UI thread, so the looper is run before it is
        // read.
        idle();
        assertEquals("invite code 7F3K", Cocos2dxHelper.getClipboardString());
    }

    // ---- 7. music and sound effects

    private File writeWav(String name) throws Exception {
        File f = new File(activity.getFilesDir(), name);
        // 800 bytes of silence: 400 16-bit mono samples at 8000 Hz, which is 0.05 s.
        byte[] pcm = new byte[800];
        FileOutputStream out = new FileOutputStream(f);
        out.write("RIFF".getBytes("US-ASCII"));
        // The RIFF size is 36 + 800 = 836, everything after these first 8 bytes. Next come a
        // 16-byte fmt chunk with PCM format 1, 1 channel, 8000 Hz, 16000 bytes/s (8000 × 2), block
        // align 2 and 16 bits, then the data chunk.
        out.write(le(36 + pcm.length, 4));
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        out.write(le(16, 4));
        out.write(le(1, 2));
        out.write(le(1, 2));
        out.write(le(8000, 4));
        out.write(le(16000, 4));
        out.write(le(2, 2));
        out.write(le(16, 2));
        out.write("data".getBytes("US-ASCII"));
        out.write(le(pcm.length, 4));
        out.write(pcm);
        out.close();
        return f;
    }

    /**
     * Writes the low n bytes of v, least significant first. For example, le(16000, 4) = 0x80,
     * 0x3E, 0x00, 0x00.
     */
    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    @Test
    public void backgroundMusicPlaysPausesAndFollowsTheActivity() throws Exception {
        String path = writeWav("bgm.wav").getAbsolutePath();
        // Every source is reported as 60000 ms long and ready with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        Cocos2dxHelper.preloadBackgroundMusic(path);
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        Cocos2dxHelper.playBackgroundMusic(path, true);
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
        Cocos2dxHelper.setBackgroundMusicVolume(1.3f);
        // A volume of 1.3 is clamped to 1.
        assertEquals(1f, Cocos2dxHelper.getBackgroundMusicVolume(), 0f);
        Cocos2dxHelper.setBackgroundMusicVolume(0.4f);
        assertEquals(0.4f, Cocos2dxHelper.getBackgroundMusicVolume(), 0f);

        Cocos2dxHelper.pauseBackgroundMusic();
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        Cocos2dxHelper.resumeBackgroundMusic();
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
        Cocos2dxHelper.rewindBackgroundMusic();
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());

        // the game going to the background pauses the music, coming back resumes it
        controller.pause();
        // Going to the background tells the engine and pauses the music.
        waitFor("engine: nativeOnPause()");
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        // Moves logStart past the earlier output, so an earlier nativeOnResume cannot satisfy the
        // wait.
        logStart = GameLauncher.engineLogEnd();
        controller.resume();
        waitFor("engine: nativeOnResume()");
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());

        // music the game paused itself stays paused when the game comes back
        Cocos2dxHelper.pauseBackgroundMusic();
        // Music the game paused before going to the background is not resumed when it comes back.
        controller.pause();
        logStart = GameLauncher.engineLogEnd();
        controller.resume();
        waitFor("engine: nativeOnResume()");
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());

        Cocos2dxHelper.playBackgroundMusic(path, false);
        Cocos2dxHelper.stopBackgroundMusic();
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());

        // a file that is not there plays nothing
        Cocos2dxHelper.playBackgroundMusic(new File(activity.getFilesDir(), "gone.wav").getAbsolutePath(), true);
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
    }

    @Test
    public void soundEffectsPlayWithTheirVolume() throws Exception {
        String path = writeWav("click.wav").getAbsolutePath();
        // The effect player and its SoundPool are private, so they are read by reflection to reach
        // the shadow's playback record.
        SoundEffects effects = ReflectionHelpers.getStaticField(Cocos2dxHelper.class, "effectPlayer");
        SoundPool pool = ReflectionHelpers.getField(effects, "soundPool");
        ShadowSoundPool shadowPool = shadowOf(pool);

        Cocos2dxHelper.setEffectsVolume(0.5f);
        assertEquals(0.5f, Cocos2dxHelper.getEffectsVolume(), 0f);
        Cocos2dxHelper.preloadEffect(path);
        int stream = Cocos2dxHelper.playEffect(path, false, 1f, 0.5f, 1f);
        // A stream ID above 0 means the play was accepted.
        assertTrue(stream > 0);
        List<ShadowSoundPool.Playback> plays = shadowPool.getPathPlaybacks(path);
        assertEquals(1, plays.size());
        // With an effects volume of 0.5, playing with 0.5 as the fourth argument gives a left
        // volume of 0.25 and a right volume of 0.5.
        assertEquals(0.25f, plays.get(0).leftVolume, 0.0001f);
        assertEquals(0.5f, plays.get(0).rightVolume, 0.0001f);
        Cocos2dxHelper.pauseEffect(stream);
        Cocos2dxHelper.resumeEffect(stream);
        Cocos2dxHelper.stopEffect(stream);

        // an unloaded effect is loaded again on its next play, which waits for the load to end
        Cocos2dxHelper.unloadEffect(path);
        // This thread reports the load 100 ms later, so playEffect is already waiting when it
        // arrives. Without the notification, the play would keep waiting.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            shadowPool.notifyPathLoaded(path, true);
        }).start();
        assertTrue(Cocos2dxHelper.playEffect(path, true, 1f, 0f, 1f) > 0);
        assertEquals(2, shadowPool.getPathPlaybacks(path).size());
        // Looping is recorded as loop -1 on the second playback.
        assertEquals(-1, shadowPool.getPathPlaybacks(path).get(1).loop);
    }
}
