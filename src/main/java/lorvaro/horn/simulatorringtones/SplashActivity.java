/*
 * Launch screen. It stores today's date in preferences, schedules a daily broadcast to
 * DailyNotification, and plays a GIF and a 23-frame loop. If MainActivity.exitConfirmed is still
 * false in this process, it plays looping music for three seconds, then opens MainActivity and
 * finishes. Otherwise it opens MainActivity at once, with no music. onDestroy cancels any pending
 * handoff.
 */
package lorvaro.horn.simulatorringtones;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.pe.burt.android.lib.faimageview.FAImageView;

public class SplashActivity extends AppCompatActivity {
    ImageView splashGif;
    FAImageView splashFrames;
    MediaPlayer splashMusic;
    /**
     * One handler holds the delayed handoff, so onDestroy can cancel it with
     * removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);
        splashGif = findViewById(R.id.splash_animation);

        Calendar calendar = Calendar.getInstance();
        // Stored under key noti in the noticheck preferences in dd-MM-yyyy form. Each launch
        // overwrites the old value, and commit writes it synchronously.
        String today = (new SimpleDateFormat("dd-MM-yyyy")).format(calendar.getTime());
        SharedPreferences.Editor editor = getSharedPreferences("noticheck", MODE_PRIVATE).edit();
        editor.putString("noti", today);
        editor.commit();
        // Today at 09:00:00 local time. Milliseconds keep their current value. If that time has
        // already passed, the first alarm fires right away.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each launch
        // replaces the alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, DailyNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Glide.with(this).load(R.drawable.gif).into(this.splashGif);
        this.splashFrames = findViewById(R.id.faimageview1);
        // 130 ms per frame over the 23 frames below makes one loop last 2990 ms.
        this.splashFrames.setInterval(130);
        this.splashFrames.setLoop(true);
        this.splashFrames.addImageFrame(R.drawable.splash_01);
        this.splashFrames.addImageFrame(R.drawable.splash_02);
        this.splashFrames.addImageFrame(R.drawable.splash_03);
        this.splashFrames.addImageFrame(R.drawable.splash_04);
        this.splashFrames.addImageFrame(R.drawable.splash_05);
        this.splashFrames.addImageFrame(R.drawable.splash_06);
        this.splashFrames.addImageFrame(R.drawable.splash_07);
        this.splashFrames.addImageFrame(R.drawable.splash_08);
        this.splashFrames.addImageFrame(R.drawable.splash_09);
        this.splashFrames.addImageFrame(R.drawable.splash_10);
        this.splashFrames.addImageFrame(R.drawable.splash_11);
        this.splashFrames.addImageFrame(R.drawable.splash_12);
        this.splashFrames.addImageFrame(R.drawable.splash_13);
        this.splashFrames.addImageFrame(R.drawable.splash_14);
        this.splashFrames.addImageFrame(R.drawable.splash_15);
        this.splashFrames.addImageFrame(R.drawable.splash_16);
        this.splashFrames.addImageFrame(R.drawable.splash_17);
        this.splashFrames.addImageFrame(R.drawable.splash_18);
        this.splashFrames.addImageFrame(R.drawable.splash_19);
        this.splashFrames.addImageFrame(R.drawable.splash_20);
        this.splashFrames.addImageFrame(R.drawable.splash_21);
        this.splashFrames.addImageFrame(R.drawable.splash_22);
        this.splashFrames.addImageFrame(R.drawable.splash_23);
        this.splashFrames.startAnimation();

        // The flag is static and never reset here, so once the exit dialog sets it, later splashes
        // in the same process skip the wait and music.
        if (!MainActivity.exitConfirmed) {
            this.splashMusic = MediaPlayer.create(this, R.raw.splash_sound);
            this.splashMusic.start();
            // Looping keeps the sound playing for the full three-second wait, whatever its own
            // length.
            this.splashMusic.setLooping(true);
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    // Stopped, released and set to null before the handoff, so onDestroy finds
                    // null and does not release it again.
                    SplashActivity.this.splashMusic.stop();
                    SplashActivity.this.splashMusic.release();
                    SplashActivity.this.splashMusic = null;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            },  3000L);
        } else {
            // No runnable is posted on this path and splashMusic stays null, so onDestroy has
            // nothing to cancel or release.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Leaving during the wait, by back or by a rotation, cancels the opening of MainActivity and
     * stops the music; a recreated splash starts its own wait.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        if (this.splashMusic != null) {
            this.splashMusic.stop();
            this.splashMusic.release();
            this.splashMusic = null;
        }
    }
}
