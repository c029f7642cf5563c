/*
 * Hosts the game: loads the native libraries, builds a layered view around the OpenGL surface, and
 * keeps the surface, a message handler and the activity in static fields that static helpers use.
 * Game requests such as dialogs, URLs and web views become Message objects sent to that handler,
 * and engine work is queued on the GL thread. Lifecycle callbacks pause and resume the helpers and
 * the surface, track foreground state and re-hide the system bars. onActivityResult routes results
 * of file, image, crop, QR, purchase and screen-recording requests to their handlers.
 */
package org.evtevel.lib;

import com.zallarix.m2kd.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zallarix.e.PayHelper;
import com.zallarix.deviceinfo.DeviceInfoHelper;
import com.zallarix.plugin.IAPGooglePlay;
import com.zallarix.plugin.IAPUnionPay;
import com.zallarix.plugin.ShareFacebook;
import com.zallarix.plugin.ShareWeibo;
import com.zallarix.facebook.FacebookHelper;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;

import org.evtevel.lib.apidepend.DYAPIDependFunc;

public abstract class Cocos2dxActivity extends Activity implements GameActivityCallback {

  /**
   * onActivityResult switches on these request codes, so each value must stay distinct. Any other
   * code falls to the default branch, which handles payment results and registered listeners.
   */
  public static final int REQUEST_CODE_FILECHOOSER = 100;
  public static final int REQUEST_CODE_IMAGECHOOSER = 101;
  public static final int REQUEST_CODE_IMAGECHOOSER_CLIP = 102;
  public static final int SCANNIN_GREQUEST_CODE = 103;
  // Unionpay payment flag.
  public static final int REQUEST_CODE_UNIONPAY = 10;
  // googleplay payment flag.
  public static final int REQUEST_CODE_GOOGLEPLAY = 1001;
  // screenrecording flag.
  public static final int REQUEST_CODE_SCREENRECORDING = 1002;

  /**
   * These are set during onCreate, and the static accessors, hideNavigation and the
   * message-sending methods rely on them. They are usable only after onCreate has run. instance is
   * what getContext returns.
   */
  static Cocos2dxGLSurfaceView glSurfaceView = null;
  static Cocos2dxHandler handler = null;
  static Cocos2dxActivity instance = null;
  /**
   * When true, onResume and onPause report app activation and deactivation to the analytics
   * logger.
   */
  public static boolean _sbFBAnalysis=false;
  public static int sBatteryStatus = 0;
  /**
   * Starts at -1 and keeps that value until a battery update writes it.
   */
  public static float sBatteryLevel = -1.0f;
    /**
     * True from onCreate or onResume until onPause or onDestroy.
     */
    public static boolean sIsForeground = false;
  // defines the EGL configuration
  private int[] glContextAttrs = null;
  private Cocos2dxVideoHelper videoHelper = null;
  /**
   * setOrientationMode treats any value other than 1 as landscape. This default is not 1, so the
   * first onResume requests landscape.
   */
  private int orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private BroadcastReceiver batteryReceiver = null;
    private IntentFilter batteryFilter = null;

  public com.evtevel.extend.ActivityResultHandler fileChooser = null;
  public PayHelper payHelper = null;

  public Bundle savedState = null;
  /**
   * Both flags are read only inside onCreate, through loadNativeLibraries and initView, so a
   * subclass must set them before calling super.onCreate.
   */
  public boolean useFmod = false;
  public boolean useBatteryMonitor = false;

  public static Context getContext() {
    return Cocos2dxActivity.instance;
  }

  public void setUiVisible(boolean _uiShow) {
      runOnUiThread(new UiVisibilityRunnable(this, _uiShow));
  }

  private static native int[] getGLContextAttrs();

