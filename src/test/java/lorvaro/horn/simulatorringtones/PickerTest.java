/*
 * Tests the simulator's pickers from end to end: the horn and steering pagers, the background and
 * pedal grids, the engine sound list, the photo flow through the crop screen, and sharing or
 * setting tones. Every test starts on an extracted home screen. A picker is reached through the
 * simulator, either from the simulator's own buttons after a one-second loading delay or through
 * its theme dialog. Each selection is checked by following the picker back to a new
 * SimulatoreActivity and reading what it plays or shows. The tone tests grant storage and set the
 * write-settings app op to decide which permission path the app takes.
 */
package lorvaro.horn.simulatorringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private MainActivity home;
    private Context app;

    @Before
    public void setUp() {
        Phone.setUp();
        home = Phone.home();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The grant is made on the application, and the activities' permission checks read it from
     * there.
     */
    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sets the WRITE_SETTINGS app op for this uid and package. The tests below show that ALLOWED
     * lets a tone be set, while ERRORED sends the app to the system's write-settings screen.
     */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** Opens a picker from the simulator's button, after its loading dialog. */
    private <T extends Activity> T fromSimulator(int button, Class<T> picker) {
        SimulatoreActivity sim = Phone.simulator(home);
        sim.findViewById(button).performClick();
        // The simulator's buttons open their picker after a loading dialog, and one second of
        // looper time lets that delay end.
        Phone.pass(1000);
        return Phone.follow(sim, picker);
    }

    /** Opens a picker from the simulator's theme dialog. */
    private <T extends Activity> T fromTheme(int button, Class<T> picker) {
        SimulatoreActivity sim = Phone.simulator(home);
        sim.findViewById(R.id.themeBtn).performClick();
        // The theme dialog's buttons start their picker at once, with no loading wait.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return Phone.follow(sim, picker);
    }

    /**
     * Searches the pager's attached pages for the title ending in " N", where N is page plus one,
     * because child order need not match page order. Page 1, for example, matches "Horn 2". It
     * returns null when that page is not attached.
     */
    private static String title(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            CharSequence text = ((TextView) pager.getChildAt(i).findViewById(R.id.hornNameTxt)).getText();
            if (text.toString().endsWith(" " + (page + 1))) {
                return text.toString();
            }
        }
        return null;
    }

    private static void next(Activity picker, ViewPager pager) {
        picker.findViewById(R.id.nextBtn).performClick();
        // Settling lets the smooth scroll reach its page before currentItem or the titles are
        // read.
        Phone.settle(pager);
    }

    /** Answers the app's "Do you want to set..." question with Yes. */
    private static String answerYes() {
        // The question appears after a delay, so 600 ms pass before it is read. It is an AppCompat
        // dialog, so Yes is found through the androidx class's getButton, and the idle afterwards
        // lets the tone setting finish.
        Phone.pass(600);
        Dialog question = ShadowDialog.getLatestDialog();
        String message = ((TextView) question.findViewById(android.R.id.message)).getText().toString();
        ((androidx.appcompat.app.AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        return message;
    }

    @Test
    public void hornPickerPagesPlaysEachHornAndSelectSetsTheSimulatorsHorn() {
        HornSelectActivity horns = fromSimulator(R.id.hornBtn, HornSelectActivity.class);
        ViewPager pager = horns.viewPager;
        assertEquals("Horn 1", title(pager, 0));
        // On the first page prev is INVISIBLE; on the last page, index 2, next is INVISIBLE.
        assertEquals(View.INVISIBLE, horns.prevButton.getVisibility());

        List<DataSource> heard = new ArrayList<>();
        // From here on every source a player loads is recorded, so the check below shows that
        // paging away does not load horn 1 again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            heard.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        next(horns, pager);
        assertFalse(heard.contains(DataSource.toDataSource(app, Uri.parse(Phone.data("Horn_sound/horn_1.mp3")))));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Horn 2", title(pager, 1));
        assertEquals(Phone.data("Horn_sound/horn_2.mp3"), Phone.source(horns.player));
        next(horns, pager);
        // The second of these taps is made on the last page and leaves the pager there, at index
        // 2.
        next(horns, pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, horns.nextButton.getVisibility());

        // Select stores the index, 2, and opens a new simulator. Pressing that simulator's horn
        // must load horn_3, because files are numbered from one and the index from zero.
        horns.findViewById(R.id.hornSelectBtn).performClick();
        assertEquals(2, AppHelper.getHornPosition());
        SimulatoreActivity sim = Phone.follow(horns, SimulatoreActivity.class);
        // ACTION_DOWN at (1, 1), inside the button, is all the horn needs to start.
        Phone.touch(sim.findViewById(R.id.HornPressBtn), android.view.MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(Phone.data("Horn_sound/horn_3.mp3"), Phone.source(sim.hornPlayer));
    }

    @Test
    public void hornShareSendsACopyThatIsGoneWhenTheChooserReturns() {
        grantStorage();
        HornSelectActivity horns = fromSimulator(R.id.hornBtn, HornSelectActivity.class);

        // Share copies the current horn into public Music and starts a chooser for a result, with
        // the copy's file URI as the stream.
        horns.findViewById(R.id.shareBtn).performClick();

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "horn_1.mp3");
        assertTrue(copy.isFile());
        Intent chooser = shadowOf(horns).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Returning RESULT_OK from the chooser makes the picker delete the copy.
        shadowOf(horns).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    @Test
    public void hornSetsTheRingtoneAndTheNotificationTone() {
        grantStorage();
        writeSettings(AppOpsManager.MODE_ALLOWED);
        HornSelectActivity horns = fromSimulator(R.id.hornBtn, HornSelectActivity.class);

        horns.findViewById(R.id.ringtoneBtn).performClick();
        // The ringtone button opens a popup window, and its ringtone row leads on to the question.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ringtonelay).performClick();
        assertEquals("Do you want to set as a ringtone?", answerYes());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone becomes a row in the external audio collection, which
        // PhoneMediaStore serves here.
        assertTrue(ringtone.toString(), ringtone.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "horn_1.mp3");
        // Share writes to the same name in Music, but once that file is the ringtone, returning
        // from the chooser leaves it in place.
        horns.findViewById(R.id.shareBtn).performClick();
        shadowOf(horns).receiveResult(shadowOf(horns).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(tone.isFile());

        // A full store returns null on insert, so the default ringtone keeps its earlier URI and
        // the app shows "Ringtone not set". full is reset afterwards so that the notification case
        // can insert again.
        PhoneMediaStore.full = true;
        horns.findViewById(R.id.ringtoneBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ringtonelay).performClick();
        answerYes();
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
        PhoneMediaStore.full = false;

        horns.findViewById(R.id.ringtoneBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.notificationlay).performClick();
        assertEquals("Do you want to set as a notification tone?", answerYes());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("Notification tone set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionsTheToneAsksForStorageThenSettingsThenWriteSettings() {
        HornSelectActivity horns = fromSimulator(R.id.hornBtn, HornSelectActivity.class);
        horns.findViewById(R.id.ringtoneBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ringtonelay).performClick();
        // Without storage permission the app asks with request code 2, and the test replies to
        // that code by calling onRequestPermissionsResult itself.
        assertEquals(2, shadowOf(horns).getLastRequestedPermission().requestCode);
        // Clears the activity already started for a result, so the read at the settings step finds
        // only the settings intent.
        shadowOf(horns).getNextStartedActivityForResult();

        // A denial shows the "may not work" dialog. Its negative button must not ask again, which
        // shows as the last request staying the same object.
        horns.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settingsPrompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settingsPrompt).getMessage().toString().startsWith("This app may not work"));
        ShadowActivity.PermissionsRequest asked = shadowOf(horns).getLastRequestedPermission();
        settingsPrompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertSame(asked, shadowOf(horns).getLastRequestedPermission());

        grantStorage();
        // With storage granted but write settings ERRORED, the app opens
        // ACTION_MANAGE_WRITE_SETTINGS for a result and sets the static interstitialShown flag.
        writeSettings(AppOpsManager.MODE_ERRORED);
        horns.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent settings = shadowOf(horns).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertTrue(MainActivity.interstitialShown);

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Coming back with the op now ALLOWED resumes the ringtone action, and the question
        // appears.
        shadowOf(horns).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("Do you want to set as a ringtone?", answerYes());
    }

    @Test
    public void steeringPickerPagesAndSelectSetsTheSimulatorsWheel() {
        SteeringSelectActivity wheels = fromSimulator(R.id.steeringBtn, SteeringSelectActivity.class);
        ViewPager pager = wheels.viewPager;
        assertEquals("Steering 1", title(pager, 0));

        next(wheels, pager);
        assertEquals("Steering 2", title(pager, 1));
        // Prev returns to page 0, and the next after it goes back to page 1, so select stores 1.
        wheels.findViewById(R.id.prevBtn).performClick();
        Phone.settle(pager);
        assertEquals(0, pager.getCurrentItem());
        next(wheels, pager);

        wheels.findViewById(R.id.steeringSelectBtn).performClick();
        assertEquals(1, AppHelper.getSteeringPosition());
        SimulatoreActivity sim = Phone.follow(wheels, SimulatoreActivity.class);
        // The bitmap's shadow description names the file it was decoded from, which shows the
        // simulator loads steering_2.png for index 1.
        String wheel = shadowOf(((BitmapDrawable) sim.steeringView.getDrawable()).getBitmap()).getDescription();
        assertTrue(wheel, wheel.contains(Phone.data("Steering/steering_2.png")));
    }

    @Test
    public void backgroundGridMarksTheStoredOneAndATapSelectsAnother() {
        // Stored position 1 must appear as the pressed marker on cell 1 while cell 0 stays
        // unpressed.
        AppHelper.setBgPosition(1);
        BackgroundSelectActivity backgrounds = fromTheme(R.id.themeBgBtn, BackgroundSelectActivity.class);
        GridView grid = backgrounds.gridView;
        assertEquals(3, grid.getCount());
        assertEquals(R.drawable.bgselect_press, marker(grid, 1, R.id.bgselectionImg));
        assertEquals(R.drawable.bgselect_unpress, marker(grid, 0, R.id.bgselectionImg));

        // Tapping cell 2 stores 2, clears the user-photo flag and moves the pressed marker to cell
        // 2.
        grid.getChildAt(2).findViewById(R.id.bglayout).performClick();
        Phone.idle();
        assertEquals(2, AppHelper.getBgPosition());
        assertFalse(AppHelper.getUserPath());
        assertEquals(R.drawable.bgselect_press, marker(grid, 2, R.id.bgselectionImg));
    }

    /**
     * Reads the resource id that the cell's marker drawable was created from. It works only for
     * cells attached as grid children.
     */
    private static int marker(GridView grid, int item, int id) {
        return shadowOf(((android.widget.ImageView) grid.getChildAt(item).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps Pick, then the given source in its dialog, and returns what the picker started for a result. */
    private static Intent pickFrom(BackgroundSelectActivity backgrounds, int source) {
        backgrounds.findViewById(R.id.bgPick).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The dialog's camera or gallery button starts its intent for a result, and that intent is
        // returned.
        return shadowOf(backgrounds).getNextStartedActivityForResult().intent;
    }

    /** Puts a photo into the phone's gallery. */
    private Uri galleryPhoto(byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        // PhoneMediaStore stores the path and MIME type, and the bytes go to its cache file
        // through openOutputStream on the returned id URI.
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/photo.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            out.write(bytes);
        }
        return photo;
    }

    /** The test photo: 48x24, with EXIF saying it was taken turned a quarter. */
    private byte[] rotatedJpeg() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/rotated.jpg")) {
            return in.readAllBytes();
        }
    }

    /**
     * Native graphics decode real pixels and PhoneImageDecoding reads the real bytes, so the
     * photo's true size and EXIF turn can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhoneImageDecoding.class)
    public void galleryPhotoIsTurnedUprightCroppedSavedAndShownBehindTheDashboard() throws Exception {
        grantStorage();
        BackgroundSelectActivity backgrounds = fromTheme(R.id.themeBgBtn, BackgroundSelectActivity.class);
        Intent pick = pickFrom(backgrounds, R.id.galleryBtn);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(rotatedJpeg())));
        // The 48x24 photo, turned a quarter as its EXIF says, is 24 wide and 48 high when it
        // reaches the crop screen through the static pendingBitmap.
        assertEquals(24, CropActivity.pendingBitmap.getWidth());
        assertEquals(48, CropActivity.pendingBitmap.getHeight());
        Intent crop = shadowOf(backgrounds).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());

        // On RESULT_OK the picker reads the cut from the static croppedBitmap, which the test
        // fills with a 27x48 bitmap.
        CropActivity.croppedBitmap = Bitmap.createBitmap(27, 48, Bitmap.Config.ARGB_8888);
        shadowOf(backgrounds).receiveResult(crop, Activity.RESULT_OK, null);
        // The cut is saved as PickImage/camgal.jpeg, its path is stored, the user-photo flag is
        // set and the grid position becomes -1.
        String saved = app.getFilesDir() + "/PickImage/camgal.jpeg";
        assertTrue(new File(saved).isFile());
        assertEquals(saved, AppHelper.getCamGalPath());
        assertTrue(AppHelper.getUserPath());
        assertEquals(-1, AppHelper.getBgPosition());
        SimulatoreActivity sim = Phone.follow(backgrounds, SimulatoreActivity.class);
        // The new simulator's background is the saved bitmap, still 27x48.
        Bitmap background = ((BitmapDrawable) sim.backgroundLayout.getBackground()).getBitmap();
        assertEquals(27, background.getWidth());
        assertEquals(48, background.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhoneImageDecoding.class)
    public void cameraPhotoGoesThroughTheFileProviderToTheCropAndAnUnreadableOneIsRefused() throws Exception {
        grantStorage();
        // The picker is built directly rather than through the theme dialog, so that its
        // controller can recreate it later.
        ActivityController<BackgroundSelectActivity> screen = Robolectric.buildActivity(BackgroundSelectActivity.class).setup();
        BackgroundSelectActivity backgrounds = screen.get();
        Intent capture = pickFrom(backgrounds, R.id.cameraBtn);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output URI uses the app's FileProvider authority, which Phone.setUp
        // installs from the manifest.
        assertEquals("lorvaro.horn.simulatorringtones.provider", output.getAuthority());

        // The URI maps to temp<timestamp>.jpg in public Pictures, and a write through the resolver
        // that makes that file grow confirms the mapping.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + backgrounds.timestamp + ".jpg");
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(rotatedJpeg());
        }
        assertTrue(photo.length() > 0);
        // The phone reclaims the picker while the camera is in front.
        backgrounds = screen.recreate().get();
        // The recreated picker must still find the photo it named earlier. It decodes and turns
        // the photo, deletes the temp file and opens the crop screen.
        shadowOf(backgrounds).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(48, CropActivity.pendingBitmap.getHeight());
        assertFalse(photo.exists());
        assertEquals(CropActivity.class.getName(), shadowOf(backgrounds).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Intent pick = pickFrom(backgrounds, R.id.galleryBtn);
        // Three bytes are not an image, so decoding gives null and the picker shows "Invalid
        // image" instead of cropping.
        shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(new byte[]{1, 2, 3})));
        assertEquals("Invalid image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropShowsTheHandedPhotoFlipsItAndReturnsANineBySixteenCut() {
        // A 90x160 red photo with one blue pixel at (0, 0) makes a horizontal flip visible,
        // because the pixel moves to (89, 0).
        Bitmap photo = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        photo.setPixel(0, 0, Color.BLUE);
        CropActivity.pendingBitmap = photo;
        ActivityController<CropActivity> screen = Robolectric.buildActivity(CropActivity.class).setup();
        Phone.idle();
        CropActivity crop = screen.get();

        crop.findViewById(R.id.cflipBtn).performClick();
        assertEquals(Color.BLUE, CropActivity.pendingBitmap.getPixel(89, 0));
        crop.findViewById(R.id.cdoneBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        Bitmap cut = CropActivity.croppedBitmap;
        // Done returns RESULT_OK with a cut whose width over height is 9/16, or 0.5625, within
        // 0.05.
        assertEquals(9 / 16f, cut.getWidth() / (float) cut.getHeight(), 0.05f);

        crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        // Back from the crop screen returns RESULT_CANCELED.
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // With no pending bitmap, the crop screen shows a toast and finishes at once.
        CropActivity.pendingBitmap = null;
        crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void pedalGridSelectsThePedalSetTheSimulatorShows() throws Exception {
        AcceleratorSelectActivity pedals = fromTheme(R.id.themeacceleratorBtn, AcceleratorSelectActivity.class);
        GridView grid = pedals.gridView;
        assertEquals(3, grid.getCount());
        // With no earlier choice, cell 0 carries the pressed marker.
        assertEquals(R.drawable.bgselect_press, marker(grid, 0, R.id.accselectionImg));

        grid.getChildAt(1).findViewById(R.id.acclayout).performClick();
        Phone.idle();
        assertEquals(1, AppHelper.getPedalPosition());
        assertEquals(R.drawable.bgselect_press, marker(grid, 1, R.id.accselectionImg));

        // Back opens a simulator that loads set 2, index 1, into the accelerator and brake views
        // through Glide.
        pedals.onBackPressed();
        SimulatoreActivity sim = Phone.follow(pedals, SimulatoreActivity.class);
        assertEquals(Phone.data("Break/acc/pedal_2.png"), Phone.shown(sim.acceleratorView));
        assertEquals(Phone.data("Break/break/pedal_2.png"), Phone.shown(sim.brakeView));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this helper
     * works only for rows on screen.
     */
    private static View row(AccSoundActivity sounds, int position) {
        return sounds.soundList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void engineSoundsPlayPauseAndTheTappedNameBecomesTheAcceleratorSound() {
        AccSoundActivity sounds = fromTheme(R.id.themesoundBtn, AccSoundActivity.class);
        // At the start, row 0 is named Engine 1 and marked as the current sound.
        assertEquals("Engine 1", ((TextView) row(sounds, 0).findViewById(R.id.soundName)).getText().toString());
        assertEquals(View.VISIBLE, row(sounds, 0).findViewById(R.id.sound_selectionIV).getVisibility());

        // Play on row 1 loads Engine 2 and shows the pause icon. A second tap stops playback, sets
        // the player to null and shows the play icon again.
        row(sounds, 1).findViewById(R.id.playBtn).performClick();
        Phone.idle();
        assertEquals(Phone.data("Acc_Sound/Engine 2.mp3"), Phone.source(sounds.player));
        assertEquals(R.drawable.pause, shadowOf(((android.widget.ImageView) row(sounds, 1).findViewById(R.id.playBtn)).getDrawable()).getCreatedFromResId());
        row(sounds, 1).findViewById(R.id.playBtn).performClick();
        Phone.idle();
        assertEquals(null, sounds.player);
        assertEquals(R.drawable.play, shadowOf(((android.widget.ImageView) row(sounds, 1).findViewById(R.id.playBtn)).getDrawable()).getCreatedFromResId());

        // Tapping a name acts after a delay that fits in 150 ms. It stores index 2, plays Engine 3
        // and moves the marker from row 0 to row 2.
        row(sounds, 2).findViewById(R.id.soundName).performClick();
        Phone.pass(150);
        assertEquals(2, AppHelper.getSoundPosition());
        assertEquals(Phone.data("Acc_Sound/Engine 3.mp3"), Phone.source(sounds.player));
        assertEquals(View.VISIBLE, row(sounds, 2).findViewById(R.id.sound_selectionIV).getVisibility());
        assertEquals(View.GONE, row(sounds, 0).findViewById(R.id.sound_selectionIV).getVisibility());

        sounds.findViewById(R.id.soundBack).performClick();
        SimulatoreActivity sim = Phone.follow(sounds, SimulatoreActivity.class);
        // The accelerator in the new simulator plays Engine 3, the sound at stored index 2.
        Phone.touch(sim.acceleratorView, android.view.MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(Phone.data("Acc_Sound/Engine 3.mp3"), Phone.source(sim.acceleratorPlayer));
    }

    @Test
    public void engineSoundSharesACopyAndBecomesTheRingtone() {
        grantStorage();
        writeSettings(AppOpsManager.MODE_ALLOWED);
        AccSoundActivity sounds = fromTheme(R.id.themesoundBtn, AccSoundActivity.class);

        // Share on row 0 copies Engine 1 into Music, and the copy is removed when the chooser
        // returns.
        row(sounds, 0).findViewById(R.id.shareIV).performClick();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Engine 1.mp3");
        assertTrue(copy.isFile());
        Intent chooser = shadowOf(sounds).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(copy), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(sounds).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(copy.exists());

        // With storage and write settings both granted, set-as goes straight to the question, with
        // no popup to choose between ringtone and notification.
        row(sounds, 1).findViewById(R.id.setasIV).performClick();
        assertEquals("Do you want to set as a ringtone?", answerYes());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());

        // Once Engine 2 is the ringtone, the share cleanup leaves its file in Music.
        File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Engine 2.mp3");
        row(sounds, 1).findViewById(R.id.shareIV).performClick();
        shadowOf(sounds).receiveResult(shadowOf(sounds).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(tone.isFile());

        // A full store keeps the earlier ringtone and the app reports failure. full stays set
        // here, and Phone.setUp clears it for the next test.
        PhoneMediaStore.full = true;
        row(sounds, 2).findViewById(R.id.setasIV).performClick();
        answerYes();
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
    }
}
