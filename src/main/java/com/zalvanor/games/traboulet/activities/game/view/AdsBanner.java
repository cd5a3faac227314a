/*
 * Shows a banner ad in the game activity's AdMob layout. The constructor reads the ad unit id from
 * the app's manifest meta-data once. adsRequestFreshAd then, on the UI thread, builds an AdView
 * and adds it to the layout only when an id was found, a network is up and a WebView can be
 * created; otherwise it hides the layout. destroy releases the last AdView built.
 */
package com.zalvanor.games.traboulet.activities.game.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdsBanner
{
	private static final Logger logger_ = LoggerFactory.getLogger(AdsBanner.class);
	private AdView adView_ = null;
	private String adMobId_;

	
	public AdsBanner()
	{
		try 
		{
			String pkgName = GameActivity.instance().getComponentName().getPackageName();
			ApplicationInfo ai = GameActivity.instance().getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
	    	Bundle bundle = ai.metaData;
	    	if(bundle != null)
	    	{
	    		// Stays null when the key or the whole meta-data bundle is missing, which later
	    		// makes adsRequestFreshAd hide the banner instead of loading one.
	    		adMobId_ = (String) bundle.get("ADMOB_PUBLISHER_ID");
	    	}
    	} 
		catch (Exception e) 
		{
    		logger_.error("adsRequestFreshAd: ", e);
		}                
	}
	
	public void adsRequestFreshAd() 
	{
    	// Views may only be created and changed on the UI thread, so the whole request is posted
    	// there and this call returns before the ad is built.
    	GameActivity.instance().runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
    			LinearLayout layoutAdMob = GameActivity.instance().findViewById(R.id.AdMobLayout);
    			
    			// The checks stop at the first failure, so without an id neither the network nor
    			// the WebView is probed.
    			if(adMobId_!=null && checkInternetStatus() && checkWebView())
    			{

					try 
					{
		    			// Create an ad.
						adView_ = new AdView(GameActivity.instance());
						adView_.setAdUnitId(adMobId_);
						adView_.setAdSize(AdSize.SMART_BANNER);
	
		    			// Add the AdView to the view hierarchy. The view will have no size
		    			// until the ad is loaded.
	
		    			// Create an ad request. Check logcat output for the hashed device ID to
		    			// get test ads on a physical device.
		    			
		    			AdRequest adRequest = new AdRequest.Builder()
		    							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    							.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
		    							.build();
	
		    			// Start loading the ad in the background.
	        			try
	        			{
	        				// An IllegalStateException from loading is only logged here, so the
	        				// view is still made visible and added to the layout below.
	        				adView_.loadAd(adRequest);
	        			}
	        			catch ( IllegalStateException e)
	        			{
	        				logger_.error(e.getMessage());
	        			}
	        			
	
	        			// Make the adView visible
	        			adView_.setVisibility(View.VISIBLE);
	        			
	        			// Add the banner
	    	            layoutAdMob.addView(adView_);
	    	    		layoutAdMob.setVisibility(View.VISIBLE);

					} 
					catch (Exception e) 
					{
			    		logger_.error("adsRequestFreshAd: ", e);
	    	            // Any other failure while building the view hides the whole banner area.
	    	            layoutAdMob.setVisibility(View.GONE);
					}                

    			}
    			else
    			{
		    		logger_.debug("No Internet connection, adMobId={}", adMobId_);
    	            layoutAdMob.setVisibility(View.GONE);
    			}
    		}
    	});
    }
	

	private boolean checkWebView()
	{
		boolean result;
		
        try
		{
			// Creating a WebView is the probe; any Throwable from it or the database lookup is
			// caught below and reported as false.
			new WebView(GameActivity.instance()).clearCache(true);
	        
			WebViewDatabase webViewDB = WebViewDatabase.getInstance(GameActivity.instance());
			logger_.debug("webViewDB={}", webViewDB!=null);
			result = webViewDB!=null;
		}
		catch(Throwable th)
		{
			logger_.error("checkWebView", th);
			result = false;
		}
        return result;
	}


	/**
	 * Wi-Fi is tried first, and mobile data only when Wi-Fi is neither connected nor connecting.
	 * getNetworkInfo returns null for a network type the device lacks, and that
	 * NullPointerException is caught as no connection.
	 */
	private boolean checkInternetStatus() 
	{
		boolean result = true;
		
		try
		{
			ConnectivityManager connMgr = (ConnectivityManager)GameActivity.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi.isConnectedOrConnecting())
			{
				logger_.debug("checkInternetStatus: wifi=true");
			}
			else
			{
				NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				logger_.debug("checkInternetStatus: mobile={}", mobile.isConnectedOrConnecting()); 
				result = mobile.isConnectedOrConnecting();
			}
		}
		catch(NullPointerException e)
		{
			logger_.error("checkInternetStatus", e);
			result = false;
		}
		
		return result;
	}
	
	/** Destroys the ad view, if any. */
	public void destroy() 
	{
		if(adView_!=null)
		{
			adView_.destroy();
		}
		
		// Set to null even when already null, so a second call does nothing.
		adView_ = null;
	}

}
