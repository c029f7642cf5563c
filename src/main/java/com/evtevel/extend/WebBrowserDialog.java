/*
 * Dialog version of the in-game web view, opened over a Cocos2dxActivity at a size the caller
 * gives, clamped to the display. The constructor stores the options and the size. onCreate runs
 * when the dialog is first shown: it sizes the window, finds and wires the controls, adds the
 * close button and loads the page. The back key is swallowed, so closing goes through close. close
 * notifies native code with the frame rate, hides the soft keyboard, returns focus to the GL view
 * and dismisses the dialog.
 */
package com.evtevel.extend;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import com.zallarix.m2kd.R;

public class WebBrowserDialog extends Dialog implements OnClickListener
{	
	/**
	 * Translucent theme with no title bar, passed to the super constructor.
	 */
	private static int THEME = android.R.style.Theme_Translucent_NoTitleBar;
	private int width;
	private int height;
	private String url;  
	
	private boolean navBarOn = false;  	
	private boolean toolBarOn = false;
	private boolean hideCloseBtn = false;
	private boolean useCache = false;
	
	private RelativeLayout topLayout = null;
	private RelativeLayout bottomLayout = null;
	private RelativeLayout bgLayout = null;
	
	/**
	 * Stays at 60 unless the constructor gets an fps other than -1.
	 */
	private int fps = 60;
	
	/**
	 * Applied to the web view at the end of setupWebView, so it must be set before the dialog is
	 * first shown.
	 */
	public int backgroundColor = Color.WHITE;

	private WebView webView;
	private Button backButton;			//后退 
	private Button forwardButton;		//前进
	private Button refreshButton;		//刷新
	private Button browserButton;      //用浏览器打开

	TextView titleView;
	
	/**
	 * Weak reference, so this dialog alone does not keep the activity reachable.
	 */
	WeakReference<Cocos2dxActivity> activityRef;   
	
	@Override  
 	protected void onCreate(Bundle savedInstanceState) {   
 		super.onCreate(savedInstanceState);    
 	    
 		setContentView(R.layout.web_browser);
 		
	        // The window is sized after setContentView, using the clamped width and height.
	        setWindowSize();
		
 		init();
 		
 		setupWebView();
	 		
	}
	
	public WebBrowserDialog(Cocos2dxActivity activity, String url, int width, int height, boolean navBarOn, 
				boolean toolBarOn, int fps, boolean hideCloseBtn, boolean useCache) {    
		super(activity, THEME);  

		this.navBarOn = navBarOn;
		this.toolBarOn = toolBarOn;
		this.hideCloseBtn = hideCloseBtn;
		this.useCache = useCache;
		
    	this.url = url;
    	
		Window dialogWindow = this.getWindow();      
        WindowManager wm = dialogWindow.getWindowManager(); 
		int deviceW = wm.getDefaultDisplay().getWidth();  
		int deviceH = wm.getDefaultDisplay().getHeight();  
		
		// Example: asking for 2000 by 900 on a 1080 by 1920 display gives 1080 by 900.
		if (height > deviceH)
			height = deviceH;      
		if (width > deviceW)  
    			width = deviceW;  
    	this.width = width;
    	this.height = height;
    	
    	activityRef = new WeakReference<Cocos2dxActivity>(activity);
    	
    	// -1 means no frame rate was given, so the default of 60 stays.
    	if(fps != -1)
    		this.fps = fps; 
	}
	
	private void setWindowSize()
	{    	
        Window dialogWindow = this.getWindow();            
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();     
				 
        // Sizes are in pixels, the same units as the display width and height used for clamping.
        lp.width = width;
        lp.height = height;
        
        dialogWindow.setAttributes(lp); 
	}	
	
	private void init() {	
		//加载网页布局
 		webView = (WebView) findViewById(R.id.webshow);
 		
		//获得页面显示前进后退刷新等按钮布局
		backButton = (Button) findViewById(R.id.BackBtn);
		forwardButton = (Button) findViewById(R.id.ForwardBtn);
		refreshButton = (Button) findViewById(R.id.RefrashBtn);
		browserButton = (Button) findViewById(R.id.BrowserBtn);
		
		titleView = (TextView) findViewById(R.id.WebTitle);
		topLayout = (RelativeLayout) findViewById(R.id.MyLayout_top);
		bottomLayout = (RelativeLayout) findViewById(R.id.MyLayout_bottom);
		bgLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_bg);
		
