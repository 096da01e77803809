/*
 * Prefetches cross-promotion data and images in the background, then builds the exit-confirmation
 * dialog from them. initConfirmDialog picks a cache directory and starts PhotosLoader.
 * PhotosLoader refreshes two "@__@"-delimited strings in shared preferences, the app list and the
 * interstitial list, from the web service, and downloads the image URLs they hold into that
 * directory. ShowDialogConfirmExit reads the app list back from the same preferences key and looks
 * up images in the same cacheDir field, so initConfirmDialog must run first or cacheDir is still
 * null. The dialog then wires the exit, more-apps and cancel actions and rescales its container
 * from a 640x960 design size.
 */
package com.galravo.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.monsterbubble.PikachuActivity;
import com.galravo.monsterbubble.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InternalPrDialog 
{
	/**
	 * Serves as the loop counter in ShowDialogConfirmExit; the click listeners read each view's
	 * tag instead, because this value has moved past the last button by the time any click
	 * happens.
	 */
	private int indexImg = 0;
	private PikachuActivity parentActivity;
	/**
	 * Key, inside the "PrApps_MonsterBubble" preferences, of the cached interstitial list; it is
	 * public so both interstitial dialogs read the same string that PhotosLoader writes.
	 */
	public static String PR_DATA_INTERSTITIAL = "PrInterstitial_MonsterBubble";
	private File cacheDir;
	/**
	 * Placement argument passed to WSConsumeHelper.callInternalPr when the interstitial list is
	 * refreshed.
	 */
	private final String INTERSTITIAL_ID = "1000";
	
	public InternalPrDialog(PikachuActivity activity)
	{
		this.parentActivity = activity;
	}
	
	public void initConfirmDialog()
	{
		try
		{
			// External storage is used only when it is mounted; otherwise the app's internal cache
			// dir is used, so cacheDir is set on every path that reaches the loader.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            	cacheDir=new File(Environment.getExternalStorageDirectory(),"MonsterBubbleCache");
            else
            	cacheDir=parentActivity.getCacheDir();
            
            if(!cacheDir.exists())
            	cacheDir.mkdirs();		
            
            PhotosLoader photoLoaderThread = new PhotosLoader();
            // Runs one step below normal priority so the prefetch competes less with the game's
            // own threads.
            photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
            if(photoLoaderThread.getState() == Thread.State.NEW)
            	photoLoaderThread.start();			
		}
		catch(Exception ex)
		{			
			
		}
	}
	
	/**
	 * Background worker for the prefetch; any exception ends the run silently, leaving whatever
	 * was already cached in preferences and on disk.
	 */
	class PhotosLoader extends Thread
	{
        @Override
        public void run() 
        {
        	try
        	{
        		// With no network, nothing is fetched and the cached strings stay as they were.
        		if(GameHelper.isHaveNetwork(parentActivity))
        		{   
        			/***
        			 * Get Internal Link for More Apps @__@
        			 */
        			SharedPreferences prefs = parentActivity.getSharedPreferences("PrApps_MonsterBubble", parentActivity.MODE_PRIVATE);
	           		 
	           		String PrAppsData = prefs.getString("PrAppsData_MonsterBubble", "");
	           		Random randomGenerator = new Random();
		           	// nextInt(5) gives 0..4, so an existing app list is refetched on about one run
		           	// in five; an empty cache always triggers a fetch.
		           	int randomInt = randomGenerator.nextInt(5);
		           	
		           	if("".equals(PrAppsData) || randomInt == 0)
		           	{
		           		// The returned string is stored as-is, so whatever callInternalPr returns,
		           		// including its "Error" result, becomes the cached app list.
		           		PrAppsData = WSConsumeHelper.callInternalPr(parentActivity, "31");
		           		
		           	 	SharedPreferences.Editor editor = prefs.edit();
		           	 	editor.putString("PrAppsData_MonsterBubble", PrAppsData);		           	 	
		            	// commit writes synchronously, which blocks only this background thread.
		            	editor.commit(); 	
		           	}
		           	
		           	// Fields alternate image URL and link, so images sit at even indices:
		           	// "img1@__@link1@__@img2@__@link2" splits to img1 at 0 and img2 at 2.
		           	String[] arrMyApp = PrAppsData.split("@__@");
		            // Prefetches exactly four images, one for each app button in the dialog; fewer
		            // than 7 fields makes arrMyApp[6] throw, and the catch then skips the
		            // interstitial step too.
		            for (int i = 0; i < 4; i++) 
	            	{	            		
	            		Helper.getBitmapFromUrl(cacheDir, arrMyApp[i * 2]);
	            	}
		            
		            /***
		             * Get Interstitial Link
		             */
		            String PrData = prefs.getString(PR_DATA_INTERSTITIAL, "");
	           		
	           		randomGenerator = new Random();
	           		// nextInt(4) gives 0..3, so the interstitial list is refreshed on about one
	           		// run in four, or always when the cache is empty.
	           		randomInt = randomGenerator.nextInt(4);
		           	if ("".equals(PrData) || randomInt == 0)
		           	{
		           		PrData = WSConsumeHelper.callInternalPr(parentActivity, INTERSTITIAL_ID);
		           		
	           		 	SharedPreferences.Editor editor = prefs.edit();
	           		 	editor.putString(PR_DATA_INTERSTITIAL, PrData);
	            		editor.commit();
		           	}
		           	
		            String[] arrMyPrInterstitial = PrData.split("@__@");
		            // Walks length/2 pairs: 6 fields give i = 0..2, loading indices 0, 2 and 4;
		            // with 5 fields only 2 pairs are read.
		            for (int i = 0; i < arrMyPrInterstitial.length/2; i++) 
		            {		            		
		            	Helper.getBitmapFromUrl(cacheDir, arrMyPrInterstitial[i * 2]);
		            }		            
					
					// Also caches the promo logo, which both interstitial dialogs use as a
					// fallback image.
					Helper.getBitmapFromUrl(cacheDir, "http://promo.example/logo/pr_logo.jpg");
        		}
        	}
            catch(Exception ex)
			{			
				
			}	        
        }
    }
	
	
	/**
	 * Builds, wires and shows the exit dialog; it uses Dialog, so it must run on the UI thread.
	 */
	public void ShowDialogConfirmExit()
	{
        final Dialog dialog = new Dialog(parentActivity,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_confirm_exit);
        LinearLayout pnlMoreApps = (LinearLayout) dialog.findViewById(R.id.pnlMoreApps);
        
        // Set to true only when all four app buttons are filled without an exception; otherwise
        // the container height is halved below.
        Boolean canShowPr = false;
        
        /***
         * Get List View Images MoreApps
         */	  
		final List<ImageView> listImg = new ArrayList<ImageView>();
		try 
		{
			SharedPreferences prfs = parentActivity.getSharedPreferences("PrApps_MonsterBubble", parentActivity.MODE_PRIVATE);
			String PrAppsData = prfs.getString("PrAppsData_MonsterBubble", "");				
			if("".equals(PrAppsData) == false)
			{	
				try
				{
					final String[] arrMyApp = PrAppsData.split("@__@");
					// Four image buttons; each gets the tag of the link that follows its image,
					// giving tags 1, 3, 5 and 7 for images 0, 2, 4 and 6.
					int [] arrIdBtn = new int[]{R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4};
					Integer idx = 1;
					for (indexImg = 0; indexImg < arrIdBtn.length; indexImg++) 
	            	{
	            		final ImageView imgPr = (ImageView)dialog.findViewById(arrIdBtn[indexImg]);
	            		imgPr.setImageBitmap(Helper.getBitmapFromUrl(cacheDir, arrMyApp[indexImg * 2]));            					
	            		
	            		// For example, the third button (indexImg 2) shows arrMyApp[4] and gets
	            		// tag 5, so a click opens arrMyApp[5].
	            		imgPr.setTag(idx);
	            		idx += 2; 		

	            		imgPr.setOnClickListener(new View.OnClickListener() 
	    				{			
	    					@Override
	    					public void onClick(View v) 
	    					{
	    						// Order on a click: open the promoted app, dismiss the dialog,
	    						// track the event, then finish the activity.
	    						Helper.gotoApp(parentActivity, arrMyApp[(Integer)imgPr.getTag()]);
	    						dialog.dismiss();
	    						parentActivity.trackEvent("Exit Dialog", "DownGame_" + arrMyApp[(Integer)imgPr.getTag()]);
	    						parentActivity.finish();
	    					}
	    				});
	            		
	            		listImg.add(imgPr);
	            	}
					
					canShowPr = true;
					
					pnlMoreApps.setVisibility(LinearLayout.VISIBLE);
				}
				catch (Exception e)
				{
					// A failure partway through hides the panel, but ImageViews already added to
					// listImg are still resized below.
					e.printStackTrace();
					pnlMoreApps.setVisibility(LinearLayout.GONE);
				}
			}
			else
			{
				pnlMoreApps.setVisibility(LinearLayout.GONE);
			}
		} 
		catch (Exception e) 
		{	
			pnlMoreApps.setVisibility(LinearLayout.GONE);			
		}                
				
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();
			}
		});
		
		Button btnYes = (Button)dialog.findViewById(R.id.btnYes);		
		btnYes.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// Yes both dismisses the dialog and finishes the activity, which ends the app
				// screen.
				parentActivity.finish();
			}
		});
		
		Button btnMoreApp = (Button) dialog.findViewById(R.id.btnMoreApp);
		btnMoreApp.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				parentActivity.trackEvent("Exit Dialog", "MoreGame");
				// More-apps dismisses the dialog without finishing the activity.
				Helper.moreApp(parentActivity);
			}
		});
		
		Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();			
			}
		});		    		
		
		dialog.show();
		
		/***
		 * Update Sizes
		 */
		Helper.initSizeParam(parentActivity);
		
		// Collects the three buttons and any filled app images so one resizeControls call scales
		// them together.
		List<View> views = new ArrayList<View>();
		views.add(btnYes);
		views.add(btnNo);
		views.add(btnMoreApp);		
		for (ImageView imageView : listImg)
		{
			views.add(imageView);
		}		
		
		LinearLayout containerMoreGame = (LinearLayout)dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams params = containerMoreGame.getLayoutParams();
		// Scales the design width from a 640-wide reference: width 600, displayWidth 1280 and
		// displayScale 2 give 600*1280/640/2 = 600.
		int newWidth = (int)(params.width*Helper.displayWidth/640/Helper.displayScale);
		// Does the same for height against a 960-tall reference.
		int newHeight = (int)(params.height*Helper.displayHeight/960/Helper.displayScale);
		if(canShowPr == false)
		{
			// Without the app row the container is half as tall: for example, 500 becomes 250.
			newHeight = newHeight/2;
		}
		// The container is given FrameLayout params, which its parent layout must accept.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(newWidth,newHeight);
		containerMoreGame.setLayoutParams(frameParams);		
		
		Helper.resizeControls(views, parentActivity);
	}
}
