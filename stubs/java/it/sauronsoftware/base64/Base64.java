/*
 * Stand-in for the sauronsoftware Base64 library, which no registry here serves: only the member the app
 * calls, handing the work on to Android's Base64.
 */
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {

	/** The text that the Base64 string s encodes (UTF-8). */
	public static String decode(String s) {
		try {
			return new String(android.util.Base64.decode(s, android.util.Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
