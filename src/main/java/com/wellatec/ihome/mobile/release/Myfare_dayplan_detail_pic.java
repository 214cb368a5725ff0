/*
 * Lets the user attach up to five images to the record whose id arrives in the launching intent,
 * then uploads them. Each slot n has a camera button sending request code 2n-1 and a gallery
 * button sending code 2n. onActivityResult maps the returned image path back into field sPathN, so
 * the last result for a slot wins. The OK button needs at least one filled path before it hands
 * all five paths plus the id to UploadAsync_dayplan_pic, whose callback closes the screen on
 * success. An empty string marks an unused slot throughout.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;

import org.json.JSONException;

import tool.CheckPermission;

public class Myfare_dayplan_detail_pic extends Activity{ 
	
	/**
	 * Holds this activity once onCreate runs.
	 */
	public Context cont;
	/**
	 * Record id read from the "id" extra of the launching intent. It is sent as the sixth, last
	 * element of the upload argument array.
	 */
	public String sid;
	public String sthreadid;

    /**
     * One image file path per slot, from either the camera or the gallery. An empty string means
     * the slot has no image yet, and the OK check relies on that.
     */
    public String sPath1 = "", sPath2 = "", sPath3 = "", sPath4 = "", sPath5 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_dayplan_detail_pic);				
	       
        cont = this;
   	    
	    Intent intent=getIntent();
	    Bundle bundle = intent.getExtras();
	    // The caller must supply an "id" extra. Otherwise sid is null, and that null is what
	    // reaches the uploader.
	    sid = bundle.getString("id");   

		Button btnPic1 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnPic1);
		btnPic1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                // Storage permission is required as well as camera, because the camera writes the
                // photo into external storage.
                if (CheckPermission.hasCameraPermission(Myfare_dayplan_detail_pic.this) &&
                        CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // getUriForFile needs a FileProvider whose authority equals the package name
                    // and which covers the external storage root. The camera writes the photo
                    // through this URI, and onActivityResult later rebuilds the same path with
                    // shot(1) to find it.
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shot(1)));
                    startActivityForResult(it, 1);                }
                else {
                    // Without either permission nothing is launched and the slot keeps its
                    // previous value.
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		Button btnFile1 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnFile1);
		btnFile1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    // ACTION_PICK over the external image collection returns a content URI of the
                    // chosen image, which onActivityResult resolves to a file path. Code 2 routes
                    // that path into slot 1.
                    Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(it, 2);
                }else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }
			}
		});

		Button btnPic2 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnPic2);
		btnPic2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasCameraPermission(Myfare_dayplan_detail_pic.this) &&
                        CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Slot 2 pairs camera code 3 with gallery code 4. Slot 3 pairs 5 with 6, slot
                    // 4 pairs 7 with 8 and slot 5 pairs 9 with 10.
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shot(3)));
                    startActivityForResult(it, 3);
                }
                else {
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		Button btnFile2 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnFile2);
		btnFile2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(it, 4);
                }else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }
			}
		});

		Button btnPic3 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnPic3);
		btnPic3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasCameraPermission(Myfare_dayplan_detail_pic.this) &&
                        CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shot(5)));
                    startActivityForResult(it, 5);
                }
                else {
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		Button btnFile3 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnFile3);
		btnFile3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(it, 6);
                }else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		Button btnPic4 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnPic4);
		btnPic4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasCameraPermission(Myfare_dayplan_detail_pic.this) &&
                        CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shot(7)));
                    startActivityForResult(it, 7);
                }
                else {
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		Button btnFile4 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnFile4);
		btnFile4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(it, 8);
                }else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }
			}
		});

		Button btnPic5 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnPic5);
		btnPic5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasCameraPermission(Myfare_dayplan_detail_pic.this) &&
                        CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shot(9)));
                    startActivityForResult(it, 9);
                }
                else {
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		Button btnFile5 = (Button) findViewById(R.id.main_dayplan_detail_pic_btnFile5);
		btnFile5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                if (CheckPermission.hasStoragePermission(Myfare_dayplan_detail_pic.this)) {
                    Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(it, 10);                 }
                else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }
			}
		});
		
		// 確定 按鈕onclick事件
		Button btnOK = (Button) findViewById(R.id.main_dayplan_detail_pic_btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Slots fill independently, so any single non-empty path is enough. For example,
				// only sPath3 set passes, and the four empty strings go to the uploader unchanged.
				if (sPath1.equals("") && sPath2.equals("") && sPath3.equals("") && sPath4.equals("") && sPath5.equals("")) {
					// 提示訊息
					ShowDialog("系統提示", "請至少選擇一張上傳圖片!");
					return;
				}

				// 執行上傳
				doFileUpload(sPath1, sPath2, sPath3, sPath4, sPath5, sid);
			}
		}); 
		
		// 取消 按鈕onclick事件
		Button btnCancel = (Button) findViewById(R.id.main_dayplan_detail_pic_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Closes without calling setResult, so the caller does not receive the result code
				// 10 that a successful upload sets.
				finish();
			}
		});	      
	}

	/**
	 * Passes the five paths and the id as one String array in fixed order. The uploader receives
	 * them by position: s1 to s5 first, then id.
	 */
	private void doFileUpload(String s1, String s2, String s3, String s4, String s5, String id){   
		UploadAsync_dayplan_pic uploader = new UploadAsync_dayplan_pic(this, uploadCallback);	
        uploader.execute(new String[] { s1, s2, s3, s4, s5, id });   
	}    
	
	/**
	 * Receives the outcome of the upload started in doFileUpload.
	 */
	HttpCallback uploadCallback = new HttpCallback() {  
		public void OnSuccess(String response) throws JSONException {
			// Result code 10 tells the activity that started this screen that the upload
			// succeeded, and finish then returns to it.
			setResult(10);
			finish();
		}	 
		public void onFail() {	  
			// On failure the screen stays open with every chosen path intact, so pressing OK again
			// retries the same upload.
			ShowDialog("更新錯誤", "請檢查網路連線!");
		} 
	};
	
	/**
	 * Shows a one-button informational dialog whose button only dismisses it.
	 */
	public void ShowDialog( String strTitle, String strMessage )    
	{    
		// Any exception from building or showing the dialog, including a null title or message
		// hitting toString, is caught and ignored. In that case no dialog appears.
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( strTitle.toString() );
			builder.setMessage( strMessage.toString() );
			builder.setPositiveButton( "確定", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int which )
				{
				}
			} );
			builder.show();
		}
		catch ( Exception ex )
		{

		}  
	} 
	
	/** The file that the camera of request code requestCode writes its photo into. */
	private File shot(int requestCode) {
		// The name depends only on the request code, so retaking slot 1 overwrites dayplan_1.jpg.
		// For example, code 5 maps to dayplan_5.jpg in the external storage root.
		return new File(Environment.getExternalStorageDirectory(), "dayplan_" + requestCode + ".jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
		 
	    // Odd codes come from the camera buttons. The photo is already on disk, so the intent data
	    // is not read here.
	    if(requestCode==1 || requestCode==3 || requestCode==5 || requestCode==7 || requestCode==9){
	        if(resultCode==Activity.RESULT_OK){
	            // The photo is in the file that the capture intent named; a camera that wrote none
	            // leaves the slot as it was.
	            File shot = shot(requestCode);
	            if (!shot.exists())
	            	return;
	            String filePath = shot.getPath();
	            Log.d("DBG",filePath);
	            
	            // Code to slot mapping is (code + 1) / 2. For example, code 7 gives (7 + 1) / 2 =
	            // 4, so the path goes into sPath4.
	            if (requestCode == 1)
	            	sPath1 = filePath;
	            else if (requestCode == 3)
	            	sPath2 = filePath;
	            else if (requestCode == 5)
	            	sPath3 = filePath;
	            else if  (requestCode == 7)
	            	sPath4 = filePath;
	            else if  (requestCode == 9)
	            	sPath5 = filePath;
	        }
	    }else if(requestCode==2 || requestCode==4 || requestCode==6 || requestCode==8 || requestCode==10){
	    	// -1 is the value of Activity.RESULT_OK, so this is the same success test as the
	    	// camera branch. A cancelled pick leaves the slot as it was.
	    	if(resultCode==-1)
	        {
	            // The picker returns the URI of the chosen image as the intent data.
	            Uri uri = data.getData();
	            // "_data" is the MediaStore column that holds the image's file path.
	            String[] filePathColumn = {"_data"};
	            Cursor cur = getContentResolver().query(uri, filePathColumn, null,null,null);
	            // The content resolver can return null, and then the pick is dropped without
	            // changing any slot.
	            if (cur == null)
	            	return;
	            String imagePath = null;
	            try {
	            	int idx = cur.getColumnIndex(filePathColumn[0]);
	            	// A missing column gives index -1, and an empty cursor makes moveToFirst
	            	// false. Either way imagePath stays null.
	            	if (idx >= 0 && cur.moveToFirst())
	            		imagePath = cur.getString(idx);
	            } finally {
	            	//Close Cursor
	            	cur.close();
	            }
	            // Only a resolved path is stored. An empty-string slot keeps meaning "no image",
	            // which the OK check depends on.
	            if (imagePath == null)
	            	return;
	            Log.d("DBG",imagePath);
	            
	            // Same slot mapping as the camera branch, using code / 2. For example, code 6
	            // gives 6 / 2 = 3, so the path goes into sPath3.
	            if (requestCode == 2)
	            	sPath1 = imagePath;
	            else if (requestCode == 4)
	            	sPath2 = imagePath;
	            else if (requestCode == 6)
	            	sPath3 = imagePath;
	            else if  (requestCode == 8)
	            	sPath4 = imagePath;
	            else if  (requestCode == 10)
	            	sPath5 = imagePath;
	        }
	    }
	     
	} 
	
    @Override
    protected void onResume(){
    	super.onResume();   	
    	// Reports every resume of this screen to MyfareApp. Each call is paired with
    	// activityPaused in onPause.
    	MyfareApp.activityResumed();  
    }
       
    @Override
    protected void onPause(){
    	super.onPause();
    	// Called on every pause, matching the activityResumed call in onResume.
    	MyfareApp.activityPaused();
    }  	
}
