package com.wellatec.ihome.mobile.release;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The app's shared dialogs: an alert with one button, and one "loading" progress dialog at a time. */
public class ShowDialog {

	private static ProgressDialog progressDialog;

	public static void ShowDialog(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("確定", null).show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message, true, true);
	}

	/** Closes the progress dialog if one is open; nothing happens otherwise. */
	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// its screen is gone
			}
			progressDialog = null;
		}
	}
}
