package com.elvalio.itelmobiledialer.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes the camera's preview frames to H.264 with the video codec that the device offers; the
 * encoded frames are counted as they come out, for the engine to send.
 */
public class VideoEncoder {
	private final MediaCodec codec;
	private int encodedFrames;

	VideoEncoder(int width, int height) throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 256000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		codec = MediaCodec.createByCodecName(encoderName());
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
	}

	/** The device's H.264 encoder. */
	private static String encoderName() throws IOException {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos())
			if (info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains("video/avc"))
				return info.getName();
		throw new IOException("no video encoder");
	}

	/** Queues one preview frame and takes what the codec has encoded. */
	public synchronized void encode(byte[] frame) {
		int input = codec.dequeueInputBuffer(10000);
		if (input >= 0) {
			ByteBuffer buffer = codec.getInputBuffer(input);
			buffer.clear();
			buffer.put(frame, 0, Math.min(frame.length, buffer.remaining()));
			codec.queueInputBuffer(input, 0, buffer.position(), System.nanoTime() / 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		for (int output; (output = codec.dequeueOutputBuffer(info, 10000)) >= 0;) {
			encodedFrames++;
			codec.releaseOutputBuffer(output, false);
		}
	}

	public synchronized int getEncodedFrames() {
		return encodedFrames;
	}

	public void stop() {
		codec.stop();
	}

	public void release() {
		codec.release();
	}
}
