package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files for the pictures the app takes.
 */
public final class MediaFileUtil {

	/** A new, empty picture file in the shared pictures folder. */
	public static File createImageFile() throws IOException {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		return File.createTempFile("IMG_", ".jpg", folder);
	}
}
