/*
 * Drives an LED module over Bluetooth LE from one screen. onCreate builds the color controls and
 * starts a 2-second scan for a device whose advertised name equals LEDname; a match binds
 * BluetoothLeService and connects. Broadcasts from that service then step through service
 * discovery, a stored-color read and a module-version read, and only ACTION_FINAL_READ_SUCCESS
 * starts a 10 ms Timer. The timer polls the picker, bars and seek bars and sends the picker color,
 * a random-mode packet or two channel colors according to inputMode (1 picker, 0 random, 2 dual).
 * Button handlers, the spinner and the toggle write the same fields the timer reads, and failure
 * broadcasts cancel the timer and offer a rescan through reconnectDialog.
 */
package com.privoria.led;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields are shared by two threads: the UI thread, where the listeners, the receiver and both
 * Handlers run, and the Timer thread that runs task_10ms.
 */
public class ColorpickerActivity extends AppCompatActivity {

    /* Activity 내부 변수 선언 */
    private static final String TAG = "ColorpickerActivity";	//로그를 위한 TAG

    /**
     * True from scanLeDevice(true) until a name match, the scan timeout or scanLeDevice(false);
     * the timeout runnable and onDestroy test it to tell whether a scan is still running.
     */
    private boolean mScanning = false;
    /**
     * Compared with equals against each scanned device's name, so only an exact, case-sensitive
     * match is connected to.
     */
    private String LEDname = "Ambient Color LED";	//기기 이름

    /**
     * Saved in the scan callback before bindService, because onServiceConnected runs later and
     * passes it to connect.
     */
    private String mDeviceAddress;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until onServiceConnected and reset to null on disconnect, on reconnect and in
     * onDestroy. The spinner and timer check it for null; the button and toggle handlers call it
     * directly, so they expect a bound service.
     */
    private BluetoothLeService mBluetoothLeService;		//BLE 서비스 지정

    /**
     * Request code passed with the system enable-Bluetooth prompt started in onCreate.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Timeout in milliseconds for one scan; the runnable that scanLeDevice(true) posts fires after
     * 2000 ms and reports not found if mScanning is still set.
     */
    private static final long SCAN_PERIOD = 2000;

    /**
     * Brightness read from valueBar as 1 minus factor times position. Times 255 and cast to byte
     * it becomes byte 3 of the random and save packets: 1.0 gives int 255, whose byte bit pattern
     * is 0xFF, and 0.5 gives 127 (0x7F).
     */
    private float value;
    /**
     * Brightness read from valueBar_2ch the same way; every dual channel level is multiplied by
     * it, and 255 times it is the first argument of writeColorChar_2ch.
     */
    public float value_2ch;
    /**
     * h holds the hue in degrees computed from picker.mAngle, wrapped into 0..360 before
     * Color.HSVToColor uses it.
     */
    private float h, h_ch2;
    public float h_ch1;
    /**
     * Saturation taken from saturationBar as position times factor and combined with h and value
     * by Color.HSVToColor.
     */
    private float s;

    /**
     * Alpha bytes that are added to the 24-bit *_dual colors: 0xFF000000 + RED_dual gives opaque
     * 0xFFFF0000, and 0x30000000 + GREEN_dual gives a faint 0x3000FF00. Those RGB constants have a
     * zero top byte, so + works like a bitwise OR.
     */
    public static final int ACTIVATED_btn_color = 0xFF000000;
    public static final int DEACTIVATED_btn_color = 0x30000000;

    /**
     * nvmColor holds the color read from the module (0xFFFF0101 when the intent lacks the extra);
     * ACTION_FINAL_READ_SUCCESS applies it to the picker.
     */
    private int preWriteColor = 0xff000000, nvmColor;
    /**
     * Last single-channel color computed by the picker path or the red/green/blue buttons;
     * saveCircleHandler paints saveBtn with it, and the toggle's off branch copies it to
     * save_Prev_Color.
     */
    public int getWriteColor = 0xffffffff;

    /**
     * Packed 0xRRGGBB values with no alpha, each level already multiplied by value_2ch, passed to
     * writeColorChar_2ch.
     */
    public int getWriteColor_ch1 = 0xffffffff;
    public int getWriteColor_ch2 = 0xffffffff;

    /**
     * Raw 0..255 levels for channel 1, set by the btn_ch1_* presets. They start at 0xFF each while
     * channel 2 starts at 0; entering dual mode from the spinner sets them to red and green.
     */
    public int dual_ch1_red = 0xff;
    public int dual_ch1_green = 0xff;
    public int dual_ch1_blue = 0xff;

    public int dual_ch2_red = 0x0;
    public int dual_ch2_green = 0x0;
    public int dual_ch2_blue = 0x0;
    /**
     * mSeekBar_2ch progress (0..40) masked to a byte; it is the last writeColorChar_2ch argument
     * and paces the timer's preview ramp.
     */
    public int dual_period = 0x0;
    /**
     * Preview colors computed on the Timer thread and handed to valueBar_2ch through
     * SIMULATION_CHANGE; channel 1 brightens as channel 2 dims.
     */
    public int SIMULATION_COLOR_ch1 = 0x000000;
    public int SIMULATION_COLOR_ch2 = 0x000000;

    /**
     * Color restored when the toggle turns back on in picker mode; the toggle's off branch, the
     * picker path of the timer and the red/green/blue buttons keep it equal to getWriteColor.
     */
    private int save_Prev_Color = 0x00;

    /**
     * Direction of the preview ramp: false rises toward 1023, true falls toward 0.
     */
    public boolean DUAL_IncDec_STATE = false;
    /**
     * Ramp position, clamped to 1023 at the top and reset to 1 at the bottom; scales channel 1's
     * brightness up and channel 2's down.
     */
    public int MOVING_DUAL_WEIGHTING = 0;
    /**
     * Recomputed on every dual tick from dual_period: the number of ticks to wait between steps,
     * and the step multiplier.
     */
    private int delta_timer = 0;
    private int delta_value = 0;
    /**
     * Counts timer runs since the last ramp step.
     */
    public int GLOBAL_TIMER = 0;
    private int PANORAMA_TIMER = 0;
    private int PANORAMA_TIMER_2ch = 0;
    public boolean IsmSeekTouched = false;	//1ch 타이머 변경시에만 값 바꾸는 함수 사용
    /**
     * Set by touches on mSeekBar_2ch and cleared once the timer's dual branch has run after it.
     */
    public boolean IsmSeekTouched_2ch = false;

    /**
     * Guards that keep reconnectDialog and versionCheckDialog to one open dialog each; the
     * dialog's buttons clear them.
     */
    private boolean isReconnectDialog = false;
    private boolean isVersionDialog = false;
    /**
     * Module version from the MODULE_VERSION extra (1 when the extra is missing). It is 0 before
     * the first read, and dual mode needs 2.
     */
    private int mVersion;

    /**
     * The one four-byte buffer reused by every saveRandomMode call. Byte 0 is 0x11, 0x22 or 0x33
     * by mode, byte 1 is 0x00 for live updates and 0x01 from the save dialog, and in random mode
     * byte 2 is the mSeekBar progress and byte 3 is 255*value.
     */
    private byte[] byteSaveInfoArray = new byte[4];
    /**
     * 1 picker, 0 random, 2 dual, set from spinner positions 0, 1 and 2; the timer reads it to
     * choose what to send.
     */
    private int inputMode = 1;



    //Activity내부 View 선언
    private Spinner modeSpinner;
    /**
     * One panel per mode; each mode change shows one and hides the other two, and the timer reads
     * ch2Layout's visibility to choose its branch.
     */
    private LinearLayout inputLayout, randomLayout, ch2Layout;
    private Button saveBtn;
    /**
     * Both bars run 0..40 and start at 20 (set in onCreate); their listeners only raise flags that
     * the timer consumes.
     */
    private SeekBar mSeekBar, mSeekBar_2ch;
    private ToggleButton tb;

    /**
     * Twelve preset buttons per channel; each is painted with its *_dual color, strong when
     * selected and at 0x30 alpha otherwise.
     */
    private Button dual_red_ch1, dual_green_ch1, dual_blue_ch1, dual_orange_ch1, dual_lime_ch1, dual_purple_ch1,
            dual_yellow_ch1, dual_cyan_ch1, dual_pink_ch1, dual_white_ch1, dual_brown_ch1, dual_gray_ch1;
    private Button dual_red_ch2, dual_green_ch2, dual_blue_ch2, dual_orange_ch2, dual_lime_ch2, dual_purple_ch2,
            dual_yellow_ch2, dual_cyan_ch2, dual_pink_ch2, dual_white_ch2, dual_brown_ch2, dual_gray_ch2;

