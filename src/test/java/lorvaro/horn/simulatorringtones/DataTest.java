/*
 * Checks the first-run extraction of the shipped archive into SimulatorData in the app's files
 * folder, the folder every screen reads its sounds and pictures from. Each test starts from
 * Phone.setUp and opens home through Phone.home, which idles the looper so that the extraction and
 * its "Preparing Data..." dialog have ended before any assert runs. The tests also show that a
 * second start does not extract again, that a failed archive copy leaves no data, and that two
 * list layouts load their fonts.
 */
package lorvaro.horn.simulatorringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void firstRunExtractsEveryFolderTheScreensRead() {
        MainActivity main = Phone.home();
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Preparing Data...", shadowOf(preparing).getMessage().toString());
        assertFalse(preparing.isShowing());
        File data = new File(main.getFilesDir(), "SimulatorData");
        for (String sound : new String[]{"Car_Idling_sound", "stop_car_idaling", "start_sound", "Tick",
                "car_indicator", "car_wiper_sound", "car_break_sound"}) {
            assertTrue(sound, new File(data, "Sound/" + sound + ".mp3").isFile());
        }
        for (String folder : new String[]{"Horn", "Horn_sound", "Steering", "Press_Steering", "Background/Thumb",
                "Background/bg", "Break/Thumb", "Break/acc", "Break/acc_press", "Break/break", "Break/break_press",
                "Acc_Sound", "Acc_Sound_return"}) {
            // Every folder must hold exactly three entries, and the folder's name is the assert's
            // message, so a partial extraction or a stray file points at the folder at fault.
            assertEquals(folder, 3, new File(data, folder).list().length);
        }
    }

    @Test
    public void anArchiveThatCannotBeCopiedEndsThePreparingWithoutData() {
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SimulatorData.zip");
        // A directory that holds the archive copy's name makes writing that copy fail, which is
        // how this test reaches the failure path while the dialog is still closed.
        assertTrue(copy.mkdirs());

        MainActivity main = Phone.home();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(main.getFilesDir(), "SimulatorData").exists());
    }

    @Test
    public void secondStartLeavesTheDataAlone() {
        MainActivity main = Phone.home();
        File horn = new File(main.getFilesDir(), "SimulatorData/Horn/horn_1.png");
        // The file is deleted and then checked to stay gone after a second start, which shows that
        // extraction is skipped once data exists rather than run again.
        assertTrue(horn.delete());

        Phone.home();

        assertFalse(horn.exists());
    }

    @Test
    public void customTextViewsLoadTheirFonts() {
        // The activity is only built, not set up, because inflating the two item layouts needs
        // nothing more than a context.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        TextView horn = (TextView) LayoutInflater.from(main).inflate(R.layout.hornadapter_item, null).findViewById(R.id.hornNameTxt);
        TextView sound = (TextView) LayoutInflater.from(main).inflate(R.layout.soundadapteritem, null).findViewById(R.id.soundName);

        assertEquals("Hello Avocado.ttf", shadowOf(horn.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("comicsansmsgras.ttf", shadowOf(sound.getTypeface()).getFontDescription().getFamilyName());
    }
}
