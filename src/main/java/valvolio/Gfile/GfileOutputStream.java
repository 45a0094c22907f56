package valvolio.Gfile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A stream onto a local file, the target of a download.
 */
public class GfileOutputStream extends FileOutputStream {
	public GfileOutputStream(String path) throws FileNotFoundException {
		// FileOutputStream(path) truncates an existing file, so a download always starts from byte
		// 0.
		super(path);
	}
}
