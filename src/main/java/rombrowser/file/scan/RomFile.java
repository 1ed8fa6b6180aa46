/*
 * Wraps one file or folder that a scan found.
 */
package rombrowser.file.scan;

import java.io.File;

/**
 * One entry of a scanned folder: a subfolder or a file.
 */
public class RomFile {
	public File file;

	public RomFile(File file) {
		this.file = file;
	}
}
