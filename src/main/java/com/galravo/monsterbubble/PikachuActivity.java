/*
 * Hosts the libGDX game on Android. onCreate records launch data in the "Settings" preferences and
 * builds a RelativeLayout with the game view, a banner and four native ads stacked at the bottom.
 * It also sets up the interstitial, Play Games sign-in, analytics, a reminder alarm and immersive
 * mode. The activity then serves the game's GameListener calls. Ads, dialogs, sharing and Play
 * Games work are posted to a Handler created in onCreate, so they run on the main thread; scores
 * and boards go through AsyncApp42ServiceApi and FacebookManager. Shared preference keys pace the
 * ads and buffer coins, and pendingSignInAction links the screen methods to onSignInSucceeded.
 */
package com.galravo.monsterbubble;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravo.events.GameListener;
import com.galravo.util.AsyncApp42ServiceApi;
import com.galravo.util.FacebookManager;
import com.galravo.util.Helper;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.InterstitialInsideDialog;
import com.galravo.util.InterstitialPrDialog;
import com.galravo.util.MyReceiver;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Serves both the game's GameListener and the Play Games GameHelper's sign-in callbacks;
 * setup(this) in onCreate registers it for the latter.
 */
public class PikachuActivity extends AndroidApplication implements com.galravo.events.GameListener, com.google.example.games.basegameutils.GameHelper.GameHelperListener {

	/**
	 * Used only by trackLevelComplete, which calls it from a new background thread.
	 */
	private com.galravo.util.GameHelper scoreHelper;
	/**
	 * Created in onCreate without a Looper argument, so it posts to the main thread; every
	 * listener method that posts needs onCreate to have run first.
	 */
	private Handler handler;
	/**
	 * Set by setupImmersiveMode; onWindowFocusChanged reads it and does nothing for values below
	 * 19.
	 */
	private int sdkVersion;
	protected AdView bannerAd;
	/**
	 * Four native ads whose list index is the adIndex of showNativeAd; all use the banner's
	 * bottom-centre layout params.
	 */
	private ArrayList<com.google.android.gms.ads.NativeExpressAdView> nativeAds;
	private InternalPrDialog promoDialog;
	private GameHelper playGameHelper;
	private AsyncApp42ServiceApi serviceApi;
	private GameListener.BoardListener loginCallback;
	/**
	 * Mode values for createNativeAd's height floor: mediumAdMode gets a 132 dp floor and
	 * largeAdMode 250 dp.
	 */
	private final int mediumAdMode = 1;
	private final int largeAdMode = 0;
	private final String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
	private final String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID_1";
	private final String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private InterstitialAd interstitialAd;
	private final String teamName = "ExampleTeam";
	/**
	 * One request code for both the achievements and the leaderboards screens, so onActivityResult
	 * cannot tell which one returned.
	 */
	private final int playGamesRequestCode = 5001;
	private Tracker tracker;
	/**
	 * Set in onCreate from the launch count; showInterstitial returns at once while it is false.
	 */
	private boolean adsEnabled = true;
	
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameApp.platform = GameApp.Platform.Android;
        SharedPreferences prefs = PikachuActivity.this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // A stored 0 means no first launch was recorded, so the current time is written only on
        // that launch.
        long firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
        if(firstLaunchDate == 0) {
            prefsEditor.putLong("date_firstlaunch", System.currentTimeMillis());
        }
        // count is the value from before this launch; the incremented value is stored for the next
        // one.
        int count = prefs.getInt("launch_count", 0);
        prefsEditor.putInt("launch_count", count + 1);
        // Marks the next mode-4 showInterstitial as the first since launch, which gets a 1-in-2
        // chance instead of 1-in-3.
        prefsEditor.putBoolean("IsFromLoadingScreen", true);
        prefsEditor.commit();
        // Ads start on the third launch: the first two launches read count 0 and 1, and the third
        // reads 2.
        adsEnabled = count >= 2;
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		RelativeLayout layout = new RelativeLayout(this);
		interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(interstitialAdUnitId);
	    interstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void b() {
		        loadInterstitial();
		    }

