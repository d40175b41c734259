package com.pelvobex.android.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class Base64Encoder {
	protected PrintStream out;

	/* Reads up to buf.length bytes one byte at a time and returns the number of bytes read. */
	private static int readBlock(InputStream is, byte[] buf) throws IOException {
		int i;
		for (i = 0; i < buf.length; i++) {
			int q = is.read();
			if (q == -1)
				return i;
			buf[i] = (byte) q;
		}
		return i;
	}

	/* Encode the whole stream, starting a new line after every full block of 57 input bytes. */
	private void encodeStream(InputStream is, OutputStream os) throws IOException {
		int left = 57; /* input bytes per line */
		byte[] data = new byte[left];

		out = new PrintStream(os);
		for (;;) {
			int count = readBlock(is, data);
			if (count == 0)
				break;
			for (int x = 0; x < count; x += 3) {
				if (x + 3 <= count)
					encodeLine(os, data, x, 3);
				else
					encodeLine(os, data, x, count - x);
			}
			if (count < left)
				break;
			out.println();
		}
	}

	/* Encode a byte array as Base64 and return the resulting String. */
	public final String encode(byte[] data) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		try {
			encodeStream(is, bs);

			return bs.toString("8859_1");
		} catch (Exception e) {
			throw new Error("CharacterEncoder.encode internal error");
		}
	}

	/* Encode up to three bytes of data starting at offset. */
	protected abstract void encodeLine(OutputStream os, byte[] data, int offset, int length) throws IOException;

}
