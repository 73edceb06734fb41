/*
 * Shows a help page bundled in the app's assets in a JavaScript-enabled WebView, with a progress
 * bar while it loads and a refresh button that loads the page again. The back view opens the host
 * activity's menu. The menu prompt is turned on when unread system messages exist. When the
 * portrait setting is 0, the activity is switched to reverse portrait on creation.
 */
package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.remote.RemoteFragment;
import com.yaokongqikfx.ll.R;

public class HelpFragment extends RemoteFragment implements OnClickListener{
	private ViewGroup rootView;
	private String pageUrl = null;
	private WebView webView ;
    private ImageButton refreshButton;
    
    
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ContextWrap.getSettings().screenPORTRAIT == 0)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_usehelp, container, false);
		
		rootView.findViewById(R.id.back).setOnClickListener(this);	
		// menuButton, inherited from RemoteFragment, is pointed at the back view before
		// setMenuPrompt is called below.
		menuButton = (ImageView) rootView.findViewById(R.id.back);
		
		if(SystemMessage.getNotReadMessage() > 0)
			setMenuPrompt(true);
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1); 
		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		refreshButton = (ImageButton)rootView.findViewById(R.id.refurbish);
		refreshButton.setOnClickListener(new RefreshClickListener());
        loadHelpPage();  //加载url
        
        return rootView;
	}
	 private void loadHelpPage(){
	        webView.loadUrl("file:///android_asset/view/help.jsp");   //加载本地文件url路径："file:///android_asset/***"
	        // Each load installs a fresh chrome client after starting the load, replacing the
	        // previous one.
	        webView.setWebChromeClient(new ProgressChromeClient());//设置监听
	    }
	 class ProgressChromeClient extends WebChromeClient {
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            // Only exactly 100 hides the bar; any lower value shows it again, so a refresh
	            // makes it reappear.
	            if(newProgress==100){
	            	progressBar.setVisibility(View.INVISIBLE);
	            }else{
	            	progressBar.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	 class RefreshClickListener implements OnClickListener{
	        @Override
	        public void onClick(View v) {
	        	 loadHelpPage();
	        }
	    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// The host activity is cast to BaseActivity, so this fragment must be hosted by one.
		if(view.getId() == R.id.back){
			((BaseActivity)getActivity()).showMenu();
		}
	}

}
