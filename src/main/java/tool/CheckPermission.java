package tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Checks the permissions that taking and storing photos needs, and asks for them when they are missing. */
public class CheckPermission {

	public static boolean hasCameraPermission(Activity activity) {
		return has(activity, Manifest.permission.CAMERA);
	}

	public static boolean hasStoragePermission(Activity activity) {
		return has(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static boolean has(Activity activity, String permission) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[] {permission}, 0);
		return false;
	}
}
