/*
 * Runs a full-screen flashlight that lights the camera LED through LedLight, the screen in a
 * chosen color, or both, either steadily or blinking. onCreate reads the write-settings
 * permission, saved preferences and the current system brightness. It then probes the LED, falls
 * back to screen-only mode if the LED cannot be opened, installs the listeners, and may switch the
 * light on automatically. The main button toggles between setFlashlightOn or blink2 and
 * setIdleFlashlight. Blinking is a loop in which blink and blink2 reschedule each other on one
 * shared Handler, and clearing that Handler's queue stops the loop. Screen modes force manual
 * brightness, which setIdleFlashlight and onStop write back to the values read at start.
 * Preferences also hold a launch counter that gates the rating dialog and the ad view.
 */
package om.lampp.torche.flashlightt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FullscreenActivity extends Activity  {

    private Vibrator myVib;
    LedLight led;
    /**
     * flashMode holds LED_MODE, SCREEN_MODE or SCREEN_LED_MODE, and action_flashlight holds
     * ACTION_STABLE_LIGHT or ACTION_BLINK_LIGHT. freqFlashBlink mirrors the seek bar progress,
     * where 0 means no blinking. curBrightnessValue and curBrightnessMode keep the system
     * brightness read in onCreate so it can be written back. A curBrightnessValue of 0 suppresses
     * every brightness write in this class.
     */
    int curBrightnessValue = 0,curBrightnessMode = 0,flashMode=1,action_flashlight=0,freqFlashBlink = 0;
    ImageButton btn,soundButton,vibrateButton,autoOnButton,infoButton,ledModeButton,screenLedModeButton,screenModeButton,colorPickerButton,flashingButton,showOptionButton;
    LinearLayout modeLayout,settingLayout;
    SeekBar freqFlashBlinkSeekBar;
    /**
     * Keys for the activity-private SharedPreferences returned by getPreferences, so these values
     * are not shared with other activities.
     */
    public static final String NO_ADS_KEY = "noAdsKey";
    public static final String VIEW_COUNTER_KEY = "viewCounter";
    public static final String AUTO_ON_STATUS_KEY = "autoOnStatus";
    public static final String VIBRATE_STATUS_KEY = "vibrateStatus";
    public static final String SOUND_STATUS_KEY = "soundStatus";
    public static final String SCREEN_COLOR_STATUS_KEY = "screenColor";
    /**
     * Passed to doVibrateSound to choose between the switch-off and switch-on click sounds.
     */
    public static final int SOUND_OFF = 0;
    public static final int SOUND_ON = 1;
    public static final int ACTION_BLINK_LIGHT = 1;
    public static final int ACTION_STABLE_LIGHT = 0;
    public static final int LED_MODE = 1;
    public static final int SCREEN_MODE = 2;
    public static final int SCREEN_LED_MODE = 3;
    /**
     * Colors for the last two spinner rows. They are used as case labels in the color button's
     * switch, so they must stay distinct from each other and from the six Color constants.
     */
    static final int color_warm_white = -27;
    static final int color_cold_white = -2230529;

    SharedPreferences sharedPref;
    MediaPlayer mp;
    int viewCounter;
    Toast toast;
    /**
     * These boxed flags are filled by the check*Status methods in onCreate. They are unboxed in
     * listeners and in doVibrateSound, so they must be set before any of those run.
     */
    Boolean isSoundOn,isVibrateOn,isAutoOn;

    Activity mainActivity;
    Spinner dynamicSpinner;
    int pickedColor ;
    /**
     * A single Handler carries the auto-on start, the delayed ad load and the blink loop.
     * removeCallbacksAndMessages(null) on it drops every pending runnable at once, not only blink
     * steps.
     */
    final Handler handler = new Handler();
    boolean isEnabledFlashlight = false;
    /**
     * Spinner row labels. Their index order must match MyAdapter.arr_color and both color switches
     * in initBtnListener.
     */
    String[] colorsStr = new String[8];
    /**
     * Filled in onCreate and appended to the store, feedback and policy addresses built in the
     * dialogs.
     */
    public static String PACKAGE_NAME;
    /**
     * isToggled is true while the light is in its lit phase. isLedON keeps the last result of
     * setLedLightOn and decides the screen-only fallback. isSettingVisible tracks whether the
     * option panels were opened by showOptionButton.
     */
    boolean isLedON = false,isPermissionWriteSettings=false,isSettingVisible=false,isToggled=false;
    /**
     * isCloseAppOnPause lets onPause finish the activity. Handlers that launch another activity
     * clear it, so the pause they cause does not close this screen, and onResume sets it again.
     * isOpenCamera records a successful initLedLight and decides whether onDestroy releases the
     * LED.
     */
    boolean isCloseAppOnPause = true,colorSpinnerClicked,isOpenCamera=false;
    /**
     * One-shot flags that limit each hint toast, and the settings redirect, to once per activity
     * instance.
     */
    boolean isBlinkingInfoShowed =false,isLedInfoShowed=false,isScreenLedInfoShowed=false,isScreenInfoShowed=false,isScreenBrightDialogShowed=false;
    boolean isAdsDisabled = false;
    private boolean isLedSupport;
    private RelativeLayout screen;
    private AdView mAdView;
    private Tracker mTracker;
    AdRequest adRequest;
    /**
     * Scales both blink intervals: 1 in the foreground and 4 after onPause, so a running blink
     * loop slows to a quarter of its rate in the background.
     */
    int multiplyFreq = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        mainActivity = this;
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // From API level 23, brightness writes need the user-granted WRITE_SETTINGS access,
        // checked with canWrite. Earlier levels have no such runtime check, so the flag starts
        // true there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                isPermissionWriteSettings = false;
            } else {
                isPermissionWriteSettings = true;
            }
        } else {
            isPermissionWriteSettings = true;
        }

        sharedPref =getPreferences(MODE_PRIVATE);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The order here defines the spinner positions that onItemSelected maps back to colors.
        colorsStr[0]= getResources().getString(R.string.white);
        colorsStr[1]= getResources().getString(R.string.red);
        colorsStr[2]= getResources().getString(R.string.green);
        colorsStr[3]= getResources().getString(R.string.blue);
        colorsStr[4]= getResources().getString(R.string.yellow);
        colorsStr[5]= getResources().getString(R.string.pink);
        colorsStr[6]= getResources().getString(R.string.warm_white);
        colorsStr[7]= getResources().getString(R.string.cold_white);
        myVib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        btn = (ImageButton)findViewById(R.id.switchFlashLightButton);
        soundButton = (ImageButton)findViewById(R.id.soundButton);
        vibrateButton = (ImageButton)findViewById(R.id.vibrateButton);
        autoOnButton = (ImageButton)findViewById(R.id.autoOnButton);
        infoButton = (ImageButton)findViewById(R.id.infoButton);
        screenModeButton = (ImageButton)findViewById(R.id.screenModeButton);
        ledModeButton = (ImageButton)findViewById(R.id.ledModeButton);
        screenLedModeButton = (ImageButton)findViewById(R.id.screenLedModeButton);
        flashingButton = (ImageButton)findViewById(R.id.flashingIconButton);
        colorPickerButton = (ImageButton)findViewById(R.id.colorPickerButton);
        showOptionButton = (ImageButton)findViewById(R.id.showOptionButton);

        screen = (RelativeLayout)findViewById(R.id.screen);
        freqFlashBlinkSeekBar = (SeekBar)findViewById(R.id.freqSeekBar);
        modeLayout = (LinearLayout)findViewById(R.id.modeLayout);
        settingLayout = (LinearLayout)findViewById(R.id.settingLayout);

        dynamicSpinner = (Spinner)findViewById(R.id.colorSpinner);
        dynamicSpinner.setAdapter(new MyAdapter(this,R.layout.spinner_row, colorsStr));

        // If either setting cannot be read, the exception is dropped. curBrightnessValue then
        // stays 0, which turns every later brightness write into a no-op.
        try {
            curBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            curBrightnessMode = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
        // These must run before the auto-on block and doVibrateSound below, which unbox isAutoOn,
        // isVibrateOn and isSoundOn. A null there would throw.
        checkSoundStatus();
        checkVibrateStatus();
        checkAutoOnStatus();
        // Increments the launch count before shouldShowmAdsView reads it further down.
        updateViewCounter();
        initBtnListener();
        led = new LedLight(this);
        isLedSupport= led.isLedLightSupport();
        if(isLedSupport) {
            // A device that reports a flash but whose camera cannot be opened is treated as
            // screen-only, because isLedSupport takes the initLedLight result.
            isOpenCamera = led.initLedLight();
            if(!isOpenCamera)
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
            isLedSupport = isOpenCamera;
        }
        // Without a usable LED, the activity starts in SCREEN_MODE and hides both LED-dependent
        // mode buttons.
        if(!isLedSupport){
            flashMode=SCREEN_MODE;
        }
        if (!isLedSupport)
        {
            ledModeButton.setVisibility(View.GONE);
            screenLedModeButton.setVisibility(View.GONE);
        }

        // Auto-on lights the flashlight 100 ms later through the handler, while the vibration and
        // click sound happen at once.
        if(isAutoOn){
            handler.postDelayed(new Runnable() {
                public void run() {
                    // led is set to null only in onPause when the activity finishes. If that
                    // happens before this runnable runs, it switches to screen mode, so
                    // setFlashlightOn never calls into a released LED.
                    if(led ==null)
                    {
                        isLedSupport = false;
                        isOpenCamera = false;
                        flashMode=SCREEN_MODE;
                    }

                    setFlashlightOn();

                }
            }, 100);

            doVibrateSound(SOUND_ON);
        }
        // Must follow the LED probe, because checkScreenColorStatus restores the saved color only
        // when isLedSupport is still true.
        checkScreenColorStatus();
        // Highlights the mode button for the flashMode chosen above, which is SCREEN_MODE on
        // screen-only devices.
        setModeBtnShadow();

        // The opt-out flag has to be loaded before shouldShowmAdsView decides whether to hide the
        // ad view.
        isAdsDisabled = sharedPref.getBoolean(NO_ADS_KEY, false);
        if(!shouldShowmAdsView())
        {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        // The ad request is deferred 400 ms on the shared handler. checkShowAds is also where
        // mAdView gets assigned.
        handler.postDelayed(new Runnable() {
            public void run() {
                checkShowAds();
            }
        }, 400);

        showOptionButton.setVisibility(View.VISIBLE);

        // The option button fades in over 1000 ms, then fades to half opacity over 500 ms. The
        // view alpha is then fixed at 0.5 because the animation itself does not keep its end
        // value.
        final Animation anim1 = new AlphaAnimation( 0.00f, 1.00f );
        final Animation anim2 = new AlphaAnimation( 1.00f, 0.50f );
        anim1.setDuration(1000);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                anim2.setDuration(500);
                showOptionButton.startAnimation(anim2);

                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showOptionButton.setAlpha(0.5f);
                    }
                });
                showOptionButton.startAnimation(anim2);
            }
        });

        // The fade is skipped when auto-on is set and only the screen can light, the case where
        // setScreenOn hides this button shortly afterwards.
        if(!isAutoOn || isLedSupport)
            showOptionButton.startAnimation(anim1);
        mTracker.setScreenName("Main screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // The view counter is moved to 100 or 103 once the rate dialog has been shown
    boolean shouldShowmAdsView()
    {
        // Ads show for counters 7 to 99 and from 103 on, and not for 0 to 6 or 100 to 102. For
        // example, if the rate dialog appears at counter 4 it stores 100, so launches 101 and 102
        // show no ads and ads start at 103. If it appears at counter 8 it stores 103, so the next
        // launch, 104, shows ads.
        return (viewCounter > 102 || (viewCounter > 6 && viewCounter < 100) ) && !isAdsDisabled;
    }

    /**
     * Called from the main button when switching off on launches 3 to 99. The counter is moved to
     * 100 or above and committed before the dialog appears, so the dialog is not offered again
     * whichever button is pressed.
     */
    void showRateDialog(){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Show rate dialog")
                .build());
        if(viewCounter >6) viewCounter = 103;
        else viewCounter = 100;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(VIEW_COUNTER_KEY, viewCounter);
        editor.commit();


        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage(getResources().getString(R.string.rate_dialog_content));
        dlgAlert.setTitle(getResources().getString(R.string.rate_dialog_title));

        dlgAlert.setCancelable(true);
        dlgAlert.setIcon(R.drawable.stars);
        dlgAlert.setNeutralButton(getResources().getString(R.string.rate_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        dlgAlert.setPositiveButton(getResources().getString(R.string.rate_dialog_dislike),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both leaving buttons clear isCloseAppOnPause, so the pause caused by
                        // opening the mail chooser or the store page does not finish this
                        // activity.
                        isCloseAppOnPause = false;
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        String to = "feedback@mail.example";
                        String subject = "Flashlight. "+PACKAGE_NAME;
                        String message = "";

                        emailIntent.setData(Uri.parse("mailto:" + to));

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                        // If no activity can take the chooser intent, the click only sends the
                        // analytics event and closes the dialog.
                        try {
                            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.rate_dialog_dislike_thanks)));
                        } catch (ActivityNotFoundException ex) { }

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Click Dislike rate button")
                                .build());

                        dialog.cancel();

                    }
                });

        dlgAlert.setNegativeButton(getResources().getString(R.string.rate_dialog_5stars),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Click Play rate button")
                                .build());
                        isCloseAppOnPause = false;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        String str = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;

                        i.setData(Uri.parse(str));
                        startActivity(i);
                        dialog.cancel();

                    }
                });

        AlertDialog alert = dlgAlert.create();
        alert.show();
    }
    /**
     * Performs one blink step. It flips the light between lit and dark according to isToggled and
     * flashMode, then calls blink to queue the next step. Once isEnabledFlashlight is false it
     * does nothing and queues nothing, which is how the loop ends.
     */
    void blink2(){
        if(isEnabledFlashlight) {
            try {
                // Dark phase: the LED turns off and/or the screen goes black. The controls are not
                // restored here, so they stay hidden for as long as screen blinking runs.
                if (isToggled ) {
                    switch (flashMode) {
                        case LED_MODE:
                            if (isLedSupport) {
                                led.setLedLightOff();
                            }
                            break;
                        case SCREEN_MODE:
                            screen.setBackgroundColor(Color.BLACK);
                            break;
                        case SCREEN_LED_MODE:
                            if (isLedSupport) {
                                led.setLedLightOff();
                            }
                            screen.setBackgroundColor(Color.BLACK);
                            break;
                    }
                    isToggled = false;
                } else {
                    switch (flashMode)
                    {
                        case LED_MODE:
                            // LED_MODE without LED support lights the screen with pickedColor
                            // instead, so blinking still shows something.
                            if (isLedSupport) {
                                isLedON = led.setLedLightOn();
                            }else
                                screen.setBackgroundColor(pickedColor);
                            break;
                        case SCREEN_MODE:
                            screen.setBackgroundColor(pickedColor);
                            setControlInvisible();
                            break;
                        case SCREEN_LED_MODE:
                            if(isLedSupport)
                                isLedON = led.setLedLightOn();
                            screen.setBackgroundColor(pickedColor);
                            setControlInvisible();
                            break;
                    }
                    isToggled = true;
                    // A false isLedON switches the activity permanently to screen mode for this
                    // session.
                    if(!isLedON && flashMode != SCREEN_MODE) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
                        flashMode = SCREEN_MODE;
                        isLedSupport = false;
                        setModeBtnShadow();
                    }
                }



            } catch (Exception e) {
                // Any exception from the LED or view calls is shown as a toast. blink still runs
                // afterwards, so one failed step does not stop the loop.
                toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
            blink();
        }

    }

    /**
     * Queues the next blink2 call after clearing every pending message on the shared handler, so
     * the loop never holds more than one queued step.
     */
    void blink() {
        if (isEnabledFlashlight) {
            int timer = 0;
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            // The lit phase lasts multiplyFreq*700 ms and the dark phase multiplyFreq*2000 ms,
            // each divided by (freqFlashBlink+1)/2. With freqFlashBlink 7 in the foreground the
            // divisor is 4, giving 175 ms lit and 500 ms dark. After onPause, multiplyFreq 4 makes
            // these 700 ms and 2000 ms. With freqFlashBlink 0 the delay is 0.
            if (isToggled && freqFlashBlink != 0) {
                timer = (int) ((float) (multiplyFreq * 700) / (float) ((freqFlashBlink + 1) / 2.0));
            } else
            if (freqFlashBlink != 0) {
                timer = (int) ((float) (multiplyFreq * 2000) / (float) ((freqFlashBlink + 1) / 2.0));
            }

            handler.postDelayed(new Runnable() {
                public void run() {
                    blink2();
                }
            }, timer);
        }

    }


    /**
     * Counts launches in preferences, so the first launch stores 1. showRateDialog later jumps the
     * value to 100 or 103, and counting continues from there.
     */
    private void updateViewCounter() {
        viewCounter = sharedPref.getInt(VIEW_COUNTER_KEY, 0);
        viewCounter++;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(VIEW_COUNTER_KEY, viewCounter);
        editor.commit();
    }

    /**
     * Runs once, 400 ms after onCreate. Until then mAdView is null, so onPause, onResume and
     * onDestroy skip the ad view.
     */
    private void checkShowAds() {
        mAdView =(AdView) findViewById(R.id.adView);
        if(shouldShowmAdsView())
        {
            adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        }

    }
    @Override
    protected void onPause() {

        // After this, a running blink loop continues at a quarter of its rate, because
        // multiplyFreq scales both intervals.
        super.onPause();
        if(mAdView != null)
            mAdView.pause();
        multiplyFreq = 4;
        // The queue is cleared here only when led is already null from an earlier finishing pass.
        // While an LED is held, a running blink loop keeps going in the background.
        if(handler !=null && led == null)
            handler.removeCallbacksAndMessages(null);
        // The activity finishes on pause when only the screen lights or the light is off, unless
        // isCloseAppOnPause was cleared to open another activity. LED lighting, steady or
        // blinking, survives leaving the screen.
        if (flashMode==SCREEN_MODE || !isEnabledFlashlight) {
            if (isCloseAppOnPause) {
                // The LED is switched off and released before finishing, and led is nulled so
                // onDestroy and the auto-on runnable do not use it again.
                if (led != null) {
                    led.setLedLightOff();
                    led.ledRelease();
                    led = null;
                }


                this.finish();
            }
        }



    }


    @Override
    protected void onStop() {

        super.onStop();
        // Writes back the brightness mode and level read in onCreate, so the level forced by
        // screen modes does not stay once the activity is no longer visible.
        if ((curBrightnessValue != 0) && isPermissionWriteSettings) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, curBrightnessMode);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    curBrightnessValue);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns blinking to normal speed and re-arms finishing on pause, since any activity this
        // one started has now handed back control.
        multiplyFreq = 1;
        isCloseAppOnPause = true;
        if(mAdView != null)
            mAdView.resume();

    }

    @Override
    public void onDestroy() {
        if(mAdView !=null)
            mAdView.destroy();
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        // Releases the LED only if initLedLight succeeded and onPause has not already released it
        // and nulled led.
        if(isOpenCamera && led != null) {
            led.setLedLightOff();
            led.ledRelease();
        }
        // Frees the last click sound player kept by doVibrateSound.
        if(mp != null) mp.release();

        super.onDestroy();

    }

    /**
     * Resets all three mode buttons to the unselected background, then highlights the one matching
     * flashMode. Call it after every change of flashMode to keep the buttons in step with the
     * mode.
     */
    void setModeBtnShadow()
    {
        screenModeButton.setBackgroundDrawable( ContextCompat.getDrawable(getApplicationContext(), R.xml.noselected_background));
        screenLedModeButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.xml.noselected_background));
        ledModeButton.setBackgroundDrawable( ContextCompat.getDrawable(getApplicationContext(), R.xml.noselected_background));
        switch (flashMode)
        {
            case LED_MODE:
                ledModeButton.setBackgroundDrawable( ContextCompat.getDrawable(getApplicationContext(), R.xml.selected_background));
                break;
            case SCREEN_MODE:
                screenModeButton.setBackgroundDrawable( ContextCompat.getDrawable(getApplicationContext(), R.xml.selected_background));
                break;
            case SCREEN_LED_MODE:
                screenLedModeButton.setBackgroundDrawable( ContextCompat.getDrawable(getApplicationContext(), R.xml.selected_background));
                break;
        }


    }
    /**
     * Common switch-off path. It restores brightness, switches off the current mode's light, and
     * clears the handler queue, which ends the blink loop and any other pending runnable. It then
     * resets the button and controls. action_flashlight is kept, so the next press resumes
     * blinking if that mode is selected.
     */
    void setIdleFlashlight(){

        if((curBrightnessValue != 0) && isPermissionWriteSettings) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, curBrightnessMode);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    curBrightnessValue);
        }
        setFlashlightOff();
        handler.removeCallbacksAndMessages(null);
        btn.setImageResource(R.drawable.button_off);
        setControlsVisible();
        screen.setBackgroundColor(Color.BLACK);
        // Set last, so bg_off replaces both the black color and the bg image that setScreenOff
        // applied.
        screen.setBackgroundResource(R.drawable.bg_off);
        isToggled = false;
        isEnabledFlashlight = false;
        btn.setAlpha(1.0f);

    }
    /**
     * Installs every control listener. It is called from onCreate before the LED probe, so
     * listeners read isLedSupport and flashMode when clicked, not at setup.
     */
    void initBtnListener() {



        dynamicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Selections reported before the color button has been pressed are ignored. This
                // keeps the spinner's initial selection callback from overwriting the pickedColor
                // restored from preferences.
                if (colorSpinnerClicked) {
                    switch (pos) {
                        case 0: pickedColor = Color.WHITE;
                            break;
                        case 1: pickedColor = Color.RED;
                            break;
                        case 2: pickedColor = Color.GREEN;
                            break;
                        case 3: pickedColor = Color.BLUE;
                            break;
                        case 4: pickedColor = Color.YELLOW;
                            break;
                        case 5: pickedColor = Color.MAGENTA;
                            break;
                        case 6: pickedColor = color_warm_white;
                            break;
                        case 7: pickedColor = color_cold_white;
                            break;
                        default:
                            return;
                    }
                    // The light is switched off first, so the new color applies on the next
                    // switch-on.
                    setIdleFlashlight();
                    colorPickerButton.setBackgroundColor(pickedColor);

                    // In LED_MODE the chosen color would never show, so picking a color moves to
                    // SCREEN_MODE and makes the screen mode buttons visible again.
                    if (flashMode == LED_MODE){

                        flashMode = SCREEN_MODE;
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.screen_flashlight),Toast.LENGTH_SHORT).show();

                        setModeBtnShadow();
                        screenModeButton.setVisibility(View.VISIBLE);
                        screenLedModeButton.setVisibility(View.VISIBLE);
                    }

                    // checkScreenColorStatus reads this back at the next launch, but only on
                    // devices with a usable LED.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(SCREEN_COLOR_STATUS_KEY, pickedColor);
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        colorPickerButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Sets the flag that lets onItemSelected apply colors, preselects the row for the
                // current color, then opens the dropdown. An unknown pickedColor returns before
                // the dropdown opens.
                colorSpinnerClicked= true;
                switch(pickedColor)
                {
                    case Color.WHITE	: dynamicSpinner.setSelection(0);
                        break;
                    case Color.RED      : dynamicSpinner.setSelection(1);
                        break;
                    case Color.GREEN    : dynamicSpinner.setSelection(2);
                        break;
                    case Color.BLUE     : dynamicSpinner.setSelection(3);
                        break;
                    case Color.YELLOW   : dynamicSpinner.setSelection(4);
                        break;
                    case Color.MAGENTA  : dynamicSpinner.setSelection(5);
                        break;
                    case color_warm_white  : dynamicSpinner.setSelection(6);
                        break;
                    case color_cold_white  : dynamicSpinner.setSelection(7);
                        break;
                    default:
                        return;

                }
                dynamicSpinner.performClick();
            }
        });

        freqFlashBlinkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {




            @Override
            public void onProgressChanged(SeekBar seekBar, final int progressValue, boolean fromUser) {

                // Reaching 0 idles the light immediately, even during a drag. A positive value
                // only takes effect when the drag ends in onStopTrackingTouch.
                freqFlashBlink = progressValue;
                if(freqFlashBlink >0) {
                    freqFlashBlinkSeekBar.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.xml.selected_background));
                    freqFlashBlinkSeekBar.setAlpha(1.0f);
                }
                else {
                    freqFlashBlinkSeekBar.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.xml.noselected_background));
                    freqFlashBlinkSeekBar.setAlpha(0.1f);
                    setIdleFlashlight();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The light is idled first, so checkBlinking starts the new frequency from the
                // dark state. With progress 0, it settles in stable idle mode.
                setIdleFlashlight();
                checkBlinking();
            }
        });

        flashingButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Toggles between no blinking and a preset progress of 7. setProgress runs
                // onProgressChanged, which updates freqFlashBlink before checkBlinking reads it.
                if (freqFlashBlink == 0)
                    freqFlashBlinkSeekBar.setProgress(7);
                else
                    freqFlashBlinkSeekBar.setProgress(0);
                checkBlinking();
            }
        });

        showOptionButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(isSettingVisible)
                {
                    // Hiding the option panels also stops blinking and returns to stable mode, so
                    // blinking never continues with its controls hidden.
                    if(freqFlashBlink >0) {
                        freqFlashBlinkSeekBar.setProgress(0);
                        checkBlinking();
                    }
                    showOptionButton.setAlpha(0.5f);
                    modeLayout.setVisibility(View.INVISIBLE);
                    flashingButton.setVisibility(View.INVISIBLE);
                    settingLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    showOptionButton.setAlpha(1.0f);
                    modeLayout.setVisibility(View.VISIBLE);
                    flashingButton.setVisibility(View.VISIBLE);
                    settingLayout.setVisibility(View.VISIBLE);
                }

                isSettingVisible = !isSettingVisible;
            }
        });

        screenModeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {


                // On API level 23 and later, missing WRITE_SETTINGS access sends the user once per
                // activity instance to the system page that grants it. isCloseAppOnPause is
                // cleared first, so the resulting pause does not finish the activity.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!Settings.System.canWrite(mainActivity) && !isScreenBrightDialogShowed) {
                        isScreenBrightDialogShowed = true;
                        isCloseAppOnPause = false;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.allow_bright_change), Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.allow_bright_change), Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.allow_bright_change), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

                        intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                        startActivity(intent);
                    }


                }
                // Any mode switch goes through setIdleFlashlight, so the light is off and the
                // blink loop stopped before flashMode changes.
                setIdleFlashlight();
                // Without a usable LED the activity is already in SCREEN_MODE, so the tap only
                // shows the screen-only toast.
                if(!isLedSupport && flashMode == SCREEN_MODE) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(flashMode != SCREEN_MODE && !isScreenInfoShowed){
                    isScreenInfoShowed = true;

                }
                flashMode = SCREEN_MODE;
                setModeBtnShadow();
            }
        });

        screenLedModeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // LED-dependent modes reject the tap with a toast and leave flashMode unchanged
                // when no usable LED is available.
                if(!isLedSupport) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
                    return;
                }
                setIdleFlashlight();
                if(flashMode != SCREEN_LED_MODE && !isScreenLedInfoShowed){
                    isScreenLedInfoShowed = true;
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.screen_led_flashlight),Toast.LENGTH_SHORT).show();

                }
                flashMode = SCREEN_LED_MODE;
                setModeBtnShadow();
            }
        });


        ledModeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The screen mode buttons are made visible before the LED check, so they reappear
                // even when the tap is rejected.
                screenModeButton.setVisibility(View.VISIBLE);
                screenLedModeButton.setVisibility(View.VISIBLE);
                if(!isLedSupport) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
                    return;
                }
                setIdleFlashlight();
                if(flashMode != LED_MODE && !isLedInfoShowed)
                {
                    isLedInfoShowed = true;

                }
                flashMode = LED_MODE;
                setModeBtnShadow();
            }
        });




        infoButton.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                // Toggles the ad opt-out and commits it. shouldShowmAdsView reads the stored flag
                // only in onCreate, and checkShowAds runs once, so the change applies from the
                // next launch.
                isAdsDisabled = !isAdsDisabled;
                String str = isAdsDisabled?"Ads disabled, reopen the app. Share the flashlight with your friends. Regards, Torchmaker":"Ads enabled. Thank you! Reopen the app. Regards, Torchmaker";
                Toast.makeText(getApplicationContext(),str,Toast.LENGTH_LONG).show();

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(NO_ADS_KEY, isAdsDisabled);
                editor.commit();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("No ADS button click")
                        .build());
                return true;
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(FullscreenActivity.this);
                dlgAlert.setMessage(getResources().getString(R.string.flashlight_info));
                dlgAlert.setTitle(getResources().getString(R.string.flashlight_info_title));

                dlgAlert.setCancelable(true);
                dlgAlert.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                dlgAlert.setPositiveButton(getResources().getString(R.string.rate_flashlight),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Each leaving button clears isCloseAppOnPause, so opening the
                                // browser does not finish the activity in onPause.
                                isCloseAppOnPause = false;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                String str =  "https://play.google.com/store/apps/details?id="+PACKAGE_NAME;

                                i.setData(Uri.parse(str));
                                startActivity(i);

                            }
                        });
                dlgAlert.setNeutralButton(getResources().getString(R.string.privacy_policy),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isCloseAppOnPause = false;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                String str =  "http://www.apps.example/app/policy/?package="+PACKAGE_NAME;
                                i.setData(Uri.parse(str));
                                startActivity(i);

                            }
                        });
                dlgAlert.create().show();
                // The info dialog confirms the tap with a 100 ms vibration when vibration is
                // enabled.
                if(isVibrateOn)
                    myVib.vibrate(100);
                mTracker.setScreenName("Info screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            }
        });

        soundButton.setOnClickListener(new View.OnClickListener(){
            @Override


            public void onClick(View v) {
                // Flips the flag and commits it. checkSoundStatus then re-reads the committed
                // value to set the icon.
                if(isSoundOn)
                    isSoundOn = false;
                else

                    isSoundOn = true;

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(SOUND_STATUS_KEY, isSoundOn);
                editor.commit();
                checkSoundStatus();
                if(isVibrateOn)
                    myVib.vibrate(100);
            }
        });
        autoOnButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only turning auto-on off shows a toast. The flag is read in onCreate, so it
                // affects the next launch.
                if(isAutoOn) {
                    isAutoOn = false;
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.automatic_launch_turned_off),Toast.LENGTH_SHORT).show();
                }
                else

                    isAutoOn = true;

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(AUTO_ON_STATUS_KEY, isAutoOn);
                editor.commit();
                checkAutoOnStatus();
                if(isVibrateOn)
                    myVib.vibrate(100);
            }
        });
        vibrateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isVibrateOn)
                    isVibrateOn = false;
                else
                    isVibrateOn = true;

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(VIBRATE_STATUS_KEY, isVibrateOn);
                editor.commit();
                checkVibrateStatus();
                // The confirming vibration happens only when vibration has just been turned on.
                if(isVibrateOn)
                    myVib.vibrate(100);
            }
        });

        btn.setOnTouchListener(new View.OnTouchListener() {

            /* Called when a touch event is dispatched to a view. This allows listeners to
             * get a chance to respond before the target view.
             */
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                // Only ACTION_DOWN acts, so the light switches on first contact. Returning true
                // consumes the whole gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The permission is re-checked on each press because it may have been granted
                    // in system settings since onCreate. This only upgrades the flag from false to
                    // true.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(mainActivity)) {
                            isPermissionWriteSettings = true;
                        }

                    }
                    // The rating dialog is offered only when switching the light off, on launches
                    // 3 to 99.
                    if(isEnabledFlashlight && viewCounter >2 && viewCounter<100)
                        showRateDialog();
                    try {
                        if(isEnabledFlashlight){
                            setIdleFlashlight();

                            isEnabledFlashlight = false;
                            doVibrateSound(SOUND_OFF);
                        }
                        else{

                            // In blink mode, blink2 lights the first step and starts the loop. In
                            // screen modes, brightness is forced to manual 250 when allowed, and
                            // the button is dimmed. Stable mode goes through setFlashlightOn.
                            isEnabledFlashlight = true;
                            if (action_flashlight == ACTION_BLINK_LIGHT){
                                blink2();

                                if(flashMode==LED_MODE) screen.setBackgroundResource(R.drawable.bg);
                                if ((flashMode == SCREEN_MODE || flashMode == SCREEN_LED_MODE)&& curBrightnessValue != 0 && isPermissionWriteSettings) {
                                    Settings.System.putInt(getContentResolver(),
                                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                    Settings.System.putInt(getContentResolver(),
                                            Settings.System.SCREEN_BRIGHTNESS,
                                            250);
                                    btn.setAlpha(0.2f);
                                }
                                if (flashMode == SCREEN_MODE || flashMode == SCREEN_LED_MODE )
                                    btn.setAlpha(0.2f);
                            }
                            if(action_flashlight == ACTION_STABLE_LIGHT) {
                                setFlashlightOn();
                            }
                            btn.setImageResource(R.drawable.button_on);
                            doVibrateSound(SOUND_ON);
                        }

                    } catch (Exception e) {
                        // Exceptions from LED or settings calls are shown as a toast, and the
                        // event is still consumed.
                        toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
                return true;
            }
        });
    }

    /**
     * Applies freqFlashBlink. A nonzero value selects blink mode and starts the loop at once with
     * blink2. Zero selects stable mode and idles the light. Each callsite in this class sets the
     * seek bar progress before calling it.
     */
    void checkBlinking(){
        if (freqFlashBlink != 0) {
            if(action_flashlight != ACTION_BLINK_LIGHT && !isBlinkingInfoShowed){
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.flashing_mode),Toast.LENGTH_SHORT).show();
                isBlinkingInfoShowed = true;
            }
            action_flashlight = ACTION_BLINK_LIGHT;
            flashingButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.xml.selected_background));
            isEnabledFlashlight = true;
            blink2();
            btn.setImageResource(R.drawable.button_on);
            if(flashMode==LED_MODE) screen.setBackgroundResource(R.drawable.bg);
            setControlInvisible();
            // Same brightness rule as the main button: screen modes force manual brightness only
            // when the saved level is nonzero and writing is permitted.
            if ((flashMode == SCREEN_MODE || flashMode == SCREEN_LED_MODE) && curBrightnessValue != 0 && isPermissionWriteSettings) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        250);
                btn.setAlpha(0.2f);
            }
            if (flashMode == SCREEN_MODE || flashMode == SCREEN_LED_MODE )
                btn.setAlpha(0.2f);
            doVibrateSound(SOUND_ON);

        } else {
            // stable light
            action_flashlight = ACTION_STABLE_LIGHT;
            flashingButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.xml.noselected_background));
            setIdleFlashlight();
            doVibrateSound(SOUND_OFF);
        }

    }
    void setControlsVisible()
    {
        // The option button is always shown again, but the panels only reappear if the user had
        // opened them.
        showOptionButton.setVisibility(View.VISIBLE);
        if (isSettingVisible)
        {

            modeLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            flashingButton.setVisibility(View.VISIBLE);

        }
    }
    void setControlInvisible()
    {

        // Controls are hidden only in screen modes, where they would cover the lit area. In
        // LED_MODE they stay usable.
        if (flashMode == SCREEN_MODE || flashMode == SCREEN_LED_MODE)
        {
            showOptionButton.setVisibility(View.INVISIBLE);
            modeLayout.setVisibility(View.INVISIBLE);
            settingLayout.setVisibility(View.INVISIBLE);
            flashingButton.setVisibility(View.INVISIBLE);

        }

    }

    void doVibrateSound(int sound)
    {
        // The previous MediaPlayer is released before a new one is created, so at most one is
        // held. A failure, such as MediaPlayer.create returning null, is reported to analytics
        // instead of crashing.
        try {        if(isVibrateOn)
            myVib.vibrate(100);
            if(isSoundOn){

                if (mp != null) {
                    mp.release();
                }
                if (sound == SOUND_OFF )
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.click_off3);
                else
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.click_on3);
                mp.start();

            }}
        catch(Exception e){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("doVibrateSound error")
                    .build());
            return;
        }
    }

    private void checkSoundStatus() {
        // Sound, vibration and auto-on all default to true, so a first launch starts lit with
        // vibration and sound.
        isSoundOn = sharedPref.getBoolean(SOUND_STATUS_KEY, true);
        if(isSoundOn)
            soundButton.setImageResource(R.drawable.sound_on2);
        else
            soundButton.setImageResource(R.drawable.sound_off2);

    }


    private void checkVibrateStatus() {
        isVibrateOn = sharedPref.getBoolean(VIBRATE_STATUS_KEY, true);
        if(isVibrateOn)
            vibrateButton.setImageResource(R.drawable.vibrate_on);
        else
            vibrateButton.setImageResource(R.drawable.vibrate_off);

    }

    private void checkAutoOnStatus() {
        isAutoOn = sharedPref.getBoolean(AUTO_ON_STATUS_KEY, true);
        if(isAutoOn)
            autoOnButton.setImageResource(R.drawable.auto_on);
        else
            autoOnButton.setImageResource(R.drawable.auto_off);

    }

    private void checkScreenColorStatus() {
        // Screen-only devices start with white on every launch. The saved color is used only when
        // a usable LED was found.
        if(isLedSupport)
            pickedColor = sharedPref.getInt(SCREEN_COLOR_STATUS_KEY, Color.WHITE);
        else
            pickedColor = Color.WHITE;
        colorPickerButton.setBackgroundColor(pickedColor);
    }


    /**
     * Adapter for the color spinner. Each row gets its name from colorsStr and its swatch from
     * arr_color at the same index, and both the closed spinner and its dropdown go through
     * getCustomView.
     */
    public class MyAdapter extends ArrayAdapter<String>{

        int[] arr_color = {
                Color.WHITE,
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.YELLOW,
                Color.MAGENTA,
                color_warm_white,
                color_cold_white

        };
        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, and convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.spinner_row, parent, false);
            TextView label = (TextView)row.findViewById(R.id.colorName);
            label.setText(colorsStr[position]);

            ImageView icon = (ImageView)row.findViewById(R.id.colorImage);
            icon.setBackgroundColor(arr_color[position]);

            return row;
        }
    }

    /**
     * Fills the screen with pickedColor, dims the main button and hides controls in screen modes.
     * When allowed, it also forces manual brightness 250, which setIdleFlashlight or onStop write
     * back.
     */
    void setScreenOn()
    {
        screen.setBackgroundColor(pickedColor);
        btn.setAlpha(0.2f);
        setControlInvisible();
        if(curBrightnessValue != 0 && isPermissionWriteSettings) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    250);
        }
    }
    /**
     * Only the view is reset here. Brightness is written back by setIdleFlashlight, which calls
     * this through setFlashlightOff.
     */
    void setScreenOff()
    {

        screen.setBackgroundColor(Color.BLACK);
        screen.setBackgroundResource(R.drawable.bg);
        setControlsVisible();
    }
    /**
     * Switches on a steady light for flashMode and marks the lit phase. The main button and the
     * auto-on runnable call it.
     */
    private void setFlashlightOn()
    {
        isEnabledFlashlight = true;
        switch (flashMode)
        {
            case LED_MODE:
                if (isLedSupport) {
                    isLedON = led.setLedLightOn();
                    screen.setBackgroundResource(R.drawable.bg);
                }else {
                    setScreenOn();
                }
                break;
            case SCREEN_MODE:
                setScreenOn();
                break;
            case SCREEN_LED_MODE:
                if (isLedSupport)
                    isLedON = led.setLedLightOn();
                setScreenOn();
                break;
        }
        // If setLedLightOn returned false in LED_MODE or SCREEN_LED_MODE, the activity switches to
        // SCREEN_MODE and disables the LED for this session. It then lights the screen so the user
        // still gets light.
        if(!isLedON && flashMode != SCREEN_MODE) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
            flashMode = SCREEN_MODE;
            isLedSupport = false;
            setModeBtnShadow();
            setScreenOn();
        }
        isToggled = true;
        btn.setImageResource(R.drawable.button_on);

    }
    /**
     * Switches off only what flashMode lit and clears isToggled. isEnabledFlashlight is left to
     * setIdleFlashlight, which calls this.
     */
    private void setFlashlightOff()
    {

        switch (flashMode) {
            case LED_MODE:
                if (isLedSupport) {
                    led.setLedLightOff();
                }else {
                    setScreenOff();

                }
                break;
            case SCREEN_MODE:
                setScreenOff();
                break;
            case SCREEN_LED_MODE:
                if (isLedSupport) {
                    led.setLedLightOff();
                }
                setScreenOff();
                break;
        }


        isToggled = false;
    }

}
