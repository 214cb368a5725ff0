/*
 * Stand-in for the swetake QR encoder, which no registry here serves: only the members the app calls, handing
 * the encoding on to zxing core. calQrcode gives the module matrix indexed [x][y], true for a dark module.
 */
package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Qrcode {

	private ErrorCorrectionLevel level = ErrorCorrectionLevel.M;
	private int version = 0;

	/** 'L', 'M', 'Q' or 'H'. */
	public void setQrcodeErrorCorrect(char c) {
		level = ErrorCorrectionLevel.valueOf(String.valueOf(c));
	}

	/** The data is always encoded as the given bytes (mode 'B'). */
	public void setQrcodeEncodeMode(char c) {
	}

	/** 1 to 40; 0 picks the smallest version that holds the data. */
	public void setQrcodeVersion(int v) {
		version = v;
	}

	public boolean[][] calQrcode(byte[] data) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// ISO-8859-1 keeps each byte as it is.
		hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		if (version >= 1 && version <= 40) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		try {
			ByteMatrix m = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1), level, hints).getMatrix();
			boolean[][] out = new boolean[m.getWidth()][m.getHeight()];
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					out[x][y] = m.get(x, y) == 1;
				}
			}
			return out;
		} catch (WriterException e) {
			return new boolean[0][0];
		}
	}
}
