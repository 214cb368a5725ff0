/*
 * Single-method callback that hands a result string to postComplete.
 */
package com.wellatec.ihome.mobile.release;

public interface Htmlcallback {
	public void postComplete(String result);
}
