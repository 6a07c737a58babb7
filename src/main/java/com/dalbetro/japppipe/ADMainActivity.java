/*
 * Hosts a native game engine in an Android activity. A static initializer loads the JNI libraries,
 * and each lifecycle callback and each mapped key press is passed to a native method after the
 * Java side has updated its own views, ads and services. The activity keeps itself in a static
 * field from onCreate to onDestroy so it can be reached through getMainActivity. It also keeps one
 * static SoundPool that loadSound creates on first use and onDestroy releases. Public helpers read
 * assets, bitmaps and resources, play sounds, show or remove ads, share text or images, open URLs
 * and set or read the screen orientation. onCreate must run before createSurfaceView, because the
 * GL view is added to the root view built there.
 */
package com.dalbetro.japppipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.chartboost.sdk.Chartboost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.TimeZone;

/**
 * Lint's new-API warnings are silenced for the whole class, so runtime checks such as
 * immersiveSupported are the only thing keeping newer calls off older devices.
 */
@SuppressLint("NewApi")
public class ADMainActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy, so getMainActivity returns null before the first
	 * creation and after destruction.
	 */
	private static ADMainActivity _mainActivity = null;
	
	/**
	 * Many log calls below pass the same "asapppipe" text as a literal instead of this constant,
	 * so changing it does not change those tags.
	 */
	public final static String LOG_TAG = "asapppipe";
    /**
     * Created in onCreate; createSurfaceView adds the GL view to it as a subview.
     */
    private ADRootView _rootView = null;
    /**
     * Stays null until createSurfaceView runs, and onPause and onResume skip it while it is null.
     */
    private ADEGLSurfaceView _glView = null;
    /**
     * Only used to route Play Game Services activity results; onDestroy drops the reference.
     */
    private ADGooglePlayGameServices _googlePlayServices = null;
    private ADAmazonStore _amazonStore = null;
    private AmazonGamesClient _amazonGamesClient = null;
    private ADGoogleStore _googleStore = null;
    /**
     * When both this and _adView are set, onResume raises this container instead of the ad view
     * itself.
     */
    private ADView _adViewContainer = null;
    private ADAdView _adView = null;
    private ADStringRenderer _strRenderer;
    
    /**
     * Orientation codes read by requestScreenOrientation and returned by getScreenOrientation;
     * getScreenOrientation never returns FaceUp, FaceDown or Unknown.
     */
    public final static int ADDeviceOrientationPortrait = 0;
    public final static int ADDeviceOrientationPortraitUpsideDown = 1;
    public final static int ADDeviceOrientationLandscapeLeft = 2;			// home button to the right
    public final static int ADDeviceOrientationLandscapeRight = 3;			// home button to the left
    public final static int ADDeviceOrientationFaceUp = 4;
    public final static int ADDeviceOrientationFaceDown = 5;
    public final static int ADDeviceOrientationUnknown = -1;

    public final static int AdSize_Phone = 0;
    public final static int AdSize_SmallTablet = 1;
    public final static int AdSize_Tablet = 2;
    public final static int AdSize_FullScreen = 3;
    public final static int AdSize_Auto = 4;
    
    /**
     * Implemented in the apppipe-lib library that the static initializer loads; each key method
     * returns true when it handled the key, and false sends the event on to the default Activity
     * handling.
     */
    public native void nativeOnCreate();
    public native void nativeOnDestroy();
    public native void nativeOnGameCircleReady();
    public native boolean nativeBackKeyPressed();
    public native boolean nativeBackKeyReleased();
    public native boolean nativeMenuKeyPressed();
    public native boolean nativeMenuKeyReleased();
    public native boolean nativeDPadUpKeyPressed();
    public native boolean nativeDPadDownKeyPressed();
    public native boolean nativeDPadRightKeyPressed();
    public native boolean nativeDPadLeftKeyPressed();
    public native boolean nativeDPadBackKeyPressed();
    public native boolean nativeDPadMenuKeyPressed();
    public native boolean nativeDPadFireKeyPressed();
    public native boolean nativeDPadPauseKeyPressed();
    public native void nativeOnPause();
    public native void nativeOnResume();
    public native void nativeOnStop();
    

    
    /**
     * Static switches that default to false. CHARTBOOST_MEDIATION gates every Chartboost lifecycle
     * call below. resetAds, hideAds and showAds return at once unless AD_NO_APADS is true.
     */
    public static boolean AD_DEBUG = false;
    public static boolean AD_NO_APADS = false;
    public static boolean CHARTBOOST_MEDIATION = false;
  
    static {
    	// Runs once when the class is loaded, before any onCreate, and logs the CPU architecture
    	// reported by the VM.
    	String archClass = System.getProperty("os.arch");
    	ADLog.d(null, LOG_TAG, "architecture" + archClass);
       	// A missing AmazonGamesJni library is only logged, so the app still starts without it.
       	try {
       		System.loadLibrary("AmazonGamesJni");
       	} catch( UnsatisfiedLinkError e) {
       		ADLog.d(null, LOG_TAG, "JNI WARNING: Could not load native library AmazonGamesJni");
   		}
    	try {
            // Unlike the library above, this failure is rethrown, so the class fails to
            // initialize; none of the native methods could be called without this library.
            System.loadLibrary("apppipe-lib");
    	} catch( UnsatisfiedLinkError e) {
    		ADLog.e(null, LOG_TAG, "JNI WARNING: Could not load native library apppipe");
    		throw e;
		}
    }
    
    /**
     * True from the start of onPause until onResume runs; isPaused reports it.
     */
    private boolean _isPaused;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	ADLog.i(this,"asapppipe", "onCreate");
        // The static instance and the URL-connection flag are set before super.onCreate, so both
        // are already in place for everything that follows.
        _mainActivity = this;
        ADURLConnection._activityRunning = true;
        _isPaused = false;
        super.onCreate(savedInstanceState);
        ADDeviceInfo.get_deviceInfo(); // load up the device info
        ADLog.i(this,"asapppipe", "device id = " + ADDeviceInfo.get_deviceInfo().get_deviceIdentifier());

        
        this._glView = null;
        // The root view is built with a black background before native code is created;
        // createSurfaceView depends on it.
        this._rootView = new ADRootView();
        this._rootView.setBackgroundColour(0, 0, 0);
        
       
        // Called last, so the root view and device info already exist when native creation runs.
        this.nativeOnCreate();
    }
 
    
    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the display from dimming or sleeping while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        configureSystemUiVisibility();

        if (CHARTBOOST_MEDIATION) {
			Chartboost.onStart(this);
        }
    }

    /**
     * From API level 20 the sticky immersive flags hide both the status bar and the navigation
     * bar. Below that, the window fullscreen flag hides only the status bar.
     */
    protected void configureSystemUiVisibility() {
    	if (immersiveSupported()) {
    		getWindow().getDecorView().setSystemUiVisibility(
    				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        			| View.SYSTEM_UI_FLAG_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    				);
    	} else {
    		getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
     
        // When window gets focus, hide the navigation buttons
        if (immersiveSupported() && hasFocus){
        	// The flags are reapplied only when focus is gained; losing focus leaves them
        	// untouched.
        	getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
        }
    }
    
    protected boolean immersiveSupported() {
    	// KITKAT_WATCH is API level 20, so older devices take the fullscreen-flag path in
    	// configureSystemUiVisibility.
    	return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);
    }
    
    @Override
    protected void onDestroy()
    {
    	ADLog.i(this, LOG_TAG, "onDestroy");
        // The URL-connection flag is cleared and native code is shut down first, while the Java
        // services it might use still exist; super.onDestroy runs last.
        ADURLConnection._activityRunning = false;
        this.nativeOnDestroy();
        this._googlePlayServices = null;

    	if (_adView != null) {
			_adView.onDestroy();
		}

        if ( this._googleStore != null ) {
        	this._googleStore.onDestroy();
        }
        this._googleStore = null;
        this._amazonStore = null;
        // The pool is static, so it is released here and loadSound() creates a new one on next use.
        if (_soundPool != null) {
        	_soundPool.release();
        }
        _soundPool = null;
        // From here on getMainActivity returns null.
        _mainActivity = null;

        if (CHARTBOOST_MEDIATION) {
			Chartboost.onDestroy(this);
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
    	// The flag is set before anything else, and the ad view, GL view and Chartboost are paused
    	// before nativeOnPause; super.onPause runs last.
    	this._isPaused = true;
    	ADLog.i(this,"asapppipe", "onPause");
    	// Logs the screen size, dpi, density and model from the shared device info.
    	ADLog.d(this,"asapppipe","Resolution(" + ADDeviceInfo.get_deviceInfo().get_screenWidth() + "," +ADDeviceInfo.get_deviceInfo().get_screenHeight() + ") dpi(" + ADDeviceInfo.get_deviceInfo().get_dpiX() + "," +ADDeviceInfo.get_deviceInfo().get_dpiY() + ") density:" + ADDeviceInfo.get_deviceInfo().get_density() + " model = " + ADDeviceInfo.get_deviceInfo().get_deviceModel());
    	if (_adView != null) {
			_adView.onPause();
		}

    	if( this._glView != null )
    	{
    		this._glView.onPause();
    	}
    	
    	if (CHARTBOOST_MEDIATION) {
    		Chartboost.onPause(this);
    	}
    	
    	this.nativeOnPause();
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        // super.onStop runs first here, before Chartboost and the native side, which is the
        // reverse of the order in onPause.
        super.onStop();
     
        if (CHARTBOOST_MEDIATION) {
        	Chartboost.onStop(this);
        }
        
        this.nativeOnStop();
    }

    @Override
    protected void onResume()
    {
    	this._isPaused = false;
    	ADLog.i(this,"asapppipe", "onResume");
        // super.onResume runs first, then the GL view, Chartboost, the ad view and finally
        // nativeOnResume.
        super.onResume();
        if( this._glView != null )
        {
        	this._glView.onResume();
        }
        
        if (CHARTBOOST_MEDIATION) {
            Chartboost.onResume(this);
        }
        
        if (_adView != null) {
        	_adView.onResume();
        }
        
        this.nativeOnResume();
        
        // keep ads at the top of the view stack
        if ((_adView != null) && (_adViewContainer != null)) {
        	_adViewContainer.bringToFront();
        }
        else if (_adView != null) {
        	_adView.bringToFront();
        }
    }

    @Override 
    public void onBackPressed() {
    	// With mediation enabled, Chartboost gets the first chance to consume Back; otherwise the
    	// default handling runs.
    	if ( CHARTBOOST_MEDIATION && Chartboost.onBackPressed())
            return;
    	else
    		super.onBackPressed();
    }
    
    // this gets called on the ui thread
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	ADLog.i(this,"asapppipe", "onActivityResult req = " + requestCode + " resultCode = " + resultCode);
    	// super is called before routing, so the base Activity sees every result whatever the
    	// request code.
    	super.onActivityResult(requestCode, resultCode, data);
    	
        switch (requestCode) {
        // Purchase results go to the Google store and Play Game Services results to Play Game
        // Services. Any other code is handled only by super.
        case ADGoogleStore.AD_GOOGLE_IAB_PURCHASE_INTENT:
        	// A result for a store or service that is not registered, or was unregistered, is
        	// dropped without error.
        	if ( this._googleStore != null ) {
                this._googleStore.onActivityResult(requestCode, resultCode, data);
            }
        	break;
        case ADGooglePlayGameServices.AD_GPGS_RC_SIGN_IN:
        case ADGooglePlayGameServices.AD_GPGS_RC_RESOLVE:
        case ADGooglePlayGameServices.AD_GPGS_RC_UNUSED:
        case ADGooglePlayGameServices.AD_GPGS_RC_SHOW_LEADERBOARD:
        case ADGooglePlayGameServices.AD_GPGS_RC_SHOW_ACHIEVEMENTS:
        case ADGooglePlayGameServices.AD_GPGS_RC_WAITING_ROOM:
        case ADGooglePlayGameServices.AD_GPGS_RC_SELECT_PLAYERS:
        case ADGooglePlayGameServices.AD_GPGS_RC_SEE_INVITATIONS:
            if (this._googlePlayServices != null) {
                this._googlePlayServices.onActivityResult(requestCode, resultCode, data);
            }
        	break;
        }
    }
    
    public static ADMainActivity getMainActivity()
    {
        // May be null; see the static field.
        return _mainActivity;
    }
    
    public ADRootView getADRootView()
    {
        return this._rootView;
    }
    
    public void createSurfaceView(boolean openGlES2Context)
    {
    	ADLog.i(this,"asapppipe","createSurfaceView");
        // Any earlier GL view reference is replaced, so pause and resume only reach the newest
        // one.
        this._glView = new ADEGLSurfaceView(this, openGlES2Context);
        this._rootView.addSubview(this._glView);
        // small transparent placeholder view added after the GL view
        ADView emptyView = new ADView(0, 0, 2, 2);
        // The four zero arguments give it zero alpha, so the placeholder draws nothing.
        emptyView.setBackgroundColour(0, 0, 0, 0);
        this._rootView.addSubview(emptyView);
    }

    public void setGooglePlayGameServices(ADGooglePlayGameServices googlePlayServices) {
        this._googlePlayServices = googlePlayServices;
    }
    
    public ADGooglePlayGameServices getGooglePlayGameServices() {
        return this._googlePlayServices;
    }

    public void initGameCircle() {
    	// Initialization is asynchronous. The client is stored, and native code told, only once
    	// onServiceReady fires. If the service is not ready, this is only logged and
    	// _amazonGamesClient stays null. Only achievements and leaderboards are requested.
    	AmazonGamesClient.initialize(this, new AmazonGamesCallback() {
    		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
    			_amazonGamesClient = amazonGamesClient;
    			nativeOnGameCircleReady();
    		}

    		public void onServiceNotReady(AmazonGamesStatus status) {
    			ADLog.w(ADMainActivity.this, "asapppipe", "AmazonGamesClient not ready: " + status);
    		}
    	}, EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards));
    }
   
    public void pauseGameCircle() {
    	ADLog.i(this, "asapppipe", "releasing AmazonGamesClient");
    	// The null check makes a second call, or a call before the service was ready, do nothing.
    	if (_amazonGamesClient != null) {
    		_amazonGamesClient.release();
    		_amazonGamesClient = null;
    	}
    }
    
    public AssetManager getAssets() {
    	// Only delegates to the base class.
    	return super.getAssets();
    }
    
    public String getFilesDirString() {
    	String strFilesDir = this.getFilesDir().getAbsolutePath();
    	// Ensures exactly one trailing slash so a file name can be appended; "/x/files" becomes
    	// "/x/files/", and a path already ending in "/" is left as is.
    	if (!strFilesDir.endsWith("/")) {
			strFilesDir += "/";
		}
    	return strFilesDir;
    }
    
    public byte[] getAssetBuffer(String filePath) {
    	
    	// Stays null when the asset cannot be opened or read, so callers must test for null.
    	byte[] bufferData = null;

    	try {
    		AssetManager assetManager = this.getAssets();
    		InputStream inputStream = assetManager.open(filePath);
    		// The asset is copied in 512-byte chunks until read returns -1; a 1300-byte asset
    		// arrives as 512, 512 and 276 bytes. An empty asset gives an empty array, not null.
    		byte[] buffer = new byte[512];
    		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
    		int len = inputStream.read(buffer);
    		while (len > 0) {
    			outputBuffer.write(buffer, 0, len);
    			len = inputStream.read(buffer);
    		}

    		inputStream.close();
    		bufferData = outputBuffer.toByteArray();
    	} catch (FileNotFoundException fnfe) {
    		// deal with this in code
    	} catch (IOException ioe) {
    		// deal with this in code
    	} catch (Exception e) {
    		// deal with this in code
    	}

    	return bufferData;
    }
    
    public Bitmap getBitmapAsset(String imgPath) {

    	Bitmap bmOut = null;

    	try {

    		// Image assets live under "img/", so "logo.png" is opened as "img/logo.png".
    		String imgAssetPath = "img/" + imgPath;
    		InputStream inputStream = this.getAssets().open(imgAssetPath);
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inScaled = false;
    		// decodeStream returns null for data it cannot decode, so null comes back both for
    		// missing files and for unreadable images.
    		bmOut = BitmapFactory.decodeStream(inputStream);
    		inputStream.close();
    	} catch (FileNotFoundException fnfe) {
    		// deal with this in code
    	} catch (IOException ioe) {
    		// deal with this in code
    	} catch (Exception e) {
    		// deal with this in code
    	}

    	return bmOut;
    }
    
    /**
     * Each name is the Android resource type string that getResId passes to getIdentifier.
     */
    protected enum ADMainActivityResourceType {
    	OO_RESOURCE_RAW("raw"),
    	OO_RESOURCE_DRAWABLE("drawable");

    	private String _name = null;
    	
    	ADMainActivityResourceType(String name) {

    		this._name = name;
    	}
    	
    	public String getName() {
    		return _name;
    	}
    }

    public int getResId(ADMainActivityResourceType resourceType, String resourceName) {
    	
    	// The resource name is given without extension. getIdentifier returns 0 when no such
    	// resource exists in this package.
    	return getResources().getIdentifier(resourceName, resourceType.getName(), getPackageName());
    }
    
    public Bitmap getDrawableBitmap(String drawablePath) {

    	// Decodes at the image's own pixel size, with no density scaling.
    	return getDrawableBitmap(drawablePath, false);    	
    }
    
    public Bitmap getDrawableBitmap(String drawablePath, boolean scaleDensity) {

    	int resourceIdOut = getResId(ADMainActivityResourceType.OO_RESOURCE_DRAWABLE, drawablePath);

    	Bitmap bitmapOut = null;
    	
    	// An id of 0 means the drawable was not found, and null is returned.
    	if (resourceIdOut != 0) {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// false keeps the stored pixel size; true scales the bitmap to the screen density.
    		options.inScaled = scaleDensity;
    		bitmapOut = BitmapFactory.decodeResource(getResources(), resourceIdOut, options);
    	}
    	
    	return bitmapOut;
    }
    
    public void recycleBitmap(Bitmap bitmapRecycle) {

    	// Frees the bitmap's pixel memory; the bitmap must not be drawn or read afterwards.
    	bitmapRecycle.recycle();
    }
    
    /**
     * Static, so one pool serves every instance; it allows up to 30 streams at once on the music
     * stream, and onDestroy releases it.
     */
    private static SoundPool _soundPool = null;
    public int loadSound(String nameOfRawFile) {
        if (_soundPool == null) {
        	final int MAX_SOUND_POOL_SIZE = 30;
            _soundPool = new SoundPool(MAX_SOUND_POOL_SIZE, AudioManager.STREAM_MUSIC, 0);
        }

        // sounds are loaded from the assets folder
        try
        {
        	// openFd only works for assets stored uncompressed; a compressed or missing file
        	// throws FileNotFoundException, which ends in the -1 return.
        	AssetFileDescriptor afd = getAssets().openFd(nameOfRawFile);
        	// SoundPool loads asynchronously, so the returned id can be handed to playSound before
        	// the sound is ready, and that play then fails.
        	int resId = _soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
        	afd.close();
        	return resId;
        } catch(FileNotFoundException e) {
            ADLog.i(this, "asapppipe", "Sound not found " + nameOfRawFile);
        } catch (IOException e) {
            ADLog.i(this, "asapppipe", "Sound not found " + nameOfRawFile);
        }
        

        // -1 marks a sound that was not loaded; playSound and unloadSound skip any negative id.
        return -1;
    }
    public void playSound(int id, float volume, float speedup)
    {
        ADLog.i(this, "asapppipe", " JAVA Audio Playing sound " + id);
        ADLog.i(this, "asapppipe", "JAVA Audio Volume is at " + volume);
        if(id >= 0)
        {
            // Both channels get the same volume, with priority 1, no looping (0) and speedup as
            // the playback rate; SoundPool limits the rate to 0.5 to 2.0.
            int streamID = _soundPool.play(id, volume, volume, 1, 0, speedup);
            // A stream id of 0 means SoundPool could not play it, for example because loading has
            // not finished.
            if(streamID == 0)
            {
                ADLog.i(this, "asapppipe", "Couldn't get stream for sound with id " + id);
            }
        }
    }
    public void unloadSound(int id)
    {
        ADLog.i(this, "asapppipe", "Unloading sound");
        if(id >= 0)
        {
            _soundPool.unload(id);
        }
    }
    
    public void setAdView(ADAdView adView) {
    	
    	_adView = adView;
    }

    public void setAdViewContainer(ADView adViewContainer) {

    	_adViewContainer = adViewContainer;
    }

    public void resetAds() {

    	// When the flag is true, the removal is posted to the UI thread because view changes must
    	// happen there. Clearing _adView makes later pause, resume and destroy calls skip it.
    	if (!AD_NO_APADS) {
    		return;
    	}

    	runOnUiThread(new Runnable() {
    		public void run() {

    			if (_adView != null) {
    				ADLog.i(this,"asapppipe", "removing adview from superview");
    				_adView.removeFromSuperview();
    				_adView = null;
    			}
    		}
    	});
    }
    
    public void hideAds() {

    	// The container is only hidden, not removed, so showAds can bring it back.
    	if (!AD_NO_APADS) {
    		return;
    	}

    	runOnUiThread(new Runnable() {
    		public void run() {

    			if (_adViewContainer != null) {
    				ADLog.i(this,"asapppipe", "hiding adview container");
    				_adViewContainer.hide();
    			}
    		}
    	});
    }
    
    public void showAds() {
    	
    	// Same gate as hideAds; the container is shown again on the UI thread.
    	if (!AD_NO_APADS) {
    		return;
    	}

    	runOnUiThread(new Runnable() {
    		public void run() {

    			if (_adViewContainer != null) {
    				ADLog.i(this,"asapppipe", "showing adview container");
    				_adViewContainer.show();
    			}
    		}
    	});
    }

    @SuppressWarnings("deprecation")
	public boolean hasNetworkConnection() {
    	ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

    	// getActiveNetworkInfo returns null when no network is active, for example in airplane
    	// mode, which gives false.
    	NetworkInfo ni = cm.getActiveNetworkInfo();
    	
    	// Counts a network that is still connecting as available.
    	return ((ni != null) && ni.isConnectedOrConnecting());
    }
    
    public void openExternalURL(String urlStr) {
    	try {
    		ADLog.i(this,"asapppipe", "opening external URL " + urlStr);
    		
    		// Launch external browser
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		// If no installed app handles the VIEW intent, the ActivityNotFoundException below is
    		// swallowed and nothing opens.
    		intent.setData(Uri.parse(urlStr));
    		startActivity(intent);
    	} catch (ActivityNotFoundException anfe) {
    	}
    }

    /**
     * Both register methods only store the reference; the Google store also receives purchase
     * results and onDestroy.
     */
    public void registerAmazonStore( ADAmazonStore amazonStore ) {
    	_amazonStore = amazonStore;
    }

    public void unregisterAmazonStore() {
    	_amazonStore = null;
    }
    
    
    public void registerGoogleStore( ADGoogleStore googleStore ) {
    	_googleStore = googleStore;
    }

    public void unregisterGoogleStore() {
    	_googleStore = null;
    }
    
    public void shareData(String buf, String url) {
    	Intent sendIntent =  new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	// Text and URL are joined with one space: "Hi" and "u" become "Hi u".
    	sendIntent.putExtra(Intent.EXTRA_TEXT, buf + " " + url);
    	startActivity(Intent.createChooser(sendIntent, "Share"));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	ADLog.v(this,"asapppipe","Key Down = " + keyCode);
    	// Keyboard letters double as game keys. W, A, S and D act as directions, X as down, and O,
    	// space, L1 and L2 as fire. U and Y act as menu, L as back, and play or play/pause as
    	// pause.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BUTTON_START:
    		// consumed here without being passed on
    		handled = true;
    		break;
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_A:
    		ADLog.v(this,"asapppipe","KeyEvent.KEYCODE_DPAD_LEFT" + keyCode);
    		handled = this.nativeDPadLeftKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_D:
    		ADLog.v(this,"asapppipe","KeyEvent.KEYCODE_DPAD_RIGHT" + keyCode);
    		handled = this.nativeDPadRightKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_W:
    		ADLog.v(this,"asapppipe","KeyEvent.KEYCODE_DPAD_UP" + keyCode);
    		handled = this.nativeDPadUpKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    	case KeyEvent.KEYCODE_S:
    	case KeyEvent.KEYCODE_X:
    		ADLog.v(this,"asapppipe","KeyEvent.KEYCODE_DPAD_DOWN" + keyCode);
    		handled = this.nativeDPadDownKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    	case KeyEvent.KEYCODE_O:
    	case KeyEvent.KEYCODE_SPACE:
    	case KeyEvent.KEYCODE_BUTTON_L1:
    	case KeyEvent.KEYCODE_BUTTON_L2:
    		ADLog.v(this,"asapppipe","KeyEvent.KEYCODE_DPAD_CENTER" + keyCode);
    		handled = this.nativeDPadFireKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_U:
    	case KeyEvent.KEYCODE_Y:
    	case KeyEvent.KEYCODE_MENU:
    		ADLog.v(this,"asapppipe","Key code means KEYCODE_MENU");
    		handled = this.nativeDPadMenuKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_BACK:
    	case KeyEvent.KEYCODE_L:
    		ADLog.v(this,"asapppipe","Key code means KEYCODE_BACK");
    		handled = this.nativeDPadBackKeyPressed();
    		break;
    	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    	case KeyEvent.KEYCODE_MEDIA_PLAY:
    		handled = this.nativeDPadPauseKeyPressed();
    		break;
    	default:
    		break;

    	}
    	// Keys the switch ignores, and keys the native side returns false for, fall through to the
    	// default Activity handling.
    	if (!handled) {
    		handled = super.onKeyDown(keyCode, event);
    	}

    	return handled;
    }
    
    /*
     * Hijack back and menu for jni
     *
     */

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ADLog.v(this, "asapppipe","Key Down = " + keyCode);
        boolean handled = false;
    	// Only back, menu and the start button are handled on release; every other key goes
    	// straight to super.onKeyUp.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
            ADLog.v(this,"asapppipe","Key code means KEYCODE_BACK");
    		handled = this.nativeBackKeyReleased();
            break;
    	case KeyEvent.KEYCODE_MENU:
    		ADLog.v(this,"asapppipe","Key code means KEYCODE_MENU");
    		handled = this.nativeMenuKeyReleased();
    		break;
    	case KeyEvent.KEYCODE_BUTTON_START:
    		// consumed here without being passed on
    		handled = true;
    		break;
    	default:
    		break;
    	}
    	
    	// If native code does not consume back or menu, the default handling runs, so Back can
    	// still reach onBackPressed.
    	if (!handled) {
    		handled = super.onKeyUp(keyCode, event);
    	}
    	
        return handled;
    }
    
    /**
     * Get the timezone interval in seconds
     *
     * e.g. GMT +0 = 0
     *
     * @return timezone difference from GMT in seconds without DST
     */
    public int getTimeZoneInterval() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset is in milliseconds and leaves out daylight saving; UTC+5:30 gives
        // 19800000 ms, which is 19800 seconds.
        int gmtOffset = tz.getRawOffset() / 1000;
        return gmtOffset;
    }
    
    public void shareImage(String buf, String url, String strImgAssetPath) {
    	
    	String snapShotPath = null;
    	// When the asset cannot be read, bufferImg is null and only the text is shared.
    	byte[] bufferImg = this.getAssetBuffer(strImgAssetPath);
    	
    	File f = null;
    	if (bufferImg != null) {
    		Bitmap bmImg = BitmapFactory.decodeByteArray(bufferImg, 0, bufferImg.length);
    
    		try {
    			// The PNG goes to the root of external storage under a name stamped with the
    			// current milliseconds, so repeated shares write separate files.
    			f = new File(Environment.getExternalStorageDirectory().toString(), "SCREEN" + System.currentTimeMillis() + ".png");
    			snapShotPath = f.getAbsolutePath();
    			FileOutputStream fos = new FileOutputStream(f);
    			// PNG is lossless, so the quality value of 100 has no effect.
    			bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
    			fos.flush();
    			fos.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    			f = null; // not written: the text is shared alone
    		} catch (IOException e) {
    			e.printStackTrace();
    			f = null;
    		}
    	}

    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	// The wildcard type lets the chooser offer apps for both the text and the attached file.
    	sharingIntent.setType("*/*");
    	sharingIntent.putExtra(Intent.EXTRA_TEXT, buf + " " + url);
    	if (f != null) {
    		sharingIntent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(f));
    	}
    	startActivity(Intent.createChooser(sharingIntent, "Share using"));    	
    }

    public void requestScreenOrientation(int orientation) {
    	
    	// Codes other than the four below, such as FaceUp, FaceDown or Unknown, keep full sensor
    	// rotation.
    	int androidScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    	
    	switch (orientation) {
    	case ADMainActivity.ADDeviceOrientationPortrait:
    	case ADMainActivity.ADDeviceOrientationPortraitUpsideDown:
    		// Either portrait code lets the sensor pick between upright and upside-down portrait;
    		// likewise 2 or 3 gives sensor landscape.
    		androidScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    		break;
    	case ADMainActivity.ADDeviceOrientationLandscapeLeft:
    	case ADMainActivity.ADDeviceOrientationLandscapeRight:
    		androidScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    		break;
    	}
    	
        setRequestedOrientation(androidScreenOrientation);
    }
    
    public int getScreenOrientation() {

    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display dpy = wm.getDefaultDisplay();
        int rotation = dpy.getRotation();

        // Rotation 90 gives LandscapeLeft (2), 180 gives PortraitUpsideDown (1), 270 gives
        // LandscapeRight (3), and 0 or any other value gives Portrait (0).
        switch (rotation) {
      case Surface.ROTATION_90:
    	  return ADMainActivity.ADDeviceOrientationLandscapeLeft;
      case Surface.ROTATION_180:
    	  return ADMainActivity.ADDeviceOrientationPortraitUpsideDown;
      case Surface.ROTATION_270:
    	  return ADMainActivity.ADDeviceOrientationLandscapeRight;
      case Surface.ROTATION_0:
      default:
    	  return ADMainActivity.ADDeviceOrientationPortrait;
    }

    }
    
    public boolean isPaused() {
    	// True between onPause and the next onResume.
    	return this._isPaused;
    }
}
