/*
 * Activity that shows one page from the launching intent in a WebView. It has optional top and
 * bottom bars, back, forward, reload and open-in-browser buttons, and a close button laid over the
 * top right. onCreate reads the extras, inflates the layout, wires the buttons and adds the close
 * button, and only then loads the page. Closing, including by the back key, finishes the activity
 * and reports the saved frame rate to native code through nativeWebBrowserCloseClick. File-chooser
 * results go to resultHandler when one is set.
 */
package com.evtevel.extend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import com.zallarix.m2kd.R;

public class DYWebBrowserActivity extends Activity implements OnClickListener {
	
	private String url;  
	 
    private boolean navBarOn = false;  	
	private boolean toolBarOn = false;
	private boolean hideCloseBtn = false;
	private boolean useCache = false;
	
	private RelativeLayout topLayout = null;
	private RelativeLayout bottomLayout = null;
	private RelativeLayout bgLayout = null;
	
	/**
	 * Frame rate passed back to native code on close; read from origFPS, default 60.
	 */
	private int fps = 60;
	
	private WebView web;
	private Button BackBtn;			//后退 
	private Button ForwardBtn;		//前进
	private Button RefreshBtn;		//刷新
	private Button BrowserBtn;      //用浏览器打开
	TextView title;
	
	/**
	 * Null until assigned; while it is null, activity results only reach super.
	 */
	ActivityResultHandler resultHandler;
	
	@Override  
 	protected void onCreate(Bundle savedInstanceState) {   
 		super.onCreate(savedInstanceState);    
 		// The theme is set before setContentView so the inflated views pick it up.
 		setTheme(android.R.style.Theme_Translucent_NoTitleBar); 
 		
 		Intent intent = getIntent();
        // The intent must carry extras; missing booleans read as false and a missing url as null.
        Bundle bundle = intent.getExtras();

        url = bundle.getString("url");
        
        navBarOn = bundle.getBoolean("navBarOn");
        toolBarOn = bundle.getBoolean("toolBarOn");
        hideCloseBtn = bundle.getBoolean("hideCloseBtn");
        
        fps = bundle.getInt("origFPS", 60);
        useCache = bundle.getBoolean("useCache");
 		
 		setContentView(R.layout.web_browser);

 		//加载网页布局
 		web = (WebView)findViewById(R.id.webshow);
		// init must follow setContentView, and addCloseButton needs the bgLayout that init finds.
		init();
		
		//关闭按钮
		addCloseButton();
		
		setupWebView();
 	}
	
	private void init() {	
		//获得页面显示前进后退刷新等按钮布局
		BackBtn = (Button) findViewById(R.id.BackBtn);
		ForwardBtn = (Button) findViewById(R.id.ForwardBtn);
		RefreshBtn = (Button) findViewById(R.id.RefrashBtn);
		BrowserBtn = (Button) findViewById(R.id.BrowserBtn);
		
		title = (TextView) findViewById(R.id.WebTitle);
		topLayout = (RelativeLayout) findViewById(R.id.MyLayout_top);
		bottomLayout = (RelativeLayout) findViewById(R.id.MyLayout_bottom);
		bgLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_bg);
		
		//设置按钮背景 
		BackBtn.setBackgroundResource(android.R.drawable.ic_media_rew);
        BackBtn.setOnClickListener(this);
        ForwardBtn.setBackgroundResource(android.R.drawable.ic_media_ff);  
        ForwardBtn.setOnClickListener(this);	
        RefreshBtn.setBackgroundResource(android.R.drawable.ic_popup_sync);
        RefreshBtn.setOnClickListener(this);
        BrowserBtn.setBackgroundResource(android.R.drawable.ic_menu_set_as);
        BrowserBtn.setOnClickListener(this);

	    // Hidden bars use GONE so they take up no space in the layout.
	    if (!navBarOn ) 
	    {
	    	topLayout.setVisibility(View.GONE);
	    }
	    
