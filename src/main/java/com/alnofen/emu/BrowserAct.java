/*
 * An in-app web browser. onCreate takes a title and start URL from the WEBVIEW_TITLE and
 * WEBVIEW_URL intent extras, or falls back to a bundled about page chosen by locale. It then
 * configures the WebView and wires the back, forward, reload and home buttons to their listener
 * classes. When a page starts a download, onDownloadStart asks for confirmation. DownloadTask
 * finds the final file name by following redirects on a background thread, then hands .zip files,
 * .apk files and everything else to different DownloadHelper calls. A banner ad is loaded on
 * create and again on every resume.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.waps.AppConnect;

import lib.android.common.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BrowserAct extends Activity implements DownloadListener {

	WebView webView;
	ProgressBar progressBar;
	String title;
	 String url;
	Handler handler;
	 /**
	  * Called from onCreate and again from onResume, so the banner container is refilled each time
	  * the activity returns to the foreground.
	  */
	 public void loadBanner(){
	    	LinearLayout bl=(LinearLayout)findViewById(R.id.banner);
	    	AppConnect.getInstance(this).showBannerAd(this,bl);
	    }
	 /**
	  * Queues an empty message 0 on the ProgressHandler before navigating. handler is only set in
	  * onCreate, so calling this earlier throws NullPointerException.
	  */
	 public void loadPage(WebView wv,String url){
		 handler.sendEmptyMessage(0);
			wv.loadUrl(url);
	 }
	 /**
	  * Takes the download URL as params[0] of execute. It resolves the server's real file name off
	  * the UI thread, then starts the matching DownloadHelper download on the UI thread in
	  * onPostExecute.
	  */
	 class DownloadTask extends AsyncTask<String, Integer, String> {  
		    protected void onPreExecute() {  
		            super.onPreExecute();  
		    }  
		    String filename;
		    String downloadUrl;
		        protected String doInBackground(final String... params) { 
		        	// Reset first, so a lookup that fails with a caught exception leaves filename
		        	// null and onPostExecute starts nothing.
		        	filename=null;
		        	 try {
		        	 downloadUrl=params[0];
		        	final URL url = new URL(downloadUrl);
        AppConfig.log("DownloadTask:" + url);
		        
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

                // With a 4000 ms connect timeout, a slow host raises an IOException, which the
                // catch below absorbs, leaving filename null.
                urlConnection.setConnectTimeout(4000);// set connect timeout

                urlConnection.setRequestMethod("GET");// set http method to get

                urlConnection.setRequestProperty("Charset", "utf-8");
 
                urlConnection.connect();// start query
                urlConnection.getResponseCode();// follows redirects, so getURL is the file's
                URL up = urlConnection.getURL(); // 用URL取得文件路径  
                String file = up.getPath();  
                // Keeps the last path segment together with its leading separator. For example, a
                // final path /roms/kof98.zip gives /kof98.zip, which onPostExecute then matches by
                // its .zip ending.
                file = file.substring(file.lastIndexOf(File.separatorChar));
               filename=file;
                // The body is never read; the request only served to learn the final URL.
                urlConnection.disconnect();  
		        	} catch (MalformedURLException e) {  
                e.printStackTrace();  
		        	}
                catch(IOException e){
                	
                } 
              return filename;  
		    }  
		  
		    /**
		     * Reads the filename field rather than result; both hold the same value because
		     * doInBackground returns the field.
		     */
		    protected void onPostExecute(String result) {  
		        if(null!=filename){
		         AppConfig.log("download filename:"+filename);
		         // A .zip goes to the fba folder with false as the fourth argument. A .apk goes to
		         // downloadApk. Anything else goes to the public Downloads directory with true.
		         if(filename.endsWith(".zip")){
		        	 DownloadHelper.download(BrowserAct.this, downloadUrl, "fba", false, filename);
		        	 
		        	 
		        	}
		         else  if(filename.endsWith(".apk")){
		        	 DownloadHelper.downloadApk(BrowserAct.this, downloadUrl, filename);
			        	 
			        	 
			        	}	 
		         else
		        	 DownloadHelper.download(BrowserAct.this, downloadUrl, Environment.DIRECTORY_DOWNLOADS, true, filename);
		        }	 
		    }  
		}
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, 
			String mimetype, long contentLength) {
		
		
		 // Nothing is downloaded here. The URL is handed to DownloadConfirmListener for the
		 // positive button, and the negative button only closes the dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.alert_downnload)
	                .setMessage(R.string.alert_download_yesalert)
	                .setPositiveButton(R.string.alert_download_yes, new DownloadConfirmListener(this,url))
	                .setNegativeButton(R.string.alert_download_no, null)
	                .show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);
		progressBar = (ProgressBar)findViewById(R.id.progress);  
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("WEBVIEW_TITLE");
			if (title == null) {
				title = getResources().getString(R.string.message_notitle);
			}

			url = intent.getStringExtra("WEBVIEW_URL");
			// A missing URL extra opens the bundled about page: about.htm for a Chinese locale,
			// about_en.htm for any other language.
			if (url == null) {
				if (!getResources().getConfiguration().locale.getLanguage()
						.equalsIgnoreCase("zh"))
					url = "file:///android_asset/about_en.htm";
				else
					url = "file:///android_asset/about.htm";
			}
		} else {
			// With no intent at all, the same defaults apply as for missing extras.
			title = getResources().getString(R.string.message_notitle);
			if (!getResources().getConfiguration().locale.getLanguage()
					.equalsIgnoreCase("zh"))
				url = "file:///android_asset/about_en.htm";
			else
				url = "file:///android_asset/about.htm";
		}
		// Must exist before any loadPage call, since loadPage sends to it.
		handler = new ProgressHandler(this);

		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages that declare no charset are decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Navigation and page-chrome events go to BrowserWebViewClient and BrowserChromeClient,
		// and both hold this activity.
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));
        // Routes page-initiated downloads to onDownloadStart.
        webView.setDownloadListener(this);
		webView.loadUrl(url);
		backButton = (ImageView) findViewById(R.id.browser_back);
		backButton.setOnClickListener(new BrowserBackListener(this));
		forwardButton = (ImageView) findViewById(R.id.browser_forward);
		forwardButton.setOnClickListener(new BrowserForwardListener(this));
		refreshButton = (ImageView) findViewById(R.id.browser_reload);
		refreshButton.setOnClickListener(new BrowserReloadListener(this));
		homeButton = (ImageView) findViewById(R.id.browser_home);
		
		
		
		
		
		homeButton.setOnClickListener(new BrowserCloseListener(this));
		
		loadBanner();
	}

	
	ImageView backButton;
	ImageView forwardButton;
	ImageView refreshButton;
	ImageView homeButton;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. Only when there is nothing left to go back
		// to does it finish the activity. Both branches consume the key by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		loadBanner();
	}
	

}