			@Override
			public void a() {				
			}
	    });
	    // The first interstitial load starts here, before the game view exists.
	    loadInterstitial();
		    // Window features must be requested before setContentView below, or Android throws.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    // Starts the libGDX application with a GameApp that is given this activity, and returns
	    // the view it renders into.
	    View gameView = initializeForView(new GameApp(this), cfg);
	    bannerAd = new AdView(this);
	    bannerAd.setAdSize(AdSize.g);
	    bannerAd.setAdUnitId(bannerAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        bannerAd.loadAd(adRequest);
        // The game view is added first, so the ads added after it are drawn above it.
        layout.addView(gameView);
        // The banner and all four native ads share these params: they stack at the bottom centre,
        // so showBanner and showNativeAd keep at most one of them visible.
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.addView(bannerAd, bannerParams);
        serviceApi = AsyncApp42ServiceApi.instance();
        serviceApi.activity = this;
		// FacebookManager gets the saved state before the content view is set, and onCreate2 is
		// called once it is set.
		FacebookManager.getInstance().onCreate (this, savedInstanceState);
        setContentView(layout);
		FacebookManager.getInstance().onCreate2 ();
		this.scoreHelper = new com.galravo.util.GameHelper(this);
		this.handler = new Handler();
        Helper.initSizeParam(this);
		this.promoDialog = new InternalPrDialog(this);
		// initPromoDialog only posts, so the confirm dialog is set up after onCreate returns.
		this.initPromoDialog();
		// setMaxAutoSignInAttempts(1) allows one automatic sign-in attempt; after that,
		// showAchievements and showLeaderboards start sign-in on the user's request.
		if (this.playGameHelper == null) {
			this.playGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			this.playGameHelper.setMaxAutoSignInAttempts(1);
			this.playGameHelper.setup(this);
		}	
		tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
		tracker.a(true);
        // Runs on every launch; the matching PendingIntent makes each call replace the earlier
        // alarm.
        scheduleDailyAlarm();
        setupImmersiveMode();
        // List order is the index used by showNativeAd(adIndex): 0 and 2 are 210 high, 1 is 270,
        // all with the 132 dp floor; 3 is 320 with the 250 dp floor.
        this.nativeAds = new ArrayList<com.google.android.gms.ads.NativeExpressAdView>(4);
        com.google.android.gms.ads.NativeExpressAdView nativeAd = createNativeAd(210, "YOUR_NATIVE_AD_UNIT_ID_1", mediumAdMode);
        // Each native ad is added after the banner, so the later ads sit above the earlier ones in
        // drawing order.
        layout.addView(nativeAd, bannerParams);nativeAds.add(nativeAd);
        nativeAd = createNativeAd(270, "YOUR_NATIVE_AD_UNIT_ID_2", mediumAdMode);
        layout.addView(nativeAd, bannerParams);nativeAds.add(nativeAd);
        nativeAd = createNativeAd(210, "YOUR_NATIVE_AD_UNIT_ID_3", mediumAdMode);
        layout.addView(nativeAd, bannerParams);nativeAds.add(nativeAd);
        nativeAd = createNativeAd(320, "YOUR_NATIVE_AD_UNIT_ID_4", largeAdMode);
        layout.addView(nativeAd, bannerParams);nativeAds.add(nativeAd);
    }
    
    /**
     * Turns height4Normal, a height on a 640x960 design canvas, into a dp height for a full-width
     * native ad, then loads the ad and leaves it hidden.
     */
    private com.google.android.gms.ads.NativeExpressAdView createNativeAd(float height4Normal ,final String adId, final int mode){
    	WindowManager wm = getWindowManager();
    	DisplayMetrics metrics = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(metrics);  
    	int screenHeight = metrics.heightPixels;
    	float screenRatio = (metrics.widthPixels * 1.0f) / screenHeight ;
    	float designHeight = 0, designWidth = 0;
    	// 0.6666667 is 640/960. Narrower screens fix the design width at 640 and grow the design
    	// height; wider ones fix the height at 960 and grow the width.
    	if(screenRatio < 0.6666667f){
    		designWidth = 640;
    		designHeight = designWidth / screenRatio;
    	}
    	else{
    		designHeight = 960;
    		designWidth = designHeight * screenRatio;
    	}
    	System.out.println("Screen Design Width x Height 0:" + designWidth + "," + designHeight);
    	com.google.android.gms.ads.NativeExpressAdView nativeAd = new com.google.android.gms.ads.NativeExpressAdView(this);
    	// Only two thirds of the design height above 960 is added. Example: 1080x1920 gives ratio
    	// 0.5625, a design height of about 1137.8 and an extra of 177.8; two thirds is 118.5, so
    	// 210 becomes about 328.5.
    	float deltaHeight = designHeight - 960;
        deltaHeight = 2 * deltaHeight /3;
        deltaHeight += height4Normal;
        // Scales the design height back to screen pixels. For the example, 1920 * 328.5 / 1137.8
        // is about 554 px, which is converted to dp and truncated. On 768x1024 the extra is 0 and
        // 210 maps to 224 px.
        int minDP = (int)Helper.convertPixelsToDp(screenHeight * deltaHeight / designHeight, this.getContext());
        System.out.println("Min DP:" +minDP);
        // Floors by mode: largeAdMode 250 dp, mediumAdMode 132 dp, any other mode 80 dp.
        if(mode == largeAdMode)
        	minDP = (minDP < 250 ? 250 : minDP);
        else if(mode == mediumAdMode)
        	minDP = (minDP < 132 ? 132 : minDP);
        else 
        	minDP = (minDP < 80 ? 80 : minDP);
        // A width of -1 is the ads library's full-width value.
        nativeAd.setAdSize(new AdSize(-1, minDP));
        nativeAd.setAdUnitId(adId);
        AdRequest adRequest = new AdRequest.Builder().a();
        nativeAd.loadAd(adRequest);
        // Every native ad starts hidden; showNativeAd is the only place that shows one.
        nativeAd.setVisibility(View.GONE);
        nativeAd.b();
        return nativeAd;
    }
    
	/**
	 * Applies sticky immersive flags to hide the status and navigation bars, only on API 19 and up
	 * where those flags exist; older versions keep the fullscreen window flag set in onCreate.
	 */
	@SuppressLint("NewApi")
	private void setupImmersiveMode() {
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		if(sdkVersion >= 19){
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			final View decorView = getWindow().getDecorView();
			// Puts the full flag set back whenever the system shows the bars again while the
			// activity runs.
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Re-apply immersive mode once the fullscreen flag has been cleared.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView
										.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
												| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_FULLSCREEN
												| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
							}
						}

					});
		}
	}

	/**
	 * Re-applies the flags on every focus gain, so coming back from a dialog or another activity
	 * leaves the bars hidden.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (sdkVersion >= 19) {
			if (hasFocus) {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}
    
    /**
     * Posted rather than called directly, so initConfirmDialog runs on a later main-thread pass
     * after onCreate has finished.
     */
    private void initPromoDialog(){
        handler.post(new Runnable(){
            public void run() {
            	promoDialog.initConfirmDialog();
            }
        });
    }
    
    /**
     * One call in four (nextInt(4) gives 0 to 3 and only 0 matches) goes straight to the exit
     * confirmation. The other three try the interstitial exit dialog and fall back to the
     * confirmation when it returns false.
     */
    private void showExitDialog(){
    	int rand = new Random().nextInt(4);
    	if(rand == 0){
    		promoDialog.ShowDialogConfirmExit();
    	}
    	else{
    	    InterstitialPrDialog interstialDialog = new InterstitialPrDialog(this);
    	    if(!interstialDialog.ShowDialogInterstitialExit())
    			promoDialog.ShowDialogConfirmExit();
    	}
    }

	/**
	 * Returns false with a toast when offline. Otherwise it opens the Play Store app page, falls
	 * back to the web page when no app handles market: links, and returns true.
	 */
	@Override
	public boolean rateGame() {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)){
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
	            }
	        });
			return false;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
		try {
			// The achievement is posted before startActivity, so it stays queued even if the
			// market intent throws.
			unlockFriendlyAchievement();
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			i.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ this.getPackageName()));
			startActivity(i);
		}
		return true;
		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Play Games connects on start only when a network is present; onStop calls the helper's
		// onStop either way.
		if (this.playGameHelper != null && com.galravo.util.GameHelper.isHaveNetwork(this)) {
			this.playGameHelper.onStart(this);
		}
		GoogleAnalytics.getInstance(this).a(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		if(this.playGameHelper != null){
			this.playGameHelper.onStop();
		}
		GoogleAnalytics.getInstance(this).c(this);
	}
	
	/**
	 * Tries a FacebookManager status post first. When postStatusUpdate returns false, the same
	 * text goes to the system share chooser through shareText.
	 */
	@Override
	public void shareScore(final int curScore, final int stars, final int gameType) {
		this.handler.post(new Runnable() {
			public void run() {
				// Being offline only adds a toast; the post attempt and its fallback below still
				// run.
				if (!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				// Only stars 2 and 3 change the wording; any other value, including 0, reads
				// as "one".
				String sStar = "one";
				if(stars == 2){
					sStar = "two";
				}
				else if(stars == 3){
					sStar = "three";
				}
				if (!FacebookManager.getInstance().postStatusUpdate("Awesome! I got " + curScore + " points in Monster Bubble",
						"Monster Bubble - All-new and super-addictive shooter game.\r\nI have " + curScore + " points with " + sStar + " stars in Action Mode mode. Can you have ability to beat me?",
						"https://play.google.com/store/apps/details?id=com.galravo.monsterbubble",
						"http://assets.example/logo/monsterbubble.png")) {
					PikachuActivity.this.shareText("Awesome! I got " + curScore + " points in Monster Bubble",
							"Monster Bubble - All-new and super-addictive shooter game.\r\nI have " + curScore + " points with " + sStar + " stars in Action Mode mode. Can you have ability to beat me?"
									+ "\r\nhttps://play.google.com/store/apps/details?id=com.galravo.monsterbubble");
				}
			}
		});
	}
	
	@Override
	public void shareLevelScore(final int curScore, int gameType, final int level, final int stars) {
		// Same flow as shareScore, with the level number and Campaign Mode wording in the text.
		this.handler.post(new Runnable() {
            public void run() {
                if (!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
                    Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
                }
                String sStar = "one";
				if(stars == 2){
					sStar = "two";
				}
				else if(stars == 3){
					sStar = "three";
				}
				if(!FacebookManager.getInstance().postStatusUpdate("Awesome! I got " + curScore + " points in Monster Bubble",
                        "Monster Bubble - All-new and super-addictive shooter game.\r\nI have passed level " + level + " and got " + curScore + " points with " + sStar + " star in Campaign Mode.",
                        "https://play.google.com/store/apps/details?id=com.galravo.monsterbubble",
                        "http://assets.example/logo/monsterbubble.png")){
                	PikachuActivity.this.shareText("Awesome! I got " + curScore + " points in Monster Bubble",
                			"Monster Bubble - All-new and super-addictive shooter game.\r\nI have passed level " + level + " and got " + curScore + " points with " + sStar + " star in Campaign Mode."
							+ "\r\nhttps://play.google.com/store/apps/details?id=com.galravo.monsterbubble");
                }
            }
        });
	}

	@Override
	public void shareRecord(final int curScore, final int level) {
		// Same post-or-share flow, with fixed three-star wording and no stars argument.
		this.handler.post(new Runnable() {
            public void run() {
                if (!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
                    Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
                }
                if(!FacebookManager.getInstance().postStatusUpdate("Awesome! I got new record & 3 stars.",
                        "Awesome! I got new record with 3 stars & " + curScore + " points for level " + level + " in Monster Bubble! Can you get it?.",
                        "https://play.google.com/store/apps/details?id=com.galravo.monsterbubble",
                        "http://assets.example/logo/monsterbubble.png")){
                	PikachuActivity.this.shareText("Awesome! I got new record & 3 stars.",
                			"Awesome! I got new record with 3 stars & " + curScore + " points for level " + level + " in Monster Bubble! Can you get it?."
							+ "\r\nhttps://play.google.com/store/apps/details?id=com.galravo.monsterbubble");
                }
            }
        });
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Facebook state is saved into the same bundle that onCreate later hands back to
        // FacebookManager.
        FacebookManager.getInstance ().onSaveInstanceState (outState);
    }

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
	    super.onRestoreInstanceState (savedInstanceState);
	}

	@Override
	public void submitTotalStars(final int totalStars, int gameType) {
		// Skipped silently when not signed in; the submit runs on the main thread through the
		// handler.
		this.handler.post(new Runnable() {
            public void run() {
                if (!PikachuActivity.this.playGameHelper.isSignedIn()) {
                    return;
                }
                String leaderCollector = PikachuActivity.this.getString(R.string.leaderboard_star_collector);
                // An empty leaderboard id in the resources turns the submit off without an error.
                if (!"".equals(leaderCollector)) {
                	Games.k.a(PikachuActivity.this.playGameHelper.getApiClient(), leaderCollector, totalStars);
                }
            }
        });
	}

	@Override
	public void exitGame() {
		// Posted so the exit dialogs are built on the main thread.
		this.handler.post(new Runnable() {
			public void run(){
				showExitDialog();
			}
		});
	}

	/**
	 * Inverse of showNativeAd: brings the banner back and hides every native ad.
	 */
	@Override
	public void showBanner() {
		this.handler.post(new Runnable() {
			public void run(){
				// a() is called only when the banner actually turns from hidden to visible, so
				// repeated showBanner calls do nothing more.
				if(PikachuActivity.this.bannerAd != null && PikachuActivity.this.bannerAd.getVisibility() != View.VISIBLE){
					PikachuActivity.this.bannerAd.setVisibility(View.VISIBLE);
					PikachuActivity.this.bannerAd.a();
				}
				for(int i = 0; i < PikachuActivity.this.nativeAds.size(); ++i){
					com.google.android.gms.ads.NativeExpressAdView ad = PikachuActivity.this.nativeAds.get(i);
					// Likewise, b() is called only on native ads that were visible.
					if(ad.getVisibility() == View.VISIBLE){
						ad.setVisibility(View.GONE);
						ad.b();
					}
				}
			}
		});
	}
	
	/**
	 * Hides the banner and shows only the native ad at index adIndex. An index outside 0..3 leaves
	 * every ad hidden.
	 */
	@Override
	public void showNativeAd(final int adIndex) {
		this.handler.post(new Runnable() {
			public void run(){
				PikachuActivity.this.bannerAd.setVisibility(View.GONE);
	            PikachuActivity.this.bannerAd.b();
	            for(int i = 0; i < PikachuActivity.this.nativeAds.size(); ++i){
	                com.google.android.gms.ads.NativeExpressAdView ad = PikachuActivity.this.nativeAds.get(i);
	                // Example: adIndex 1 shows the 270-high ad and hides ads 0, 2 and 3 if they
	                // were visible.
	                if(i == adIndex){
						if(ad.getVisibility() == View.GONE){
							ad.setVisibility(View.VISIBLE);
							ad.a();
							System.out.println("Native ad height pixel:" + ad.getAdSize().a(PikachuActivity.this.getContext()));
						}
					}
					else{
						if(ad.getVisibility() == View.VISIBLE){
							ad.setVisibility(View.GONE);
							ad.b();
						}
					}
	            }
			}
		});
	}

	@Override
	public void showLeaderboards() {
		this.handler.post(new Runnable() {
            public void run() {
                if (PikachuActivity.this.playGameHelper.isSignedIn()) {
                    // The screen opens with playGamesRequestCode, so its result goes through the
                    // 10001 check in onActivityResult.
                    PikachuActivity.this.startActivityForResult(Games.k.a(PikachuActivity.this.playGameHelper.getApiClient()), playGamesRequestCode);
                } else {
                    // Makes onSignInSucceeded call showLeaderboards again once the user-started sign-in
                    // completes.
                    PikachuActivity.this.pendingSignInAction = 2;
                    PikachuActivity.this.playGameHelper.beginUserInitiatedSignIn();
                }
            }
        });
	}
	
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Result 10001 from either screen opened with playGamesRequestCode disconnects instead
        // of going to the helper; every result still reaches FacebookManager.
        if(requestCode == playGamesRequestCode && resultCode == 10001){
            this.playGameHelper.disconnect();
        }
		else {
			this.playGameHelper.onActivityResult(requestCode, resultCode, data);
		}
		FacebookManager.getInstance ().onActivityResult (requestCode, resultCode, data);
    }
	
	/**
	 * onResume, onPause and onDestroy each call super first and then forward to FacebookManager.
	 */
	@Override
    public void onResume () {
        super.onResume();
        FacebookManager.getInstance ().onResume (PikachuActivity.this);
    }

	@Override
	public void onPause () {
	    super.onPause();
	    FacebookManager.getInstance ().onPause (PikachuActivity.this);
	}
	
	@Override
	public void onDestroy () {
	    super.onDestroy();
	    FacebookManager.getInstance ().onDestroy ();
	}
	
	// Screen to open after Play Games sign-in: 1 achievements, 2 leaderboards, -1 none
	private int pendingSignInAction = -1;
	
	/**
	 * Does nothing, so a pending screen stays requested until a later sign-in succeeds.
	 */
	@Override
	public void onSignInFailed() {
		
	}

	/**
	 * Clears the pending action after dispatch, so a later sign-in does not open the same screen
	 * again.
	 */
	@Override
	public void onSignInSucceeded() {
		if(this.pendingSignInAction == 1){
			this.showAchievements();
		}
		else if(this.pendingSignInAction == 2){
			this.showLeaderboards();
		}
		this.pendingSignInAction = -1;
	}
	
	/**
	 * Store key is "MonsterBubble_<gameType>_1". With no network it returns without calling onSaved.
	 */
	@Override
	public void submitScore(int score, int stars, final int gameType, RefreshListener onSaved) {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)){
			return;
		}
		// Saved under the Facebook user id held by serviceApi; stars and the other arguments do
		// not enter the key.
		serviceApi.saveUserScore("MonsterBubble_" + gameType + "_1", serviceApi.fbUserID, score, onSaved);
	}
	
	@Override
	public void submitLevelScore(final int score, final int level, boolean newStage, int stars, int gameType, RefreshListener onSaved) {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)){
			return;
		}
		// Example: gameType 2, level 7 saves under "MonsterBubble_2_7" and, when complete,
		// records last level 8.
		serviceApi.saveUserScore("MonsterBubble_" + gameType + "_" + level, serviceApi.fbUserID, score, onSaved);
		// When newStage is true, level + 1 is also stored as the last level for this game type.
		if(newStage){
			serviceApi.updateLastLevel(level + 1, gameType, serviceApi.fbUserID);
		}
	}

	/**
	 * onSummary is never called when offline or when Facebook is not logged in.
	 */
	@Override
	public void loadLeaderboard(int gameMode, int level, SummaryListener onSummary) {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)){
			return;
		}
		// The Facebook access token is passed along so the service can rank the friends of the
		// logged-in user.
		if(FacebookManager.getInstance().isLogin()){
			serviceApi.getTopNRankersFromFacebook("MonsterBubble_" + gameMode + "_" + level, FacebookManager.getInstance().getAccessToken(), onSummary);
		}
	}

	@Override
	public boolean login(BoardListener callback) {
		this.loginCallback = callback;
		FacebookManager.getInstance().login(this, new GameListener.CompletionListener() {
			@Override
			public void onComplete(){
				PikachuActivity.this.linkFacebookAccount(callback);
			}
		});
		return true;
	}

	@Override
	public void logout() {
		FacebookManager.getInstance().logOut();
	}

	/**
	 * Offline it returns without calling callback, so the caller gets no result at all.
	 */
	public void linkFacebookAccount(BoardListener callback) {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)){
			return;
		}
		serviceApi.linkUserFacebookAccount(serviceApi.fbUserID, FacebookManager.getInstance().getAccessToken(), callback);
	}

	@Override
	public void loadScores(BoardListener callback) {
		if(!com.galravo.util.GameHelper.isHaveNetwork(this)){
			return;
		}
		serviceApi.synScoreServerToLocal(serviceApi.fbUserID, callback);
	}

	@Override
	public boolean isLoggedIn() {
		return FacebookManager.getInstance().isLogin();
	}

	/**
	 * Posted to the main thread; skipped unless the user is signed in and online.
	 */
	public void unlockFriendlyAchievement() {
		handler.post(new Runnable() {
			public void run() {
				if (!PikachuActivity.this.playGameHelper.isSignedIn() || !com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)){
					return;
				}
				Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_friendly_player));
			}
		});
	}

	@Override
	public void showAchievements() {
		// Same pattern as showLeaderboards: open the screen when signed in, or record the request
		// and start sign-in.
		handler.post(new Runnable() {
			public void run() {
				if (PikachuActivity.this.playGameHelper.isSignedIn()) {
					PikachuActivity.this.startActivityForResult(Games.h.a(PikachuActivity.this.playGameHelper.getApiClient()), playGamesRequestCode);
				} else {
					// Makes onSignInSucceeded call showAchievements again once the user-started
					// sign-in completes.
					PikachuActivity.this.pendingSignInAction = 1;
					PikachuActivity.this.playGameHelper.beginUserInitiatedSignIn();
				}
			}
		});
	}

	@Override
	public void shareGame() {
		// Same post-or-share fallback as shareScore, with a general invite text.
		this.handler.post(new Runnable() {
            public void run() {
                if (!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
                    Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
                }
                if(!FacebookManager.getInstance().postStatusUpdate("Play Monster Bubble with me & ur Facebook friends",
                		"Monster Bubble - All-new and super-addictive shooter game\r\nFun journey with Helen to beat monsters to rescue Pumpkins, and prevent monster age return!",
                		"https://play.google.com/store/apps/details?id=com.galravo.monsterbubble",
                		"http://assets.example/logo/monsterbubble.png")){
                	PikachuActivity.this.shareText("Play Monster Bubble with me & ur Facebook friends.",
                			"Monster Bubble - All-new and super-addictive shooter game\r\nFun journey with Helen to beat monsters to rescue Pumpkins, and prevent monster age return!"
							+ "\r\nhttps://play.google.com/store/apps/details?id=com.galravo.monsterbubble");
                }
            }
        });
	}
	
	@Override
	public void trackScreen(final String screenName) {
        tracker.a("/" + screenName);
		tracker.send(new HitBuilders.a_2().a());
	}
	
	@Override
	public void trackEvent(final String category, final String label) {
		tracker.send(new HitBuilders.EventBuilder().a(category).b(category + "_" + label).c(label).a());
	}
	
	/**
	 * Called from onCreate, from the listener's b() callback and from showInterstitial when a()
	 * returns false.
	 */
	private void loadInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().a();   
	    interstitialAd.loadAd(adRequest);
	}
	
	@Override
	public void showInterstitial(final int mode) {
		this.handler.post(new Runnable() {
			public void run(){
				if(!adsEnabled)
					return;
				// Mode 4 shows the interstitial at random; other modes show it on every third call.
				boolean show = true;
				SharedPreferences prefs = PikachuActivity.this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				// MathUtils.random(int, int) includes both ends, so 1..2 gives a 1-in-2 chance and
				// 1..3 gives 1-in-3.
				if(mode == 4){
					if(prefs.getBoolean("IsFromLoadingScreen", false)){
						show = MathUtils.random(1,2) == 1;
						prefsEditor.putBoolean("IsFromLoadingScreen", false);
						prefsEditor.commit();
					}
					else{
						show = MathUtils.random(1, 3) == 1;
					}
				}
				else{
					// Example with a fresh counter: the first and second calls store 1 and 2 and
					// skip; the third reads 2, resets to 0 and shows.
					int count = prefs.getInt("PlayAdvCount", 0);
					if(count >= 2){
						prefsEditor.putInt("PlayAdvCount", 0);
						prefsEditor.commit();
					}
					else{
						show = false;
						prefsEditor.putInt("PlayAdvCount", count + 1);
						prefsEditor.commit();
					}
				}
				if(show){
		            try{
		                // When a() is false, b() is not called and a new load starts instead. Any
		                // exception here is swallowed, so the game continues.
		                if (interstitialAd.a()) {
		                	interstitialAd.b();
		                } else {
		                	loadInterstitial();
		                }
		            }
		            catch(Exception ex){
		            }
		        }
				else{
					// A skipped interstitial still gives InterstitialInsideDialog its own 1-in-30
					// chance.
					showInsideInterstitial();
				}
			}
		});
	}

	@Override
	public void saveProgress() {

	}

	@Override
	public void trackLevelComplete(final int level, final int shots, final int score, final int fails, final int gameType) {
		// Each call starts its own thread instead of using the handler, so submitWinLevel runs off
		// the main thread.
		Thread thread = new Thread(new Runnable(){
	        public void run(){	        	
	        		scoreHelper.submitWinLevel(PikachuActivity.this, level, shots, score, fails, gameType);
	        }
		});
		thread.start();
	}
	
	private void showInsideInterstitial(){
		Random rand = new Random();
		int roll = rand.nextInt(30);
		// nextInt(30) gives 0 to 29 and only 5 matches, so the dialog shows on about one call in
		// 30.
		if(roll == 5){
		    (new InterstitialInsideDialog(this)).ShowDialogInterstitialExit();
		}
	}
	
	private void scheduleDailyAlarm(){
		Intent intent = new Intent(this, MyReceiver.class);
		// Request code 0 with the same MyReceiver intent yields the same PendingIntent on each
		// launch, so set replaces the earlier alarm rather than adding one.
		PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		// noon, two days from today
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.AM_PM, Calendar.PM);
		calendar.add(Calendar.DATE, 2);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; if it is asleep, the broadcast fires on its next wake.
		alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), pintent);
	}
	
	private void shareText (String subject, String text) {
        Intent shareIntent = new Intent (android.content.Intent.ACTION_SEND);
        shareIntent.setType ("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The body begins with the subject, so apps that show both fields show the subject twice.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject + "\r\n" + text);

        startActivity(Intent.createChooser(shareIntent, "Share with Friends"));
    }

	@Override
	public void updateLevelProgress(final int levelIndex, int gameType) {
		this.handler.post(new Runnable() {
            public void run() {
				if (!PikachuActivity.this.playGameHelper.isSignedIn() || !com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
		           return;
		        }
				// Only the highest tier reached is unlocked per call: 50 unlocks the professional
				// achievement alone, 90 the expert one, and anything below 25 none.
				if(levelIndex >= 80){
		        	Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_expert_player));
		        }
				else if(levelIndex >= 45){
					Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_professional_player));
		        }
				else if(levelIndex >= 25){
					Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_beginner_player));
		        }				
            }
        });
	}
    
	/**
	 * The counter is bumped right away. It is sent and reset to 0 only when signed in and online,
	 * so offline coins add up. Example: three offline coins store 3; the next online one
	 * sends 4 and resets.
	 */
	@Override
	public void onCoinCollected() {
		SharedPreferences prefs = PikachuActivity.this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        int goldCollected = prefs.getInt("CollectGold", 0);
        final int unsentGold = goldCollected + 1;
        prefsEditor.putInt("CollectGold", unsentGold);
        prefsEditor.commit();
        this.handler.post(new Runnable() {
            public void run() {
            	if (!PikachuActivity.this.playGameHelper.isSignedIn() || !com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
                    return;
                }
            	// All three gold achievements receive the same buffered count, which was captured
            	// when the runnable was posted.
            	Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_beginner_gold_collector), unsentGold);
            	Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_professional_gold_collector), unsentGold);
            	Games.h.a(PikachuActivity.this.playGameHelper.getApiClient(), PikachuActivity.this.getString(R.string.achievement_expert_gold_collector), unsentGold);
            	// Reset only after all three calls are made, so a skipped run keeps the count for
            	// the next coin.
            	prefsEditor.putInt("CollectGold", 0);
            	prefsEditor.commit();
            }
        });
	}
}
