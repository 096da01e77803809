/*
 * Shows an in-game interstitial that promotes one app picked at random from the interstitial list
 * InternalPrDialog caches. Only entries whose link Helper.isPrLinkAvailable accepts are kept, and
 * the first two are weighted up. The picked image and link fill the dialog, and missing data falls
 * back to a bundled drawable and a fixed link. The prLink field carries the final link to the
 * click listener, which counts clicks per link in preferences before opening it.
 * ShowDialogInterstitialExit returns false without showing anything when that link is unavailable
 * and the logo fallback is absent or loses a coin flip.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.monsterbubble.R;
import com.badlogic.gdx.math.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialInsideDialog
{	
	/**
	 * Holds the target link; setup writes it and the click listener reads it at click time.
	 */
	private String prLink = "";

	private Activity parentActivity;
	
	public InterstitialInsideDialog (Activity activity)
	{
		this.parentActivity = activity;			
	}

	/**
	 * Returns true only when the dialog was actually shown; the close button and cancel are its
	 * only dismiss paths.
	 */
	public Boolean ShowDialogInterstitialExit()
	{
		 final Dialog dialog = new Dialog(parentActivity,R.style.FullHeightDialog);    		    
		 dialog.setContentView(R.layout.dialog_interstitial_inside);		 	
		 
		 /***
		  * Update Sizes
		  */
		 Helper.initSizeParam(parentActivity);
		 
		 final List<View> views = new ArrayList<View>();
		 
		 final ImageView imgPr = (ImageView)dialog.findViewById(R.id.imgPrGame);
		 
		 /***
          * Get Internal MoreGame
          */        		 				
		 SharedPreferences prfs = parentActivity.getSharedPreferences("PrApps_MonsterBubble", parentActivity.MODE_PRIVATE);
		 String PrData = prfs.getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");
		 File cacheDir = Helper.getCacheDir(parentActivity);
		 Bitmap bitmap = null;		
		 
		 if("".equals(PrData) == false)
		 {
			 try 
			 {
	        	 String[] arrMyApp = PrData.split("@__@");
				 Bitmap bmPrGame = null;
				 
				 List<InternalPrEntity> listPrGame = new ArrayList<InternalPrEntity>();
				 
				 // Reads pairs of image URL at i and link at i+1; an odd field count makes
				 // arrMyApp[i+1] throw, which leads to the fallback in the catch.
				 for (int i = 0; i < arrMyApp.length; i+=2) 
				 {
					 if(Helper.isPrLinkAvailable(parentActivity, arrMyApp[i+1]))
					 {
						 listPrGame.add(new InternalPrEntity(arrMyApp[i], arrMyApp[i+1]));
					 }					
				 }
				 
				 // Weights the first two entries: with [A,B,C], two inserts of B at index 1 give
				 // [A,B,B,B,C], then two of A at 0 give [A,A,A,B,B,B,C], so A and B each get 3/7
				 // and C gets 1/7.
				 if(listPrGame.size() > 1)
				 {
					 listPrGame.add(1, listPrGame.get(1));
					 listPrGame.add(1, listPrGame.get(1));
					 
					 listPrGame.add(0, listPrGame.get(0));
					 listPrGame.add(0, listPrGame.get(0));
				 }
				 
				 Random randomGenerator = new Random();
				 // When no entry passed the filter, nextInt(0) throws, and the catch sets the
				 // fallback image and link.
				 int randomInt = randomGenerator.nextInt(listPrGame.size());
				 
				 bmPrGame = Helper.getBitmapFromUrl(cacheDir, listPrGame.get(randomInt).bitmapUrl);
				 prLink = listPrGame.get(randomInt).prLink;
				 
				 // If the picked image is not available, both the image and the link switch to the
				 // bundled fallback, so they stay matched.
				 if(bmPrGame != null)
				 {
					 imgPr.setImageBitmap(bmPrGame);					
				 }
				 else
				 {
					imgPr.setBackgroundResource(R.drawable.pr_cookie_star);
					prLink = "id=com.example.cookiestar";
				 }
								
			} 
			catch (Exception ex) 
			{				
				imgPr.setBackgroundResource(R.drawable.pr_cookie_star);
				prLink = "id=com.example.cookiestar";			
			}			
		 }
		 else
		 {			 
			imgPr.setBackgroundResource(R.drawable.pr_cookie_star);
			prLink = "id=com.example.cookiestar";			
		 }
		 
		 views.add(imgPr);
		 
		 imgPr.setOnClickListener(new View.OnClickListener() 
         {			
 			@Override
 			public void onClick(View v) 
 			{
 				// Clicks are counted only when online, but the link is opened in either case.
 				if(GameHelper.isHaveNetwork(parentActivity))
         		{   
         			/***
                	 * Count clicks on this promotion link
                	 */	
                	SharedPreferences prfs = parentActivity.getSharedPreferences(prLink, parentActivity.MODE_PRIVATE);
             		// Each link has its own preferences file, keyed by the link itself; a missing
             		// count reads as -1, so the first click stores 1.
             		int iCount = prfs.getInt(prLink, -1);
             		if(iCount != -1)
             		{
             			iCount++;
             		}
             		else
             		{
             			iCount = 1;
             		}
             		
             		SharedPreferences.Editor editor = prfs.edit();
             		editor.putInt(prLink, iCount);		               		
                	editor.commit(); 		
         		}
 				
 				Helper.gotoApp(parentActivity, prLink);
 			}
 		});
		 
		 /***
         * End Get Cross Promotion Game 
         */
		 
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
	     {			
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					dialog.dismiss();							
				}
	      });
		
		// Checks the final link, which may be the fallback link, once more before deciding whether
		// to show the dialog.
		Boolean prLinkAvailable = Helper.isPrLinkAvailable(parentActivity, prLink);
		bitmap = Helper.getBitmapFromUrl(cacheDir, "http://promo.example/logo/pr_logo.jpg");
		if(prLinkAvailable == false)
		{
			if(bitmap == null)
			{
				return false;
			}
			else
		    {
				// Even with the logo cached, half the time the dialog is not shown and false is
				// returned.
				if (MathUtils.randomBoolean()) 
				{
					return false;
				}
				else
				{
					imgPr.setImageBitmap(bitmap);
					
					// Replaces the click-counting listener, so clicking the logo opens the
					// more-apps page and records no count.
					imgPr.setOnClickListener(new View.OnClickListener() 
			        {			
						@Override
						public void onClick(View v) 
						{
							Helper.moreApp(parentActivity);
						}
					});
				}				
		    }
		}
				
		Button btnCloseInterstitial = (Button)dialog.findViewById(R.id.btnClose);
		btnCloseInterstitial.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		views.add(btnCloseInterstitial);
		
		LinearLayout containerPr = (LinearLayout)dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams params = containerPr.getLayoutParams();
		// Uses the same 640x960 reference scaling as the exit dialogs; the sizes are applied
		// before show here.
		int newWidth = (int)(params.width*Helper.displayWidth/640/Helper.displayScale);
		int newHeight = (int)(params.height*Helper.displayHeight/960/Helper.displayScale);		
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(newWidth,newHeight);
		containerPr.setLayoutParams(frameParams);
		
		Helper.resizeControls(views, parentActivity);
        
		dialog.show();
		return true;
	}		
}
