/*
 * Robolectric tests of AboutActivity's download and statistics reset, run against a local HTTP
 * server process started from stubs/VocabServer.java. Before each test the files under stubs/data
 * are copied again into one temporary directory kept for the whole class, so a test's change to
 * that copy is overwritten at the next test. The server process is started once, reused while it
 * is alive, and stopped after the last test. Each download test clicks the button, polls the main
 * looper until a toast appears, then checks the toast, the activity's result and the files the app
 * wrote to its files directory through Fixtures.
 */
package com.telsalio.vocabbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** The download from the stand-in service in stubs/, and reset of the statistics. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Relative to the working directory the tests run in.
     */
    private static final Path STUB_DATA = Paths.get("stubs", "data");
    /**
     * Static, so the process outlives the per-test instances JUnit creates.
     */
    private static Process server;
    /**
     * The copy the server reads; created under target/ on the first test and reused by every later
     * one.
     */
    private static Path data;

    /** Starts stubs/VocabServer.java on a temporary copy of stubs/data at api_address's port. */
    @Before
    public void startServer() throws Exception {
        // Only the first test creates it; later tests refresh the same directory, so a server
        // still running keeps reading the right place.
        if (data == null) {
            data = Files.createTempDirectory(Paths.get("target"), "vocab");
        }
        // Files.walk lists each directory before its entries, so directories exist before files
        // are copied into them; the try-with-resources closes the walk's stream.
        try (Stream<Path> files = Files.walk(STUB_DATA)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Maps each source path to the same relative place in the copy, e.g.
                // stubs/data/media/red.jpg to the temporary directory's media/red.jpg.
                Path copy = data.resolve(STUB_DATA.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // REPLACE_EXISTING undoes changes a previous test made, such as the word
                    // laterDownloadsBringOnlyNewerWords appends to words.txt.
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // refusedIdAndMissingServerAreReported stops the server, so the test after it finds the
        // process dead and starts a new one.
        if (server != null && server.isAlive()) {
            return;
        }
        server = Fixtures.startServer(data);
    }

    /**
     * Also called directly by refusedIdAndMissingServerAreReported; waitFor blocks until the
     * process has exited, so the next connection attempt finds no server.
     */
    @AfterClass
    public static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** Taps download and runs the main looper until the task has shown its toast. */
    private static void download(AboutActivity about) throws InterruptedException {
        // Clears earlier toasts so the loop waits for this download's toast, not one left by a
        // previous step.
        ShadowToast.reset();
        about.findViewById(R.id.buttonDownloadNewWords).performClick();
        // One-minute deadline; the assertion fails the test if no toast has appeared by then.
        long end = System.currentTimeMillis() + 60000;
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("no answer from the download", System.currentTimeMillis() < end);
            // The download's answer is posted to the main looper, which Robolectric runs only when
            // idled, so each pass sleeps briefly and then idles it.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether a thread still runs code of the download's inner classes, such as its progress poller. */
    private static boolean progressThreadRuns() {
        // Checks every frame of every live thread; nested and anonymous classes of HidatsaAsync
        // have names that begin with its name followed by '$'.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AboutActivity.HidatsaAsync.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs create, start and resume with no intent extras.
     */
    private static AboutActivity about() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static byte[] bytes(Path file) throws IOException {
        return Files.readAllBytes(file);
    }

    /**
     * Bytes of a file the app stored, compared with the server's media files.
     */
    private static byte[] stored(String name) throws IOException {
        return bytes(new File(Fixtures.app().getFilesDir(), name).toPath());
    }

    @Test
    public void firstRunDownloadsCategoriesWordsAndMedia() throws Exception {
        // With no stored categories the list starts another screen; that intent is handed to
        // AboutActivity, so the download runs as on a first launch.
        ActivityController<CategoriesActivity> start = Robolectric.buildActivity(CategoriesActivity.class).setup();
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        download(about);

        assertEquals(about.getString(R.string.succesfullyDonwloaded) + "(4 new categories, 15 new words)", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
        // The same result code is expected after the later successful download in
        // laterDownloadsBringOnlyNewerWords.
        assertEquals(4, shadowOf(about).getResultCode());
        // Free categories first in the service's order, the paid one last; only the first is unlocked.
        List<String> categories = new ArrayList<>();
        for (String line : Fixtures.read("categoryDatabase.txt")) {
            // Keeps only the first eight fields of each line, so the check leaves out the media
            // and song fields that follow them.
            categories.add(String.join(";", Arrays.copyOf(line.split(";"), 8)));
        }
        assertEquals(Arrays.asList("1;Animals;0;0;0;0;true;0", "3;Colours;0;0;0;0;false;0",
                "4;Numbers;0;0;0;0;false;0", "2;Family;0;0;0;0;false;1"), categories);
        // Index 1 is Colours, by the order asserted above.
        String[] colours = Fixtures.read("categoryDatabase.txt").get(1).split(";");
        assertEquals("Ishi awa", colours[11]);
        // Each record is one line, so the stored lyrics hold backslash-n pairs rather than real
        // line breaks.
        assertEquals("The colour song\\nMaa shiipi awa\\nThe red sun is up\\nWiiri tsuuka awa\\nThe green grass is up", colours[10]);
        assertEquals(5, Fixtures.read("AnimalsWordsDatabase.txt").size());
        assertEquals(2, Fixtures.read("FamilyWordsDatabase.txt").size());
        String[] wolf = Fixtures.storedWord("Animals", 105);
        // Fields 2, 3, 4 and 19 are the English word, the language word, the image field ("null"
        // here) and the created value, in Word.toString()'s order as the reset test's expected
        // line shows.
        assertEquals(Arrays.asList("wolf", "tsheeta", "null", "1500000100"), Arrays.asList(wolf[2], wolf[3], wolf[4], wolf[19]));
        // Media are stored under the names the screens open; words and categories without them get none.
        assertArrayEquals(bytes(data.resolve("media/red.jpg")), stored("101.jpg"));
        assertArrayEquals(bytes(data.resolve("media/tone.wav")), stored("101.mp3"));
        assertArrayEquals(bytes(data.resolve("media/blue.jpg")), stored("3c.jpg"));
        assertArrayEquals(bytes(data.resolve("media/song.wav")), stored("3c.mp3"));
        assertFalse(new File(Fixtures.app().getFilesDir(), "104.mp3").exists());
        assertFalse(new File(Fixtures.app().getFilesDir(), "1c.mp3").exists());

        // Brings the list back to the front so it rereads the new categoryDatabase.txt.
        start.pause().stop().restart().resume();
        TextView first = (TextView) ((LinearLayout) start.get().findViewById(R.id.categoryList)).getChildAt(0);
        assertEquals("Animals", first.getText().toString());
        // The progress dialog's poller ends once the dialog is gone.
        long end = System.currentTimeMillis() + 5000;
        // Gives the poller up to five seconds to end after the dialog is gone before asserting.
        while (progressThreadRuns() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(progressThreadRuns());
    }

    @Test
    public void laterDownloadsBringOnlyNewerWords() throws Exception {
        download(about());
        AboutActivity again = about();
        // The server's data is unchanged, so the second download finds nothing new and the
        // activity stays open.
        download(again);
        assertEquals(again.getString(R.string.nothingToDownload), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // A word for category 4 with created value 1600000000 and image green.jpg; the next
        // download must bring only this word, stored as 405.jpg.
        Files.write(data.resolve("words.txt"), "405|4|five|kiihu|green.jpg||1600000000\n".getBytes(), StandardOpenOption.APPEND);
        AboutActivity third = about();
        download(third);
        assertEquals(third.getString(R.string.succesfullyDonwloaded) + "(0 new categories, 1 new words)", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(third).getResultCode());
        List<String> numbers = Fixtures.read("NumbersWordsDatabase.txt");
        assertEquals(5, numbers.size());
        assertTrue(numbers.get(4).startsWith("405;4;five;kiihu;"));
        assertArrayEquals(bytes(data.resolve("media/green.jpg")), stored("405.jpg"));
        // The later download leaves the first category's stored fields as they were.
        assertEquals("1;Animals;0;0;0;0;true;0", String.join(";", Arrays.copyOf(Fixtures.read("categoryDatabase.txt").get(0).split(";"), 8)));
    }

    @Test
    public void refusedIdAndMissingServerAreReported() throws Exception {
        // An id stored in the default shared preferences under vb_id; the server refuses it and
        // the toast shows its message.
        PreferenceManager.getDefaultSharedPreferences(Fixtures.app()).edit().putInt("vb_id", 99999).commit();
        AboutActivity refused = about();
        download(refused);
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails, giving the chechConnection message.
        stopServer();
        AboutActivity offline = about();
        download(offline);
        assertEquals(offline.getString(R.string.chechConnection), ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing() || offline.isFinishing());
        // Neither failed download wrote a category file.
        assertFalse(new File(Fixtures.app().getFilesDir(), "categoryDatabase.txt").exists());
    }

    @Test
    public void resetClearsStatisticsAfterYes() {
        // Nonzero percentages and an unlocked category, all of which the reset must undo.
        Fixtures.write("categoryDatabase.txt", "1;Animals;50;40;30;20;true;0;null;null;null;null;null");
        Word word = Fixtures.word(101, 1, "dog", "shuuka");
        word.learningMistakes = word.practisingMistakes = word.listeningMistakes = word.spellingMistakes = 3;
        word.learningReUse = word.practisingReUse = word.listeningReUse = word.spellingReUse = true;
        word.learningCorrect = word.practisingCorrect = word.listeningCorrect = word.spellingCorrect = true;
        // The expected line after the reset has time set to 0 but created kept.
        word.time = 1700000000000L;
        word.created = 1500000000;
        Fixtures.words("Animals", word);
        AboutActivity about = about();
        about.findViewById(R.id.buttonResetStatistics).performClick();
        // The click shows a confirmation dialog; idling lets it appear before its Yes button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(about.getString(R.string.succesfullyReset), ShadowToast.getTextOfLatestToast());
        // Besides zeroing the percentages, the reset sets the unlocked field from true to false.
        assertEquals(Arrays.asList("1;Animals;0;0;0;0;false;0;null;null;null;null;null"), Fixtures.read("categoryDatabase.txt"));
        assertEquals(Arrays.asList("101;1;dog;shuuka;null;null;0;0;0;0;false;false;false;false;false;false;false;false;0;1500000000"),
                Fixtures.read("AnimalsWordsDatabase.txt"));
    }
}