	    if (!toolBarOn) {
	    	bottomLayout.setVisibility(View.GONE);
	    }
	}
	
	private void setupWebView() {
		WebSettings settings = web.getSettings();
		//js
		settings.setJavaScriptEnabled(true); 
		// 设置可以访问文件    
	    settings.setAllowFileAccess(true);     	
	    settings.setDomStorageEnabled(true); 
	    
		// With useCache, cached copies are used before the network; otherwise every load bypasses
		// the cache.
		if(useCache)
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		else
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	       		
		// 是否适应屏幕(当html网页标签设置meta viewport)
		settings.setUseWideViewPort(true);
		// 支持缩放
		settings.setSupportZoom(true);    	
		   
		//通过反射调用可选的WebView设置
		DYUtility.invokeMethod(web, "removeJavascriptInterface", new Class[]{String.class}, new Object[]{"searchBoxJavaBridge_"});
		DYUtility.invokeMethod(settings, "setLoadWithOverviewMode", new Class[]{boolean.class}, new Object[]{true});
		DYUtility.invokeMethod(settings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
		DYUtility.invokeMethod(settings, "setPluginState", new Class[]{WebSettings.PluginState.class}, new Object[]{WebSettings.PluginState.ON});
		DYUtility.invokeMethod(settings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
		//不允许file协议访问任意来源
		DYUtility.invokeMethod(settings, "setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});
		//不允许file协议页面访问其他file来源
		DYUtility.invokeMethod(settings, "setAllowFileAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});   
		
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条样式 
		// These clears run whether or not useCache is set, so each launch starts with empty
		// history and a cleared cache.
		web.clearHistory();
		web.clearFormData();
		web.clearCache(true);		
		web.requestFocus();
		// The download listener and both clients are set before loadUrl so the first load already
		// goes through them.
		web.setDownloadListener(new WebDownloadListener(this)); 
		// 设置WebChromeClient类
	    web.setWebChromeClient(new BrowserChromeClient(this));
	    // 设置WebViewClient类
	    web.setWebViewClient(new BrowserWebViewClient(this));
	    
	    web.loadUrl(url);
	}

	private void addCloseButton() {
		Button btn = new Button(this);
		btn.setWidth(60);
		btn.setHeight(60);
		// Adding the button first gives it default layout params, and the margin params below are
		// built from those.
		bgLayout.addView(btn);
		bgLayout.requestLayout();
		
		// A hidden close button is only made transparent; it can still be clicked.
		if (hideCloseBtn)
		{
			btn.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			btn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		}
		
		btn.setOnClickListener(new BrowserClickListener(this));
		
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(btn.getLayoutParams());  
        // Places the 60-pixel button 16 pixels from the screen's right edge; on a 1080-pixel-wide
        // display the left margin is 1080 - 60 - 16 = 1004.
        margin.leftMargin = this.getWindowManager().getDefaultDisplay().getWidth() - 60 - 16;  
        margin.topMargin = 8;  
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);  
        btn.setLayoutParams(layoutParams);
        btn.requestLayout();
	}
	
	@Override
	public void onClick(View v) {
		int id =  v.getId();
		if (id == R.id.BackBtn) {
			web.goBack();	
		} else if (id == R.id.ForwardBtn) {
			web.goForward();
		} else if (id == R.id.RefrashBtn) {
			// Refresh and the browser button both use the starting url, not the page currently
			// shown.
			web.loadUrl(url);
		} else if (id == R.id.BrowserBtn) {
			Cocos2dxHelper.openURL(url); 
		} 
	}	
	
	protected void close() {
		finish();
		// finish runs first, then the stored fps goes to native code.
		Cocos2dxHelper.nativeWebBrowserCloseClick(fps);
	}
	
	//手机的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK) {	
			// close has already finished the activity, but super still receives the key event.
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Cocos2dxActivity.REQUEST_CODE_FILECHOOSER && resultHandler != null) {
            resultHandler.onActivityResult(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