  /**
   * Must run before getGLContextAttrs, the first native call in onCreate. The optional sound
   * libraries load ahead of dygame.
   */
  protected void loadNativeLibraries() {
    try {
        if(useFmod) {
            System.loadLibrary("fmodex");
            System.loadLibrary("fmodevent");
        }
      System.loadLibrary("dygame");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      // Libraries load before any native call. instance and handler are set before
      // Cocos2dxHelper.init, which receives this activity.
      loadNativeLibraries();
    instance = this;

    handler = new Cocos2dxHandler(this);

    Cocos2dxHelper.init(this);

    // Must come before initView, because createGLSurfaceView reads these attributes.
    this.glContextAttrs = getGLContextAttrs();
    this.initView();

    // Created after initView because it needs frameLayout, which initView builds.
    if(this.videoHelper == null) {
        this.videoHelper = new Cocos2dxVideoHelper(this, this.frameLayout);
    }

    savedState = savedInstanceState;

      sIsForeground = true;

      Intent i = getIntent();
      String strSourceApp = i.getStringExtra("sourceApp");
      String strAppData = i.getStringExtra("appData");
      // A launch carrying both a non-empty sourceApp and a non-empty appData extra is forwarded to
      // the engine on the GL thread. If either is missing or empty, nothing is sent. onNewIntent
      // repeats this for intents delivered to a running instance.
      if (strSourceApp != null
              && strSourceApp.equals("") == false
              && strAppData != null
              && strAppData.equals("") == false) {
          runOnGLThread(new AppOpenUrlTask(this, strAppData, strSourceApp));
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          FacebookHelper.init(this.getApplicationContext());
          ShareFacebook.acceptFacebookRequest(this.getIntent());
      }

      hideNavigation();
      // The listener re-hides the bars whenever system UI visibility changes. It is set only from
      // KitKat on, matching hideNavigation, which does nothing below that level.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          if (uiVisibilityListener == null) {
              uiVisibilityListener = new MyOnSystemUiVisibilityChangeListner(this);
          }
          getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
      }
    }

    MyOnSystemUiVisibilityChangeListner uiVisibilityListener = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String strSourceApp = intent.getStringExtra("sourceApp");
        String strAppData = intent.getStringExtra("appData");
        if (strSourceApp != null
                && strSourceApp.equals("") == false
                && strAppData != null
                && strAppData.equals("") == false) {
            runOnGLThread(new AppOpenUrlTask(this, strAppData, strSourceApp));
        }
    }

  @Override
  protected void onResume() {
    super.onResume();

    // Reapplies the stored mode, so a change to the auto-rotate setting made while paused takes
    // effect.
    this.setOrientationMode(orientationMode);

    // Hardware volume keys adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    Cocos2dxHelper.onResume();
    this.glSurfaceView.onResume();

    sIsForeground = true;

    if(_sbFBAnalysis)
    {
    	 AppEventsLogger.activateApp(this);
    }

    hideNavigation();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Cocos2dxHelper.onPause();
    this.glSurfaceView.onPause();
    sIsForeground = false;
    if(_sbFBAnalysis)
    {
    	 AppEventsLogger.deactivateApp(this);
    }
  }

  @Override
  protected void onDestroy() {
      // The battery receiver exists only when useBatteryMonitor was set. It is unregistered before
      // super.onDestroy.
      if(batteryReceiver != null)
          unregisterReceiver(batteryReceiver);
      super.onDestroy();

      sIsForeground = false;
      // Disposing the purchase helper also clears the purchase plugin's static helper and its
      // initialised flag, so a later activity starts uninitialised.
      if(payHelper!= null) {
          payHelper.dispose();

          IAPGooglePlay.payHelper = null;
          IAPGooglePlay.isInitilized = false;
      }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    // Queued on the GL thread so the engine handles the warning on its render thread.
    runOnGLThread(new MemoryWarningRunnable(this));
    super.onLowMemory();
  }

  @Override
  public void showDialog(String title, String message, boolean exitOnOk)
  {
      // exitOnOk picks the exit-dialog variant. The title and message travel in msg.obj, and the
      // dialog is shown on the handler's thread.
      Message msg = new Message();
      if(exitOnOk)
      {
          msg.what = Cocos2dxHandler.HANDLER_SHOW_EXIT_DIALOG;
      }
      else
      {
          msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
      }

      AlertMessageData _messageData	= new AlertMessageData(title, message);
      msg.obj = _messageData;
      handler.sendMessage(msg);
  }

  public void setOrientationMode(int _orientation) {
      if (_orientation == 1) {
          if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
              this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          else
              this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      else
      {
          if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
              this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          else
              this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

      }
      orientationMode = _orientation;
  }

  @Override
  public void openUrl(String _url) {
    Message msg = new Message();
    // The message code is a raw number rather than a named constant, and the URL travels in
    // msg.obj.
    msg.what = 4;
    msg.obj = _url;
    handler.sendMessage(msg);
  }

  @Override
  public void openUrlInApp(String _redirectUrl, float _width, float _height, boolean _navBarOn, boolean _toolBarOn, int _origFPS, boolean _fullScreen, boolean _hideCloseBtn, boolean _useCache) {
      // A full-screen page (code 6) carries no size. A windowed page (code 5) adds width and
      // height to the same bundle keys.
      if(_fullScreen)
      {
          Message msg = new Message();
          msg.what = 6;

          Bundle bundle = new Bundle();
          bundle.putString("url", _redirectUrl);
          bundle.putBoolean("navBarOn", _navBarOn);
          bundle.putBoolean("toolBarOn", _toolBarOn);
          bundle.putInt("origFPS", _origFPS);
          bundle.putBoolean("hideCloseBtn", _hideCloseBtn);
          bundle.putBoolean("useCache", _useCache);
          msg.setData(bundle);

          handler.sendMessage(msg);
      }
      else
      {
          Message msg = new Message();
          msg.what = 5;


          Bundle bundle = new Bundle();
          bundle.putString("url", _redirectUrl);
          bundle.putFloat("width", _width);
          bundle.putFloat("height", _height);
          bundle.putBoolean("navBarOn", _navBarOn);
          bundle.putBoolean("toolBarOn", _toolBarOn);
          bundle.putInt("origFPS", _origFPS);
          bundle.putBoolean("hideCloseBtn", _hideCloseBtn);
          bundle.putBoolean("useCache", _useCache);
          msg.setData(bundle);

          handler.sendMessage(msg);
      }
  }

    @Override
    public void openWebView(String _path, float _posX, float _posY, float _width, float _height, int _bgColor, boolean _useCache) {
        Message msg = new Message();
        // Position, size, background colour and cache flag go in the bundle. changeWebViewRect
        // later sends only a new position and size under the same keys, and closeWebView sends an
        // empty message.
        msg.what = 9;

        Bundle bundle = new Bundle();
        bundle.putString("url", _path);
        bundle.putFloat("width", _width);
        bundle.putFloat("height", _height);
        bundle.putFloat("posX", _posX);
        bundle.putFloat("posY", _posY);
        bundle.putInt("bgColor", _bgColor);
        bundle.putBoolean("useCache", _useCache);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

  @Override
  public void changeWebViewRect(float _posX, float _posY, float _width, float _height) {
    Message msg = new Message();
    msg.what = 11;


    Bundle bundle = new Bundle();
    bundle.putFloat("width", _width);
    bundle.putFloat("height", _height);
    bundle.putFloat("posX", _posX);
    bundle.putFloat("posY", _posY);
    msg.setData(bundle);

    handler.sendMessage(msg);
  }

  @Override
  public void closeWebView() {
    Message msg = new Message();
    msg.what = 10;
    handler.sendMessage(msg);
  }

  @Override
  public void showAlertView(String _msgTitle, String _msgText, String[] _msgOptions, boolean _bOptionMutex) {
      Message msg = new Message();
      msg.what = 7;
      AlertItemsData _messageData	= new AlertItemsData(_msgTitle, _msgText, _msgOptions, _bOptionMutex);
      msg.obj = _messageData;

      handler.sendMessage(msg);
  }
  @Override
  public void openSetting(int _settingIndex) {
      Message msg = new Message();
      msg.what = 8;
      // The setting index rides in arg1, so no bundle is needed.
      msg.arg1 = _settingIndex;
      handler.sendMessage(msg);
  }

  @Override
  public void runOnGLThread(Runnable r) {
    // queueEvent runs r on the GL render thread. It needs glSurfaceView, which is created in
    // initView.
    this.glSurfaceView.queueEvent(r);
  }

  public void setKeepScreenOn(final boolean value) {
    // View changes must happen on the UI thread, so the call is posted there.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        glSurfaceView.setKeepScreenOn(value);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is logged first. After the switch, each result also goes to the social-login
    // callbacks, and the bars are re-hidden.
    Cocos2dxHelper.LogToEngine("requestCode:"+requestCode+"resultCode:"+resultCode);
    switch (requestCode){
      case Cocos2dxActivity.REQUEST_CODE_FILECHOOSER:{
        if(fileChooser!=null){
          fileChooser.onActivityResult(resultCode, data);
        }
      }
      break;

      case Cocos2dxActivity.REQUEST_CODE_IMAGECHOOSER:{
            String _imagePath = null;
            boolean needCrop = false;
            // Only a successful pick sets a path. On cancel, _imagePath stays null, and without
            // cropping that null is passed to processGetImageFromLibrary.
            if (resultCode == Activity.RESULT_OK) {
                if(Cocos2dxHelper.sGetImgInfo != null) {
                    needCrop = Cocos2dxHelper.sGetImgInfo.needCrop;
                }

                // A returned URI means a picked image. Without one, the image is the stored path
                // in sGetImgInfo, which is cropped only if it is non-empty and needCrop is set.
                if(data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();

                    if(!needCrop)
                    {
                        _imagePath = DYAPIDependFunc.getImagePathFromUri(getApplicationContext(), selectedImage);
                    }
                    else {
                        Cocos2dxHelper.startPhotoZoom(selectedImage);
                    }
                }
                else if (Cocos2dxHelper.sGetImgInfo != null) {
                    _imagePath = Cocos2dxHelper.sGetImgInfo.imagePath;
                    if(_imagePath.length() != 0 && needCrop) {
                        File _file			= new File(_imagePath);
                        Uri _fileImageUri	= Uri.fromFile(_file);
                        Cocos2dxHelper.startPhotoZoom(_fileImageUri);
                    }
                }
            }

            // When cropping, the result arrives later through the clip request
            if(!needCrop) {
                Cocos2dxHelper.LogToEngine("texture path:" + _imagePath);
                Cocos2dxHelper.processGetImageFromLibrary(_imagePath);
            }
        }
      break;

      case Cocos2dxActivity.REQUEST_CODE_IMAGECHOOSER_CLIP:{
              // Runs for every result code, passing data as received, which may be null.
              Cocos2dxHelper.saveClippedImage(data);
        }
      break;

      case Cocos2dxActivity.SCANNIN_GREQUEST_CODE:{
        if (resultCode == Activity.RESULT_OK) {
          // Success with no extras still reports true with the text error!. Type 1 logs a photo
          // scan and any other type logs a camera scan; only the log differs.
          String result = "error!";
          if (data != null && data.getExtras() != null)
          {
             Bundle bundle = data.getExtras();
             result = bundle.getString("result");
             int type = bundle.getInt("type");
             switch (type) {
             case 1:{
                Cocos2dxHelper.LogToEngine("QRScan->type: QR from photo!");
             }
                break;

             default:{
                Cocos2dxHelper.LogToEngine("QRScan->type: QR from camera!");
             }
             break;
             }
          }
          Cocos2dxHelper.nativeOpenQRScanViewCallback(true, result);
        }
        else
        {
           Cocos2dxHelper.nativeOpenQRScanViewCallback(false, "cancel!");
        }
      }
      break;

    //google play
    case Cocos2dxActivity.REQUEST_CODE_GOOGLEPLAY: {
      if (payHelper != null) {
        payHelper.handleActivityResult(requestCode, resultCode, data);
      }
    }
    break;

    //screen recording
    case Cocos2dxActivity.REQUEST_CODE_SCREENRECORDING: {
      if(Cocos2dxHelper.mScreenRecorder != null) {
        Cocos2dxHelper.mScreenRecorder.onActivityResult(requestCode, resultCode, data);
      }
    }
    break;

    default:
        {
          // Without data nothing else in this branch runs, not even the registered listeners.
          if (data == null) {
              break;
          }
          /** The unionpay payment result check*/
          String msg = "";
          /**
          * The return data format is as follows, need to process the pay result in the onActivityResult method
          *   success：The payment is successful.
          *   fail：The payment is failed.
          *   cancel：The user gives up the payment.
          */
          String str = data.getStringExtra("pay_result");
          // pay_result maps success to 0, fail and unknown text to 1, and cancel to 2. The three
          // known values break out of the switch, so listeners see only results with a missing or
          // unrecognised pay_result.
          if (str != null && str.length() > 0) {
              if (str.equalsIgnoreCase("success")) {
                  int ret = 0;             // The result success.
                  msg = "pay success!";
                  IAPUnionPay.payResult(ret, msg);
                  break;
              }
              else if (str.equalsIgnoreCase("fail")) {
                  int ret = 1;             // The result fail.
                  msg = "pay failed!";
                  IAPUnionPay.payResult(ret, msg);
                  break;
              }
              else if (str.equalsIgnoreCase("cancel")) {
                  int ret = 2;             // The result cancel.
                  msg = "Cancel";
                  IAPUnionPay.payResult(ret, msg);
                  break;
              }
              else{
                  int ret = 1;
                  msg = "unknown error!";
                  IAPUnionPay.payResult(ret, msg);
              }
          }


          // For example, request code 42 with no pay_result in its data reaches each listener
          // here.
          for(PreferenceManager.OnActivityResultListener listener:Cocos2dxHelper.getOnActivityResultListeners()){
            listener.onActivityResult(requestCode, resultCode, data);
          }

      }
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);

    // To handle result callbacks
    FacebookHelper.onActivityResult(requestCode, resultCode, data);
    if(ShareWeibo.mSsoHandler != null) {
        ShareWeibo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

      hideNavigation();
  }

  protected FrameLayout frameLayout = null;
  protected RelativeLayout relativeLayout = null;

  public void initView() {
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);

      // Views stack in the order they are added: the edit text at the bottom, the GL surface over
      // it, and relativeLayout on top.
      frameLayout = new FrameLayout (this);
      frameLayout.setLayoutParams(params);

    // Cocos2dxEditText layout
    ViewGroup.LayoutParams eglp = new ViewGroup.LayoutParams(
       ViewGroup.LayoutParams.MATCH_PARENT,
       ViewGroup.LayoutParams.WRAP_CONTENT);
    KeyAwareEditText edittext = new KeyAwareEditText(this);
    edittext.setLayoutParams(eglp);
    frameLayout.addView(edittext);

    glSurfaceView = this.createGLSurfaceView();
    glSurfaceView.setBackgroundColor(Color.TRANSPARENT);
      frameLayout.addView(glSurfaceView);

      ViewGroup.LayoutParams labelLayoutParams = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      relativeLayout = new RelativeLayout(this);
      relativeLayout.setLayoutParams(labelLayoutParams);
      frameLayout.addView(relativeLayout);

        glSurfaceView.setActivity(this);
        // The surface gets this activity and the top layout before its renderer is set.
        glSurfaceView.setLayout(relativeLayout);

    // On emulators this replaces the chooser set in createGLSurfaceView with 8-bit RGBA, a 16-bit
    // depth buffer and no stencil.
    if (isEmulator()){
      glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }
    glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    glSurfaceView.setCocos2dxEditText((KeyAwareEditText)edittext);

    // Set framelayout as the content view
    setContentView(frameLayout);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

    // Setting audio stream
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // The battery receiver is registered only when useBatteryMonitor is set at view creation, and
    // onDestroy unregisters it.
    if(useBatteryMonitor)
        registerBatteryReceiver();
      }

      public RelativeLayout getRelativeLayout() {
          return relativeLayout;
      }

  public Cocos2dxGLSurfaceView createGLSurfaceView(){
    Cocos2dxGLSurfaceView view  = new Cocos2dxGLSurfaceView(this);
    // A positive fourth attribute switches the surface to a translucent pixel format. The same
    // array then drives EGL config selection.
    if(glContextAttrs[3] > 0) view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    view.setEGLConfigChooser(new EglConfigChooser(this, glContextAttrs));

    return view;
  }

  // Treats SDK emulator product names as an emulator
  private final static boolean isEmulator() {
		// Model Name
		Log.d("System.out", "model="+ android.os.Build.MODEL);
		String product = android.os.Build.PRODUCT;
		Log.d("System.out", "product="+ product);
		boolean isEmulator = false;
		if (product != null) {
			// For example, sdk matches exactly, x86_sdk matches through _sdk and sdk_phone through
			// sdk_, while sdkphone matches none of them.
			isEmulator = product.equals("sdk") || product.contains("_sdk")
					|| product.contains("sdk_");
		}
		Log.d("System.out", "isEmulator=" + isEmulator);
		return isEmulator;
	}


    @Override
    public void getZallarixUniqueIdentifier() {
        String strInfo = DeviceInfoHelper.getDeviceInfo(this);
        // A cached value is delivered at once. Otherwise the receiver is registered before the
        // request is made, so the broadcast cannot arrive unheard.
        if(strInfo == null || strInfo.equals(""))
        {
            // Android 14 on wants an app's own broadcast receiver marked not exported.
            registerReceiver(deviceInfoReceiver, new IntentFilter("com.zallarix.akdeviceinfo.ACTION_INFO_GOT"),
                    Context.RECEIVER_NOT_EXPORTED);
            DeviceInfoHelper.requestDeviceInfo(this);
        }
        else {
            handleDeviceInfo(true, strInfo);
        }
    }

    void handleDeviceInfo(boolean _bSuccess, String _strInfo) {
        // Queued on the GL thread so the engine receives the result on its own thread, whichever
        // thread called this.
        runOnGLThread(new UniqueIdCallbackRunnable(this, _bSuccess, _strInfo));
    }

    BroadcastReceiver deviceInfoReceiver = new MessageResultReceiver(this);

    public void addShortcut(String _title, int _iconId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_add_shortcut)
                .setMessage(R.string.msg_add_shortcut)
                .setPositiveButton(R.string.dialog_yes, new DialogButtonListener(this, _title, _iconId))
                .setNegativeButton(R.string.dialog_no, new AlertNoOpListener(handler)).create();
        // The dialog closes through its buttons or the back key, not by a touch outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void createShortcut(String _title, int _iconId) {
    /// Create shortcut
    Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    /// Don't create multiple shortcuts when it already exists
    shortcutIntent.putExtra("duplicate", false);
    /// Label of the shortcut
    String shortCutTitle = _title;
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutTitle);
    /// Icon of the shortcut
    Parcelable icon = Intent.ShortcutIconResource.fromContext(this, _iconId);
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
    /// Intend that start the activity
    Intent intent = new Intent();
    // Slashes become dots, e.g. org/evtevel/Game becomes org.evtevel.Game.
    intent.setClassName(this, Cocos2dxHelper.sGameActivityFullName.replace("/", "."));
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // sendBroadcast returns no result, so whether the shortcut was added is not reported.
        sendBroadcast(shortcutIntent);
    }

    @SuppressLint("NewApi")
    public static void hideNavigation() {
        // Static so other classes can call it. It works through instance and does nothing before
        // KitKat or before onCreate has set instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (instance == null)
            return;
        int uiOptions = instance.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // Flags are ORed onto the current ones, so other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Writing only on change avoids a visibility update, and the listener's re-hide post, when
        // the bars are already hidden.
        if (newUiOptions != uiOptions) {
            instance.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }


    public static Cocos2dxGLSurfaceView getGLSurfaceView(){
      return glSurfaceView;
    }

    @Override
    public void onAssetsReady(String _targetFolder, String[] _folders) {
        // The copy runs on a new background thread so the UI thread is not blocked. Each call
        // starts its own thread.
        Thread _assetCopyTask = new Thread(new AssetCopyTask(this, _targetFolder, _folders));
        _assetCopyTask.start();
    }

    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryStatusReceiver(this);
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once.
        registerReceiver(batteryReceiver, batteryFilter);
    }

  /**
   * Registered in onCreate from KitKat on. Any system UI visibility change, such as the user
   * swiping the bars back, posts a re-hide task to the static handler.
   */
  static class MyOnSystemUiVisibilityChangeListner implements View.OnSystemUiVisibilityChangeListener {

      private final Cocos2dxActivity activity;

      MyOnSystemUiVisibilityChangeListner(Cocos2dxActivity activity){
          this.activity = activity;
      }

      @Override
      public void onSystemUiVisibilityChange(int visibility) {
          Cocos2dxActivity.handler.post(new HideNavigationTask(this));
      }

  }
}
