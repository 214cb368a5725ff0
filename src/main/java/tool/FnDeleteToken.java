package tool;

import android.os.AsyncTask;

/**
 * Deletes this device's push token at logout, in the background, so that the logged-out account gets no more
 * notifications. The app as built has no push client (no file keeps a token: the preference
 * "registrationKey_FCM" is written by none), so there is no token to delete and the task ends at once.
 */
public class FnDeleteToken extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}
}
