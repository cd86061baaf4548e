/*
 * Process-wide application object holding shared state: saved login name and password in shared
 * preferences, the logged-in User, cache and save directories, a language code, a map-support
 * flag, and the latest latitude and longitude as strings. onCreate sets heap hints, builds the
 * cell locator, subscribes to location updates, loads credentials, picks a storage root and
 * resolves the language. LocMonitor re-picks the best provider when providers change. LocFast
 * takes one quick first fix. LocDataUpdate and LocUiUpdate follow the best provider at different
 * rates, and only LocUiUpdate notifies registered listeners. A fix at exactly 0.0, 0.0 triggers a
 * cell-tower lookup instead.
 */
package com.l99.wwere.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.interfaces.OnLocationChangedListener;

import dalvik.system.VMRuntime;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WwereApp extends Application {
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes, passed to the VM as a minimum heap size in onCreate.
	 */
	private final int 	CWJ_HEAP_SIZE 			= 10 * 1024 * 1024; // you can set the heap size you need
	private final float TARGET_HEAP_UTILIZATION = 0.75f;

	private CellArientate mCellArientate;
	private SharedPreferences mTownFilePref;				//存放用户登录信息的共享器
	private volatile String mUserName;						//长号
	private volatile String mPassWord;						//密码
	private volatile User mUser;
	private String mCachePath;								//应用的缓存路径
	private String mSavePath;
	private boolean mHasGoogleMap;
	private volatile String mLanguage;						//语言编码
	private volatile String mLanguages;
	private LocationManager mLocMgr;
	private Location	    mLocation;						//当前的位置
	/**
	 * Both coordinates start as "0" and stay there until a fix is accepted, so readers see "0"
	 * before any location arrives.
	 */
	private volatile String mLatitude = "0";					//纬度
	private volatile String mLongitude = "0";
	/**
	 * Listeners are notified in registration order from LocUiUpdate and handleLocationChanged;
	 * duplicates are kept out by registerLocationChangedListener.
	 */
	private List<OnLocationChangedListener> 	mLocationChangedListeners = new ArrayList<OnLocationChangedListener>();
	private LocMonitor 		mLocMonitor = new LocMonitor();
	private LocDataUpdate 	mLocDataUpdate = new LocDataUpdate();
	private LocUiUpdate 	mLocUiUpdate = new LocUiUpdate();
	private LocFast 		mLocFast = new LocFast();
	/**
	 * Guards against subscribing the location listeners twice; it is changed inside the
	 * synchronized register and unregister methods.
	 */
	private boolean bRegisterLocationChangedListener = false;
	/**
	 * Static, so the value is shared by every instance of this class rather than held per object.
	 */
	private static volatile int mIsLogout = 0;

	/**
	 * 30000 ms, the window within which isBetterLocation weighs accuracy instead of just age.
	 */
	private static final int CHECK_INTERVAL = 1000 * 30;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Seker", "WwereApp.onCreate()");
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE); // you can set the heap size you need
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		mCellArientate = new CellArientate(this);
		// mLocMgr must be set before the registration call below, which uses it immediately.
		mLocMgr = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		// The flag is reset so that the call below actually subscribes the listeners.
		bRegisterLocationChangedListener = false;
		registerLocationChangedListener();
		mTownFilePref = getSharedPreferences("townfile_pref", Context.MODE_PRIVATE);
		// Both values are null if setLoginUser never stored them.
		mUserName = mTownFilePref.getString("pref_longno", null);
		mPassWord = mTownFilePref.getString("pref_password", null);
		
		String wwerePath;
        String state = Environment.getExternalStorageState();
		// External storage is used when mounted, otherwise the app's internal files directory. For
		// a root R, the cache path becomes R/.townfile-cache/ and the save path R/wwere/, each
		// with a trailing separator.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			wwerePath = Environment.getExternalStorageDirectory().toString();
		} else {
			wwerePath = getFilesDir().toString();
		}
		mCachePath = wwerePath + File.separator + ".townfile-cache" + File.separator;
		mSavePath = wwerePath + File.separator + "wwere" + File.separator;
		File f = new File(mCachePath);
		// mkdirs also creates any missing parent directories.
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(mSavePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		Locale l = Locale.getDefault();
		mLanguages = l.getLanguage();
		mLanguage = String.format("%s_%s", l.getLanguage(), l.getCountry());
		// Only the language part decides: any Chinese locale, such as zh_TW, yields "zh_CN", and
		// every other locale, such as fr_FR, yields "en_US".
		if (mLanguages.equals("zh")) {
			mLanguage = "zh_CN";
		} else {
			mLanguage = "en_US";
		}

		// For the one device model matched here, map support is set to false without probing for
		// the map classes.
		if (Build.MODEL.equalsIgnoreCase("Milestone")) {
			mHasGoogleMap = false;
		} else {
			mHasGoogleMap = hasGoogleMap();
		}
		Log.d("Seker", String.format("cache_path=%s \nsave_path=%s \nmLanguage=%s \nmIsGoogleMap=%s",
			mCachePath, mSavePath, mLanguage, mHasGoogleMap));
	}
	
    /**
     * Reports map support by trying to load the map library's activity class by name; if the class
     * is absent, the trace is printed and false is returned.
     */
    protected boolean hasGoogleMap() {
    	boolean result = false;
        try {
            Class.forName("com.google.android.maps.MapActivity");
            result = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    	return result;
    }
    
    public boolean getHasGoogleMap() {
    	return mHasGoogleMap;
    }
	
	public String getCachePath() {
		return mCachePath;
	}

	public String getSavePath() {
		return mSavePath;
	}
	
	@Override
	public void onTerminate() {
		Log.d("Seker", "WwereApp.onTerminate()");
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Log.d("Seker", "WwereApp.onLowMemory()");
		super.onLowMemory();
	}

	public void registerLocationChangedListener(OnLocationChangedListener listener) {
		// contains uses equals, so registering the same listener again has no effect.
		if (!mLocationChangedListeners.contains(listener)) {
			mLocationChangedListeners.add(listener);
		}
	}

	public boolean unregisterLocationChangedListener(OnLocationChangedListener listener) {
		// Returns true only if the listener was registered.
		return mLocationChangedListeners.remove(listener);
	}

	/**
	 * Forwards the given strings to each listener synchronously, in order, without storing them in
	 * mLatitude or mLongitude.
	 */
	public void handleLocationChanged(String lat, String lng) {
		for (OnLocationChangedListener l : mLocationChangedListeners) {
			l.onLocationChanged(lat, lng);
		}
	}

	public String getUserName() {
		return mUserName;
	}

	public String getPassWord() {
		return mPassWord;
	}

	/**
	 * mUser is set only by setLoginUser, so before login or after clearAccount this call and
	 * getName throw a NullPointerException.
	 */
	public String getUserID() {
		return String.valueOf(mUser.getID());
	}

	public String getName() {
		return mUser.getName();
	}
	
	public User getLoginUser(){
		return mUser;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getLanguages() {
		return mLanguages;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}
	
	/**
	 * Only the in-memory values are cleared; the stored name and password stay in preferences and
	 * are loaded again by the next onCreate.
	 */
	public void clearAccount() {
		mUserName = null;
		mPassWord = null;
		mUser = null;
	}

	/**
	 * A null argument leaves the current value unchanged. A non-null name or password is written
	 * to preferences with commit, which returns only after the write. The User is kept in memory
	 * only.
	 */
	public void setLoginUser(String name, String pwd, User user) {
		if (name != null) {
			mUserName = name;
			mTownFilePref.edit().putString("pref_longno", mUserName).commit();
		}
		if (pwd != null) {
			mPassWord = pwd;
			mTownFilePref.edit().putString("pref_password", mPassWord).commit();
		}
		if (user != null) {
			mUser = user;
		}
	}

	public String getLat() {
		return mLatitude;
	}

	public String getLng() {
		return mLongitude;
	}

	public void setLatLng(String lat, String lng) {
		mLatitude = lat;
		mLongitude = lng;
	}
	
	public void setIsLogout(int num){
		mIsLogout = num;
	}
	
	public int getIsLogout(){
		return mIsLogout;
	}
	
	public void setHasGoogleMap(boolean has){
		mHasGoogleMap = has;
	}
		
    /**
     * Looks up killBackgroundProcesses by reflection and calls it for this package, then ends the
     * VM. If any step throws before that, the trace is printed and restartPackage is called for
     * the package instead.
     */
    public void exit() {
    	 ActivityManager activitymgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	 Class<?> clas = activitymgr.getClass();
 		try {
 			Method method = clas.getDeclaredMethod("killBackgroundProcesses",
 					String.class);
 			method.setAccessible(true);
 			method.invoke(activitymgr, this.getPackageName());
 			System.exit(0);
 		} catch (Exception e) {
 			e.printStackTrace();
 			activitymgr.restartPackage(this.getPackageName());
 		} 
    }
    
	@Override
	protected void finalize() throws Throwable {
		mUser = null;
		mUserName = null;
		mPassWord = null;
		mLatitude = null;
		mLongitude = null;
		mLocMgr = null;
		mTownFilePref = null;
		super.finalize();
	}
	
	/**
	 * Subscribes once while the flag is false and returns true in both paths. LocMonitor is
	 * registered on every provider with the maximum interval and distance, so it hears provider
	 * enable and disable events while location updates are held off. LocFast is registered with 0
	 * ms and 0 m on each enabled provider to catch the earliest fix. The best provider is then
	 * chosen.
	 */
	public synchronized boolean registerLocationChangedListener() {
		if (!bRegisterLocationChangedListener) {
			Log.d("Seker", "WwereApp.registerLocationChangedListener()");
			bRegisterLocationChangedListener = true;
			StringBuilder sb = new StringBuilder();
			List<String> providers = mLocMgr.getAllProviders();
			for (int i = 0, n = providers.size(); i < n; ++i) {
				mLocMgr.requestLocationUpdates(providers.get(i), Long.MAX_VALUE, Float.MAX_VALUE, mLocMonitor);
				sb.append(String.format("getAllProviders() providers[%d]: %s \n", i, providers.get(i)));
			}
			providers = mLocMgr.getProviders(true);
			for (int i = 0, n = providers.size(); i < n; ++i) {
				mLocMgr.requestLocationUpdates(providers.get(i), 0, 0, mLocFast);
				sb.append(String.format("getProviders(true) providers[%d]: %s\n", i, providers.get(i)));
			}
			Log.d("Seker", sb.toString());
			registerToBestProvider();
		}
		return bRegisterLocationChangedListener;
	}

	/**
	 * Removes both best-provider listeners first, so a repeated call from LocMonitor swaps
	 * providers instead of stacking registrations. The provider must be enabled, aim for fine
	 * accuracy at low power, and must not cost money. The data listener then updates every 3 s or
	 * 10 m, the UI listener every 10 s or 200 m. With no matching provider, neither is registered
	 * and false is returned.
	 */
	private synchronized boolean registerToBestProvider() {
		mLocMgr.removeUpdates(mLocDataUpdate);
		mLocMgr.removeUpdates(mLocUiUpdate);
		boolean bResult = false;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		String provider = mLocMgr.getBestProvider(criteria, true);
		if (provider != null) {
			mLocMgr.requestLocationUpdates(provider, 3 * 1000, 10, mLocDataUpdate);
			mLocMgr.requestLocationUpdates(provider, 10 * 1000, 200, mLocUiUpdate);
			bResult = true;
		}
		Log.d("Seker", String.format("registerToBestProvider(best provider=%s)\n", (provider == null) ? "null" : provider));
		return bResult;
	}

	/**
	 * LocFast unsubscribes itself after its first callback, or here if no fix came before.
	 */
	public synchronized void unregisterLocationChangedListener() {
		if (bRegisterLocationChangedListener) {
			Log.d("Seker", "WwereApp.unregisterLocationChangedListener()");
			// Clearing the flag lets a later registerLocationChangedListener call subscribe
			// everything again.
			bRegisterLocationChangedListener = false;
			mLocMgr.removeUpdates(mLocMonitor);
			mLocMgr.removeUpdates(mLocFast);
			mLocMgr.removeUpdates(mLocDataUpdate);
			mLocMgr.removeUpdates(mLocUiUpdate);
		}
	}
	
	public void getCellLocationSync() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The cell fix is passed to LocDataUpdate alone, so it is adopted only if
				// isBetterLocation accepts it against mLocation, and screen listeners are not
				// notified.
				Location location = mCellArientate.getCellLocation();
				if (location == null) {
					Log.d("Seker", "Gsm/Cdma CellLocation Provider fial to open, please open it.");
				} else {
					Log.d("Seker", String.format("Gsm/Cdma CellLocation get the Location(lat=%f, lng=%f).", location.getLatitude(), location.getLongitude()));
					mLocDataUpdate.onLocationChanged(location);
				}
			}
		});
		t.run();
	}

	/**
	 * No-op callbacks for subclasses to override, plus the shared rule for deciding whether a new
	 * fix replaces the current one.
	 */
	private class BaseLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		protected boolean isBetterLocation(Location location, Location currentBestLocation) {
			boolean bResult = false;

			// Any fix beats having none. A fix at exactly the same latitude and longitude as the
			// current one is never better, whatever its time or accuracy.
			if (currentBestLocation == null) {
				// A new location is always better than no location
				bResult = true;
			} else if ((currentBestLocation.getLatitude() != location.getLatitude()) || (currentBestLocation.getLongitude() != location.getLongitude())) {

				// Check whether the new location fix is newer or older
				long timeDelta = location.getTime() - currentBestLocation.getTime();
				// With the 30000 ms threshold, a fix 45000 ms newer is accepted outright, and one
				// 45000 ms older is rejected outright.
				boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
				boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
				boolean isNewer = timeDelta > 0;

				// If it's been more than thirty seconds since the current location,
				// use the new location
				// because the user has likely moved
				if (isSignificantlyNewer) {
					bResult = true;
					// If the new location is more than thirty seconds older, it must be worse
				} else if (isSignificantlyOlder) {
					bResult = false;
				} else {

					// Check whether the new location fix is more or less accurate
					int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
					boolean isLessAccurate = accuracyDelta > 0;
					boolean isMoreAccurate = accuracyDelta < 0;
					boolean isSignificantlyLessAccurate = accuracyDelta > 200;

					// Check if the old and new location are from the same provider
					boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

					// Example: the current fix has accuracy 50 and the new one is 20000 ms newer
					// from the same provider. At accuracy 200 the delta of 150 is worse but not
					// significantly, so the fix is accepted. At 300 the delta of 250 exceeds 200,
					// so it is rejected.
					bResult = isMoreAccurate ? true
							: isNewer && !isLessAccurate ? true : isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
				}
			}

			return bResult;
		}

		/** Checks whether two providers are the same */
		private boolean isSameProvider(String provider1, String provider2) {
			// Two null providers count as the same.
			return provider1 == null ? provider2 == null : provider1.equals(provider2);
		}
	}

	/**
	 * Ignores location fixes; it only reacts when a provider is enabled or disabled, by choosing
	 * the best provider again.
	 */
	private class LocMonitor extends BaseLocationListener {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
			Log.d("Seker", String.format("LocMonitor.onProviderDisabled(%s)", provider));
			registerToBestProvider();
		}

		public void onProviderEnabled(String provider) {
			Log.d("Seker", String.format("LocMonitor.onProviderEnabled(%s)", provider));
			registerToBestProvider();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Seker", String.format("LocMonitor.onStatusChanged(%s, %d)", provider, status));
		}
	}

	private class LocFast extends BaseLocationListener {
		public void onLocationChanged(Location location) {
			// The fix is stored only while no listener has set mLocation; otherwise it is dropped.
			if (mLocation == null) {
				mLocation = location;
				mLatitude = String.valueOf(mLocation.getLatitude());
				mLongitude = String.valueOf(mLocation.getLongitude());
				Log.d("Seker", String.format("LocFast.onLocationChanged(provider=%s, lat=%s, lng=%s)", location.getProvider(), mLatitude, mLongitude));
			}
			// Removing this listener ends its updates on every provider it was registered on, so
			// the first callback from any of them is the last.
			mLocMgr.removeUpdates(this);
		}
	}

	private class LocDataUpdate extends BaseLocationListener {
		public void onLocationChanged(Location location) {
			// The UI listener keeps its own baseline, so a fix accepted here still reaches the screens.
			if (isBetterLocation(location, mLocation)) {
				// mLocation takes the new fix before the zero check, so a 0.0, 0.0 fix becomes the
				// comparison baseline while the string coordinates keep their previous values.
				mLocation = location;
				String lat = String.valueOf(mLocation.getLatitude());
				String lng = String.valueOf(mLocation.getLongitude());
				// Both coordinates exactly zero are treated as no usable fix, and the cell-tower
				// lookup is tried instead.
				if (lat.equals("0.0") && lng.equals("0.0")) {
					getCellLocationSync();
				} else {
					mLatitude = lat;
					mLongitude = lng;
				}
			}
		}
	}

	private class LocUiUpdate extends BaseLocationListener {
		private Location mShownLocation;	// the last fix handed to the listeners

		/**
		 * Compares against its own last shown fix, but also overwrites mLocation, so the data
		 * listener's next comparison is made against this fix.
		 */
		public void onLocationChanged(Location location) {
			if (isBetterLocation(location, mShownLocation)) {
				mShownLocation = location;
				mLocation = location;
				String lat = String.valueOf(mLocation.getLatitude());
				String lng = String.valueOf(mLocation.getLongitude());
				Log.d("Seker", String.format("LocUiUpdate.onLocationChanged(provider=%s, lat=%s, lng=%s)", location.getProvider(), lat, lng));
				if (lat.equals("0.0") && lng.equals("0.0")) {
					getCellLocationSync();
				} else {
					mLatitude = lat;
					mLongitude = lng;
					// Listeners receive the same strings just stored in mLatitude and mLongitude,
					// in registration order.
					for (OnLocationChangedListener l : mLocationChangedListeners) {
						l.onLocationChanged(lat, lng);
					}
				}
			}
		}
	}
	
}
