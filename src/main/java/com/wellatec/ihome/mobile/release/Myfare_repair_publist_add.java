/*
 * Runs the screen where a resident files a repair report for a shared area of the building. On
 * creation it reads the saved login and profile from shared preferences. It then sends an HTTP GET
 * through RemoteProc, whose callback dc stores the company, household and resident ids and fills
 * the form. The photo and gallery buttons return through onActivityResult into createNewImg, which
 * writes a re-encoded JPEG and records its path in sUploadFilePath and chkpic. The OK button
 * checks the inputs and hands every value to UploadAsync_Publist_Add with dc1, so the ids sent are
 * still empty if the lookup has not answered yet.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tool.CheckPermission;

/**
 * Form state lives in public String fields written by the callbacks and listeners, so the last
 * writer wins when OK is pressed.
 */
public class Myfare_repair_publist_add extends Activity {
	/**
	 * Only cleared at the start of each dc success and never filled here.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

	/**
	 * Saved login id and password; the password is stored Base64-encoded and decoded only when the
	 * lookup URL is built.
	 */
	public String uname = "";
	public String upass = "";

	/**
	 * Set from the lookup response in dc and passed to the upload unchanged; empty until that
	 * response arrives.
	 */
	public String sComid = "";
	public String sHid = "";
	public String sName = "";
	public String sSex = "";
	public String siintid = "";
	public String sThreadid = "";
	public String sAccessKey = "";
	public String sTitle = "";
	public String sProblem = "";
	public String sProblemOther = "";
	public String sPlace = "";
	public String sPlaceOther = "";
	public String sUploadFilePath = "";

