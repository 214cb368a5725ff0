package tool;

import android.content.Context;

/** Reads the app's settings files (SharedPreferences). */
public class FnToolConfig {

	/** The value of key in the preferences file name, or "" when it is not set. */
	public static String FnReadConfig(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}
}
