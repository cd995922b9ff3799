/*
 * Runs FullscreenActivity under Robolectric and checks what it does. The tests cover switching the
 * screen light, the LED and both together, blinking, click sounds and vibration, saved settings,
 * dialogs, the ad rules and the rate prompt. Helpers launch activities, turn on the flash feature
 * or deny the write-settings app op, move the paused main looper's clock, and read back drawable
 * ids, colours and camera flash modes. Settings go through the preferences file named
 * FullscreenActivity and are committed before a launch. Most tests launch with auto-on off, so the
 * light starts dark and one touch lights it.
 */
package om.lampp.torche.flashlightt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * The test application instance. One test checks that it is an AnalyticsApplication.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened under the same name and mode the tests read back after activity actions, so values
     * written here before a launch are the ones the activity finds.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("FullscreenActivity", Context.MODE_PRIVATE);

    /**
     * setup() runs the activity through create, start, resume and visible. Tests keep the
     * controller when they later need pause, stop or destroy.
     */
    private ActivityController<FullscreenActivity> start() {
        return Robolectric.buildActivity(FullscreenActivity.class).setup();
    }

    private FullscreenActivity launch() {
        return start().get();
    }

    /**
     * commit rather than apply, so the write is finished before the activity reads it during
     * create.
     */
    private FullscreenActivity launchLightOff() {
        prefs.edit().putBoolean(FullscreenActivity.AUTO_ON_STATUS_KEY, false).commit();
        return launch();
    }

    /**
     * Without this the package manager reports no camera flash, and every test runs in screen-only
     * mode with the LED buttons hidden.
     */
    private void withLed() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * Sets the write-settings app op to errored for this app's uid. The tests treat this as the
     * app lacking permission to change system brightness.
     */
    private void forbidWriteSettings() {
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * The main looper is paused, so posted and delayed work runs only when idleFor moves the clock
     * past its due time. This makes delays such as 175 ms checkable to the millisecond.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends a single ACTION_DOWN with no ACTION_UP. The tests count this one event as one press of
     * the main button.
     */
    private static void touch(FullscreenActivity a) {
        a.btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static View screen(FullscreenActivity a) {
        return a.findViewById(R.id.screen);
    }

    /**
     * Returns the resource id the drawable was inflated from, so assertions compare against R ids
     * instead of pixels.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Throws ClassCastException if the background is an image, such as the off or LED backgrounds,
     * rather than a plain colour.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String flashModeOf(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    private int brightness() throws Exception {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    private void saveBrightness(int value, int mode) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * Consumes the recorded intent. A second call returns null unless another activity has been
     * started in between.
     */
    private Intent nextStarted(FullscreenActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The first launch counts as launch 1. Sound and vibration are then turned off. The second
     * launch, through the launcher intent, counts as launch 2 and must show those saved settings.
     * Without a flash feature the LED mode buttons stay hidden and the mode is screen only.
     */
    @Test
    public void launchLoadsSettingsCountsAndTracks() {
        assertTrue(context instanceof AnalyticsApplication);
        launch();
        // Written after the first launch, so only the second launch can pick these values up.
        prefs.edit().putBoolean(FullscreenActivity.SOUND_STATUS_KEY, false).putBoolean(FullscreenActivity.VIBRATE_STATUS_KEY, false).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FullscreenActivity.class.getName(), launcher.getComponent().getClassName());
        FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup().get();
        assertEquals(2, prefs.getInt(FullscreenActivity.VIEW_COUNTER_KEY, 0));
        assertEquals(View.VISIBLE, a.btn.getVisibility());
        assertEquals(View.VISIBLE, a.showOptionButton.getVisibility());
        assertEquals(R.drawable.sound_off2, resOf(a.soundButton.getDrawable()));
        assertEquals(R.drawable.vibrate_off, resOf(a.vibrateButton.getDrawable()));
        assertEquals(R.drawable.auto_on, resOf(a.autoOnButton.getDrawable()));
        assertEquals(Color.WHITE, colorOf(a.colorPickerButton));
        assertEquals(View.GONE, a.ledModeButton.getVisibility());
        assertEquals(View.GONE, a.screenLedModeButton.getVisibility());
        assertEquals(FullscreenActivity.SCREEN_MODE, a.flashMode);
        // The tracker writes its hits to the log, so finding the screen name there shows that a
        // screen view was sent.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("Main screen")));
    }

    /**
     * Makes Camera.open fail the way it does when another app holds the camera, so initLedLight
     * returns false even though a flash is reported.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraFallsBackToScreenOnly() {
        withLed();
        FullscreenActivity a = launchLightOff();
        assertEquals(context.getString(R.string.only_screen_light), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.ledModeButton.getVisibility());
        assertEquals(FullscreenActivity.SCREEN_MODE, a.flashMode);
        touch(a);
        assertEquals(Color.WHITE, colorOf(screen(a)));
    }

    /**
     * With auto-on at its default, the screen is white after 100 ms, the option button is hidden
     * and the main button is dimmed to 0.2. With auto-on off, the light is still off after 500 ms.
     */
    @Test
    public void autoOnLightsTheScreenUnlessTurnedOff() {
        FullscreenActivity a = launch();
        idle(100);
        assertEquals(Color.WHITE, colorOf(screen(a)));
        assertEquals(View.INVISIBLE, a.showOptionButton.getVisibility());
        assertEquals(0.2f, a.btn.getAlpha(), 0);
        assertEquals(R.drawable.button_on, resOf(a.btn.getDrawable()));

        a = launchLightOff();
        idle(500);
        assertFalse(a.isEnabledFlashlight);
        assertEquals(R.drawable.bg_off, resOf(screen(a).getBackground()));
    }

    /**
     * With a flash present, LED mode is selected at launch. A touch sets torch mode and starts the
     * preview, while the screen shows the bg drawable rather than white. A second touch turns
     * torch mode off and stops the preview. After switching to screen plus LED, one touch lights
     * both and hides the settings panel.
     */
    @Test
    public void mainButtonSwitchesLedAndScreenLed() {
        withLed();
        FullscreenActivity a = launchLightOff();
        Camera camera = a.led.camera;
        assertEquals(View.VISIBLE, a.ledModeButton.getVisibility());
        assertEquals(R.xml.selected_background, resOf(a.ledModeButton.getBackground()));
        touch(a);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashModeOf(camera));
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.bg, resOf(screen(a).getBackground()));
        touch(a);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashModeOf(camera));
        assertFalse(shadowOf(camera).isPreviewing());

        a.screenLedModeButton.performClick();
        assertEquals(R.xml.selected_background, resOf(a.screenLedModeButton.getBackground()));
        touch(a);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashModeOf(camera));
        assertEquals(Color.WHITE, colorOf(screen(a)));
        assertEquals(View.INVISIBLE, a.settingLayout.getVisibility());
    }

    /**
     * Starts from a saved brightness of 120 in automatic mode. Lighting the screen sets 250 in
     * manual mode. Turning it off restores 120 and automatic mode and sets the button back to full
     * alpha. Lighting it again gives 250, and pause plus stop restore 120. When writing settings
     * is denied, brightness stays at 120.
     */
    @Test
    public void screenLightForcesBrightnessOnlyWhenSavedAndAllowed() throws Exception {
        saveBrightness(120, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<FullscreenActivity> controller = start();
        idle(100);
        assertEquals(250, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        touch(controller.get());
        assertEquals(120, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1.0f, controller.get().btn.getAlpha(), 0);
        touch(controller.get());
        assertEquals(250, brightness());
        controller.pause().stop();
        assertEquals(120, brightness());

        forbidWriteSettings();
        saveBrightness(120, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        launch();
        idle(100);
        assertEquals(120, brightness());
    }

    @Test
    public void soundButtonSwitchesClickSounds() {
        // MediaInfo gives the shadow player a 40 ms duration and no preparation delay for this
        // resource, so the click can reach STARTED.
        DataSource on = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.click_on3);
        ShadowMediaPlayer.addMediaInfo(on, new ShadowMediaPlayer.MediaInfo(40, 0));
        FullscreenActivity a = launchLightOff();
        touch(a);
        assertEquals(on, shadowOf(a.mp).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mp).getState());
        MediaPlayer clicked = a.mp;

        a.soundButton.performClick();
        assertFalse(prefs.getBoolean(FullscreenActivity.SOUND_STATUS_KEY, true));
        assertEquals(R.drawable.sound_off2, resOf(a.soundButton.getDrawable()));
        touch(a);
        // The same instance means the touch with sound off created no new player.
        assertSame(clicked, a.mp);
    }

    @Test
    public void vibrateButtonSwitchesVibration() {
        FullscreenActivity a = launchLightOff();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        touch(a);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A touch vibrates for 100 ms. Idling those 100 ms lets that vibration end, so the later
        // false result can only mean no new vibration started.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        idle(100);
        a.vibrateButton.performClick();
        assertFalse(prefs.getBoolean(FullscreenActivity.VIBRATE_STATUS_KEY, true));
        assertEquals(R.drawable.vibrate_off, resOf(a.vibrateButton.getDrawable()));
        touch(a);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /**
     * Turning auto-on off saves false, swaps the icon and shows the automatic-launch-off toast.
     */
    @Test
    public void autoOnButtonSwitchesAndWarns() {
        FullscreenActivity a = launch();
        a.autoOnButton.performClick();
        assertFalse(prefs.getBoolean(FullscreenActivity.AUTO_ON_STATUS_KEY, true));
        assertEquals(R.drawable.auto_off, resOf(a.autoOnButton.getDrawable()));
        assertEquals(context.getString(R.string.automatic_launch_turned_off), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opening the option panel shows the mode row, the settings and the flashing button. Starting
     * a blink lights the flashlight. Closing the panel resets the slider to 0, turns the light off
     * and sets the LED flash mode to off.
     */
    @Test
    public void optionButtonShowsPanelAndHidingStopsBlinking() {
        withLed();
        FullscreenActivity a = launchLightOff();
        a.showOptionButton.performClick();
        assertEquals(View.VISIBLE, a.modeLayout.getVisibility());
        assertEquals(View.VISIBLE, a.settingLayout.getVisibility());
        assertEquals(View.VISIBLE, a.flashingButton.getVisibility());
        a.flashingButton.performClick();
        assertTrue(a.isEnabledFlashlight);
        a.showOptionButton.performClick();
        assertEquals(View.INVISIBLE, a.modeLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.flashingButton.getVisibility());
        assertEquals(0, a.freqFlashBlinkSeekBar.getProgress());
        assertFalse(a.isEnabledFlashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashModeOf(a.led.camera));
    }

    /**
     * Without a flash, the LED mode button only shows the screen-only toast. When writing settings
     * is denied, the first press of screen mode opens the manage-write-settings screen for this
     * package, and the second press opens nothing. In both cases the mode stays screen.
     */
    @Test
    public void modeButtonsWithoutLedAndWriteSettingsAskedOnce() {
        forbidWriteSettings();
        FullscreenActivity a = launchLightOff();
        a.ledModeButton.performClick();
        assertEquals(context.getString(R.string.only_screen_light), ShadowToast.getTextOfLatestToast());
        a.screenModeButton.performClick();
        Intent intent = nextStarted(a);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + context.getPackageName(), intent.getDataString());
        a.screenModeButton.performClick();
        assertNull(nextStarted(a));
        assertEquals(FullscreenActivity.SCREEN_MODE, a.flashMode);
    }

    /**
     * The list has eight entries, and row 6 shows warm white with its colour. Picking row 1 saves
     * red, paints the picker button red and leaves LED mode for screen mode. After that, a touch
     * lights the screen red, and a new launch reads red back from preferences.
     */
    @Test
    public void colourPickShowsSavesLightsAndLeavesLedMode() {
        withLed();
        FullscreenActivity a = launchLightOff();
        a.colorPickerButton.performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(8, list.getListView().getAdapter().getCount());
        View row = list.getListView().getAdapter().getView(6, null, a.modeLayout);
        assertEquals(context.getString(R.string.warm_white), ((TextView) row.findViewById(R.id.colorName)).getText().toString());
        assertEquals(FullscreenActivity.color_warm_white, colorOf((ImageView) row.findViewById(R.id.colorImage)));

        shadowOf(list).clickOnItem(1);
        // Lets the work posted after the list click run before the results are read.
        idle(10);
        assertEquals(Color.RED, prefs.getInt(FullscreenActivity.SCREEN_COLOR_STATUS_KEY, 0));
        assertEquals(Color.RED, colorOf(a.colorPickerButton));
        assertEquals(FullscreenActivity.SCREEN_MODE, a.flashMode);
        touch(a);
        assertEquals(Color.RED, colorOf(screen(a)));
        assertEquals(Color.RED, colorOf(launch().colorPickerButton));
    }

    /**
     * At slider value 7 the screen is white when blinking starts and black at 175 ms. It stays
     * black through 674 ms and turns white again at 675 ms, so each off phase lasts 500 ms. A
     * second press sets the slider to 0, and after 1000 ms the light is off with the off
     * background.
     */
    @Test
    public void flashingButtonBlinksTheScreen() {
        FullscreenActivity a = launchLightOff();
        a.flashingButton.performClick();
        assertEquals(7, a.freqFlashBlinkSeekBar.getProgress());
        assertEquals(Color.WHITE, colorOf(screen(a)));
        idle(175);
        assertEquals(Color.BLACK, colorOf(screen(a)));
        idle(499);
        assertEquals(Color.BLACK, colorOf(screen(a)));
        idle(1);
        assertEquals(Color.WHITE, colorOf(screen(a)));
        a.flashingButton.performClick();
        assertEquals(0, a.freqFlashBlinkSeekBar.getProgress());
        idle(1000);
        assertFalse(a.isEnabledFlashlight);
        assertEquals(R.drawable.bg_off, resOf(screen(a).getBackground()));
    }

    @Test
    public void blinkRateFollowsTheSliderAndSlowsWhilePaused() {
        withLed();
        prefs.edit().putBoolean(FullscreenActivity.AUTO_ON_STATUS_KEY, false).commit();
        ActivityController<FullscreenActivity> controller = start();
        FullscreenActivity a = controller.get();
        Camera camera = a.led.camera;
        a.screenLedModeButton.performClick();
        SeekBar slider = a.freqFlashBlinkSeekBar;
        slider.setProgress(3);
        // setProgress alone does not start a blink: onStopTrackingTouch does, as it would when a
        // finger lifts from the slider.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashModeOf(camera));
        // At value 3 the torch stays on through 349 ms and goes off at 350 ms, with the screen
        // turning black at the same time.
        idle(349);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashModeOf(camera));
        idle(1);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashModeOf(camera));
        assertEquals(Color.BLACK, colorOf(screen(a)));
        // While paused and blinking, the activity does not finish. Within 1000 ms the torch comes
        // back on, then it stays on for 1399 ms more and goes off on the next millisecond, which
        // is slower than the 350 ms step while resumed.
        controller.pause();
        assertFalse(a.isFinishing());
        idle(1000);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashModeOf(camera));
        idle(1399);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashModeOf(camera));
        idle(1);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashModeOf(camera));
        assertEquals(FullscreenActivity.SCREEN_LED_MODE, a.flashMode);
    }

    /**
     * The info dialog shows the info text each time. The positive button opens the store page and
     * the neutral button opens the policy page, each ending in this package name. The negative
     * button closes the dialog and starts nothing.
     */
    @Test
    public void infoDialogOpensStoreAndPolicyPages() {
        FullscreenActivity a = launchLightOff();
        String[] pages = {"https://play.google.com/store/apps/details?id=", "http://www.apps.example/app/policy/?package="};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int i = 0; i < 2; i++) {
            a.infoButton.performClick();
            AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context.getString(R.string.flashlight_info), shadowOf(info).getMessage().toString());
            info.getButton(buttons[i]).performClick();
            // Runs the click work that the dialog button posts, so the started intent is recorded
            // before it is read.
            idle(0);
            Intent page = nextStarted(a);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i] + context.getPackageName(), page.getDataString());
        }
        a.infoButton.performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(info.isShowing());
        assertNull(nextStarted(a));
    }

    /**
     * Seeds the counter one below launchCount, so this launch counts as launchCount. An ad counts
     * as requested only if the AdView log grows within 400 ms of launch, and the ad view must be
     * visible exactly when it was requested.
     */
    private boolean adShownAtLaunch(int launchCount) {
        prefs.edit().putInt(FullscreenActivity.VIEW_COUNTER_KEY, launchCount - 1).commit();
        int requests = ShadowLog.getLogsForTag("AdView").size();
        FullscreenActivity a = launchLightOff();
        idle(400);
        boolean requested = ShadowLog.getLogsForTag("AdView").size() > requests;
        assertEquals(requested, a.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        return requested;
    }

    /**
     * Ads appear at launch counts 7 and 99 but not at 6, 100 or 102. A long press on info saves
     * the no-ads flag and shows a toast, and then launch 103 shows no ad. A second long press
     * brings ads back at 103.
     */
    @Test
    public void adsShowOnLaunchesSevenToNinetyNineAndAfterHundredTwoUnlessDisabled() {
        assertFalse(adShownAtLaunch(6));
        assertTrue(adShownAtLaunch(7));
        assertTrue(adShownAtLaunch(99));
        assertFalse(adShownAtLaunch(100));
        assertFalse(adShownAtLaunch(102));
        FullscreenActivity a = launch();
        assertTrue(a.infoButton.performLongClick());
        assertTrue(prefs.getBoolean(FullscreenActivity.NO_ADS_KEY, false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ads disabled"));
        assertFalse(adShownAtLaunch(103));
        launch().infoButton.performLongClick();
        assertTrue(adShownAtLaunch(103));
    }

    /**
     * Resetting the dialog shadow means only a dialog from this launch can be returned. After 100
     * ms auto-on has lit the screen, and the touch turns it off. The result is the latest dialog,
     * or null if none appeared.
     */
    private AlertDialog rateDialogAtLaunch(int launchCount) {
        prefs.edit().putInt(FullscreenActivity.VIEW_COUNTER_KEY, launchCount - 1).commit();
        ShadowAlertDialog.reset();
        FullscreenActivity a = launch();
        idle(100);
        touch(a);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * No prompt appears at launch counts 2 or 100. The prompt at launch 7 moves the counter to
     * 103, and the one at launch 3 moves it to 100. The positive button starts a chooser that
     * wraps a mailto intent, and the negative button opens the store page for this package.
     */
    @Test
    public void rateDialogOnLaunchesThreeToNinetyNineMovesTheCounter() {
        assertNull(rateDialogAtLaunch(2));
        assertNull(rateDialogAtLaunch(100));
        assertNotNull(rateDialogAtLaunch(7));
        assertEquals(103, prefs.getInt(FullscreenActivity.VIEW_COUNTER_KEY, 0));

        AlertDialog rate = rateDialogAtLaunch(3);
        assertEquals(100, prefs.getInt(FullscreenActivity.VIEW_COUNTER_KEY, 0));
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Read from the application's shadow instead of the activity's, because that is where the
        // started intent is recorded in this case.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        rate = rateDialogAtLaunch(5);
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());
    }

    /**
     * When auto-on has lit the LED, pausing does not finish the activity or release the camera,
     * and only destroy releases it. When the light has been touched off, pausing finishes the
     * activity and releases the camera.
     */
    @Test
    public void pauseFinishesAndFreesTheCameraUnlessTheLedIsLit() {
        withLed();
        ActivityController<FullscreenActivity> lit = start();
        idle(100);
        Camera camera = lit.get().led.camera;
        lit.pause();
        assertFalse(lit.get().isFinishing());
        assertFalse(shadowOf(camera).isReleased());
        lit.stop().destroy();
        assertTrue(shadowOf(camera).isReleased());

        ActivityController<FullscreenActivity> off = Robolectric.buildActivity(FullscreenActivity.class).setup();
        camera = off.get().led.camera;
        idle(100);
        touch(off.get());
        off.pause();
        assertTrue(off.get().isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }
}
