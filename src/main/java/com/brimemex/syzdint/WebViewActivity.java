/*
 * Shows a web page in a dialog with a close button at the bottom, and lets the page's file inputs
 * open the system content picker. setData must supply the host activity and URL before the dialog
 * is created, since onCreate queues the load of mUrl and the chooser is started through that
 * activity. The host must pass its onActivityResult calls on to this class, which answers
 * whichever file callback is waiting and then clears it. Closing empties the layout, destroys the
 * WebView and dismisses the dialog.
 */
package com.brimemex.syzdint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WebViewActivity extends Dialog implements View.OnClickListener {
	private WebView webView;
	private String mUrl;
	private Activity mMainActivity;
	private Context mcontext;
	
	/**
	 * A non-null callback means a pick is still open; further requests of the same kind are turned
	 * away until the result arrives.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessages;
	/**
	 * Request code shared by both chooser paths, so onActivityResult can tell their results from
	 * others.
	 */
	private static int FILECHOOSER_RESULTCODE = 1001;
	private RelativeLayout mLayout;
	
	private static final String APP_CACHE_DIRNAME = "/webcache";
	
	public WebViewActivity(Context context) {
        super(context);
        mcontext = context;
    }
	
	public void setData(MainActivity activity, String url) {
		mMainActivity = activity;
		mUrl = url;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		mLayout = new RelativeLayout(mcontext);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView = new WebView(mcontext);
		webView.setLayoutParams(layoutParams3);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDatabaseEnabled(true);  
		
		// Posting defers the load until the view's queue runs it, and mUrl is read at that point.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(mUrl);
			}
		});

        // Every link opens in this same WebView rather than another app; returning true marks the
        // navigation as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        
		webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            	return super.onJsAlert(view, url, message, result);
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            	return super.onJsConfirm(view, url, message, result);
            }

			// For 3.0+ Devices 
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// A request made while another is pending returns without ever answering the new
				// uploadMsg.
				if(null != mUploadMessage) {
					return;
				}
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
				i.addCategory(Intent.CATEGORY_OPENABLE); 
				i.setType("*/*");
				WebViewActivity.this.mMainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE );
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// Returning false tells the WebView that this call did not take the callback.
				if (mUploadMessages != null) {
					return false;
				}
				mUploadMessages = filePathCallback;
	 			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				WebViewActivity.this.mMainActivity.startActivityForResult(Intent.createChooser(intent, "文件选择"), FILECHOOSER_RESULTCODE);
				return true;
			}
		});
		

		mLayout.addView(webView);
		Button button = new Button(mcontext);
		button.setText("close");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button.setLayoutParams(layoutParams);
		button.setGravity(Gravity.BOTTOM);
		button.setOnClickListener(this);
		// The id lets onClick recognise the close button.
		button.setId(99);
		mLayout.addView(button);
		setContentView(mLayout);
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == 99) {
			// Clears and blanks the page, then destroys and drops the WebView before dismissing.
			mLayout.removeAllViews();
			if (null != webView) {
				webView.clearHistory();  
	            webView.clearCache(true);  
	            webView.loadUrl("about:blank");
	            webView.freeMemory();  
	            webView.destroy();
	            webView = null;  
			}
			this.dismiss();
		}
	}

	/**
	 * Both callbacks are checked in turn. The single-file callback gets the intent's data Uri
	 * whatever the resultCode, or null when no intent came back.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==FILECHOOSER_RESULTCODE)  
		{  
			if (null != mUploadMessage) {
				Uri result = intent == null ? null :intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			if(null != mUploadMessages) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			}
		}
		
	}
	
	/**
	 * A cancel or a missing intent yields null. With several picks the ClipData items fill the
	 * array, but a non-null data string then replaces them with that one Uri; three ClipData items
	 * and no data string give three Uris.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessages == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}
		
		mUploadMessages.onReceiveValue(results);
		// Clearing it lets the next chooser request through.
		mUploadMessages = null;
	}
}
