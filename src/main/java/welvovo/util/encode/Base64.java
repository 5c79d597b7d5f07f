/*
 * Reads a whole file and returns its Base64 text without line breaks.
 */
package welvovo.util.encode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base64编码
 */
public class Base64 {

	/** 文件内容的Base64编码 */
	public static String encodeFromFile(String path) throws IOException {
		byte[] data = new byte[(int) new File(path).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		// readFully blocks until the buffer is full and throws EOFException if the file turns out
		// shorter than its reported length.
		in.readFully(data);
		in.close();
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
