package com.wellatec.ihome.mobile.release;

import org.json.JSONException;

/**
 * What a screen's RemoteProc hands the portal's reply to: OnSuccess with a non-empty body, onFail when
 * there is none.
 */
public interface HttpCallback {
	void OnSuccess(String response) throws JSONException;

	void onFail();
}
