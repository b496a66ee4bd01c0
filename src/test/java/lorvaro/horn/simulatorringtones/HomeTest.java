/*
 * Covers the splash and home screens. The splash stores today's date, schedules a daily 9:00 alarm
 * aimed at DailyNotification, animates its frames with music and hands off to home after three
 * seconds, unless an exit was already confirmed or the user has left. The alarm test shows that
 * the stored date makes the first alarm skip and clear it, so only a later alarm notifies. The
 * home tests cover the native ad slot, the drawer's rate, share and privacy entries, the start
 * button, and the order back takes through drawer, rating prompt and exit dialog.
 */
package lorvaro.horn.simulatorringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Takes the splash through its full setup, so everything it does while starting has happened
     * before a test looks.
     */
    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void splashStoresTheDateSchedulesTheNineOClockAlarmAndAnimates() {
        SplashActivity splash = splash();
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                context.getSharedPreferences("noticheck", 0).getString("noti", null));
        // The trigger time is read back into a local Calendar to check hour, minute and second.
        // Minute plus second can equal 0 only when both are 0, because neither is ever negative.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Calendar nine = Calendar.getInstance();
        nine.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(9, nine.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, nine.get(Calendar.MINUTE) + nine.get(Calendar.SECOND));
        assertEquals(DailyNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Frame 1 is shown at once and frame 2 within 130 ms of looper time, which shows that the
        // animation advances on posted delays.
        assertEquals(R.drawable.splash_01, shadowOf(splash.splashFrames.getDrawable()).getCreatedFromResId());
        Phone.pass(130);
        assertEquals(R.drawable.splash_02, shadowOf(splash.splashFrames.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(splash.splashMusic).isReallyPlaying());
        assertFalse(splash.isFinishing());
        // After 130 + 3000 ms the three-second handoff has run: the splash is finishing and has
        // asked for the home screen.
        Phone.pass(3000);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAfterExitGoesStraightHome() {
        // exitConfirmed is static, so a confirmed exit from an earlier home screen makes the next
        // splash skip its music and its wait and go straight to home.
        MainActivity.exitConfirmed = true;
        SplashActivity splash = splash();

        assertTrue(splash.isFinishing());
        assertNull(splash.splashMusic);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftDuringItsWaitFallsSilentAndOpensNothing() {
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = screen.get();
        MediaPlayer music = splash.splashMusic;

        // Leaving by back and then destroying the screen must release the player, which reaches
        // END, and must drop the pending handoff: after 3000 ms more, no activity has been
        // requested.
        splash.onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        Phone.pass(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void dailyAlarmSkipsOnceAfterALaunchThenNotifies() {
        splash();
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        // The first alarm after a launch finds the splash's "noti" key, removes it and posts
        // nothing. The second alarm finds no key and posts the notification.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Phone.idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(context.getSharedPreferences("noticheck", 0).contains("noti"));

        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Phone.idle();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification goes to the "default" channel, shows the app name as its title and
        // opens MainActivity when tapped.
        assertEquals("default", notification.getChannelId());
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeFillsTheNativeAdSlot() {
        MainActivity main = Phone.home();
        FrameLayout slot = main.findViewById(R.id.fl_adplaceholder);

        // The slot holds exactly one NativeAdView, whose headline is the native ad unit's string
        // after "Ad: ". Its body is INVISIBLE (4) and the home screen's exit text is GONE (8).
        NativeAdView ad = (NativeAdView) slot.getChildAt(0);
        assertEquals(1, slot.getChildCount());
        assertEquals("Ad: " + main.getString(R.string.ad_manager_native), ((TextView) ad.getHeadlineView()).getText().toString());
        assertEquals(4, ad.getBodyView().getVisibility());
        assertEquals(8, main.nativeExitText.getVisibility());
    }

    @Test
    public void drawerOpensAndItsEntriesRateShareAndShowPrivacy() {
        MainActivity main = Phone.home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.optionMenuBtn).performClick();
        // Phone.settle draws frames so that the drawer's slide runs to its end before isDrawerOpen
        // is checked.
        Phone.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.rateLayout).performClick();
        // Each drawer entry acts after a delay, so 300 ms of looper time passes before its dialog
        // or started activity is read.
        Phone.pass(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ratenowBtn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=lorvaro.horn.simulatorringtones", store.getDataString());

        main.findViewById(R.id.shareLayout).performClick();
        Phone.pass(300);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text comes wrapped in a chooser, and the inner intent is carried in
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));

        main.findViewById(R.id.privacyLayout).performClick();
        Phone.pass(300);
        // Phone.follow fails the test unless the last activity requested is PolicyActivity, and
        // then builds it as the system would.
        PolicyActivity policy = Phone.follow(main, PolicyActivity.class);
        assertEquals("file:///android_asset/privacyoption.html", shadowOf((WebView) policy.findViewById(R.id.wvprivacy)).getLastLoadedUrl());
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void startPlaysTheStartSoundAndOpensTheSimulator() {
        MainActivity main = Phone.home();

        main.findViewById(R.id.startBtn).performClick();

        // AppHelper.startPlayer is static, so the start sound can be checked after the click
        // without holding a reference to the player.
        assertTrue(shadowOf(AppHelper.startPlayer).isReallyPlaying());
        assertEquals(SimulatoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenPromptsRatingThenAsksToExit() {
        MainActivity main = Phone.home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening the drawer without animation makes it open at once, so the first back only has
        // to close it.
        drawer.openDrawer(Gravity.START, false);

        main.onBackPressed();
        Phone.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // With the drawer closed, back shows the rating prompt. Later dismisses the prompt and
        // raises the later count from 0 to 1.
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.laternowBtn));
        rating.findViewById(R.id.laternowBtn).performClick();
        assertFalse(rating.isShowing());
        assertEquals(1, AppHelper.getLaterCount());

        // The next back shows the exit dialog. No dismisses it and keeps the screen, while Yes
        // sets the static exitConfirmed and finishes the activity.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.noBtn).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertTrue(MainActivity.exitConfirmed);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theThirdLaterEndsTheRatingPrompts() {
        MainActivity main = Phone.home();
        // The later count starts at 1, so this Later is the second one and the prompts carry on.
        AppHelper.setLaterCount(1);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.laternowBtn).performClick();
        assertFalse(AppHelper.getRateUsFinish());

        main = Phone.home();
        // On a fresh home screen the first-time flag is cleared before back. This Later is the
        // third one and sets rateUsFinish.
        AppHelper.setFirstTimeRateUs(false);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.laternowBtn).performClick();
        assertTrue(AppHelper.getRateUsFinish());

        // Once the prompts have ended, back goes straight to the exit dialog, which is recognized
        // by its Yes button.
        Phone.home().onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn));
    }

    @Test
    public void anAppOpenAdIsFreshForFourHours() throws Exception {
        AppOpenManager manager = new AppOpenManager((MyApplication) RuntimeEnvironment.getApplication());
        manager.loadAd();
        Phone.idle();
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);

        // The private loadTime is set by reflection to put the ad's age on either side of the
        // four-hour limit: 3 hours counts as available, and 4 hours plus 1 second does not.
        loadTime.set(manager, System.currentTimeMillis() - 3 * 3600000L);
        assertTrue(manager.isAdAvailable());
        loadTime.set(manager, System.currentTimeMillis() - 4 * 3600000L - 1000);
        assertFalse(manager.isAdAvailable());
    }
}