    /**
     * The button that is currently highlighted in each channel; choosing another preset dims this
     * one and lights the new one.
     */
    private Button ACTIVATED_btn_Ch1_prev, ACTIVATED_btn_Ch2_prev;

    /**
     * 24-bit RGB values with alpha 0, combined with ACTIVATED_btn_color or DEACTIVATED_btn_color
     * to paint the preset buttons.
     */
    public static final int RED_dual = 0x00FF0000;
    public static final int GREEN_dual = 0x0000FF00;
    public static final int BLUE_dual = 0x000000FF;
    public static final int ORANGE_dual = 0x00FF8000;
    public static final int LIME_dual = 0x0000FF80;
    public static final int PURPLE_dual = 0x008000FF;
    public static final int YELLOW_dual = 0x00FFFF00;
    public static final int CYAN_dual = 0x0000FFFF;
    public static final int PINK_dual = 0x00FF00FF;
    public static final int WHITE_dual = 0x00FFFFFF;


    /**
     * Painted on the brown presets (WH_GREEN_dual) and on the gray presets (WH_BLUE_dual).
     */
    public static final int WH_GREEN_dual = 0x0080FF90;
    public static final int WH_BLUE_dual = 0x008B8BFF;




    /**
     * RGB of each channel's highlighted button, used to repaint it dim with opaque text when
     * another preset is chosen.
     */
    public int btn_COLOR_ch1_prev = 0x00000000;
    public int btn_COLOR_ch2_prev = 0x00000000;





    /**
     * The picker has saturationBar and valueBar attached in onCreate; the timer reads public
     * pointer flags and positions from these views directly.
     */
    private ColorPicker picker;
    private SaturationBar saturationBar;
    private ValueBar valueBar;
    /**
     * Separate from the picker: it sets value_2ch and also shows the dual preview through
     * setColor_dual.
     */
    public ValueBar valueBar_2ch;

    /**
     * Created in onCreate on the UI thread; it carries only the scan-timeout runnable, which
     * onDestroy clears with removeCallbacksAndMessages.
     */
    private Handler mHandler;

    /**
     * The polling loop created on ACTION_FINAL_READ_SUCCESS; it runs on the Timer's own thread.
     */
    TimerTask task_10ms;
    Timer timer_10ms;
    /**
     * Shown by scanLeDevice(true) and left up through connecting and the reads, until the timeout,
     * FINAL_READ_SUCCESS, a failure broadcast or onDestroy dismisses it.
     */
    private ProgressDialog mProgressDialog;








