/*
 * Shows the about screen and can export a QR image. onCreate registers the activity with
 * AppContext, inflates the layout, then runs bindViews to look up views and attach click
 * listeners. setupContent then fills in the version text and a blog address read from AppConnect's
 * remote config. saveQrCode is a separate path: it decodes the bundled QR drawable, writes it as a
 * PNG into the shared Pictures directory, then asks the media scanner to index that file so
 * gallery apps can list it.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.waps.AppConnect;

import lib.android.common.BitmapUtil;

import java.io.File;

public class AboutAct extends Activity {
    TextView  titleView;
    TextView  versionText;
	TextView versionView;
	LinearLayout blogLayout;
	TextView    creditsView;	
	TextView    blogUrlView;	
	String      blogUrl;
	Button      shareButton;
	ImageView  qrView;
	 /**
	  * The bitmap is recycled as soon as saveBitmap returns, so it must not be touched after that.
	  * The file name is fixed, so every call targets the same file in Pictures.
	  */
	 void saveQrCode(){
	    	Bitmap  bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.qrcode);
			
			
				String qrpath=Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
				qrpath+="/fba_qrcode.png";

			BitmapUtil.saveBitmap(bitmap, qrpath);
			bitmap.recycle();
			scanMedia(qrpath);
		
	    }
	 void scanMedia(String path) {
			if (Build.VERSION.SDK_INT >= 19) {
				MediaScannerConnection.scanFile(
						AboutAct.this,
						new String[] { path },
						new String[] { MimeTypeMap
								.getSingleton()
								.getMimeTypeFromExtension(
										"png") },
						new AboutMediaScanListener(this));
				broadcastScan(path, this);
			} else {
				// 4.4以前版本，发送广播，更新相册
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + path));
				sendBroadcast(scanIntent);
			}
		}
	 /**
	  * Wraps the file URI of filepath in an ACTION_MEDIA_SCANNER_SCAN_FILE intent and sends it
	  * through the given context rather than through this activity.
	  */
	 void broadcastScan(String filepath,Context context){
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File jpgFile = new File(filepath);
			Uri contentUri = Uri.fromFile(jpgFile);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
			
		 }
	void bindViews() {
		titleView = (TextView) findViewById(R.id.title);	
		versionView = (TextView) findViewById(R.id.version);
		blogLayout =(LinearLayout)findViewById(R.id.blog_icon);
		qrView=(ImageView)findViewById(R.id.qrimage);
		versionText=(TextView)findViewById(R.id.version);
		
		blogLayout.setOnClickListener(new AboutActionListener(this));
		creditsView=(TextView)findViewById(R.id.credits);
		blogUrlView=(TextView)findViewById(R.id.address);
		shareButton=(Button)findViewById(R.id.share);
		shareButton.setOnClickListener(new AboutFeedbackListener(this));
	
	}

	void setupContent() {
		String strVersion="fba4droid v1.77\n支持高清滤镜\n修复bug,适配安卓高版本";
		versionView.setText(strVersion);
		 AppConnect.getInstance(this).checkUpdate(this);
		 
		 // The second argument is the fallback used when the config has no blogUrl entry.
		 blogUrl= AppConnect.getInstance(this).getConfig("blogUrl", "https://forum.example/blog");
		 blogUrlView.setText(blogUrl);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_about);
        bindViews();    
        setupContent();   
	}
}
