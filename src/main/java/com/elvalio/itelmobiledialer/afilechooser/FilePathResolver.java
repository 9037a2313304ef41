package com.elvalio.itelmobiledialer.afilechooser;

import java.io.File;

/**
 * Tells files on this phone from items that only stand in a gallery (such as those kept online).
 */
public class FilePathResolver {

	/** Whether the path names a file stored on this phone. */
	public static boolean isLocal(String path) {
		return new File(path).isFile();
	}
}
