package lorvaro.horn.simulatorringtones;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class DailyNotification extends BroadcastReceiver {
	
	int notificationId = 100;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{                
		long when;
		when = System.currentTimeMillis();
		
		
		SharedPreferences preferences = context.getSharedPreferences("noticheck",Context.MODE_PRIVATE); 
		String savedDate = preferences.getString("noti", null); 
		
		// a stored "noti" value skips this notification once and is then cleared
		if(savedDate == null) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    // The id "default" must match the builder's channel id below; creating an existing
		    // channel again keeps the user's settings for it.
		    NotificationChannel notificationChannel = new NotificationChannel("default","Channel name",NotificationManager.IMPORTANCE_HIGH);
		    notificationChannel.setDescription("Channel description");

		    notificationManager.createNotificationChannel(notificationChannel);
		}
		
		Bitmap bitIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		
		//Notification Creation
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		
		int requestCode = 0;
		// Tapping reuses an existing MainActivity and finishes activities above it instead of
		// stacking a copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
		// refreshes its extras.
		PendingIntent pIntent = PendingIntent.getActivity(context, requestCode,
		    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


		// build notification

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"default")
		        .setContentTitle(context.getResources().getString(R.string.app_name))
		        .setStyle(new NotificationCompat.BigTextStyle()
		        .bigText("Enjoying with Awsome game play car Simulator"+", "+"Tap to start"))
		        .setSound(alarmSound)  
		        .setSmallIcon(R.drawable.ic_notification_icon)
				.setLargeIcon(bitIcon)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
		        .setAutoCancel(true)
		        .setWhen(when)
		        .setContentIntent(pIntent)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

		notificationManager.notify(notificationId, builder.build());

		// The increment only affects this receiver instance; a new instance starts again at 100.
		notificationId++;
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			// Writing null removes the key, so the next broadcast finds nothing and notifies
			// again.
			editor.putString("noti", null);
			// commit writes synchronously, so the cleared key is stored before onReceive returns.
			editor.commit();
		}			
		
	}
}
