/*
 * Drives SongActivity under Robolectric and reaches it the way a user does. openSong writes a
 * two-category database and a cover file, then builds CategoriesActivity. It clicks the chosen
 * row's song button and builds SongActivity from the intent that click recorded. Tests then act
 * through click, which flushes the main looper so posted work has run before the assertions, and
 * read shown text through text. Tests that play audio call storeSong before openSong, so the song
 * file exists and ShadowMediaPlayer knows its length when the screen starts.
 */
package com.telsalio.vocabbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
    /**
     * Expected song_name text: the fixture's two title fields joined, the second in parentheses on
     * its own line.
     */
    private static final String TITLE = "La canzone\n(The song)";

    /** Two unlocked categories with songs, as a download stores them; the first has a cover. */
    private SongActivity openSong(int row) {
        // Appended after each "id;name" prefix. The lyrics field holds backslash-n separators
        // (written "\\n" in Java) that alternate a foreign line with its translation, and the two
        // title fields follow it.
        String song = ";0;0;0;0;true;0;null;null;\\nVerso uno\\nLine one\\nVerso due\\nLine two;La canzone;The song";
        // Both categories get identical song fields, so only the clicked row decides which song
        // opens: Animals is row 0 and Food is row 1.
        Fixtures.write("categoryDatabase.txt", "1;Animals" + song, "2;Food" + song);
        // Only the first category gets a cover, so openSong(1) yields a screen with no cover.
        Fixtures.write("1c.jpg", "cover");
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Checks that both rows hold the song button at child index 4 before clicking the
        // requested one, so a layout change fails here instead of clicking another view.
        for (int i = 0; i < 2; i++) {
            Button button = (Button) Fixtures.buttons(list, i).getChildAt(4);
            assertEquals(list.getString(R.string.song), button.getText().toString());
            if (i == row) {
                button.performClick();
            }
        }
        // The click only records the intent; the SongActivity has to be built from it here.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(SongActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SongActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(SongActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void songScreenShowsTitlesAndCover() {
        SongActivity activity = openSong(0);
        assertEquals("Bonus song", activity.title.getText().toString());
        assertEquals(TITLE, text(activity, R.id.song_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility());
    }

    /** Stores Animals' song file and lets MediaPlayer play it. */
    private static void storeSong() {
        // The song file is named from the first category's "1c" prefix plus the mp3 string
        // resource, inside the app's files directory.
        File file = new File(Fixtures.app().getFilesDir(), "1c" + Fixtures.app().getString(R.string.mp3));
        Fixtures.write(file.getName(), "mp3");
        // MediaInfo gives a 60000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Fixtures.app(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void playButtonPlaysPausesAndResumesTheSong() {
        storeSong();
        SongActivity activity = openSong(0);
        ImageButton play = (ImageButton) activity.findViewById(R.id.play);
        click(activity, R.id.play);
        // The private mediaPlayer field is read once, after the first click. Because the same
        // object is still playing after the third click, resuming reuses this player rather than
        // creating a new one.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        // getCreatedFromResId shows which drawable the icon came from: pause while playing, play
        // while paused.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(activity, R.id.play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(activity, R.id.play);
        assertTrue(player.isPlaying());
    }

    @Test
    public void lyricsButtonShowsLinesWithTranslationsAndHomeGoesBack() {
        SongActivity activity = openSong(0);
        click(activity, R.id.lyrics);
        assertEquals("Song Lyrics", activity.title.getText().toString());
        assertEquals(TITLE, text(activity, R.id.song_name));
        Spanned lyrics = (Spanned) ((TextView) activity.findViewById(R.id.text)).getText();
        // The backslash-n separators have become line breaks, and each translation line is
        // indented by five spaces.
        assertEquals("Verso uno\n     Line one\nVerso due\n     Line two", lyrics.toString());
        // start and end bracket the first translation line, including its indentation.
        int start = lyrics.toString().indexOf("     Line one");
        int end = start + "     Line one".length();
        assertEquals(Color.RED, lyrics.getSpans(start, end, ForegroundColorSpan.class)[0].getForegroundColor());
        StyleSpan italic = lyrics.getSpans(start, end, StyleSpan.class)[0];
        assertEquals(Typeface.ITALIC, italic.getStyle());
        // The italic span covers exactly that line, without the line break after it.
        assertEquals(start, lyrics.getSpanStart(italic));
        assertEquals(end, lyrics.getSpanEnd(italic));
        assertEquals(0.8f, lyrics.getSpans(start, end, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        // The lyric line before it is neither red nor small.
        assertEquals(0, lyrics.getSpans(0, start - 1, ForegroundColorSpan.class).length);
        // The range 0 to start - 1 is "Verso uno" (start is 10, so the range stops at the line
        // break at index 9), and that line is enlarged to 1.4.
        assertEquals(1.4f, lyrics.getSpans(0, start - 1, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        // The first home press goes from the lyrics back to the song view; only the second one
        // finishes the activity.
        click(activity, R.id.home);
        assertEquals("Bonus song", activity.title.getText().toString());
        assertFalse(activity.isFinishing());
        click(activity, R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitButtonStartsLearningForTheNextCategory() {
        storeSong();
        SongActivity activity = openSong(0);
        click(activity, R.id.play);
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        // Makes the shadow player emulate a real MediaPlayer's response to calls made in an
        // invalid state, for the home click after exit.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(activity, R.id.button3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), next.getComponent().getClassName());
        // Exiting Animals' song starts learning for Food, the following row, passed by name under
        // "index".
        assertEquals("Food", next.getStringExtra("index"));
        assertTrue(activity.isFinishing());
        // Home on the way out finds the ended song's player gone.
        click(activity, R.id.home);
    }

    @Test
    public void lastCategorySaysNoMoreCategories() {
        // Food is the last row, so exit finds no next category: it shows a toast, starts nothing
        // and leaves the screen open.
        SongActivity activity = openSong(1);
        click(activity, R.id.button3);
        assertEquals("No more categories", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingCoverIsHiddenAndMissingSongIsReported() {
        SongActivity activity = openSong(1);
        // No cover file exists for Food, and storeSong was not called, so the cover is hidden and
        // play reports the missing song.
        assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
        click(activity, R.id.play);
        assertEquals("Song was not loaded", ShadowToast.getTextOfLatestToast());
    }
}
