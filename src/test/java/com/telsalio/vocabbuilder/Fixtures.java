/*
 * Static helpers for Robolectric tests. They write and read the app's text files in the
 * application's files directory as UTF-8 lines, building category and word lines through
 * Category.toString() and Word.toString(). They also start the local server process, register the
 * error sound with the media player shadow, and find the category list's button rows and
 * WritingActivity's letter tiles. I/O failures are rethrown as AssertionError, so the test fails
 * at the call.
 */
package com.telsalio.vocabbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stored files of the app for tests (categoryDatabase.txt, the words files, the error sound), the list's buttons and the spelling tiles. */
final class Fixtures {
    /**
     * No instances; every member is static.
     */
    private Fixtures() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Replaces the whole file with the given lines, each followed by a line separator.
     */
    static void write(String file, String... lines) {
        try {
            Files.write(new File(app().getFilesDir(), file).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> read(String file) {
        try {
            return Files.readAllLines(new File(app().getFilesDir(), file).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A category line; the song field is lasong, "null" for none. */
    static String category(int id, String name, boolean unlocked, int paidVersion, String lasong) {
        Category category = new Category();
        category.id = id;
        category.name = name;
        category.unlocked = unlocked;
        category.paidVersion = paidVersion;
        // The text "null" marks no image, sound, lyrics or song, as the stored lines use it.
        category.image = "null";
        category.sound = "null";
        category.lyrics = "null";
        category.lasong = lasong;
        category.ensong = "null";
        return category.toString();
    }

    static Word word(int id, int categoryId, String english, String lang) {
        Word word = new Word();
        word.id = id;
        word.categoryId = categoryId;
        word.english = english;
        word.lang = lang;
        // No image or sound, written as the text "null".
        word.imageAddress = "null";
        word.soundAddress = "null";
        return word;
    }

    static void words(String categoryName, Word... words) {
        String[] lines = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            lines[i] = words[i].toString();
        }
        // One words file per category, named after the category, the name storedWord and the tests
        // read.
        write(categoryName + "WordsDatabase.txt", lines);
    }

    /** The stored fields of one word, as Word.toString() wrote them. */
    static String[] storedWord(String categoryName, int id) {
        for (String line : read(categoryName + "WordsDatabase.txt")) {
            // Matching the id followed by ';' keeps id 10 from matching a line that starts with
            // 105.
            if (line.startsWith(id + ";")) {
                return line.split(";");
            }
        }
        throw new AssertionError("no word " + id + " in " + categoryName);
    }

    /** Starts stubs/VocabServer.java on dataDir at api_address's port and waits until it listens. */
    static Process startServer(Path dataDir) throws Exception {
        // The port comes from the app's api_address string, so the app's requests reach this
        // process.
        int port = new URL(app().getString(R.string.api_address)).getPort();
        // The Java that runs the tests, which runs the server's single source file directly.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Output and errors are appended to target/vocab-server.log across runs.
        Process server = new ProcessBuilder(java, "stubs/VocabServer.java", String.valueOf(port), dataDir.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/vocab-server.log"))).start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A connection that succeeds means the server is listening; the probe socket is closed
            // at once.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return server;
            } catch (IOException e) {
                // Gives up if the process has exited or after one minute.
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw new AssertionError("the stand-in did not start");
                }
                Thread.sleep(100);
            }
        }
    }

    /** Lets MediaPlayer.create(context, R.raw.error) return a player under Robolectric. */
    static void registerErrorSound() {
        // MediaInfo(300, 0) gives a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.error),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The buttons of the n-th category (0-based) on the category list, in their sideways-scrolling row. */
    static ViewGroup buttons(Activity list, int n) {
        ViewGroup rows = list.findViewById(R.id.categoryList);
        // Each category takes three children of the list: the name at 3n, the percentages at 3n+1
        // and a sideways scroller at 3n+2, whose first child is the button row.
        return (ViewGroup) ((ViewGroup) rows.getChildAt(3 * n + 2)).getChildAt(0);
    }

    /** WritingActivity's letter tiles, row by row. */
    static List<Button> tiles(Activity activity) {
        List<Button> tiles = new ArrayList<>();
        // Each child of linearLayout7 is a row holding only Buttons; any other child fails the
        // casts.
        ViewGroup rows = activity.findViewById(R.id.linearLayout7);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tiles.add((Button) row.getChildAt(j));
            }
        }
        return tiles;
    }

    /** Taps, for each label, the first enabled tile that shows it. */
    static void tap(Activity activity, String... labels) {
        for (String label : labels) {
            Button found = null;
            for (Button tile : tiles(activity)) {
                // Keeps the first enabled match in row order, so a repeated label goes to another
                // enabled tile with that text once the first is disabled.
                if (found == null && tile.isEnabled() && tile.getText().toString().equals(label)) {
                    found = tile;
                }
            }
            if (found == null) {
                throw new AssertionError("no enabled tile " + label);
            }
            found.performClick();
            // Runs the main looper after each tap so its effects are done before the next label is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