	/**
	 * "1" once createNewImg has written an image at sUploadFilePath, otherwise "0"; sent with the
	 * upload.
	 */
	public String chkpic = "0";
	/**
	 * Profile values from preferences, held so dc can put them into the views after the lookup
	 * returns.
	 */
	private StringBuilder household;
	private StringBuilder cname;
	private StringBuilder name;
	private StringBuilder sex;
	private StringBuilder email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_repair_publist_add);

		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		uname = settings.getString("iextid", "");
		upass = settings.getString("iextpasswd", "");
		cname = new StringBuilder(settings.getString("cname", ""));
		name = new StringBuilder(settings.getString("iname", ""));
		household = new StringBuilder(settings.getString("hid", ""));
		sex = new StringBuilder(settings.getString("sex", ""));
		email = new StringBuilder(settings.getString("email", ""));

		// Both query values pass through Uri.encode, so characters such as & or + in the id or the
		// decoded password cannot split the query string.
		this.getData(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd="
				+ Uri.encode(Base64.decode(upass.trim())));

		Button btnTakePic = (Button) findViewById(R.id.main_repair_publist_add_btnPic);
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The camera path needs both permission checks to pass, because the photo is
				// written to external storage.
				if ( CheckPermission.hasCameraPermission(Myfare_repair_publist_add.this) && CheckPermission.hasStoragePermission(Myfare_repair_publist_add.this) ) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					//建立檔案
					File f = new File(android.os.Environment.getExternalStorageDirectory(), "image.jpg");
					// The camera writes to image.jpg at the external storage root, exposed through
					// a FileProvider whose authority is the package name; onActivityResult reads
					// that same file back.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), f));
					startActivityForResult(intent, Myfare_repair_publist_add.TAKE_PICTURE);
				}else {
					ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
				}
			}
		});
		
		Button btnTakeFile = (Button) findViewById(R.id.main_repair_publist_add_btnFile);

		btnTakeFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Picking from the gallery needs only the storage check, since the file is read
				// and not written there.
				if ( CheckPermission.hasStoragePermission(Myfare_repair_publist_add.this)  ) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_IMAGE);

				}else {
					ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
				}
			}
		});

		Button btnOK = (Button) findViewById(R.id.main_repair_publist_add_btnOK);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView tvContext = (TextView) findViewById(R.id.main_repair_publist_add_EditContext);
				TextView tvMisc = (TextView) findViewById(R.id.main_repair_publist_add_EditMisc);
				TextView tvEmail = (TextView) findViewById(R.id.main_repair_publist_add_EditEmail);
				TextView tvName = (TextView) findViewById(R.id.main_repair_publist_add_EditName);
				TextView tvTitle = (TextView) findViewById(R.id.main_repair_publist_add_editTitle);

				String sContext = tvContext.getText().toString();
				String sMisc = tvMisc.getText().toString();
				String sEmail = tvEmail.getText().toString();
				String sName = tvName.getText().toString();
				String sTitle = tvTitle.getText().toString();

				TextView tvPosOther = (TextView) findViewById(R.id.main_repair_publist_add_EditPosOther);
				TextView tvTypeOther = (TextView) findViewById(R.id.main_repair_publist_add_EditTypeOther);

				// Prefixing with "" keeps the result a String for any text the view returns.
				sPlaceOther = "" + tvPosOther.getText().toString();
				sProblemOther = "" + tvTypeOther.getText().toString();
				// ------Place--------------
				CheckBox cbpos1 = (CheckBox) findViewById(R.id.main_repair_publist_add_pos1);
				CheckBox cbpos2 = (CheckBox) findViewById(R.id.main_repair_publist_add_pos2);
				CheckBox cbpos3 = (CheckBox) findViewById(R.id.main_repair_publist_add_pos3);
				CheckBox cbpos4 = (CheckBox) findViewById(R.id.main_repair_publist_add_pos4);
				sPlace = "";
				// Each checked place adds its label plus a comma, and the last comma is cut below;
				// for example boxes 1 and 3 give "公共空間,樓梯間," and then "公共空間,樓梯間". With nothing
				// checked sPlace stays empty and validation stops the upload.
				if (cbpos1.isChecked()) {
					sPlace += "公共空間,";
				}
				if (cbpos2.isChecked()) {
					sPlace += "電梯間,";
				}
				if (cbpos3.isChecked()) {
					sPlace += "樓梯間,";
				}
				if (cbpos4.isChecked()) {
					sPlace += "停車場,";
				}
				if (sPlace.length() > 1) {
					sPlace = sPlace.substring(0, sPlace.length() - 1);
				}

				// ------Types--------------
				CheckBox cbtype1 = (CheckBox) findViewById(R.id.main_repair_publist_add_type1);
				CheckBox cbtype2 = (CheckBox) findViewById(R.id.main_repair_publist_add_type2);
				CheckBox cbtype3 = (CheckBox) findViewById(R.id.main_repair_publist_add_type3);
				CheckBox cbtype4 = (CheckBox) findViewById(R.id.main_repair_publist_add_type4);
				CheckBox cbtype5 = (CheckBox) findViewById(R.id.main_repair_publist_add_type5);
				CheckBox cbtype6 = (CheckBox) findViewById(R.id.main_repair_publist_add_type6);
				CheckBox cbtype7 = (CheckBox) findViewById(R.id.main_repair_publist_add_type7);
				CheckBox cbtype8 = (CheckBox) findViewById(R.id.main_repair_publist_add_type8);
				sProblem = "";
				// Problem types are built the same way as places, in box order 1 to 8, with the
				// trailing comma removed at the end.
				if (cbtype1.isChecked()) {
					sProblem += "地板問題,";
				}

				if (cbtype2.isChecked()) {
					sProblem += "牆壁問題,";
				}

				if (cbtype3.isChecked()) {
					sProblem += "天花板問題,";
				}
				if (cbtype4.isChecked()) {
					sProblem += "門窗問題,";
				}
				if (cbtype5.isChecked()) {
					sProblem += "電路問題,";
				}
				if (cbtype6.isChecked()) {
					sProblem += "給排水問題,";
				}
				if (cbtype7.isChecked()) {
					sProblem += "操作問題,";
				}
				if (cbtype8.isChecked()) {
					sProblem += "滲水問題,";
				}

				if (sProblem.length() > 1) {
					sProblem = sProblem.substring(0, sProblem.length() - 1);
				}
				// ---------------
				RadioButton rb0 = (RadioButton) findViewById(R.id.radio0);
				RadioButton rb1 = (RadioButton) findViewById(R.id.radio1);

				// The local sName and sTitle shadow the fields, so the typed name is uploaded, not
				// the name from the lookup.
				Myfare_repair_publist_add.this.sTitle = tvTitle.getText().toString();

				// The first radio button maps to "1" and any other state to "0". This is not the
				// same scheme used when loading, where a saved "2" selects the second button.
				if (rb0.isChecked()) {
					sSex = "1";
				} else {
					sSex = "0";
				}

				if (sUploadFilePath == null) {
					sUploadFilePath = "";
				}
				// The literal text "null" counts as empty. Only the first missing item in the
				// order content, name, title, place, problem gets a dialog; email and misc are
				// optional.
				if (sContext.equals("") || sContext.equals("null") || sContext.isEmpty() || sName.equals("")
						|| sName.equals("null") || sName.isEmpty() || sTitle.equals("") || sTitle.equals("null")
						|| sTitle.isEmpty() || sPlace.length() <= 0 || sProblem.length() <= 0) {
					if (sContext.equals("") || sContext.equals("null") || sContext.isEmpty()) {
						ShowDialog("系統提示", "請輸入補充說明!");
					} else if (sName.equals("") || sName.equals("null") || sName.isEmpty()) {
						ShowDialog("系統提示", "請輸入姓名!");
					} else if (sTitle.equals("") || sTitle.equals("null") || sTitle.isEmpty()) {
						ShowDialog("系統提示", "請輸入提報主題!");
					} else if (sPlace.length() <= 0) {
						ShowDialog("系統提示", "選擇狀況位置!");
					} else if (sProblem.length() <= 0) {
						ShowDialog("系統提示", "請選擇問題類別!");
					}
				} else {
					// The values are passed by position and must match the order doFileUpload and
					// UploadAsync_Publist_Add expect; sUploadFilePath is "" when no picture was
					// chosen.
					Myfare_repair_publist_add.this.doFileUpload(sUploadFilePath, "repair_publis_add", sComid, sName,
							sSex, sContext, sMisc, sEmail, Myfare_repair_publist_add.this.sTitle, sHid, siintid,
							sPlace, sProblem, sPlaceOther, sProblemOther, chkpic);
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.main_repair_publist_add_btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; returning false for every key leaves other keys to default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	/**
	 * Handles the id lookup and acts only when "func" is "iintid". A missing key makes getString
	 * throw a JSONException, which RemoteProc.onPostExecute catches before calling onFail.
	 */
	HttpCallback dc = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			mList.clear();

			JSONObject content = new JSONObject(result);
			String func = content.getString("func");

			if (func.equals("iintid")) {
				TextView tv5 = (TextView) findViewById(R.id.main_repair_publist_add_textView5);
				TextView tv2 = (TextView) findViewById(R.id.main_repair_publist_add_textView2);
				EditText edtName = (EditText) findViewById(R.id.main_repair_publist_add_EditName);
				EditText edtEmail = (EditText) findViewById(R.id.main_repair_publist_add_EditEmail);
				RadioButton rd0 = (RadioButton) findViewById(R.id.radio0);
				RadioButton rd1 = (RadioButton) findViewById(R.id.radio1);

				sComid = content.getString("comid");
				sHid = content.getString("ihid");
				sName = content.getString("iname");
				sSex = content.getString("isex");
				siintid = content.getString("iintid");

				// The visible fields come from the saved preferences, not from the response; the
				// response only fills the id fields above.
				tv5.setText(household);
				tv2.setText(cname);
				edtName.setText(name);
				edtEmail.setText(email);
				if (sex.toString().equals("1")) {
					rd0.setChecked(true);
				} else if (sex.toString().equals("2")) {
					rd1.setChecked(true);
				}

			}
		}

		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	/**
	 * Any non-empty reply counts as success and closes the screen; the body is not read.
	 */
	HttpCallback dc1 = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			finish();
		}

		@Override
		public void onFail() {
			ShowDialog("更新錯誤", "請檢查網路連線!");
		}
	};

	public void getData(String location) {
		RemoteProc rc = new RemoteProc(Myfare_repair_publist_add.this, dc);
		rc.execute(location);
	}

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static int TAKE_PICTURE = 2;
	private static int SELECT_IMAGE = 3;

	/**
	 * The single button only dismisses the dialog. Exceptions, for example from showing a dialog
	 * after the window is gone, are printed and ignored.
	 */
	public void ShowDialog(String dialog_title, String alert_messageBody) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(dialog_title.toString());
			dialog.setMessage(alert_messageBody.toString());
			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				// Reads the file the camera intent wrote, by the same fixed path.
				Uri uri =Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(), "image.jpg"));

				ContentResolver cr = this.getContentResolver();
				//BitmapFactory.Options選項，判斷是否縮小圖片
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each side, so a 4000x3000 photo decodes as 2000x1500.
				// If the decode fails the bitmap stays null and createNewImg returns without
				// changing anything.
				options.inSampleSize = 2;
				try {
					InputStream in = cr.openInputStream(uri);
					try {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The target folder is the photo's own folder, so the camera file is replaced by
				// the re-encoded JPEG.
				createNewImg(uri.getPath(),bitmap);
			}
		}  else if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// Turns the content URI into a file path through the DATA column; with no cursor,
				// no row or a null path, the pick is ignored.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String filePath = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
					cursor.close();
				}
				if (filePath == null) {
					return;
				}

				File chooseimg = new File(filePath);
				if (chooseimg.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the image size, so the full image is not loaded
					// just to pick a sample size.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(chooseimg.getAbsolutePath(), opts);
					int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels);
					int sample = 1;
					// Doubles the sample size until the longest side fits the longer screen side.
					// With a 4000 px image and a 1920 px screen, 4000 and 2000 are still too large
					// and 4000/4 = 1000 fits, so the sample size is 4.
					while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
						sample *= 2;
					}
					opts.inSampleSize = sample;
					opts.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeFile(chooseimg.getAbsolutePath(), opts);
					// Only the cache folder part of this path is used, so the output is always
					// image.jpg in the cache directory, whatever the picked file was called.
					createNewImg(new File(getCacheDir(), chooseimg.getName()).getPath(), bm);
				}
			}
		}
	}

	/**
	 * Writes bm as image.jpg in the folder of strPath and shows it as the preview. The folder is
	 * every path segment but the last, so "/a/b/c.jpg" splits to "", "a", "b", "c.jpg" and gives
	 * "/a/b/".
	 */
	private void createNewImg(String strPath, Bitmap bm) {
		try
		{
			if (bm == null) {
				return;
			}
			//取得檔案路徑
			String	mediaPath = "";
			String[] strList = strPath.split("/");

			for(int i=0;i<strList.length-1;i++)
			{
				mediaPath += strList[i];
				mediaPath += "/";
			}

			//如果media底下沒有資料夾就新建一個
			File mediaFolder=new File(mediaPath );
			if(!mediaFolder.exists())
			{
				mediaFolder.mkdirs();

			}
			String strFullPath=mediaPath+"image.jpg";
			File filenew=new File(mediaFolder,"image.jpg");

			// An existing image.jpg is deleted first, so each new picture replaces the last.
			if(filenew.exists())
			{
				filenew.delete();
			}
			try
			{
				//建立檔案
				FileOutputStream out=new FileOutputStream(filenew);

				// JPEG at quality 70. If compress fails or writing throws, the method returns
				// before the preview and sUploadFilePath change, so a previous image stays
				// selected.
				boolean ok=bm.compress(Bitmap.CompressFormat.JPEG ,70,out);
				out.flush();
				out.close();
				if(!ok) return;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return;
			}
			//將圖片設定在imageview上
			ImageView mImg=(ImageView)findViewById(R.id.imageView_Upload);

			mImg.setVisibility(View.VISIBLE);
			mImg.setImageBitmap(bm);
			// These two fields are set only after a successful write, so chkpic "1" always comes
			// with a path to a written file.
			sUploadFilePath=strFullPath;
			chkpic = "1";

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Forwards the 16 values in this exact order as the task's parameters; dc1 gets the result.
	 */
	private void doFileUpload(String sUploadFilePath, String sFunc, String sComid, String sName, String sSex,
			String sContext, String sMisc, String sEmail, String sTitle, String sHid, String siintid, String sPlace,
			String sProblem, String placeOther, String problemOther, String chkpic) {
		UploadAsync_Publist_Add at = new UploadAsync_Publist_Add(Myfare_repair_publist_add.this, dc1);
		at.execute(sUploadFilePath, sFunc, sComid, sName, sSex, sContext, sMisc, sEmail, sTitle, sHid, siintid, sPlace,
				sProblem, placeOther, problemOther, chkpic);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is matched by a pause report below, so the app-wide tracker can tell whether
		// this screen is in front.
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

	/**
	 * Runs one GET for a URL and hands the body to the given callback on the UI thread, showing a
	 * cancelable progress dialog while it waits.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback dc = null;
		private Context context;
		private ProgressDialog mProgressDialog;

		public RemoteProc(Context context, HttpCallback hc) {
			this.context = context;
			dc = hc;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Only params[0] is read, and it must be a full URL.
			HttpGet httpget = new HttpGet(params[0]);

			String strResult = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = null;

				response = httpclient.execute(httpget);

				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply yields a body. Any other status or any exception leaves the
				// result null.
				if (statusCode == 200) {

					HttpEntity he = response.getEntity();
					strResult = EntityUtils.toString(he);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A new client is made for each call, and its connections are shut down whether or
				// not the request worked.
				httpclient.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// The dialog is dismissed before the callback, so a dialog the callback shows is
				// not hidden behind it.
				mProgressDialog.dismiss();
				mProgressDialog = null;

				// 傳送完動作做完後回傳到指定頁面
				if (!result.equals("")) {
					dc.OnSuccess(result);
				} else {
					dc.onFail();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				dc.onFail();
			}
		}
	}

}
