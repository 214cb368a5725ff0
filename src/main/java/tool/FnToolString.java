package tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** String and counter helpers shared by the screens. */
public class FnToolString {

	/** The unread counters that the login keeps in the preferences, one per feature. */
	private static final String[] UNREAD = {"xno1", "xno3", "xno6", "xno7", "xno8", "xno21", "xno22", "xno23",
			"xno24", "xno25", "xno41", "xno42", "xno43", "xno51", "xno52", "xno53", "xno54", "xno55", "xno56", "xno57"};

	/** The sum of the unread counters; a counter that is missing or not a number counts 0. */
	public static int FnTotalOperationUnread(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
		int total = 0;
		for (String key : UNREAD) {
			try {
				total += Integer.parseInt(settings.getString(key, "0").trim());
			} catch (NumberFormatException e) {
				// not a count
			}
		}
		return total;
	}

	/** Shows count on the launcher icon, by the badge broadcast that launchers listen for. */
	public static void FnSetShortcutBadger(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launcher != null && launcher.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}

	/** The number that a hexadecimal string gives: "00FF" is 255. */
	public static int FnStringHexToInteger(String hex) {
		return Integer.parseInt(hex.trim(), 16);
	}
}