		//设置按钮背景 
		backButton.setBackgroundResource(android.R.drawable.ic_media_rew);
		backButton.setOnClickListener(this);
        forwardButton.setBackgroundResource(android.R.drawable.ic_media_ff);  
        forwardButton.setOnClickListener(this);	
        refreshButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
        refreshButton.setOnClickListener(this);
        browserButton.setBackgroundResource(android.R.drawable.ic_menu_set_as);
        browserButton.setOnClickListener(this);
 
       
	    if (!navBarOn ) 
	    {
	    	topLayout.setVisibility(View.GONE);
	    }
	    
	    if (!toolBarOn) {
	    	bottomLayout.setVisibility(View.GONE);
	    }
	    
	    // Called last because it adds to bgLayout, which is found above.
	    addCloseButton();
	}
	
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		//js
		settings.setJavaScriptEnabled(true); 
		// 设置可以访问文件    
	    settings.setAllowFileAccess(true);     	
	    settings.setDomStorageEnabled(true); 
	    
		// LOAD_DEFAULT lets the normal cache rules apply; without useCache, every load bypasses
		// the cache.
		if(useCache)
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	       		
		// 是否适应屏幕(当html网页标签设置meta viewport)
		settings.setUseWideViewPort(true);
		// 支持缩放
		settings.setSupportZoom(true); 
		// Unlike the activity version, built-in zoom controls are on, and passwords and form data
		// are not saved.
		settings.setBuiltInZoomControls(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false); 
		   
		//通过反射调用可选的WebView设置
		DYUtility.invokeMethod(webView, "removeJavascriptInterface", new Class[]{String.class}, new Object[]{"searchBoxJavaBridge_"});
		DYUtility.invokeMethod(settings, "setLoadWithOverviewMode", new Class[]{boolean.class}, new Object[]{true});
		DYUtility.invokeMethod(settings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
		DYUtility.invokeMethod(settings, "setPluginState", new Class[]{WebSettings.PluginState.class}, new Object[]{WebSettings.PluginState.ON});
		DYUtility.invokeMethod(settings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
		//不允许file协议访问任意来源
		DYUtility.invokeMethod(settings, "setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});
		//不允许file协议页面访问其他file来源
		DYUtility.invokeMethod(settings, "setAllowFileAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});   
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条样式 
		// History, form data and cache are wiped only when caching is off, so a cached session
		// keeps them.
		if(!useCache){
			webView.clearHistory();
			webView.clearFormData();
			webView.clearCache(true);
		}
		
		webView.requestFocus();
		// The listener gets the dialog's context, because a Dialog is not itself a Context.
		webView.setDownloadListener(new WebDownloadListener(getContext())); 
		// 设置WebChromeClient类
	    webView.setWebChromeClient(new JsChromeClient(this));
	    // 设置WebViewClient类
	    webView.setWebViewClient(new UrlLoadingWebViewClient(this));
	    
	    webView.loadUrl(url);
	    
	    webView.setBackgroundColor(backgroundColor); 
	}

	private void addCloseButton() {
		Button btn = new Button(this.getContext());
		btn.setWidth(60);
		btn.setHeight(60);
		bgLayout.addView(btn); 
		bgLayout.requestLayout();
		
		if (hideCloseBtn)
		{
			btn.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			btn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		}
		
		btn.setOnClickListener(new ViewClickForwarder(this));
		
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(btn.getLayoutParams());  
        // Uses the dialog width, not the display's: with width 800 the left margin is 800 - 60 -
        // 16 = 724.
        margin.leftMargin = width - 60 - 16;  
        margin.topMargin = 8;  
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);  
        btn.setLayoutParams(layoutParams);
        btn.requestLayout();
	}
	
	@Override
	public void onClick(View v) {
		int id =  v.getId();
		if (id == R.id.BackBtn) {
			webView.goBack();	
		} else if (id == R.id.ForwardBtn) {
			webView.goForward();
		} else if (id == R.id.RefrashBtn) {
			// Refresh reloads the starting url rather than the page currently shown.
			webView.loadUrl(url);
		} else if (id == R.id.BrowserBtn) {
			Cocos2dxHelper.openURL(url); 
		} 
	}	
	
	protected void close() {
		
        // Native code is told first; focus and keyboard are then handled before dismiss.
        Cocos2dxHelper.nativeWebBrowserCloseClick(fps);
        
        if(webView != null)
        {
        	Context context = this.getContext();
        	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
            if (imm != null) 
            {  
            	// Runs before dismiss, while the web view is still attached and its window token
            	// is valid.
            	imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);  
            }     
            // Returns focus to the GL surface view if one exists.
            if (Cocos2dxActivity.getGLSurfaceView() != null)
				Cocos2dxActivity.getGLSurfaceView().requestFocus();
        }
        
        dismiss();
	}
	
	//手机的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK) {	
			// Returning true consumes the back key, so Dialog's default cancel does not run and
			// the back key never closes this dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
