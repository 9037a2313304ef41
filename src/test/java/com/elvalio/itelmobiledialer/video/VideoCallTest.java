/*
 * Runs VideoCallFrameActivity under Robolectric against shadow cameras and a shadow H.264 encoder,
 * with no real device. Each test sets the device up with cameras() and codec(), then calls open(),
 * which builds the activity and fires surfaceCreated on the preview surface. The tests then check
 * which camera is opened and previewed, that frames are encoded, the switch button, the screen
 * closing when a camera or codec is missing, and the DTMF pad.
 * VideoCallFrameActivity.previewSurfaceView and CameraManager's camera are static, so their state
 * carries from one open() to the next.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class VideoCallTest {
    /**
     * open() and the last test reassign controller and video, so after a later open they refer to
     * the newest activity.
     */
    private ActivityController<VideoCallFrameActivity> controller;
    private VideoCallFrameActivity video;

    @Before
    public void setUp() {
        TestHost.start();
        // The camera and codec shadows keep static registries, so clearing them lets cameras() and
        // codec() alone decide what each test's device has.
        ShadowCamera.clearCameraInfo();
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
    }

    /**
     * Registers ids 0 to count-1, each with a default CameraInfo; cameras(2) gives ids 0 and 1.
     */
    private static void cameras(int count) {
        for (int id = 0; id < count; id++)
            ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
    }

    /** The device's H.264 encoder, up to 640x480: here each frame comes out as it went in. */
    private static void codec() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                        .setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar }).build())
                .build());
        // The two 64000s are the shadow codec's input and output buffer sizes in bytes.
        ShadowMediaCodec.addEncoder("device.avc.encoder", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.put(in)));
    }

    /** The engine opens the screen; the window then creates the preview surface. */
    private SurfaceHolder open() {
        controller = Robolectric.buildActivity(VideoCallFrameActivity.class, new Intent().putExtra("number", "555 0100")).setup();
        video = controller.get();
        // Robolectric's fake holder creates no surface on its own, so open() fires surfaceCreated
        // on every callback the activity registered; the preview checks below depend on this.
        SurfaceHolder holder = VideoCallFrameActivity.previewSurfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(VideoCallFrameActivity.previewSurfaceView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        return holder;
    }

    private static ShadowCamera camera() {
        // Reads CameraManager's private static camera field by reflection, so each call returns
        // the shadow of the camera open at that moment; after a switch it returns the new camera.
        return shadowOf((Camera) ReflectionHelpers.getStaticField(CameraManager.class, "camera"));
    }

    @Test
    public void theFrontCameraPreviewIsEncodedUntilTheSurfaceGoes() {
        cameras(2);
        codec();
        SurfaceHolder holder = open();
        assertEquals("555 0100", ((TextView) video.findViewById(R.id.video_number)).getText().toString());
        // With two cameras the activity opens id 1; with one it opens id 0, as the third test
        // checks.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = camera();
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());
        assertEquals(View.VISIBLE, video.findViewById(R.id.cameraSwitchButton).getVisibility());
        // 320 * 240 * 3 / 2 = 115200 bytes, the size of a 320x240 frame at 12 bits per pixel.
        camera.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        camera.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        assertTrue(video.encoder.getEncodedFrames() > 0);

        VideoCallFrameActivity.updateStatusText(video, "Connected");
        assertEquals("Connected", ((TextView) video.findViewById(R.id.video_status)).getText().toString());

        // Destroying the surface must both release the shadow camera and leave CameraManager
        // reporting no open camera.
        for (SurfaceHolder.Callback callback : shadowOf(VideoCallFrameActivity.previewSurfaceView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceDestroyed(holder);
        assertTrue(camera.isReleased());
        assertFalse(CameraManager.isCameraOpen());
    }

    @Test
    public void theSwitchMovesThePreviewToTheOtherCamera() {
        cameras(2);
        codec();
        open();
        // The click must reopen on id 0 and restart the preview, so camera() below returns the
        // shadow of the newly opened camera.
        video.findViewById(R.id.cameraSwitchButton).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera().isPreviewing());
        // Frames of 100 bytes, much smaller than a full frame, must still be encoded.
        camera().invokePreviewCallback(new byte[100]);
        camera().invokePreviewCallback(new byte[100]);
        assertTrue(video.encoder.getEncodedFrames() > 0);
    }

    @Test
    public void withOneCameraTheSwitchIsHiddenAndWithoutCameraOrCodecTheScreenCloses() {
        cameras(1);
        codec();
        open();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, video.findViewById(R.id.cameraSwitchButton).getVisibility());
        assertFalse(video.isFinishing());

        // Each later stage stops the camera first because CameraManager keeps it in a static field
        // that outlives the previous activity.
        ShadowCamera.clearCameraInfo();
        new CameraManager(video).stopCamera();
        open();
        assertTrue(video.isFinishing());

        cameras(1);
        new CameraManager(video).stopCamera();
        // With a camera but no codec, the screen must close, show the toast and leave encoder
        // null.
        ShadowMediaCodecList.reset();
        open();
        assertTrue(video.isFinishing());
        assertEquals("Video not available! Encoder is null.", ShadowToast.getTextOfLatestToast());
        assertNull(video.encoder);

        codec();
        new CameraManager(video).stopCamera();
        // Camera and codec are present and the intent has no number; setting previewWidth to 123
        // before surfaceCreated must still make the activity finish.
        controller = Robolectric.buildActivity(VideoCallFrameActivity.class, new Intent()).setup();
        controller.get().previewWidth = 123;
        for (SurfaceHolder.Callback callback : shadowOf(VideoCallFrameActivity.previewSurfaceView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(VideoCallFrameActivity.previewSurfaceView.getHolder());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theDialPadSendsEachKeysDigitAndShowsWhetherItIsOpen() {
        cameras(1);
        codec();
        open();
        // The list fills as the engine receives commands, so the test polls with settle until both
        // digits have arrived before comparing.
        List<String> commands = TestHost.engineCommands();
        video.findViewById(R.id.dtmf_pad_button).performClick();
        // getDrawable returns a new instance on each call, so the icon is compared by constant
        // state.
        assertSame(video.getDrawable(R.drawable.ic_callframe_dtmfpad_open).getConstantState(), video.dtmfPadIcon.getDrawable().getConstantState());
        // The drawer's second child holds the key rows; on a 3-by-4 pad (1-2-3, 4-5-6, 7-8-9,
        // *-0-#), row 1 column 1 is 5 and row 3 column 2 is #.
        ViewGroup keys = (ViewGroup) ((ViewGroup) video.findViewById(R.id.video_dtmf_drawer)).getChildAt(1);
        ((ViewGroup) keys.getChildAt(1)).getChildAt(1).performClick();
        ((ViewGroup) keys.getChildAt(3)).getChildAt(2).performClick();
        TestHost.settle(() -> commands.size() == 2);
        assertEquals(List.of("send_dtmf=5", "send_dtmf=#"), commands);
        video.findViewById(R.id.dtmf_pad_button).performClick();
        assertSame(video.getDrawable(R.drawable.ic_callframe_dtmfpad_close).getConstantState(), video.dtmfPadIcon.getDrawable().getConstantState());
        // When the pad is closed again, the button's background must be btn_rec_pressed.
        assertSame(video.getDrawable(R.drawable.btn_rec_pressed).getConstantState(), video.dtmfPadButton.getBackground().getConstantState());
        assertNotNull(video.cameraManager);
    }
}
