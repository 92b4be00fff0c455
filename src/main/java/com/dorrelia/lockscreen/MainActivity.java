/*
 * Main menu of the lock screen app, shown as the first screen. onCreate starts an interstitial ad
 * load, wires every menu item to onClick, starts the lock service, and on any launch after the
 * first schedules the rate prompt. Most menu clicks open another activity and then try to show the
 * interstitial. Back press shows the rate dialog if the user still needs to rate and the prompt
 * cap allows it; otherwise it goes to the exit path. A persisted ignore counter and a per-instance
 * flag limit how often the unforced rate prompt appears.
 */
package com.dorrelia.lockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltatec.common.Callbacks;
import com.peltatec.common.PrefUtils;
import com.peltatec.common.market.MarketUtils;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.uilib.dialog.ExitRecommendDialog;
import com.peltatec.uilib.dialog.RateDialog;
import com.peltatec.uilib.log.Logger;
import com.peltatec.uilib.model.AppInfo;
import com.dorrelia.lockscreen.wallpaper.WallpaperLibraryActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Button codes compared with the which value passed to the RateDialog listener.
	 */
	private final static int IGNORE = 0;
	private final static int EXIT = 1;
	private final static int RATE = 2;

	/**
	 * Set to true only by onAdLoaded; read by showInterstitialAd and by the live wallpaper click.
	 */
	private boolean adLoaded = false;
	private RateDialog rateDialog;
	/**
	 * Per-instance flag, so the unforced rate prompt appears at most once for each activity
	 * instance.
	 */
	private boolean rateDialogShown = false;
	InterstitialAd interstitialAd;

	private void launchActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * Unforced prompt; returns true only if the dialog was actually shown, which onBackPressed
	 * uses to decide whether to exit instead.
	 */
	private boolean maybeShowRateDialog(boolean showIgnore) {
		return showRateDialog(showIgnore, false);
	}

	/**
	 * The dialog appears when forced, or when the stored ignore count is below 3 and it has not
	 * been shown yet. For example, with a count of 3 an unforced call returns false and shows
	 * nothing. The dialog and its listener are built only on the first call, so the listener keeps
	 * the ignoreCount and forced values captured at that time.
	 */
	private boolean showRateDialog(boolean showIgnore, final boolean forced) {
		boolean shown = false;
		final int ignoreCount = PrefUtils.getInt(R.string.pref_key_ignore_rate_count_i, 0);
		if (forced || (ignoreCount < 3 && !rateDialogShown)) {
			if (rateDialog == null) {
				rateDialog = new RateDialog(this);
				rateDialog.setListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == IGNORE) {
							// ignore click
							if (!forced) {
								PrefUtils.putInt(R.string.pref_key_ignore_rate_count_i,
										ignoreCount + 1);
							}
							ThemeHelper.logEventWithArg(MainActivity.this,
									"RateDialogBtnClickEvent", "IGNORE");
							rateDialog.dismiss();
						} else if (which == EXIT) {
							// exit click
							PrefUtils.putInt(R.string.pref_key_ignore_rate_count_i,
									ignoreCount + 1);
							ThemeHelper.logEventWithArg(MainActivity.this,
									"RateDialogBtnClickEvent", "EXIT");
							finish();
						} else if (which == RATE) {
							// rate click
							ThemeHelper.logEventWithArg(MainActivity.this,
									"RateDialogBtnClickEvent", "RATE");
							// Clearing need_rate makes onBackPressed skip the rate dialog from
							// then on.
							PrefUtils.putBoolean(R.string.pref_key_need_rate_b, false);
							MarketUtils.rateApp(MainActivity.this);
							rateDialog.dismiss();
						}
					}
				});
			}
			// When showIgnore is true the ignore button is hidden, leaving the exit button for the
			// back-press path; when it is false the exit button is hidden instead.
			if (showIgnore) {
				rateDialog.hideIgnoreButton();
			} else {
				rateDialog.hideExitButton();
			}
			rateDialog.show();
			shown = true;
			rateDialogShown = true;
		}
		return shown;
	}

	private void showExitDialog() {
		ArrayList<AppInfo> recommendAppsInfo = null;
		if (recommendAppsInfo != null && recommendAppsInfo.size() > 0) {
			ExitRecommendDialog exitDialog = new ExitRecommendDialog(this);
			exitDialog.setApps(null, new Callbacks.Callback<AppInfo, Void>() {

				@Override
				public Void call(AppInfo item) {
					if (item != null) {
						MarketUtils.openAppPage(MainActivity.this, item.packageName);
					}
					return null;
				}
			}, new Callbacks.Callback<Integer, Void>() {

				@Override
				public Void call(Integer action) {
					if (action == 0) {

					} else if (action == 1) {
						MainActivity.this.finish();
					} else if (action == 2) {
						MarketUtils.showPublisherApps(MainActivity.this, "demo_publisher");
					}
					return null;
				}
			});
			exitDialog.show();
		} else {
			// With no recommended apps, the back path simply finishes the activity.
			finish();
		}
	}

	private void showInterstitialAd() {
		if (!this.adLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	
	private void loadAds() {
		// init ad
		interstitialAd = new InterstitialAd(
				MainActivity.this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		// adLoaded is set only from the onAdLoaded callback. A failed load is only logged.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Logger.logDebug("onAdFailedToLoad " + errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adLoaded = true;
			}
		});
		// The load is asynchronous; its result arrives only through the listener above.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
		// Called from onCreate, so the lock service is started every time the menu is created.
		LockService.startLockService(this);
	}

	@Override
	protected void initData() {
		// Every menu item and both bar buttons share this activity's onClick, which dispatches on
		// the view id.
		findViewById(R.id.item_preview).setOnClickListener(this);
		findViewById(R.id.item_setting).setOnClickListener(this);
		findViewById(R.id.item_wallpaper_setting).setOnClickListener(this);
		findViewById(R.id.item_live_wallpaper).setOnClickListener(this);
		findViewById(R.id.item_lock_style).setOnClickListener(this);
		findViewById(R.id.item_security_type).setOnClickListener(this);
		findViewById(R.id.item_theme).setOnClickListener(this);
		findViewById(R.id.item_wallpaper_library).setOnClickListener(this);
		findViewById(R.id.item_wallpaper_source).setOnClickListener(this);
		findViewById(R.id.item_lock_preview).setOnClickListener(this);
		findViewById(R.id.item_rate).setOnClickListener(this);
		findViewById(R.id.item_share).setOnClickListener(this);
		findViewById(R.id.item_feedback).setOnClickListener(this);

		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The exit dialog is shown when the user has already rated, or when maybeShowRateDialog
		// declines, for example after three ignores or a prompt earlier in this instance.
		if (!PrefUtils.getBoolean(R.string.pref_key_need_rate_b, true)
				|| !maybeShowRateDialog(true)) {
			showExitDialog();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.item_preview) {
			ThemeHelper.logEvent(this, "PreviewBtnClick");
			LockService.lockScreen(this);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_setting) {
			launchActivity(SettingActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_lock_style) {
			launchActivity(LockStyleSelectActivity.class);
			ThemeHelper.logEvent(this, "LockStyleBtnClick");
			showInterstitialAd();
		} else if (view.getId() == R.id.item_live_wallpaper) {
			ThemeHelper.logEvent(this, "LiveWallpaperBtnClick");
			try {
				// The chooser call is wrapped because it can throw; a failure is only printed. The
				// menu finishes here only if an ad has loaded.
				LockScreenUtils.openLiveWallpaperChooser(this);
				if (adLoaded)
					finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.item_wallpaper_setting) {
			ThemeHelper.logEvent(this, "WallpaperBtnClick");
			launchActivity(LocalWallpaperSelectActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_security_type) {
			ThemeHelper.logEvent(this, "SecurityBtnClick");
			launchActivity(SecurityActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_theme) {
			launchActivity(ThemeActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_wallpaper_library) {
			launchActivity(WallpaperLibraryActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_wallpaper_source) {
			launchActivity(WallpaperSettingActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_lock_preview) {
			launchActivity(PreviewActivity.class);
			showInterstitialAd();
		} else if (view.getId() == R.id.item_rate) {
			ThemeHelper.logEvent(this, "RateBtnClick");
			// Rating from the menu item opens the store directly and permanently turns off the
			// back-press prompt.
			PrefUtils.putBoolean(R.string.pref_key_need_rate_b, false);
			MarketUtils.rateApp(this);
		} else if (view.getId() == R.id.item_share) {
			ThemeHelper.logEvent(this, "ShareBtnClick");
			MarketUtils.shareText(
					this,
					getResources().getString(R.string.str_share_title),
					getResources().getString(R.string.str_share_content)
							+ getPackageName());
		} else if (view.getId() == R.id.item_feedback) {
			// feedback item has no action
		} else if (view.getId() == R.id.btn_share) {
			ThemeHelper.logEvent(this, "BarShareBtnClick");
			MarketUtils.shareText(
					this,
					getResources().getString(R.string.str_share_title),
					getResources().getString(R.string.str_share_content)
							+ getPackageName());
		} else if (view.getId() == R.id.btn_rate) {
			ThemeHelper.logEvent(this, "BarTopRateBtnClick");
			// The bar button forces the dialog past the ignore cap and the shown flag, with the
			// exit button hidden.
			showRateDialog(false, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucent(true, true);
		setContentView(R.layout.activity_main);
		
		// The ad load starts before the views are wired, so it has the most time to finish before
		// the first click.
		loadAds();

		initViews();
		initListeners();
		initData();

		// The first_time flag is read before it is cleared on the next line, so the very first
		// launch never prompts. The 500 ms post runs the prompt on the UI thread after the layout
		// is set.
		if (!PrefUtils.getBoolean(R.string.pref_key_first_time_b, true)) {
			findViewById(R.id.item_preview).postDelayed(new Runnable() {

				@Override
				public void run() {
					maybeShowRateDialog(false);
				}
			}, 500);
		}
		
		PrefUtils.putBoolean(R.string.pref_key_first_time_b, false);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
