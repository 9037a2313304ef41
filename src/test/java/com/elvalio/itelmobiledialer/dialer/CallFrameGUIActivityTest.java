/*
 * Drives the call screen under Robolectric the way the calling engine would. Each test opens
 * CallFrameGUIActivity with the extras the engine puts on its intent, then acts on its views,
 * keys, sensors or Bluetooth shadows. It then checks the texts and visibilities shown and the
 * ordered commands the screen sent back. Engine events arrive as local broadcasts, and the
 * lifecycle controller kept by open is reused later to pause, resume or destroy the screen, which
 * is when toggles left on get switched off.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.media.CallQualityMonitor;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
    /**
     * The command list TestHost hands out; tests keep reading this same object and clear it when
     * they want to check only what follows a step.
     */
    private List<String> commands;
    /**
     * Kept so a test can drive the lifecycle after opening, for example pause().stop().destroy()
     * to see what the screen sends when it leaves.
     */
    private ActivityController<CallFrameGUIActivity> controller;
    private CallFrameGUIActivity activity;

    @Before
    public void setUp() {
        TestHost.start();
        commands = TestHost.engineCommands();
    }

    /** The engine opens the call screen. */
    private void open(String fromDialer, String number, boolean fromDialogue) {
        // The screen reads these extras on creation: from_dialer picks the incoming layout (accept
        // and decline) or the outgoing one (end call), number is looked up among the contacts, and
        // fromDialogue set to true makes an incoming call be accepted at once.
        Intent intent = new Intent(TestHost.context(), CallFrameGUIActivity.class)
                .putExtra("from_dialer", fromDialer).putExtra("number", number).putExtra("fromDialogue", fromDialogue);
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and receivers are registered before any test step.
        controller = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
        activity = controller.get();
    }

    private void engineSays(String callState) {
        // Sent through LocalBroadcastManager, so only receivers registered with that manager in
        // this process get it; the screen acts on the call_state extra, such as connected,
        // link_quality or ended.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("call_state", callState));
        // Called with a condition that always holds, after each broadcast and each click, so
        // whatever settle runs has happened before the caller checks the screen.
        TestHost.settle(() -> true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestHost.settle(() -> true);
    }

    @Test
    public void anIncomingCallShowsTheCallerAndTheAcceptDeclineRow() {
        // A real 4 by 4 PNG is stored as the contact's photo, so the screen has image bytes to
        // decode into the contact_image drawable.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        TestHost.addContact("Bob Jones", "555 0123", photo.toByteArray(), false);
        // The stored number "555 0123" and the called "5550123" differ by a space, so the name
        // shown proves the lookup matches them despite it.
        open("incoming", "5550123", false);
        assertEquals("Bob Jones", text(R.id.nametview));
        assertEquals("5550123", text(R.id.numtview));
        assertEquals("Incoming call", text(R.id.statustview));
        assertEquals(View.VISIBLE, visibility(R.id.accept_decline_button_space));
        assertEquals(View.INVISIBLE, visibility(R.id.endcall_button_space));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.contact_image)).getDrawable());
        // Opening an incoming call that was not accepted in a dialogue sends nothing; compare
        // aCallAcceptedInADialogueIsAcceptedAtOnce.
        assertTrue(commands.isEmpty());
    }

    @Test
    public void anOutgoingCallToAStrangerShowsUnknownAndTheEndCallRow() {
        open("outgoing", "555 0999", false);
        assertEquals("Unknown", text(R.id.nametview));
        assertEquals("Calling…", text(R.id.statustview));
        assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));
        assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
    }

    @Test
    public void buttonsAndCallKeysAnswerDeclineAndEnd() {
        open("incoming", "555 0999", false);
        click(R.id.accept_button);
        click(R.id.decline_button);
        click(R.id.endcall_button);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL)));
        // Dial keys and delete are taken without a command; other keys go to the system.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        TestHost.settle(() -> true);
        // Traced in order: the accept button gives accept, the decline and end-call buttons each
        // give reject, the CALL key gives accept and the ENDCALL key gives reject; the digit,
        // delete and volume keys add nothing.
        assertEquals(List.of("from_call=accept", "from_call=reject", "from_call=reject", "from_call=accept", "from_call=reject"), commands);
    }

    @Test
    public void aCallAcceptedInADialogueIsAcceptedAtOnce() {
        open("incoming", "555 0999", true);
        TestHost.settle(() -> true);
        // With fromDialogue true, opening alone produces one accept command, with no click.
        assertEquals(List.of("from_call=accept"), commands);
    }

    @Test
    public void togglesSendTheirCommandsAndAreSwitchedOffOnLeaving() {
        open("outgoing", "555 0999", false);
        click(R.id.mute_button);
        click(R.id.mute_button);
        click(R.id.speaker_button);
        click(R.id.sound_button);
        click(R.id.sound_button);
        click(R.id.mute_button);
        // Each toggle sends start on its first click and stop on the next, except sound, whose
        // first click sends stop_sound, so sound starts out on. After these six clicks, mute and
        // speaker are on and sound is back on.
        assertEquals(List.of("from_call=start_mute", "from_call=stop_mute", "from_call=start_speaker",
                "from_call=stop_sound", "from_call=start_sound", "from_call=start_mute"), commands);
        // speakerOn is static, so it records the speaker state on the class rather than on this
        // one screen.
        assertTrue(CallFrameGUIActivity.speakerOn);
        commands.clear();
        controller.pause().stop().destroy();
        TestHost.settle(() -> true);
        // On destroy the screen switches off only what is still on, speaker then mute; sound, back
        // in its starting state, sends nothing.
        assertEquals(List.of("from_call=stop_speaker", "from_call=stop_mute"), commands);
    }

    @Test
    public void bluetoothAsksToEnableTheAdapterThenUsesTheConnectedHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, and a headset proxy with one connected device is registered
        // before the screen opens, so the screen gets it when it asks for the HEADSET profile.
        shadowOf(adapter).setEnabled(false);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        open("outgoing", "555 0999", false);

        click(R.id.bluetooth_button);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Nothing is sent to the engine while the enable request is pending.
        assertTrue(commands.isEmpty());
        // The shadow adapter does not switch itself on when the request returns, so the test turns
        // it on before delivering RESULT_OK, as the system would after the user agrees.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        TestHost.settle(() -> true);
        assertEquals(List.of("from_call=start_bluetooth"), commands);
        // The screen keeps the very proxy object that was registered, which assertSame checks.
        assertSame(headset, activity.bluetoothHeadset);

        commands.clear();
        controller.pause().stop().destroy();
        TestHost.settle(() -> true);
        assertEquals(List.of("from_call=stop_bluetooth"), commands);
    }

    @Test
    public void bluetoothRefusedOrWithoutHeadsetSwitchesTheButtonOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // This headset proxy has no connected device.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        open("outgoing", "555 0999", false);
        click(R.id.bluetooth_button);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        TestHost.settle(() -> true);
        assertFalse(activity.bluetoothButton.isChecked());
        // A cancelled enable request unchecks the button and sends stop_bluetooth, so the engine
        // and the button agree.
        assertEquals(List.of("from_call=stop_bluetooth"), commands);

        // With the adapter on but no headset, the user is sent to connect one; back without one,
        // the button goes off.
        commands.clear();
        shadowOf(adapter).setEnabled(true);
        click(R.id.bluetooth_button);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing and resuming plays the return from the system Bluetooth settings; still without
        // a connected headset, the button goes off.
        controller.pause().resume();
        TestHost.settle(() -> true);
        assertFalse(activity.bluetoothButton.isChecked());
        assertEquals(List.of("from_call=stop_bluetooth"), commands);
    }

    @Test
    public void theGainPanelOpensClosesAndHighlightsTheLevel() {
        open("outgoing", "555 0999", false);
        click(R.id.sound_control_button);
        assertEquals(View.VISIBLE, visibility(R.id.sound_control_panel));
        SeekBar in = activity.findViewById(R.id.in_control);
        // The label index is progress plus one: progress 2 lights in_control_3, and moving to 4
        // turns in_control_3 back to white and lights in_control_5.
        in.setProgress(2);
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.in_control_3)).getCurrentTextColor());
        in.setProgress(4);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.in_control_3)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.in_control_5)).getCurrentTextColor());
        ((SeekBar) activity.findViewById(R.id.out_control)).setProgress(3);
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.out_control_4)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.in_control_5)).getCurrentTextColor());
        click(R.id.close_button);
        assertEquals(View.GONE, visibility(R.id.sound_control_panel));
    }

    @Test
    public void theDialPadOpensAndEachKeySendsShowsAndPlaysItsDigit() {
        open("outgoing", "555 0999", false);
        assertFalse(activity.findViewById(R.id.enternumber).isShown());
        click(R.id.handle);
        assertTrue(activity.findViewById(R.id.enternumber).isShown());
        // Each getDrawable call returns a new Drawable, but drawables from one resource share
        // their ConstantState, so comparing those shows the handle now uses the close image.
        assertSame(activity.getDrawable(R.drawable.dialpad_handle_close).getConstantState(), activity.handleImage.getDrawable().getConstantState());
        click(R.id.cp_five);
        click(R.id.cp_star);
        click(R.id.cp_hash);
        assertEquals("5*#", text(R.id.enternumber));
        assertEquals(List.of("send_dtmf=5", "send_dtmf=*", "send_dtmf=#"), commands);
        // One tone plays per key; entry 1 is the star key, and 10 is ToneGenerator.TONE_DTMF_S.
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(10, ShadowToneGenerator.getPlayedTones().get(1).type());
        click(R.id.handle);
        assertFalse(activity.findViewById(R.id.enternumber).isShown());
        assertSame(activity.getDrawable(R.drawable.dialpad_handle_open).getConstantState(), activity.handleImage.getDrawable().getConstantState());
    }

    @Test
    public void theEngineConnectsReportsQualityAndEndsTheCall() {
        open("incoming", "555 0999", false);
        engineSays("connected");
        assertEquals("Connected", text(R.id.statustview));
        assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
        assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));

        // The counts are static fields on CallQualityMonitor, set before the link_quality event so
        // the screen reads them when it rates the link: 500 received with 30 missing rates as
        // good.
        CallQualityMonitor.receivedCount = 500;
        CallQualityMonitor.missingCount = 30;
        engineSays("link_quality");
        assertEquals("Good link", text(R.id.link_quality));
        assertEquals(View.VISIBLE, visibility(R.id.quality_bar));
        // The quality bar hides itself after a delay; running the main looper 3 seconds forward
        // makes it invisible again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, visibility(R.id.quality_bar));

        engineSays("ended");
        // The ended event closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkQualityThresholds() {
        open("outgoing", "555 0999", false);
        // Each pair is received, then missing. With one packet received, the label turns from Good
        // to Medium between 104 and 105 missing, and from Medium to Poor between 204 and 205.
        int[][] counts = { { 1, 104 }, { 1, 105 }, { 1, 204 }, { 1, 205 } };
        String[] expected = { "Good link", "Medium link", "Medium link", "Poor link" };
        for (int i = 0; i < counts.length; i++) {
            CallQualityMonitor.receivedCount = counts[i][0];
            CallQualityMonitor.missingCount = counts[i][1];
            CallFrameGUIActivity.updateLinkQuality(activity);
            assertEquals(expected[i], text(R.id.link_quality));
            // Each rating made with packets received resets the missing count to 0, so readings
            // don't add up across calls.
            assertEquals(0, CallQualityMonitor.getMissingCount());
        }
        // Nothing received: a network error, and the missing count carries over.
        CallQualityMonitor.receivedCount = 0;
        CallQualityMonitor.missingCount = 7;
        CallFrameGUIActivity.updateLinkQuality(activity);
        assertEquals("Network error", text(R.id.link_quality));
        assertEquals(7, CallQualityMonitor.getMissingCount());
    }

    @Test
    public void aNearReadingHidesTheScreenAndAFarOneShowsIt() {
        SensorManager sensors = (SensorManager) TestHost.context().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The proximity sensor is added before the screen opens, so it is there when the screen
        // registers its listener.
        shadowOf(sensors).addSensor(proximity);
        open("outgoing", "555 0999", false);
        // The first child of android.R.id.content is the screen's own layout root, whose
        // visibility the proximity reading switches.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A reading of 0 is near and hides the content; 5 is far and shows it again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
        assertEquals(View.INVISIBLE, content.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5 }).build());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