    /**
     * Builds views and listeners first, then checks for an adapter, registers the receiver and
     * starts scanning. The receiver is registered before scanLeDevice(true), so it is in place
     * before any match can bind the service and broadcasts follow.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotating the device does not recreate the activity and run this
        // method, with its scan, again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_colorpicker);

        // Entries come from R.array.mode; the selected position (0, 1 or 2) chooses the mode in
        // both the spinner and toggle listeners.
        modeSpinner = (Spinner)findViewById(R.id.spinner_mode);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
                R.array.mode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);

        inputLayout = (LinearLayout)findViewById(R.id.inputLayout);
        randomLayout = (LinearLayout)findViewById(R.id.randomLayout);
        ch2Layout = (LinearLayout)findViewById(R.id.ch2Layout);

        saveBtn = (Button)findViewById(R.id.saveBtn);
        tb = (ToggleButton)findViewById(R.id.toggleOnoffBtn);

        dual_red_ch1 = (Button)findViewById(R.id.btn_ch1_red);
        dual_green_ch1 = (Button)findViewById(R.id.btn_ch1_green);
        dual_blue_ch1 = (Button)findViewById(R.id.btn_ch1_blue);
        dual_orange_ch1 = (Button)findViewById(R.id.btn_ch1_orange);
        dual_lime_ch1 = (Button)findViewById(R.id.btn_ch1_lime);
        dual_purple_ch1 = (Button)findViewById(R.id.btn_ch1_purple);
        dual_yellow_ch1 = (Button)findViewById(R.id.btn_ch1_yellow);
        dual_cyan_ch1 = (Button)findViewById(R.id.btn_ch1_cyan);
        dual_pink_ch1 = (Button)findViewById(R.id.btn_ch1_pink);
        dual_white_ch1 = (Button)findViewById(R.id.btn_ch1_white);
        dual_brown_ch1 = (Button)findViewById(R.id.btn_ch1_brown);
        dual_gray_ch1 = (Button)findViewById(R.id.btn_ch1_gray);

        dual_red_ch2 = (Button)findViewById(R.id.btn_ch2_red);
        dual_green_ch2 = (Button)findViewById(R.id.btn_ch2_green);
        dual_blue_ch2 = (Button)findViewById(R.id.btn_ch2_blue);
        dual_orange_ch2 = (Button)findViewById(R.id.btn_ch2_orange);
        dual_lime_ch2 = (Button)findViewById(R.id.btn_ch2_lime);
        dual_purple_ch2 = (Button)findViewById(R.id.btn_ch2_purple);
        dual_yellow_ch2 = (Button)findViewById(R.id.btn_ch2_yellow);
        dual_cyan_ch2 = (Button)findViewById(R.id.btn_ch2_cyan);
        dual_pink_ch2 = (Button)findViewById(R.id.btn_ch2_pink);
        dual_white_ch2 = (Button)findViewById(R.id.btn_ch2_white);
        dual_brown_ch2 = (Button)findViewById(R.id.btn_ch2_brown);
        dual_gray_ch2 = (Button)findViewById(R.id.btn_ch2_gray);

        dual_red_ch1.setBackgroundColor(0x80FC0000);
        dual_green_ch1 = (Button)findViewById(R.id.btn_ch1_green);
        dual_blue_ch1 = (Button)findViewById(R.id.btn_ch1_blue);
        dual_orange_ch1 = (Button)findViewById(R.id.btn_ch1_orange);
        dual_lime_ch1 = (Button)findViewById(R.id.btn_ch1_lime);
        dual_purple_ch1 = (Button)findViewById(R.id.btn_ch1_purple);
        dual_yellow_ch1 = (Button)findViewById(R.id.btn_ch1_yellow);
        dual_cyan_ch1 = (Button)findViewById(R.id.btn_ch1_cyan);
        dual_pink_ch1 = (Button)findViewById(R.id.btn_ch1_pink);
        dual_white_ch1 = (Button)findViewById(R.id.btn_ch1_white);
        dual_brown_ch1 = (Button)findViewById(R.id.btn_ch1_brown);
        dual_gray_ch1 = (Button)findViewById(R.id.btn_ch1_gray);

        // Initial highlight is red for channel 1 and green for channel 2, matching
        // ACTIVATED_btn_Ch1_prev and ACTIVATED_btn_Ch2_prev set below.
        dual_red_ch1.setBackgroundColor(ACTIVATED_btn_color+RED_dual);
        dual_green_ch1.setBackgroundColor(DEACTIVATED_btn_color+GREEN_dual);
        dual_blue_ch1.setBackgroundColor(DEACTIVATED_btn_color+BLUE_dual);
        dual_orange_ch1.setBackgroundColor(DEACTIVATED_btn_color+ORANGE_dual);
        dual_lime_ch1.setBackgroundColor(DEACTIVATED_btn_color+LIME_dual);
        dual_purple_ch1.setBackgroundColor(DEACTIVATED_btn_color+PURPLE_dual);
        dual_yellow_ch1.setBackgroundColor(DEACTIVATED_btn_color+YELLOW_dual);
        dual_cyan_ch1.setBackgroundColor(DEACTIVATED_btn_color+CYAN_dual);
        dual_pink_ch1.setBackgroundColor(DEACTIVATED_btn_color+PINK_dual);
        dual_white_ch1.setBackgroundColor(DEACTIVATED_btn_color+WHITE_dual);
        dual_brown_ch1.setBackgroundColor(DEACTIVATED_btn_color+WH_GREEN_dual);
        dual_gray_ch1.setBackgroundColor(DEACTIVATED_btn_color+WH_BLUE_dual);


        dual_red_ch2.setBackgroundColor(DEACTIVATED_btn_color+RED_dual);
        dual_green_ch2.setBackgroundColor(ACTIVATED_btn_color+GREEN_dual);
        dual_blue_ch2.setBackgroundColor(DEACTIVATED_btn_color+BLUE_dual);
        dual_orange_ch2.setBackgroundColor(DEACTIVATED_btn_color+ORANGE_dual);
        dual_lime_ch2.setBackgroundColor(DEACTIVATED_btn_color+LIME_dual);
        dual_purple_ch2.setBackgroundColor(DEACTIVATED_btn_color+PURPLE_dual);
        dual_yellow_ch2.setBackgroundColor(DEACTIVATED_btn_color+YELLOW_dual);
        dual_cyan_ch2.setBackgroundColor(DEACTIVATED_btn_color+CYAN_dual);
        dual_pink_ch2.setBackgroundColor(DEACTIVATED_btn_color+PINK_dual);
        dual_white_ch2.setBackgroundColor(DEACTIVATED_btn_color+WHITE_dual);
        dual_brown_ch2.setBackgroundColor(DEACTIVATED_btn_color+WH_GREEN_dual);
        dual_gray_ch2.setBackgroundColor(DEACTIVATED_btn_color+WH_BLUE_dual);




        // Each unselected button's text uses the opaque form of its own color; the highlighted red
        // and green buttons get fixed text values.
        dual_red_ch1.setTextColor(ACTIVATED_btn_color);
        dual_green_ch1.setTextColor(ACTIVATED_btn_color+GREEN_dual);
        dual_blue_ch1.setTextColor(ACTIVATED_btn_color+BLUE_dual);
        dual_orange_ch1.setTextColor(ACTIVATED_btn_color+ORANGE_dual);
        dual_lime_ch1.setTextColor(ACTIVATED_btn_color+LIME_dual);
        dual_purple_ch1.setTextColor(ACTIVATED_btn_color+PURPLE_dual);
        dual_yellow_ch1.setTextColor(ACTIVATED_btn_color+YELLOW_dual);
        dual_cyan_ch1.setTextColor(ACTIVATED_btn_color+CYAN_dual);
        dual_pink_ch1.setTextColor(ACTIVATED_btn_color+PINK_dual);
        dual_white_ch1.setTextColor(ACTIVATED_btn_color+WHITE_dual);
        dual_brown_ch1.setTextColor(ACTIVATED_btn_color+WH_GREEN_dual);
        dual_gray_ch1.setTextColor(ACTIVATED_btn_color+WH_BLUE_dual);

        dual_red_ch2.setTextColor(ACTIVATED_btn_color+RED_dual);
        dual_green_ch2.setTextColor(0xFF800000);
        dual_blue_ch2.setTextColor(ACTIVATED_btn_color+BLUE_dual);
        dual_orange_ch2.setTextColor(ACTIVATED_btn_color+ORANGE_dual);
        dual_lime_ch2.setTextColor(ACTIVATED_btn_color+LIME_dual);
        dual_purple_ch2.setTextColor(ACTIVATED_btn_color+PURPLE_dual);
        dual_yellow_ch2.setTextColor(ACTIVATED_btn_color+YELLOW_dual);
        dual_cyan_ch2.setTextColor(ACTIVATED_btn_color+CYAN_dual);
        dual_pink_ch2.setTextColor(ACTIVATED_btn_color+PINK_dual);
        dual_white_ch2.setTextColor(ACTIVATED_btn_color+WHITE_dual);
        dual_brown_ch2.setTextColor(ACTIVATED_btn_color+WH_GREEN_dual);
        dual_gray_ch2.setTextColor(ACTIVATED_btn_color+WH_BLUE_dual);



        // Sets the starting state that the preset handlers dim and replace.
        ACTIVATED_btn_Ch1_prev = dual_red_ch1;
        ACTIVATED_btn_Ch2_prev = dual_green_ch2;

        btn_COLOR_ch1_prev = RED_dual;
        btn_COLOR_ch2_prev = GREEN_dual;





        // On, it re-enters the spinner's current mode and sends that mode's state; off, it saves
        // getWriteColor and sends color 0x00000000. The timer also checks tb on each send, so
        // later changes while off send zero in the picker and random modes.
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tb.isChecked()){
                    switch(modeSpinner.getSelectedItemPosition()){
                        case 0:
                            inputMode = 1;
                            ch2Layout.setVisibility(View.INVISIBLE);
                            randomLayout.setVisibility(View.INVISIBLE);
                            inputLayout.setVisibility(View.VISIBLE);
                            // Restores the color saved when the toggle went off, on both the
                            // picker and the module.
                            picker.setColor(save_Prev_Color);
                            mBluetoothLeService.writeColorChar(save_Prev_Color);
                            break;
                        case 1:
                            inputMode = 0;
                            ch2Layout.setVisibility(View.INVISIBLE);
                            inputLayout.setVisibility(View.INVISIBLE);
                            randomLayout.setVisibility(View.VISIBLE);

                            // Random-mode packet with byte 1 0x00; byte 3 is 255*value, so value
                            // 0.5 gives 127 (0x7F).
                            byteSaveInfoArray[0] = (byte)(0x22);
                            byteSaveInfoArray[1] = (byte)(0x00);
                            // Uses the period the bar shows, as the other random-mode packets do.
                            byteSaveInfoArray[2] = (byte)(mSeekBar.getProgress() & 0xFF);
                            byteSaveInfoArray[3] = (byte)(255*value);
                            mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                            break;
                        // Sends the same packet as case 1 and leaves inputMode as the spinner
                        // last set it.
                        case 2:
                            randomLayout.setVisibility(View.INVISIBLE);
                            inputLayout.setVisibility(View.INVISIBLE);
                            ch2Layout.setVisibility(View.VISIBLE);

                            byteSaveInfoArray[0] = (byte)(0x22);
                            byteSaveInfoArray[1] = (byte)(0x00);
                            byteSaveInfoArray[2] = (byte)(mSeekBar.getProgress() & 0xFF);
                            byteSaveInfoArray[3] = (byte)(255*value);
                            mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                            break;
                        default:
                            break;
                    }
                }
                else{
                    // Saved before writing zero, so turning back on in picker mode can restore it.
                    save_Prev_Color = getWriteColor;
                    mBluetoothLeService.writeColorChar(0x00000000);
                    inputLayout.setVisibility(View.INVISIBLE);
                    randomLayout.setVisibility(View.INVISIBLE);
                    ch2Layout.setVisibility(View.INVISIBLE);
                }

            }
        });
        // onProgressChanged only stores the progress; the period is read again with getProgress
        // each time a packet is built.
        mSeekBar_2ch = (SeekBar)findViewById(R.id.seekTimer2);
        mSeekBar_2ch.setMax(40);
        mSeekBar_2ch.setProgress(20);
        mSeekBar_2ch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PANORAMA_TIMER_2ch = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Start and stop both raise the flag, so a drag sends once as it begins and once
                // after release, but not while the thumb moves.
                IsmSeekTouched_2ch = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IsmSeekTouched_2ch = true;
            }
        });
        mSeekBar = (SeekBar)findViewById(R.id.seekTimer);
        mSeekBar.setMax(40);
        mSeekBar.setProgress(20);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PANORAMA_TIMER = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same pattern for mSeekBar; the timer sends a random packet on its next run and
                // clears IsmSeekTouched.
                IsmSeekTouched = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IsmSeekTouched = true;
            }
        });
        // Android also calls onItemSelected for the first selection when the spinner is laid out,
        // before any service is bound; cases 0 and 1 skip the BLE writes while mBluetoothLeService
        // is null.
        modeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        inputMode = 1;
                        randomLayout.setVisibility(View.INVISIBLE);
                        ch2Layout.setVisibility(View.INVISIBLE);
                        inputLayout.setVisibility(View.VISIBLE);
                        if (mBluetoothLeService != null){
                            // mAngle is negated and converted to degrees, with negatives wrapped:
                            // an mAngle of π/2 gives -90, stored as h 270.
                            float angle = (float) Math.toDegrees(-picker.mAngle);
                            if (angle < 0) h = angle+360;
                            else h = angle;
                            s = saturationBar.mSaturationPosition*saturationBar.mPosToSatFactor;
                            getWriteColor = Color.HSVToColor(new float[]{h, s, value});
                            if(tb.isChecked())mBluetoothLeService.writeColorChar(getWriteColor);		//Communicate info to BLE Server
                            // Picker-mode packet: 0x11 followed by three zero bytes, sent whether
                            // or not the toggle is on.
                            byteSaveInfoArray[0] = (byte)(0x11);
                            byteSaveInfoArray[1] = (byte)(0x00);
                            byteSaveInfoArray[2] = (byte)0x00;
                            byteSaveInfoArray[3] = (byte)0x00;
                            mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                        }
                        break;
                    case 1:
                        inputMode = 0;
                        // Reads value again before packing it into byte 3.
                        value = 1-valueBar.mPosToSatFactor*valueBar.mValuePosition;
                        inputLayout.setVisibility(View.INVISIBLE);
                        ch2Layout.setVisibility(View.INVISIBLE);
                        randomLayout.setVisibility(View.VISIBLE);
                        if (mBluetoothLeService != null){
                            byteSaveInfoArray[0] = (byte)(0x22);
                            byteSaveInfoArray[1] = (byte)(0x00);
                            byteSaveInfoArray[2] = (byte)(mSeekBar.getProgress() & 0xFF);
                            byteSaveInfoArray[3] = (byte)(255*value);
                            mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                        }
                        break;
                    case 2:
                        inputMode = 2;
                        // mVersion stays 0 until ACTION_FINAL_READ_SUCCESS, so dual mode opens
                        // only after the module reports version 2. Otherwise inputMode falls
                        // back to 1 and the version dialog is shown.
                        if(mVersion != 2 && inputMode == 2){
                            inputMode = 1;
                            versionCheckDialog();
                        }
                        else{
                            // Entering dual mode resets channel 1 to red and channel 2 to green,
                            // sends both at the bar's brightness and period, and re-highlights
                            // those two buttons if others were lit.
                            value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                            dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                            dual_ch1_red = 0xff;
                            dual_ch1_green = 0x00;
                            dual_ch1_blue = 0x00;

                            if (ACTIVATED_btn_Ch1_prev != dual_red_ch1) {
                                ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                                ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                                dual_red_ch1.setBackgroundColor(ACTIVATED_btn_color + RED_dual);
                                dual_red_ch1.setTextColor(ACTIVATED_btn_color);
                            }
                            ACTIVATED_btn_Ch1_prev = dual_red_ch1;
                            btn_COLOR_ch1_prev = RED_dual;

                            dual_ch2_red = 0x00;
                            dual_ch2_green = 0xff;
                            dual_ch2_blue = 0x00;

                            // Shifts bind tighter than |, so each scaled level lands in its own
                            // byte: value_2ch 1.0 gives ch1 0xFF0000 and ch2 0x00FF00, and 0.5
                            // turns each 0xFF into (int)127.5 = 127, so ch1 becomes 0x7F0000.
                            getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                            getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                            // (byte)(255*value_2ch) at 1.0 is int 255, sent as byte -1 (0xFF); a
                            // dual_period of 20 is sent as 0x14.
                            mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                            if (ACTIVATED_btn_Ch2_prev != dual_green_ch2) {
                                ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                                ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                                dual_green_ch2.setBackgroundColor(ACTIVATED_btn_color + GREEN_dual);
                                dual_green_ch2.setTextColor(0xFF800000);
                            }
                            ACTIVATED_btn_Ch2_prev = dual_green_ch2;
                            btn_COLOR_ch2_prev = GREEN_dual;
                        }
                        // Runs whatever the version check decided, so ch2Layout is shown even when
                        // inputMode fell back to 1; the timer's second branch then animates the
                        // preview.
                        randomLayout.setVisibility(View.INVISIBLE);
                        inputLayout.setVisibility(View.INVISIBLE);
                        ch2Layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 0 here selects random mode, the same value spinner position 1 sets.
                inputMode = 0;
            }
        });


        // Bound to the UI thread's looper, so the scan-timeout runnable runs on the UI thread.
        mHandler = new Handler();


        picker = (ColorPicker)findViewById(R.id.picker);
        saturationBar = (SaturationBar)findViewById(R.id.saturationbar);
        valueBar = (ValueBar)findViewById(R.id.valuebar);

        valueBar_2ch = (ValueBar)findViewById(R.id.valuebar4);

        // Attaching the bars lets the picker and both bars move together; valueBar_2ch stays
        // separate.
        picker.setShowOldCenterColor(false);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "블루투스를 지원하지 않는 기기입니다", Toast.LENGTH_SHORT).show();
            // finish and return before registerReceiver, so onDestroy's adapter null check skips
            // the unregister.
            finish();
            return;
        }

        // The scan below starts at once, not after the user answers the enable prompt.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Starts the chain: scan, bind, connect, discover, read color, read version, start
        // polling.
        scanLeDevice(true);
    }

    /**
     * true posts the SCAN_PERIOD timeout, sets mScanning, shows the progress dialog and starts
     * scanning with mLeScanCallback; false clears mScanning and stops that same callback object,
     * which stopLeScan needs in order to match.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A match sets mScanning to false first, so this runnable then does nothing.
                    // onDestroy removes it from mHandler.
                    if (mScanning == true) {
                        // Cleared first, so onDestroy sees that the scan has ended.
                        mScanning = false;

                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.not_found), Toast.LENGTH_LONG).show();
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);

                        // Offers a rescan; its Yes calls scanLeDevice(true) again.
                        reconnectDialog();

                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            // Indeterminate progress dialog with no title, kept until dismissed in one of the
            // paths listed at mProgressDialog.
            mProgressDialog = ProgressDialog.show(this, "", getApplicationContext().getString(R.string.Scanning), true);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    /**
     * Runs for each advertisement; the work moves to the UI thread with runOnUiThread, so
     * mScanning, the scan state and the binding are changed on one thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // getName returns null for a device that advertises no name, so such
                            // devices are skipped.
                            String name = device.getName();
                            if (name != null) {
                                if (name.equals(LEDname)) { // 우리가 원하는 이름과 맞는지 판단
                                    if (device == null) return; // device가 없으면 그냥 리턴
                                    // Cleared before stopping, so the pending timeout runnable
                                    // finds mScanning false and does nothing.
                                    mScanning = false;		//찾았으니까 더 이상 검색할 필요 x
                                    scanLeDevice(false);// will stop after first device detection
                                    mDeviceAddress = device.getAddress(); //device 주소 저장
                                    Intent gattServiceIntent = new Intent(getApplicationContext(),
                                            BluetoothLeService.class);

                                    // BIND_AUTO_CREATE creates BluetoothLeService if needed;
                                    // onServiceConnected continues the chain.
                                    bindService(gattServiceIntent, mServiceConnection,
                                            BIND_AUTO_CREATE);
                                }
                            }
                        }
                    });
                }
            };
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BluetoothLeService.LocalBinder, so the service has to run in
            // this process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            //mBluetoothLeService interface로 기기를 연결함
            mBluetoothLeService.connect(mDeviceAddress); // Attempt to connect
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so the null-checked paths stop calling the service.
            mBluetoothLeService = null;
        }
    };

    /**
     * Moves the connection forward one step per broadcast: service discovery starts the color
     * read, the color result starts the version read, and the version result starts polling. A
     * disconnect, failed discovery or failed color read all take the same failure path.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            }
            else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                // Failure path: it dismisses the progress dialog, stops polling so the timer
                // issues no more writes, shows fail_connect and offers a rescan.
                if(mProgressDialog != null){
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                }
                if(timer_10ms != null){
                    timer_10ms.cancel();
                    timer_10ms = null;
                }
                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.fail_connect),Toast.LENGTH_SHORT).show();
                reconnectDialog();
            }
            else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // First read of the chain; the NVM_READ_SUCCESS branch below handles its result.
                mBluetoothLeService.readColorChar();
            }
            else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_NOT_DISCOVERED"
                    .equals(action)) {

                if(mProgressDialog != null){
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                }

                if(timer_10ms != null){
                    timer_10ms.cancel();
                    timer_10ms = null;
                }
                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.fail_connect),Toast.LENGTH_SHORT).show();
                reconnectDialog();
            }
            else if ("com.example.bluetooth.le.ACTION_NVM_READ_SUCCESS"
                    .equals(action)) {   //인텐트 action과 일치 하는지 확인
                // Falls back to 0xFFFF0101 when the broadcast carries no NVM_COLOR extra; the
                // version read is chained next.
                nvmColor = intent.getIntExtra("com.example.bluetooth.le.NVM_COLOR",0xFFFF0101);
                mBluetoothLeService.readmoduleversion();
            }
            else if ("com.example.bluetooth.le.ACTION_FINAL_READ_SUCCESS"
                    .equals(action)) {   //인텐트 action과 일치 하는지 확인
                // 1 when the extra is missing, which keeps dual mode closed.
                mVersion = intent.getIntExtra("com.example.bluetooth.le.MODULE_VERSION",0x01);

                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.success_connect),Toast.LENGTH_SHORT).show();
                // Shows the stored color and sets the dual brightness bar to full before polling
                // begins.
                picker.setColor(nvmColor);
                valueBar_2ch.setValue(1.0f);

                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

                // The stored color becomes both the current and the restore color;
                // saveCircleHandler repaints saveBtn with it on the UI thread.
                getWriteColor = nvmColor;
                save_Prev_Color = getWriteColor;
                Message msg_ = saveCircleHandler.obtainMessage();
                saveCircleHandler.sendMessage(msg_);

                // Each run checks whether input has changed and sends only then. The
                // moving-pointer flags stay set by the views while a pointer is dragged, so the
                // color is resent every 10 ms. The touch and release flags are cleared after a
                // send, so a tap or a release sends once.
                task_10ms = new TimerTask() {
                    @Override
                    public void run() {
                        boolean isChanged = false;
                        float[] HSV_ch1 = {0.0f,0.0f,0.0f};
                        float[] HSV_ch2 = {0.0f,0.0f,0.0f};

                        if(mBluetoothLeService != null){

                            // Picker and random modes: any touch, drag or release on the picker,
                            // saturation bar or value bar, or a touch on mSeekBar, marks a change.
                            if(ch2Layout.getVisibility() == View.INVISIBLE && inputMode != 2) {
                                if (picker.isTouched_up
                                        || saturationBar.mIsUpPointer
                                        || valueBar.mIsUpPointer
                                        || picker.isTouched
                                        || picker.mUserIsMovingPointer
                                        || saturationBar.mIsMovingPointer
                                        || valueBar.mIsMovingPointer
                                        || IsmSeekTouched
                                        ) {
                                    isChanged = true;
                                }
                                value = 1 - valueBar.mPosToSatFactor * valueBar.mValuePosition;
                            }
                            else if(mVersion != 2 && ch2Layout.getVisibility() == View.VISIBLE || inputMode == 2){
                                if (valueBar_2ch.mIsMovingPointer
                                        || IsmSeekTouched_2ch
                                        || valueBar_2ch.mIsUpPointer
                                        ) {
                                    isChanged = true;
                                }
                                value_2ch = 1 - valueBar_2ch.mPosToSatFactor * valueBar_2ch.mValuePosition;

                                // With dual_period 20: delta_timer = 6 and delta_value = 4 - (2 +
                                // 1) = 1. Period 21 gives 7 and 3, and 22 gives 7 and 2, so
                                // delta_value runs 3, 2, 1 within each group of three periods.
                                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                                delta_timer = dual_period / 3;
                                delta_value = 4-(dual_period%3 + 1);

                                // 두 채널 색의 밝기를 번갈아 올리고 내리며 미리보기 색을 만든다
                                if(GLOBAL_TIMER >= delta_timer){
                                    GLOBAL_TIMER = 0;
                                    if(!DUAL_IncDec_STATE){
                                        // int += double truncates. With delta_value 1, 0 + 12.5
                                        // stores 12 and 12 + 12.5 stores 24, so the ramp rises 12
                                        // per step; on the way down 1023 - 12.5 = 1010.5 stores
                                        // 1010, 13 per step.
                                        MOVING_DUAL_WEIGHTING += delta_value*12.5;
                                        if(MOVING_DUAL_WEIGHTING >= 1023){
                                            MOVING_DUAL_WEIGHTING = 1023;
                                            DUAL_IncDec_STATE = true;
                                        }
                                    }
                                    else{
                                        MOVING_DUAL_WEIGHTING -= delta_value*12.5;
                                        if(MOVING_DUAL_WEIGHTING <= 0){
                                            MOVING_DUAL_WEIGHTING = 1;
                                            DUAL_IncDec_STATE = false;
                                        }
                                    }

                                    // value_2ch goes only into the alpha byte here, and colorToHSV
                                    // ignores alpha, so the preview's brightness comes only from
                                    // the weighting below.
                                    int dualColor_ch1 = (0xFF000000 & ((int)(255*value_2ch)<<24)) | dual_ch1_red<<16 | dual_ch1_green<<8 | dual_ch1_blue;
                                    int dualColor_ch2 = (0xFF000000 & ((int)(255*value_2ch)<<24)) | dual_ch2_red<<16 | dual_ch2_green<<8 | dual_ch2_blue;


                                    Color.colorToHSV(dualColor_ch1, HSV_ch1);
                                    Color.colorToHSV(dualColor_ch2, HSV_ch2);

                                    // Opposite ramps: at weighting 1023 channel 1 has its full V
                                    // and channel 2 has V 0; at 512 both are near half.
                                    SIMULATION_COLOR_ch1 = Color.HSVToColor(new float[]{HSV_ch1[0], HSV_ch1[1], HSV_ch1[2]*(MOVING_DUAL_WEIGHTING)/1023f});
                                    SIMULATION_COLOR_ch2 = Color.HSVToColor(new float[]{HSV_ch2[0], HSV_ch2[1], HSV_ch2[2]*(1023 - MOVING_DUAL_WEIGHTING)/1023f});

                                    // Handed to the UI thread through SIMULATION_CHANGE, created
                                    // with the activity, instead of painting valueBar_2ch from the
                                    // Timer thread.
                                    Message msg_change = SIMULATION_CHANGE.obtainMessage();
                                    SIMULATION_CHANGE.sendMessage(msg_change);
                                }
                                else{
                                    GLOBAL_TIMER += 1;
                                    // Upper bound on the counter; in the dual branch it resets to
                                    // 0 at each step first.
                                    if(GLOBAL_TIMER >= 100000)GLOBAL_TIMER = 0;

                                }
                            }

                            // Reads value again in every mode before sending.
                            if (isChanged){
                                value = 1 - valueBar.mPosToSatFactor * valueBar.mValuePosition;
                                // Picker mode: rebuilds the HSV color, sends it (zero while the
                                // toggle is off) and repaints saveBtn.
                                if(inputMode == 1){
                                    float angle = (float) Math.toDegrees(-picker.mAngle);
                                    if (angle < 0) h = angle + 360;
                                    else h = angle;
                                    s = saturationBar.mSaturationPosition*saturationBar.mPosToSatFactor;
                                    getWriteColor = Color.HSVToColor(new float[]{h, s, value});
                                    if(tb.isChecked())mBluetoothLeService.writeColorChar(getWriteColor);		//Communicate info to BLE Server
                                    else mBluetoothLeService.writeColorChar(0x00000000);

                                    save_Prev_Color = getWriteColor;
                                    Message msg = saveCircleHandler.obtainMessage();
                                    saveCircleHandler.sendMessage(msg);
                                    // Clears the one-shot touch and release flags so the next run
                                    // sends only on new input; the moving flags are left to the
                                    // views.
                                    picker.isTouched = false;
                                    picker.isTouched_up = false;
                                    saturationBar.mIsUpPointer = false;
                                    valueBar.mIsUpPointer = false;
                                }
                                else if(inputMode == 0){
                                    // Random mode: byte 2 is the current mSeekBar progress, and
                                    // byte 3 is zero while the toggle is off.
                                    save_Prev_Color = getWriteColor;
                                    byteSaveInfoArray[0] = (byte)(0x22);
                                    byteSaveInfoArray[1] = (byte)(0x00);
                                    byteSaveInfoArray[2] = (byte)(mSeekBar.getProgress() & 0xFF);
                                    if(tb.isChecked())byteSaveInfoArray[3] = (byte)(255*value);
                                    else byteSaveInfoArray[3] = (byte)0x00;
                                    mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                    IsmSeekTouched = false;
                                }
                                else if(inputMode == 2){
                                    // Sends only when the module reports version 2; the flags
                                    // below are cleared in either case.
                                    if(mVersion == 2){
                                        if(tb.isChecked()){
                                            getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                                            getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);

                                            mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);
                                        }
                                        else {
                                            // Toggle off: brightness, both colors and the period
                                            // are all zero.
                                            mBluetoothLeService.writeColorChar_2ch((byte) 0x00, 0x00, 0x00, (byte) 0x00);
                                        }
                                    }

                                    // Cleared so a release or period change sends once, not on
                                    // every run.
                                    IsmSeekTouched_2ch = false;
                                    valueBar_2ch.mIsUpPointer = false;
                                }
                            }

                        }

                    }
                };
                timer_10ms = new Timer();
                // The first run is immediate (delay 0), then every 10 ms. Each
                // ACTION_FINAL_READ_SUCCESS creates a new Timer. The failure broadcasts and
                // onDestroy cancel it and set timer_10ms back to null.
                timer_10ms.schedule(task_10ms,0,10);

            }
            else if ("com.example.bluetooth.le.ACTION_NVM_READ_FAIL"
                    .equals(action)) {   //인텐트 action과 일치 하는지 확인
                // Same failure path as a disconnect.
                if(mProgressDialog != null){
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                }

                if(timer_10ms != null){
                    timer_10ms.cancel();
                    timer_10ms = null;
                }
                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.fail_connect),Toast.LENGTH_SHORT).show();
                reconnectDialog();
            }
            else if ("com.example.bluetooth.le.ACTION_NVM_SAVE_SUCCESS"
                    .equals(action)) {   //인텐트 action과 일치 하는지 확인
                // The confirmation for the save dialog's writes.
                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.save_done),Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Runs on the thread that created it, the UI thread; passes channel 2 first, then channel 1,
     * to setColor_dual.
     */
    final Handler SIMULATION_CHANGE = new Handler(){
        public void handleMessage(Message msg)
        {
            valueBar_2ch.setColor_dual(SIMULATION_COLOR_ch2,SIMULATION_COLOR_ch1);
        }
    };

