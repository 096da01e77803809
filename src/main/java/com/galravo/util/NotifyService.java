/*
 * Service that, when created, posts one notification: a random line from a fixed list of messages,
 * the default notification sound, and a tap action that opens PikachuActivity and clears the
 * notification. Its work is done in onCreate alone; onBind returns null, so the service can be
 * started but not bound.
 */
package com.galravo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galravo.monsterbubble.PikachuActivity;
import com.galravo.monsterbubble.R;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

public class NotifyService extends Service 
{
	@Override
	 public void onCreate() 
	{
		List<String> messages=Arrays.asList
			(
					 "Monsters are coming! Alex needs your help to shoot the monsters!",
					 "Play this game with Facebook friends, compare scores with them!",
					 "Let beat the devils to bring Pumpkins back to home!",
					 "In the darkness midnight, the naughty evil monsters revived! Beat them now!",
					 "Has your name appeared on Leaderboard's Facebook friends? Play & reach top!",
					 "Try to get challenge Achievements to fully master this game",
					 "Pinky Ghost vs. Monsters, who win?",
					 "Alex must use his magic to kill the devils & rescue all Pumpkins"
					 
			);
		
		/* Build notification */
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(getBaseContext().NOTIFICATION_SERVICE);
		Intent intentAction=new Intent(getApplicationContext(), PikachuActivity.class);
		
		// MathUtils.random with int bounds includes both ends, so with eight messages the index
		// ranges over 0..7.
		int messageIndex = MathUtils.random(0, messages.size()-1);
		
		// Request code 0 and flags 0 give the same PendingIntent on every post for this activity
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentAction, 0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    builder
	    	.setSmallIcon(R.drawable.ic_notification)
	    	.setContentTitle("Monster Bubble").setContentText(messages.get(messageIndex))
	    	.setContentIntent(pendingIntent)        
	    	.setAutoCancel(true)
	    	.setSound(soundUri);  
	    
	    // Uses a fixed notification id, so each new post replaces the previous one in place.
	    notificationManager.notify(12449876, builder.build());
	    
	}	

	@Override
	 public IBinder onBind(Intent intent) 
	{
		// A null binder means clients cannot bind to this service.
		return null;
	}
}
