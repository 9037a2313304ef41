/*
 * Runs the in-call screen. It shows the caller's number, contact name and photo, and turns button
 * presses, dialpad taps and hardware call keys into local broadcasts through sendAction, each
 * carrying a from_call or send_dtmf extra. Messages coming back from the dialer arrive through a
 * CallActionReceiver registered in onCreate and removed in onDestroy. onCreate chooses which of
 * the mute, speaker, bluetooth and sound toggles to show from the API level, takes a wake lock and
 * starts proximity readings. onDestroy undoes these and sends a stop command for each of speaker,
 * mute and bluetooth that is still checked. Turning bluetooth on may pass through a system enable
 * request, onActivityResult and onResume before a headset profile proxy is requested.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.CallQualityMonitor;
import com.elvalio.itelmobiledialer.media.MediaSettings;
import com.elvalio.itelmobiledialer.media.MediaStats;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * Registers itself only for the proximity sensor, so every onSensorChanged call is a proximity
 * reading.
 */
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
    private ToggleButton speakerButton;
    private ToggleButton muteButton;
    // Whether the on-screen speaker button is switched on
    public static volatile boolean speakerOn;
    private int audioMode;
    private Handler handler;
    private ToggleButton soundButton;
    private LinearLayout speakerButtonBack;
    private LinearLayout muteButtonBack;
    private LinearLayout soundButtonBack;
    private LinearLayout endCallButtonSpace;
    private LinearLayout acceptDeclineSpace;
    TextView statusText;
    TextView timerText;
    private TextView numberText;
    private TextView enterNumberText;
    private TextView nameText;
    private ImageView contactImage;
    private final boolean initialized;
    ToggleButton bluetoothButton;
    private LinearLayout bluetoothButtonBack;
    BluetoothAdapter bluetoothAdapter;
    private BluetoothProfile.ServiceListener bluetoothProfileListener;
    BluetoothHeadset bluetoothHeadset;
    /**
     * Set by setBluetoothPending and read once in the next onResume, which clears it every time.
     */
    boolean bluetoothPending;
    int retryCount;
    int headsetState;
    int callStatusCode;
    /**
     * Null when creation failed in onCreate; acquired there and released in onDestroy only while
     * still held.
     */
    PowerManager.WakeLock wakeLock;
    private BluetoothDevice bluetoothDevice;
    /**
     * Tracks whether the gain panel is showing; each press of close_button or sound_control_button
     * flips it.
     */
    private boolean soundPanelOpen;
    /**
     * Resource name of the input gain label that is currently green; clearSeekLabel reads it to
     * turn that label white again. Starts at in_control_1.
     */
    String inControlId;
    /**
     * Same as inControlId, but for the output gain bar; starts at out_control_1.
     */
    String outControlId;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private SeekBar inControlBar;
    private SeekBar outControlBar;
    private ViewGroup soundControlPanel;
    private ImageView soundControlIcon;
    TextView linkQualityText;
    ImageView linkQualityImage;
    /**
     * Volume stream in effect before onCreate changed it, put back in onDestroy.
     */
    private int originalVolumeStream;
    /**
     * Plays the local tone for each dialpad key; created in onCreate, so onClick must not run
     * before it.
     */
    DtmfTonePlayer dtmfPlayer;
    int dtmfCount;
    private MultiDirectionSlidingDrawer dialpadDrawer;
    /**
     * Made invisible in onCreate and again by hideQualityBar.
     */
    LinearLayout qualityBar;
    ImageView handleImage;
    final private int qualityScale = 5;
    /**
     * Built once in the constructor, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver dialerReceiver;
    
    public CallFrameGUIActivity() {
    	this.audioMode = 1;
        this.initialized = false;
        this.bluetoothAdapter = null;
        this.bluetoothPending = false;
        this.callStatusCode = 0;
        this.bluetoothDevice = null;
        this.soundPanelOpen = false;
        this.inControlId = "in_control_1";
        this.outControlId = "out_control_1";
        this.dtmfCount = 0;
        this.dialerReceiver = new CallActionReceiver(this);
    }
    
    /**
     * Required by SensorEventListener; accuracy changes of the proximity sensor are ignored.
     */
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
    
    
    /**
     * Hides the bar at once, then has the handler run a HideQualityBarTask 200 ms later on the UI
     * thread. handler is created in onCreate, so this needs onCreate to have run.
     */
    final void hideQualityBar() {
        this.qualityBar.setVisibility(View.INVISIBLE);
        this.handler.postDelayed(new HideQualityBarTask(this), 200L);
    }
    
    
    // Resets the colour of the previously highlighted gain label
    static void clearSeekLabel(final CallFrameGUIActivity activity, final SeekBar bar) {
        final String labelId;
        // Choosing by view id lets one method serve both bars: in_control maps to inControlId, and
        // any other bar maps to outControlId.
        if (bar.getId() == R.id.in_control) {
            labelId = activity.inControlId;
        }
        else {
            labelId = activity.outControlId;
        }
        if (labelId != null) {
            ((TextView)activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
                    .setTextColor(Color.WHITE);
        }
    }
    
    
    // Highlights the gain label that matches the seek bar position
    static void highlightSeekLabel(final CallFrameGUIActivity activity, final SeekBar bar, final int level) {
        // This overwrites the stored label name, so clearSeekLabel has to run first for the same
        // bar, or the previous label stays green. Example: moving the input bar to level 3 builds
        // in_control_3, stores it in inControlId and colours that view green.
        final String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = "in_control_" + level;
            activity.inControlId = labelId;
        }
        else {
            labelId = "out_control_" + level;
            activity.outControlId = labelId;
        }
        ((TextView)activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
                .setTextColor(Color.GREEN);
    }
    
    
    /**
     * Records the new state in the static speakerOn flag right after broadcasting, without waiting
     * for any reply.
     */
    static void setSpeaker(final CallFrameGUIActivity activity, final boolean on) {
        if (on) {
            activity.sendAction("from_call", "start_speaker");
            speakerOn = true;
        }
        else {
            activity.sendAction("from_call", "stop_speaker");
            speakerOn = false;
        }
    }
    
    
    /**
     * Every command goes out as one local broadcast. key is the extra key (from_call or
     * send_dtmf) and command is the command. Local broadcasts stay inside this app's process.
     */
    final void sendAction(final String key, final String command) {
        // Commands use this action; messages from the dialer come back on a different action,
        // com.elvalio.dialer.broadcastfromdialer, which onCreate registers.
        final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, command);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    
    /**
     * Turning on has three paths. If the adapter is off, the system enable dialog starts with
     * request code 100 and onActivityResult calls back here. On API 11 and above a headset proxy
     * is requested with a BluetoothConnectListener. On older releases start_bluetooth is sent
     * straight away. Needs bluetoothAdapter from onCreate to be non-null.
     */
    final void toggleBluetooth(final boolean on) {
        if (on) {
            if (!this.bluetoothAdapter.isEnabled()) {
                this.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.bluetoothProfileListener = new BluetoothConnectListener(this);
                // getProfileProxy exists only from API 11, hence the version check. The proxy
                // reaches the listener asynchronously.
                this.bluetoothAdapter.getProfileProxy(this, this.bluetoothProfileListener, BluetoothProfile.HEADSET);
            }
            else {
                Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
                this.sendAction("from_call", "start_bluetooth");
            }
        }
        else {
            Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
            this.sendAction("from_call", "stop_bluetooth");
        }
    }
    
    
    /**
     * Used by the accept button, the hardware call key, and by onCreate when the fromDialogue
     * extra is true.
     */
    private void acceptCall() {
        this.sendAction("from_call", "accept");
    }
    
    
    /**
     * Keeps no local state, so onDestroy reads muteButton to decide whether stop_mute is needed.
     */
    static void setMute(final CallFrameGUIActivity activity, final boolean on) {
        if (on) {
            activity.sendAction("from_call", "start_mute");
        }
        else {
            activity.sendAction("from_call", "stop_mute");
        }
    }
    
    
    /**
     * Shared by the end-call button, the decline button and the end-call key; it also starts
     * hiding the quality bar.
     */
    private void rejectCall() {
        this.sendAction("from_call", "reject");
        this.hideQualityBar();
    }
    
    
    // Shows the link quality derived from the share of missing packets
    static void updateLinkQuality(final CallFrameGUIActivity activity) {
        // With no packets received since the last reading, the link is shown as a network error
        // and the counters are left as they are.
        if (CallQualityMonitor.getReceivedCount() == 0) {
            activity.linkQualityText.setText(activity.getString(R.string.quality_network_error));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
        }
        else {
            // Integer division by 5. Example: 150 missing gives 30, which lands in the medium
            // band; 104 gives 20, which still counts as good.
            final int missingPercent = CallQualityMonitor.getMissingCount() / 5;
            // Clearing both counters makes each call judge only the packets counted since the
            // previous successful reading.
            CallQualityMonitor.resetMissingCount();
            CallQualityMonitor.resetReceivedCount();
            Log.i("jdoe", "missing % is " + missingPercent);
            if (missingPercent <= 20) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_good));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
            }
            else if (missingPercent <= 40) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_medium));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
            }
            else {
                activity.linkQualityText.setText(activity.getString(R.string.quality_poor));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
            }
        }
    }
    
    
    /**
     * Routes the volume keys to the voice call stream and swaps the accept/decline row for the
     * end-call row. onCreate uses it for outgoing calls instead of the ring stream it sets for
     * incoming ones.
     */
    final void showCallingLayout() 
    {
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        this.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
    }
    
    
    /**
     * The flag is inverted compared with setMute: true sends stop_sound and false sends
     * start_sound.
     */
    static void setSound(final CallFrameGUIActivity activity, final boolean off) {
        if (off) {
            activity.sendAction("from_call", "stop_sound");
        }
        else {
            activity.sendAction("from_call", "start_sound");
        }
    }
    
    
    /**
     * Marks bluetooth for another attempt at the next onResume.
     */
    static void setBluetoothPending(final CallFrameGUIActivity activity) {
        activity.bluetoothPending = true;
    }
    
    
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // 100 is the request code that toggleBluetooth passes with the enable request.
        if (requestCode == 100) {
            // On RESULT_OK the retry now finds the adapter enabled. On refusal the button
            // is unchecked, which fires its checked-change listener again.
            if (resultCode == RESULT_OK) {
                this.toggleBluetooth(true);
            }
            else {
                this.bluetoothButton.setChecked(false);
            }
        }
    }
    
    
    /**
     * Handles each clickable control by view id; an id not listed falls through the switch and
     * nothing happens.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.endcall_button: {
                this.rejectCall();
                break;
            }
            case R.id.accept_button: {
                this.acceptCall();
                break;
            }
            case R.id.decline_button: {
                this.rejectCall();
                break;
            }
            // Both ids toggle the same panel, so close_button closes an open panel but would open
            // a closed one.
            case R.id.close_button:
            case R.id.sound_control_button: {
                if (!this.soundPanelOpen) {
                    this.soundControlIcon.setImageResource(R.drawable.gain_on);
                    this.soundControlPanel.setVisibility(View.VISIBLE);
                }
                else {
                    this.soundControlIcon.setImageResource(R.drawable.gain_off);
                    this.soundControlPanel.setVisibility(View.GONE);
                }
                this.soundPanelOpen = !this.soundPanelOpen;
                break;
            }
            // Each dialpad key follows the same three steps: broadcast the character under
            // send_dtmf, append it to enterNumberText, and play a local tone. The tone argument
            // equals the digit for 0 to 9; star uses 10 and hash uses 11.
            case R.id.cp_one: {
                this.sendAction("send_dtmf", "1");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "1");
                this.dtmfPlayer.playTone(1);
                break;
            }
            case R.id.cp_two: {
                this.sendAction("send_dtmf", "2");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "2");
                this.dtmfPlayer.playTone(2);
                break;
            }
            case R.id.cp_three: {
                this.sendAction("send_dtmf", "3");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "3");
                this.dtmfPlayer.playTone(3);
                break;
            }
            case R.id.cp_four: {
                this.sendAction("send_dtmf", "4");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "4");
                this.dtmfPlayer.playTone(4);
                break;
            }
            case R.id.cp_five: {
                this.sendAction("send_dtmf", "5");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "5");
                this.dtmfPlayer.playTone(5);
                break;
            }
            case R.id.cp_six: {
                this.sendAction("send_dtmf", "6");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "6");
                this.dtmfPlayer.playTone(6);
                break;
            }
            case R.id.cp_seven: {
                this.sendAction("send_dtmf", "7");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "7");
                this.dtmfPlayer.playTone(7);
                break;
            }
            case R.id.cp_eight: {
                this.sendAction("send_dtmf", "8");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "8");
                this.dtmfPlayer.playTone(8);
                break;
            }
            case R.id.cp_nine: {
                this.sendAction("send_dtmf", "9");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "9");
                this.dtmfPlayer.playTone(9);
                break;
            }
            case R.id.cp_star: {
                this.sendAction("send_dtmf", "*");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "*");
                this.dtmfPlayer.playTone(10);
                break;
            }
            case R.id.cp_zero: {
                this.sendAction("send_dtmf", "0");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "0");
                this.dtmfPlayer.playTone(0);
                break;
            }
            case R.id.cp_hash: {
                this.sendAction("send_dtmf", "#");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "#");
                this.dtmfPlayer.playTone(11);
                break;
            }
        }
    }
    
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Static and shared state is reset first, so values left by an earlier call screen do not
        // carry over.
        CallFrameGUIActivity.speakerOn = false;
        this.dtmfCount = 0;
        MediaSettings.state = 0;
        MediaStats.count = 0;
        // Saved before any change, so onDestroy can restore it.
        this.originalVolumeStream = this.getVolumeControlStream();
        this.setContentView(R.layout.callframe);
        this.handler = new Handler();
        (this.qualityBar = (LinearLayout)this.findViewById(R.id.quality_bar)).setVisibility(View.INVISIBLE);
        this.linkQualityText = (TextView)this.findViewById(R.id.link_quality);
        this.linkQualityImage = (ImageView)this.findViewById(R.id.link_quality_image);
        this.soundControlIcon = (ImageView)this.findViewById(R.id.sound_control_button);
        this.soundControlPanel = (LinearLayout)this.findViewById(R.id.sound_control_panel);
        this.dialpadDrawer = (MultiDirectionSlidingDrawer)this.findViewById(R.id.dialpad_drawer);
        this.handleImage = (ImageView)this.findViewById(R.id.handle);
        this.dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
        this.dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
        this.endCallButtonSpace = (LinearLayout)this.findViewById(R.id.endcall_button_space);
        this.acceptDeclineSpace = (LinearLayout)this.findViewById(R.id.accept_decline_button_space);
        this.statusText = (TextView)this.findViewById(R.id.statustview);
        this.timerText = (TextView)this.findViewById(R.id.timertview);
        this.numberText = (TextView)this.findViewById(R.id.numtview);
        this.nameText = (TextView)this.findViewById(R.id.nametview);
        this.enterNumberText = (TextView)this.findViewById(R.id.enternumber);
        this.contactImage = (ImageView)this.findViewById(R.id.contact_image);
        (this.muteButton = (ToggleButton)this.findViewById(R.id.mute_button)).setOnCheckedChangeListener(new MuteCheckedListener(this));
        (this.bluetoothButton = (ToggleButton)this.findViewById(R.id.bluetooth_button)).setOnCheckedChangeListener(new BluetoothCheckedListener(this));
        (this.speakerButton = (ToggleButton)this.findViewById(R.id.speaker_button)).setOnCheckedChangeListener(new SpeakerCheckedListener(this));
        (this.soundButton = (ToggleButton)this.findViewById(R.id.sound_button)).setOnCheckedChangeListener(new SoundCheckedListener(this));
        this.muteButtonBack = (LinearLayout)this.findViewById(R.id.mute_button_back);
        this.bluetoothButtonBack = (LinearLayout)this.findViewById(R.id.bluetooth_button_back);
        this.speakerButtonBack = (LinearLayout)this.findViewById(R.id.speaker_button_back);
        this.soundButtonBack = (LinearLayout)this.findViewById(R.id.sound_button_back);
        (this.inControlBar = (SeekBar)this.findViewById(R.id.in_control)).setOnSeekBarChangeListener(new InControlSeekListener(this));
        (this.outControlBar = (SeekBar)this.findViewById(R.id.out_control)).setOnSeekBarChangeListener(new OutControlSeekListener(this));
        // Button set by API level: before 9 only mute and sound show; 9 and 10 show mute and
        // bluetooth; 11 and above show mute, speaker and bluetooth. Each button and its back panel
        // are set together.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.GONE);
            this.bluetoothButtonBack.setVisibility(View.GONE);
            this.muteButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.GONE);
            this.bluetoothButton.setVisibility(View.GONE);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.GONE);
            this.bluetoothButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.GONE);
            this.bluetoothButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.GONE);
        }
        else {
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.VISIBLE);
            this.bluetoothButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.VISIBLE);
            this.bluetoothButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.GONE);
        }
        this.dtmfPlayer = new DtmfTonePlayer();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Starts with the accept/decline row. The from_dialer extra below may change it, and a
        // missing value or one other than incoming or outgoing leaves it.
        this.acceptDeclineSpace.setVisibility(View.VISIBLE);
        this.endCallButtonSpace.setVisibility(View.GONE);
        // Registered before the extras are read, so messages from the dialer can update this
        // screen from this point on.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        final String fromDialer = this.getIntent().getStringExtra("from_dialer");
        if (fromDialer != null) {
            if (fromDialer.compareTo("incoming") == 0) {
                this.statusText.setText(this.getString(R.string.incoming_call));
                this.setVolumeControlStream(AudioManager.STREAM_RING);
                this.findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
            }
            else if (fromDialer.compareTo("outgoing") == 0) {
                this.statusText.setText(this.getString(R.string.calling));
                this.showCallingLayout();
            }
        }
        final String number = this.getIntent().getStringExtra("number");
        this.numberText.setText(number);
        // With no contact match, the name falls back to the unknown string. The photo tries a
        // bitmap, then a URI, and otherwise keeps the layout's own image.
        final String contactName = ContactUtils.getContactName(this, number);
        final String displayName = contactName == null ? this.getString(R.string.unknown) : contactName;
        this.nameText.setText(displayName);
        Bitmap bitmap = ContactUtils.getContactPhoto(this, number);
        if (bitmap == null) {
            final Uri uri = ContactUtils.getContactPhotoUri(this, number);
            if (uri != null) {
                this.contactImage.setImageURI(uri);
            }
        }
        else {
            this.contactImage.setImageBitmap(bitmap);
        }
        final PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        try {
            // The lock turns the screen on and keeps it at least dimmed. If creation fails,
            // wakeLock stays null, and the acquire and release checks allow for that.
            this.wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
        }
        catch (Exception ex) {}
        this.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A true fromDialogue extra accepts the call at once, before the sensor listener and wake
        // lock are set up.
        if (this.getIntent().getBooleanExtra("fromDialogue", false)) {
            this.acceptCall();
        }
        // Events arrive through this activity's handler, so
        // onSensorChanged runs on the UI thread.
        this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, this.handler);
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }
        // These flags let the window show over the keyguard, switch the display on and keep it on
        // while the window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).userActivity(SystemClock.uptimeMillis(), true);
    }
    
    
    /**
     * Undoes onCreate: restores the volume stream, unregisters the receiver and the sensor
     * listener, and releases the wake lock if it is held. Speaker, mute and bluetooth toggles
     * still checked each get their stop command, so none of those modes outlasts the screen.
     */
    protected void onDestroy() {
        this.setVolumeControlStream(this.originalVolumeStream);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialerReceiver);
        if (this.speakerButton.isChecked()) {
            this.sendAction("from_call", "stop_speaker");
        }
        if (this.muteButton.isChecked()) {
            this.sendAction("from_call", "stop_mute");
        }
        if (this.bluetoothButton.isChecked()) {
            this.sendAction("from_call", "stop_bluetooth");
        }
        this.sensorManager.unregisterListener(this);
        if(wakeLock != null && wakeLock.isHeld())
        	wakeLock.release();
        super.onDestroy();
    }
    
    
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // getNumber gives the digit, star or hash printed on the key, or zero when there is none.
        // Example: a volume key maps to no number and is neither call nor end-call, so it returns
        // false and the system still handles it.
        final char number = (char)KeyCharacterMap.load(keyEvent.getDeviceId()).getNumber(keyCode);
        // Dial keys and delete are consumed; call key accepts, end-call key rejects
        if ((number < '0' || number > '9') && number != '#' && number != '*' && keyCode != KeyEvent.KEYCODE_DEL) {
            // Digit, star, hash and delete keys return true without sending any DTMF.
            if (keyCode == KeyEvent.KEYCODE_CALL) {
                this.acceptCall();
            }
            else {
                if (keyCode != KeyEvent.KEYCODE_ENDCALL) {
                    return false;
                }
                this.rejectCall();
            }
        }
        return true;
    }
    
    
    /**
     * Only calls through; the sensor listener and wake lock stay active until onDestroy.
     */
    protected void onPause() {
        super.onPause();
    }
    
    
    /**
     * A pending bluetooth request gets a single attempt because the flag is cleared at the end of
     * every resume. If the adapter is on with API 11 or above, a headset proxy is requested with a
     * BluetoothResumeListener. If the adapter is off, the button is unchecked. On an older release
     * with the adapter on, nothing happens.
     */
    protected void onResume() {
        super.onResume();
        ActivityHelper.activityResumed();
        if (this.bluetoothPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && this.bluetoothAdapter.isEnabled()) {
            this.bluetoothProfileListener = new BluetoothResumeListener(this);
            this.bluetoothAdapter.getProfileProxy(this, this.bluetoothProfileListener, BluetoothProfile.HEADSET);
        }
        else if (this.bluetoothPending && !this.bluetoothAdapter.isEnabled()) {
            this.bluetoothButton.setChecked(false);
        }
        this.bluetoothPending = false;
    }
    
    
    // Proximity sensor: hide the screen contents while the phone is held to the face
    public void onSensorChanged(final SensorEvent sensorEvent) {
        final Window window = this.getWindow();
        // getAttributes returns the window's current parameters; the changed flags take effect
        // only once passed back through setAttributes.
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // A reading above 0 counts as far: FLAG_FULLSCREEN is cleared and the first
        // content child is shown again. A reading of 0 or less counts as near: the same bit is set
        // and the content is hidden.
        if (sensorEvent.values[0] > 0.0) {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attributes);
            ((ViewGroup)window.getDecorView().findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.VISIBLE);
        }
        else {
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ((ViewGroup)window.getDecorView().findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.INVISIBLE);
            window.setAttributes(attributes);
        }
    }
}