    /**
     * Repaints saveBtn with getWriteColor and derives its text color; the timer and the broadcast
     * reach it by sending a message.
     */
    final Handler saveCircleHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            saveBtn.setBackgroundColor(getWriteColor);
            // Moves RGB into the top 24 bits, flips them, shifts back with sign extension and
            // forces alpha 0xFF. Together with the next line, white 0xFFFFFFFF gives black text
            // 0xFF000000, and red 0xFFFF0000 gives white text 0xFFFFFFFF.
            int invert_color_ = 0xFF000000 | ((~(getWriteColor<<8))>>8);
            // ORs in copies shifted by 8 and 16 bits, so each byte of the result mixes several
            // flipped channels; for red the first line gives 0xFF00FFFF, and the OR fills every
            // byte to 0xFF.
            invert_color_ = (0xFF000000 | (invert_color_<<16) | (invert_color_<<8) | invert_color_);
            saveBtn.setTextColor(invert_color_);
        }
    };


    /**
     * Dispatches on the clicked view's id: the red, green and blue buttons send one single-channel
     * color, saveBtn confirms a save, and the btn_ch1_* and btn_ch2_* presets change one channel's
     * levels and send both channels.
     */
    public void mOnClick(View v){
        switch(v.getId()){
            case R.id.redBtn:
                value = 1-valueBar.mPosToSatFactor*valueBar.mValuePosition;
                // The sent color has no alpha and its red scaled by value: value 0.5 sends
                // 0x007F0000. getWriteColor keeps full red and puts 0x7F in its alpha byte
                // (0x7FFF0000), so saveCircleHandler later repaints saveBtn with that.
                int red = ((int)(value*255))<<16;
                picker.setColor(red);
                saveBtn.setBackgroundColor(red);
                mBluetoothLeService.writeColorChar(red);
                getWriteColor = (0xFF000000 & (((int)(value*255))<<24)) | 0x00FF0000;
                save_Prev_Color = getWriteColor;
                Message msg_red = saveCircleHandler.obtainMessage();
                saveCircleHandler.sendMessage(msg_red);
                break;
            case R.id.greenBtn:
                value = 1-valueBar.mPosToSatFactor*valueBar.mValuePosition;
                // Same scheme in the green byte: value 0.5 sends 0x00007F00 and stores 0x7F00FF00.
                int green = ((int)(value*255))<<8;
                picker.setColor(green);
                saveBtn.setBackgroundColor(green);
                mBluetoothLeService.writeColorChar(green);
                getWriteColor = (0xFF000000 & ((int)(value*255)<<24)) | 0x0000FF00;
                save_Prev_Color = getWriteColor;
                Message msg_green = saveCircleHandler.obtainMessage();
                saveCircleHandler.sendMessage(msg_green);
                break;
            case R.id.blueBtn:
                value = 1-valueBar.mPosToSatFactor*valueBar.mValuePosition;
                // Unshifted, so the scaled level lands in the blue byte: value 1.0 sends
                // 0x000000FF and stores 0xFF0000FF.
                int blue = (int)(value*255);
                picker.setColor(blue);
                saveBtn.setBackgroundColor(blue);
                mBluetoothLeService.writeColorChar(blue);
                getWriteColor = (0xFF000000 & ((int)(value*255)<<24)) | 0x000000FF;
                save_Prev_Color = getWriteColor;
                Message msg_blue = saveCircleHandler.obtainMessage();
                saveCircleHandler.sendMessage(msg_blue);
                break;

            // Asks first; Yes sends the current mode's packet, with byte 1 set to 0x01, four times
            // in a row, and the NVM_SAVE_SUCCESS broadcast then shows save_done.
            case R.id.saveBtn:
                if (mBluetoothLeService != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Save");
                    builder.setMessage(getApplicationContext().getString(R.string.save_state_msg));
                    builder.setPositiveButton(getApplicationContext().getString(R.string.Say_y),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(inputMode == 1){
                                        // Picker mode: 0x11, 0x01, 0x58, then 255*value, so value
                                        // 1.0 makes byte 3 0xFF.
                                        byteSaveInfoArray[0] = (byte)(0x11);
                                        byteSaveInfoArray[1] = (byte)(0x01);
                                        byteSaveInfoArray[2] = (byte)(0x58);
                                        byteSaveInfoArray[3] =  (byte)(255*value);

                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                    }
                                    else if(inputMode == 0){
                                        // Random mode: the same layout as the live random packet,
                                        // but with byte 1 set to 0x01.
                                        byteSaveInfoArray[0] = (byte)(0x22);
                                        byteSaveInfoArray[1] = (byte)(0x01);
                                        byteSaveInfoArray[2] = (byte)(mSeekBar.getProgress() & 0xFF);
                                        byteSaveInfoArray[3] = (byte)(255*value);

                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);	//random mode일때
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);	//random mode일때
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);	//random mode일때
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);	//random mode일때
                                    }
                                    else if(inputMode == 2){
                                        // Only bytes 0 and 1 are set, so bytes 2 and 3 hold
                                        // whatever the last packet left in byteSaveInfoArray.
                                        byteSaveInfoArray[0] = (byte)(0x33);
                                        byteSaveInfoArray[1] = (byte)(0x01);

                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                        mBluetoothLeService.saveRandomMode(byteSaveInfoArray);
                                    }

                                }
                            });
                    builder.setNegativeButton(getApplicationContext().getString(R.string.Say_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    // Not cancelable, so it closes only through Yes or No.
                    builder.setCancelable(false);
                    builder.show();
                }
                break;

            // The toggle's work is done by the listener set on tb in onCreate.
            case R.id.toggleOnoffBtn:

                break;

            // Every preset case follows one pattern: it reads value_2ch and the period again, sets
            // this channel's levels, repacks both channels so the other keeps its levels, sends,
            // then moves the highlight. Red sets 0xFF, 0x00, 0x00.
            case R.id.btn_ch1_red :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0xff;
                dual_ch1_green = 0x00;
                dual_ch1_blue = 0x00;

                // At value_2ch 0.8, 0.8*255 = 204 gives ch1 0xCC0000; ch2 is repacked from its
                // unchanged levels.
                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);

                // Only when another button is lit: it dims that one back to 0x30 alpha with opaque
                // text and lights this one; pressing the lit button again skips the repaint.
                if (ACTIVATED_btn_Ch1_prev != dual_red_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_red_ch1.setBackgroundColor(ACTIVATED_btn_color + RED_dual);
                    dual_red_ch1.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch1_prev = dual_red_ch1;
                btn_COLOR_ch1_prev = RED_dual;
                break;

            // Green sets 0x00, 0xFF, 0x00; at value_2ch 0.5 ch1 packs to 0x007F00.
            case R.id.btn_ch1_green :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x00;
                dual_ch1_green = 0xff;
                dual_ch1_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);

                if (ACTIVATED_btn_Ch1_prev != dual_green_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_green_ch1.setBackgroundColor(ACTIVATED_btn_color + GREEN_dual);
                    dual_green_ch1.setTextColor(0xFF800000);
                }
                ACTIVATED_btn_Ch1_prev = dual_green_ch1;
                btn_COLOR_ch1_prev = GREEN_dual;
                break;

            // Blue sets 0x00, 0x00, 0xFF; at value_2ch 0.5 ch1 packs to 0x00007F.
            case R.id.btn_ch1_blue :
            
                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x00;
                dual_ch1_green = 0x00;
                dual_ch1_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_blue_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_blue_ch1.setBackgroundColor(ACTIVATED_btn_color + BLUE_dual);
                    dual_blue_ch1.setTextColor(0xFFF0F022);
                }
                ACTIVATED_btn_Ch1_prev = dual_blue_ch1;
                btn_COLOR_ch1_prev = BLUE_dual;
                break;

            // White sets 0xFF on all three, so value_2ch 0.5 packs to 0x7F7F7F.
            case R.id.btn_ch1_white :


                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0xff;
                dual_ch1_green = 0xff;
                dual_ch1_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_white_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_white_ch1.setBackgroundColor(ACTIVATED_btn_color + WHITE_dual);
                    dual_white_ch1.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch1_prev = dual_white_ch1;
                btn_COLOR_ch1_prev = WHITE_dual;
                break;

            // Cyan sends 0x00, 0xF0, 0xFF, while the button is painted with CYAN_dual (0x00FFFF);
            // at value_2ch 0.5 it packs to 0x00787F.
            case R.id.btn_ch1_cyan :


                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x00;
                dual_ch1_green = 0xf0;
                dual_ch1_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);

                if (ACTIVATED_btn_Ch1_prev != dual_cyan_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_cyan_ch1.setBackgroundColor(ACTIVATED_btn_color + CYAN_dual);
                    dual_cyan_ch1.setTextColor(0xFF800000);
                }
                ACTIVATED_btn_Ch1_prev = dual_cyan_ch1;
                btn_COLOR_ch1_prev = CYAN_dual;
                break;

            // Gray sends 0x8B, 0x8B, 0xFF, the same RGB as WH_BLUE_dual, which paints it.
            case R.id.btn_ch1_gray :


                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x8B;
                dual_ch1_green = 0x8B;
                dual_ch1_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);

                if (ACTIVATED_btn_Ch1_prev != dual_gray_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_gray_ch1.setBackgroundColor(ACTIVATED_btn_color + WH_BLUE_dual);
                    dual_gray_ch1.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch1_prev = dual_gray_ch1;
                btn_COLOR_ch1_prev = WH_BLUE_dual;
                break;

            // Brown sends 0x80, 0xFF, 0x40, while the button is painted with WH_GREEN_dual
            // (0x80FF90).
            case R.id.btn_ch1_brown :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x80;
                dual_ch1_green = 0xff;
                dual_ch1_blue = 0x40;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_brown_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_brown_ch1.setBackgroundColor(ACTIVATED_btn_color + WH_GREEN_dual);
                    dual_brown_ch1.setTextColor(0xFF800000);
                }
                ACTIVATED_btn_Ch1_prev = dual_brown_ch1;
                btn_COLOR_ch1_prev = WH_GREEN_dual;
                break;

            // Purple sends 0x80, 0x00, 0xFF, matching PURPLE_dual; at value_2ch 0.5 it packs to
            // 0x40007F.
            case R.id.btn_ch1_purple :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x80;
                dual_ch1_green = 0x00;
                dual_ch1_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_purple_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_purple_ch1.setBackgroundColor(ACTIVATED_btn_color + PURPLE_dual);
                    dual_purple_ch1.setTextColor(0xFFF0F022);
                }
                ACTIVATED_btn_Ch1_prev = dual_purple_ch1;
                btn_COLOR_ch1_prev = PURPLE_dual;
                break;

            // Orange sends 0xFF, 0x80, 0x00, matching ORANGE_dual; at value_2ch 0.5 it packs to
            // 0x7F4000.
            case R.id.btn_ch1_orange :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0xff;
                dual_ch1_green = 0x80;
                dual_ch1_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_orange_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_orange_ch1.setBackgroundColor(ACTIVATED_btn_color + ORANGE_dual);
                    dual_orange_ch1.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch1_prev = dual_orange_ch1;
                btn_COLOR_ch1_prev = ORANGE_dual;
                break;

            // Lime sends 0x5D, 0xFF, 0x00, while the button is painted with LIME_dual (0x00FF80).
            case R.id.btn_ch1_lime :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0x5d;
                dual_ch1_green = 0xff;
                dual_ch1_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_lime_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_lime_ch1.setBackgroundColor(ACTIVATED_btn_color + LIME_dual);
                    dual_lime_ch1.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch1_prev = dual_lime_ch1;
                btn_COLOR_ch1_prev = LIME_dual;
                break;


            // Pink sends 0xFF, 0x00, 0xFF, matching PINK_dual.
            case R.id.btn_ch1_pink :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0xff;
                dual_ch1_green = 0x00;
                dual_ch1_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_pink_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_pink_ch1.setBackgroundColor(ACTIVATED_btn_color + PINK_dual);
                    dual_pink_ch1.setTextColor(0xFFF0F022);
                }
                ACTIVATED_btn_Ch1_prev = dual_pink_ch1;
                btn_COLOR_ch1_prev = PINK_dual;
                break;

            // Yellow sends 0xFF, 0xFF, 0x00, matching YELLOW_dual; at value_2ch 0.5 it packs to
            // 0x7F7F00.
            case R.id.btn_ch1_yellow :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch1_red = 0xff;
                dual_ch1_green = 0xff;
                dual_ch1_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch1_prev != dual_yellow_ch1) {
                    ACTIVATED_btn_Ch1_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    ACTIVATED_btn_Ch1_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch1_prev);
                    dual_yellow_ch1.setBackgroundColor(ACTIVATED_btn_color + YELLOW_dual);
                    dual_yellow_ch1.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch1_prev = dual_yellow_ch1;
                btn_COLOR_ch1_prev = YELLOW_dual;
                break;





            // The channel 2 presets mirror channel 1 but set dual_ch2_* and move
            // ACTIVATED_btn_Ch2_prev; channel 1's levels are repacked unchanged.
            case R.id.btn_ch2_red :
                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0xff;
                dual_ch2_green = 0x00;
                dual_ch2_blue = 0x00;

                // With channel 1 red and channel 2 now red, value_2ch 1.0 sends 0xFF0000 for both.
                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_red_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_red_ch2.setBackgroundColor(ACTIVATED_btn_color + RED_dual);
                    dual_red_ch2.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch2_prev = dual_red_ch2;
                btn_COLOR_ch2_prev = RED_dual;
                break;

            // Green for channel 2, the same levels the spinner's dual case sets.
            case R.id.btn_ch2_green :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x00;
                dual_ch2_green = 0xff;
                dual_ch2_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_green_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_green_ch2.setBackgroundColor(ACTIVATED_btn_color + GREEN_dual);
                    dual_green_ch2.setTextColor(0xFF800000);
                }
                ACTIVATED_btn_Ch2_prev = dual_green_ch2;
                btn_COLOR_ch2_prev = GREEN_dual;
                break;

            // Blue for channel 2: 0x00, 0x00, 0xFF.
            case R.id.btn_ch2_blue :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x00;
                dual_ch2_green = 0x00;
                dual_ch2_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_blue_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_blue_ch2.setBackgroundColor(ACTIVATED_btn_color + BLUE_dual);
                    dual_blue_ch2.setTextColor(0xFFF0F022);
                }
                ACTIVATED_btn_Ch2_prev = dual_blue_ch2;
                btn_COLOR_ch2_prev = BLUE_dual;
                break;

            // White for channel 2: 0xFF on all three.
            case R.id.btn_ch2_white :


                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0xff;
                dual_ch2_green = 0xff;
                dual_ch2_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_white_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_white_ch2.setBackgroundColor(ACTIVATED_btn_color + WHITE_dual);
                    dual_white_ch2.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch2_prev = dual_white_ch2;
                btn_COLOR_ch2_prev = WHITE_dual;
                break;

            // Cyan for channel 2 sends 0x00, 0xF0, 0xFF, as channel 1's cyan does.
            case R.id.btn_ch2_cyan :


                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x00;
                dual_ch2_green = 0xf0;
                dual_ch2_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);

                if (ACTIVATED_btn_Ch2_prev != dual_cyan_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_cyan_ch2.setBackgroundColor(ACTIVATED_btn_color + CYAN_dual);
                    dual_cyan_ch2.setTextColor(0xFF800000);
                }
                ACTIVATED_btn_Ch2_prev = dual_cyan_ch2;
                btn_COLOR_ch2_prev = CYAN_dual;
                break;

            // Gray for channel 2: 0x8B, 0x8B, 0xFF.
            case R.id.btn_ch2_gray :


                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x8B;
                dual_ch2_green = 0x8B;
                dual_ch2_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);

                if (ACTIVATED_btn_Ch2_prev != dual_gray_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_gray_ch2.setBackgroundColor(ACTIVATED_btn_color + WH_BLUE_dual);
                    dual_gray_ch2.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch2_prev = dual_gray_ch2;
                btn_COLOR_ch2_prev = WH_BLUE_dual;
                break;

            // Brown for channel 2: 0x80, 0xFF, 0x40.
            case R.id.btn_ch2_brown :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x80;
                dual_ch2_green = 0xff;
                dual_ch2_blue = 0x40;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_brown_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_brown_ch2.setBackgroundColor(ACTIVATED_btn_color + WH_GREEN_dual);
                    dual_brown_ch2.setTextColor(0xFF800000);
                }
                ACTIVATED_btn_Ch2_prev = dual_brown_ch2;
                btn_COLOR_ch2_prev = WH_GREEN_dual;
                break;

            // Purple for channel 2: 0x80, 0x00, 0xFF.
            case R.id.btn_ch2_purple :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x80;
                dual_ch2_green = 0x00;
                dual_ch2_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_purple_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_purple_ch2.setBackgroundColor(ACTIVATED_btn_color + PURPLE_dual);
                    dual_purple_ch2.setTextColor(0xFFF0F022);
                }
                ACTIVATED_btn_Ch2_prev = dual_purple_ch2;
                btn_COLOR_ch2_prev = PURPLE_dual;
                break;

            // Orange for channel 2: 0xFF, 0x80, 0x00.
            case R.id.btn_ch2_orange :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0xff;
                dual_ch2_green = 0x80;
                dual_ch2_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_orange_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_orange_ch2.setBackgroundColor(ACTIVATED_btn_color + ORANGE_dual);
                    dual_orange_ch2.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch2_prev = dual_orange_ch2;
                btn_COLOR_ch2_prev = ORANGE_dual;
                break;

            // Lime for channel 2: 0x5D, 0xFF, 0x00.
            case R.id.btn_ch2_lime :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0x5d;
                dual_ch2_green = 0xff;
                dual_ch2_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_lime_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_lime_ch2.setBackgroundColor(ACTIVATED_btn_color + LIME_dual);
                    dual_lime_ch2.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch2_prev = dual_lime_ch2;
                btn_COLOR_ch2_prev = LIME_dual;
                break;


            // Pink for channel 2: 0xFF, 0x00, 0xFF.
            case R.id.btn_ch2_pink :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0xff;
                dual_ch2_green = 0x00;
                dual_ch2_blue = 0xff;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_pink_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_pink_ch2.setBackgroundColor(ACTIVATED_btn_color + PINK_dual);
                    dual_pink_ch2.setTextColor(0xFFF0F022);
                }
                ACTIVATED_btn_Ch2_prev = dual_pink_ch2;
                btn_COLOR_ch2_prev = PINK_dual;
                break;

            // Yellow for channel 2: 0xFF, 0xFF, 0x00.
            case R.id.btn_ch2_yellow :

                value_2ch = 1-valueBar_2ch.mPosToSatFactor*valueBar_2ch.mValuePosition;
                dual_period = mSeekBar_2ch.getProgress() & 0xFF;
                dual_ch2_red = 0xff;
                dual_ch2_green = 0xff;
                dual_ch2_blue = 0x00;

                getWriteColor_ch1 = (int)(value_2ch*dual_ch1_red)<<16 | (int)(value_2ch*dual_ch1_green)<<8 | (int)(value_2ch*dual_ch1_blue);
                getWriteColor_ch2 = (int)(value_2ch*dual_ch2_red)<<16 | (int)(value_2ch*dual_ch2_green)<<8 | (int)(value_2ch*dual_ch2_blue);
                mBluetoothLeService.writeColorChar_2ch((byte)(255*value_2ch),getWriteColor_ch1, getWriteColor_ch2, (byte)dual_period);


                if (ACTIVATED_btn_Ch2_prev != dual_yellow_ch2) {
                    ACTIVATED_btn_Ch2_prev.setBackgroundColor(DEACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    ACTIVATED_btn_Ch2_prev.setTextColor(ACTIVATED_btn_color + btn_COLOR_ch2_prev);
                    dual_yellow_ch2.setBackgroundColor(ACTIVATED_btn_color + YELLOW_dual);
                    dual_yellow_ch2.setTextColor(ACTIVATED_btn_color);
                }
                ACTIVATED_btn_Ch2_prev = dual_yellow_ch2;
                btn_COLOR_ch2_prev = YELLOW_dual;
                break;











        }
    }


    /**
     * Passes the base context through TypekitContextWrapper.wrap before the activity uses it.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    /**
     * Lists the same eight action strings that mGattUpdateReceiver compares, so a string changed
     * in one place has to change in the other.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");//블루투스 서비스의 액션을 추가
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_NOT_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NVM_READ_SUCCESS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NVM_READ_FAIL");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NVM_SAVE_SUCCESS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_FINAL_READ_SUCCESS");
        return intentFilter; //결과를 반환한다.
    }

    /**
     * Unbinds and closes the service, stops polling and, when an adapter existed, unregisters the
     * receiver and ends the scan; the timer is cancelled here so the Timer thread stops.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothLeService != null) {
            unbindService(mServiceConnection);
            mBluetoothLeService.close();
            mBluetoothLeService = null;
        }
        if(timer_10ms != null){
            timer_10ms.cancel();
            timer_10ms = null;
        }

        // 블루투스를 지원하지 않는 기기에서는 리시버가 등록되지 않는다
        if (mBluetoothAdapter != null) {
            unregisterReceiver(mGattUpdateReceiver);
            // Leaving during the scan stops it and drops the timeout runnable, so no reconnect
            // dialog shows on the finished activity.
            if (mScanning) scanLeDevice(false);
            mHandler.removeCallbacksAndMessages(null);
            if (mProgressDialog != null) mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the module-version message at most once at a time; its only button clears
     * isVersionDialog.
     */
    private void versionCheckDialog() {
        if (isVersionDialog) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.mod_title));
        builder.setMessage(getApplicationContext().getString(R.string.module_msg));
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isVersionDialog = false;
            }
        });
        builder.setCancelable(false);
        builder.show();
        isVersionDialog = true;
    }

    /**
     * Shows at most one reconnect prompt at a time. Yes drops any old binding and scans again, so
     * a new match binds afresh; No finishes the activity.
     */
    private void reconnectDialog() {
        if (isReconnectDialog) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.fail_connect));
        builder.setMessage(getApplicationContext().getString(R.string.fail_reconnect));
        builder.setPositiveButton(getApplicationContext().getString(R.string.Say_y),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mBluetoothLeService != null){
                            // Unbound before scanLeDevice(true), whose next match calls
                            // bindService again.
                            unbindService(mServiceConnection);
                            mBluetoothLeService = null;
                        }

                        isReconnectDialog = false;
                        scanLeDevice(true);
                    }
                });
        builder.setNegativeButton(getApplicationContext().getString(R.string.Say_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(),"앱을 종료합니다",Toast.LENGTH_SHORT).show();
                        isReconnectDialog = false;
                        // Ends the activity, so onDestroy runs its cleanup.
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.show();
        isReconnectDialog = true;
    }
}
