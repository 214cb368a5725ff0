package tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** File and storage helpers shared by the screens. */
public class FnToolFile {

	public static String FnGetExternalStorageRootDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean FnGetFileExists(String path) {
		return new File(path).exists();
	}

	/** The files in a folder; none when it is not a folder. */
	public static File[] FnGetFileList(String path) {
		File[] files = new File(path).listFiles();
		return files == null ? new File[0] : files;
	}

	public static void FnMakeDirectory(String path) throws IOException {
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + path);
		}
	}

	/** Forgets the stored login: empties the preferences file MYFARE_MOBILE. */
	public static void clearSharedPreferences(Context context) {
		context.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
