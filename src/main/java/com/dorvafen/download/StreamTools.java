/*
 * Reads a stream to its end into one byte array, then closes the stream.
 */
package com.dorvafen.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

	// 读取输入流的全部内容
	public static byte[] isToData(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int len = 0;
		while ((len = is.read(temp)) != -1) {
			out.write(temp, 0, len);
		}
		// This is reached only after read returns -1; an IOException from read skips it.
		is.close();
		return out.toByteArray();
	}
}
