/*
 * Shared base for the app's activities. onCreate records the SDK level, casts the application
 * context to myApplication, opens a DatabaseHandler and stores the screen size in static fields
 * that all instances share. Subclasses call getActionBarToolbar after setting their content view,
 * so the toolbar can be found and installed as the support action bar, and the title, subtitle and
 * background setters then act on that bar. Banner and interstitial ads load on request, gated by
 * myApplication unless forced, and the banner follows the activity's pause, resume and destroy
 * callbacks.
 */
package com.lanrovo.flashcards;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends AppCompatActivity {

	// Toolbar Reference
	protected Toolbar mActionBarToolbar;
	
	// AdView Reference
	protected AdView mAdView;
	
	// interstitial ad view
	protected InterstitialAd mInterstitialAd;

	/**
	 * Assigned in onCreate; the cast throws ClassCastException if the application object is not a
	 * myApplication.
	 */
	protected myApplication myApp;
	protected DatabaseHandler dbHandler;

	// Reference to store current user device display width/height
	protected static int DEVICE_WIDTH;
	/**
	 * Both size fields are static, so every onCreate in any subclass overwrites them for all
	 * instances; values are in pixels from the current display metrics, and they are 0 before the
	 * first onCreate.
	 */
	protected static int DEVICE_HEIGHT;

	// SDK Version number
	protected int deviceSDKVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceSDKVersion = android.os.Build.VERSION.SDK_INT;
		this.myApp = (myApplication)getApplicationContext();
		this.dbHandler = new DatabaseHandler(this);
        this.computeDeviceMetrics();
    }
    
    /**
     * Uses the layout's default toolbar id; returns null when the current content view has no such
     * view.
     */
    protected Toolbar getActionBarToolbar() {
    	return this.getActionBarToolbar(R.id.toolbar_actionbar);
    }
    
	/**
	 * Looks up and styles the toolbar only once and caches it in mActionBarToolbar. A failed
	 * lookup is not cached, so a call after setContentView can still find it. It must run after
	 * setContentView, because findViewById searches the current content.
	 */
	protected Toolbar getActionBarToolbar(int toolbar_view_id) {
		if(this.mActionBarToolbar == null) {
			this.mActionBarToolbar = (Toolbar) this.findViewById(toolbar_view_id);
			if (this.mActionBarToolbar != null) {
				this.mActionBarToolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
				this.mActionBarToolbar.setSubtitleTextColor(this.getResources().getColor(R.color.white));
				this.setSupportActionBar(this.mActionBarToolbar);
			}
		}
		return this.mActionBarToolbar;
	}
	
	/**
	 * These setters go through getSupportActionBar, so getActionBarToolbar must have installed a
	 * toolbar first, or the theme must supply an action bar.
	 */
	protected void setActionBarToolbarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
	
	protected void setActionBarToolbarSubTitle(String title) {
		getSupportActionBar().setSubtitle(title);		
	}
	
	protected void setActionBarToolbarBackground(Drawable drawable) {
		getSupportActionBar().setBackgroundDrawable(drawable);
	}
	
	/**
	 * Does nothing unless getActionBarToolbar has already found a toolbar; the back arrow closes
	 * this activity with finish.
	 */
	protected void setActionBarToolbarBackFinish() {
		if(this.mActionBarToolbar != null) {
			this.mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			this.mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
					
				}
			});
		}
	}
	
	protected AdRequest buildAdmobAdRequest() {
    	return new AdRequest.Builder().build();
	}
	
	/**
	 * Each call that is forced, or that myApplication finds eligible, creates a new InterstitialAd
	 * and replaces any earlier one; displayInterstitialAd shows it later, once it has loaded.
	 */
	protected void loadInterstitialAd(Boolean always_load) {
		if(always_load == true || this.myApp.isEligibleForInterstitialAd()) {
			this.mInterstitialAd = new InterstitialAd(this);
			String ad_unit_id = this.getResources().getString(R.string.admob_interstitial_ad_unit_id);
			if(ad_unit_id != null) {
				this.mInterstitialAd.setAdUnitId(ad_unit_id);
				this.mInterstitialAd.loadAd(this.buildAdmobAdRequest());
			}
		}
	}

	/**
	 * Does nothing if no ad was requested or loading has not finished.
	 */
	protected void displayInterstitialAd() {
		if(this.mInterstitialAd != null) {
			if(this.mInterstitialAd.isLoaded()) {
				this.mInterstitialAd.show();
			}
		}
	}
	
	/**
	 * Clears and shows the adViewWrapper container before adding a new BANNER-size AdView, so
	 * repeated calls leave one banner; layouts without that container get no ad.
	 */
	protected void loadBannerAd(Boolean always_load) {
		if(always_load == true || this.myApp.isEligibleForBannerAd()) {
			RelativeLayout mAdViewWrapper = (RelativeLayout) this.findViewById(R.id.adViewWrapper);
			if(mAdViewWrapper != null) {
				String ad_unit_id = this.getResources().getString(R.string.admob_banner_ad_unit_id);
				if(ad_unit_id != null) {
					mAdViewWrapper.removeAllViews();
					mAdViewWrapper.setVisibility(RelativeLayout.VISIBLE);
					this.mAdView = new AdView(this);
					this.mAdView.setAdUnitId(ad_unit_id);
					this.mAdView.setAdSize(AdSize.BANNER);
					this.mAdView.loadAd(this.buildAdmobAdRequest());
					mAdViewWrapper.addView(this.mAdView);
				}
			}
		}
	}

    protected void computeDeviceMetrics() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        DEVICE_WIDTH = metrics.widthPixels;
        DEVICE_HEIGHT = metrics.heightPixels;
    }

	/**
	 * The banner pauses before the superclass call and resumes after it, bracketing the time the
	 * activity is in the foreground.
	 */
	@Override
	public void onPause() {
		if(this.mAdView != null) {
			this.mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.mAdView != null) {
			this.mAdView.resume();
		}
	}

	/**
	 * After the banner and the activity are torn down, a loaded interstitial, if there is one, is
	 * shown.
	 */
	@Override
	protected void onDestroy() {
		if(this.mAdView != null) {
			this.mAdView.destroy();
		}
		super.onDestroy();
		this.displayInterstitialAd();
	}

}
