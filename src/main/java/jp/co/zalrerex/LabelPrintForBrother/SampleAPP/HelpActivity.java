package jp.co.zalrerex.LabelPrintForBrother.SampleAPP;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * The Class HelpActivity. Display the Help...Version History.
 */
public class HelpActivity extends Activity {
	
	/** The web view. */
	WebView mWebview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Layout
        setContentView(R.layout.activity_help);
        
		//get webview from xml file
		mWebview = (WebView)findViewById(R.id.webView1);
		//clear cache and history
		mWebview.clearCache(true);
		mWebview.clearHistory();
		//set webway client
		mWebview.setWebViewClient(new WebViewClient());
		//webview setting
		mWebview.getSettings().setJavaScriptEnabled(false);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		mWebview.getSettings().setBuiltInZoomControls(false);
		mWebview.setVerticalScrollbarOverlay(true);
	
		//Load HTML
		mWebview.loadUrl("file:///android_res/raw/version.html");
	}

}
