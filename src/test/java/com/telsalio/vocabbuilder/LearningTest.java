/*
 * Drives Robolectric copies of the category list, LearningActivity and LearningQuizActivity
 * against word and category files written through Fixtures, then reads those files back to check
 * what the screens saved. Every test writes one category with id 7 through store, whose words
 * carry texts "en"+id and "la"+id, so a word's id can be parsed back from what a screen shows.
 * Screens are chained by building each activity from the intent the previous one started, so the
 * extras handed on are checked along with the views.
 */
package com.telsalio.vocabbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A round of four words in LearningActivity and the quiz that follows it. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    /**
     * Serialized Animals line; the quiz test expects it to begin "7;Animals;0;" and expects that
     * third field to hold the Learning percentage once answers are saved.
     */
    private static final String CATEGORY = Fixtures.category(7, "Animals", true, 0, "null");

    /** Stores the category with words 1..count; those up to learned are already learned. */
    private static void store(int count, int learned) {
        Fixtures.write("categoryDatabase.txt", CATEGORY);
        Word[] words = new Word[count];
        for (int i = 1; i <= count; i++) {
            words[i - 1] = Fixtures.word(i, 7, "en" + i, "la" + i);
            words[i - 1].soundAddress = "http://x/" + i + ".mp3";
            // The chained assignment sets both flags together, so store(6, 2) yields words 1 and 2
            // learned and 3 to 6 not, counted by the screen as 2/6 correct.
            words[i - 1].learningReUse = words[i - 1].learningCorrect = i <= learned;
        }
        Fixtures.words("Animals", words);
    }

    /** Taps Learning on the category list and opens the screen it starts. */
    private static Activity learningFromList() {
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // The first child of the first category's button row is the Learning control; the click
        // only records an intent, so LearningActivity is built from it by hand.
        Fixtures.buttons(list, 0).getChildAt(0).performClick();
        return Robolectric.buildActivity(LearningActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int idShown(Activity activity, int id) {
        // Drops a two-character prefix and parses the rest as the word id.
        return Integer.parseInt(text(activity, id).substring(2));
    }

    /** Walks LearningActivity's four words with its next control; returns the ids shown. */
    private static List<Integer> walk(Activity learning) {
        // The last child of the layout root is used as the next control; the id is recorded before
        // each click because the fourth click leaves the screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) learning.findViewById(android.R.id.content)).getChildAt(0);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(idShown(learning, R.id.textView2));
            root.getChildAt(root.getChildCount() - 1).performClick();
        }
        return shown;
    }

    private static String sound(int id) {
        return Fixtures.app().getFilesDir().getPath() + "/" + id + ".mp3";
    }

    private static ShadowSoundPool soundPool(Activity activity) {
        // mSoundPool is private to the activity, so it is read by reflection to reach the shadow
        // that records loads and playbacks.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void learningShowsEachWordWithPictureSoundAndProgressThenStartsTheQuiz() {
        store(6, 2);
        // Only word 3 gets a picture file, so the image view must be visible for that word alone,
        // wherever it falls in the round.
        Fixtures.write("3.jpg", "picture");
        Activity learning = learningFromList();
        // Two of six words are learned: 2/6 is 33.3, shown as 33.
        assertEquals("Correct words - 2/6 (33 %)", text(learning, R.id.textView19));
        int first = idShown(learning, R.id.textView2);
        // Reporting the first sample as loaded makes the screen play it unaided; the played list
        // is then cleared so the check after button2 proves that button replays it.
        soundPool(learning).notifyPathLoaded(sound(first), true);
        assertTrue(soundPool(learning).wasPathPlayed(sound(first)));
        soundPool(learning).clearPlayed();
        learning.findViewById(R.id.button2).performClick();
        assertTrue(soundPool(learning).wasPathPlayed(sound(first)));

        ViewGroup root = (ViewGroup) ((ViewGroup) learning.findViewById(android.R.id.content)).getChildAt(0);
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            shown[i] = idShown(learning, R.id.textView2);
            assertEquals("en" + shown[i], text(learning, R.id.textViev1));
            ImageView image = learning.findViewById(R.id.imageView2);
            assertEquals(shown[i] == 3, image.getVisibility() == View.VISIBLE);
            assertTrue(shown[i] != 3 || image.getDrawable() != null);
            root.getChildAt(root.getChildCount() - 1).performClick();
        }
        // Only the four words not yet learned are shown.
        Set<Integer> set = new HashSet<>();
        for (int id : shown) {
            set.add(id);
        }
        // Words 1 and 2 were stored as learned, so the round is exactly 3 to 6, in an order the
        // test does not fix.
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5, 6)), set);
        Intent quiz = shadowOf(learning).getNextStartedActivity();
        assertEquals(LearningQuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertArrayEquals(shown, quiz.getIntArrayExtra("index"));
        assertEquals("Animals", quiz.getStringExtra("categoryId"));
        assertTrue(learning.isFinishing());
    }

    @Test
    public void quizMarksRightWordsLearnedAndBringsTheMissedWordBack() {
        Fixtures.registerErrorSound();
        store(20, 0);
        Activity learning = learningFromList();
        walk(learning);
        Intent quizIntent = shadowOf(learning).getNextStartedActivity();
        int[] index = quizIntent.getIntArrayExtra("index");
        LearningQuizActivity quiz = Robolectric.buildActivity(LearningQuizActivity.class, quizIntent).setup().get();
        soundPool(quiz).notifyPathLoaded(sound(index[0]), true);
        Button[] buttons = {quiz.findViewById(R.id.button4), quiz.findViewById(R.id.button5),
                quiz.findViewById(R.id.button6), quiz.findViewById(R.id.button10)};
        Button next = quiz.findViewById(R.id.button11);
        for (int k = 0; k < 4; k++) {
            assertEquals("la" + index[k], text(quiz, R.id.textView5));
            assertEquals((k + 1) + "/4", text(quiz, R.id.textView16));
            assertEquals(View.INVISIBLE, next.getVisibility());
            Set<String> texts = new HashSet<>();
            Button right = null;
            Button wrong = null;
            for (Button b : buttons) {
                texts.add(b.getText().toString());
                // Exactly one button carries the asked word's English text; wrong ends up as
                // whichever other button comes last.
                if (b.getText().toString().equals("en" + index[k])) {
                    right = b;
                } else {
                    wrong = b;
                }
            }
            // The choices are the round's own four words; the set comparison ignores their order.
            assertEquals(new HashSet<>(Arrays.asList("en" + index[0], "en" + index[1], "en" + index[2], "en" + index[3])), texts);
            // The second word is answered wrong, the others right.
            Button clicked = k == 1 ? wrong : right;
            clicked.performClick();
            // The right choice turns green even when the wrong one was pressed; only right answers
            // are checked for the word's sound.
            assertEquals(R.drawable.rounded_button_green, background(right));
            if (k == 1) {
                assertEquals(R.drawable.rounded_button_red, background(wrong));
            } else {
                assertTrue(soundPool(quiz).wasPathPlayed(sound(index[k])));
            }
            for (Button b : buttons) {
                // After an answer all four choices are disabled and next appears, so each round
                // takes one answer.
                assertFalse(b.isEnabled());
            }
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
        }
        // Runs work queued on the main looper before the files are read back.
        shadowOf(Looper.getMainLooper()).idle();

        for (int k = 0; k < 4; k++) {
            String[] stored = Fixtures.storedWord("Animals", index[k]);
            // Field 6 is "1" for the missed word and "0" for the others, fields 10 and 14 turn
            // "true" only for right answers, and field 18 stays "0" only for the missed word.
            assertEquals(k == 1 ? "1" : "0", stored[6]);
            assertEquals(String.valueOf(k != 1), stored[10]);
            assertEquals(String.valueOf(k != 1), stored[14]);
            assertEquals(k == 1, stored[18].equals("0"));
        }
        assertEquals(20, Fixtures.read("AnimalsWordsDatabase.txt").size());
        // Three of twenty words are now right, 3/20 = 15, stored as the category line's third
        // field.
        assertEquals(CATEGORY.replace("7;Animals;0;", "7;Animals;15;"), Fixtures.read("categoryDatabase.txt").get(0));

        Intent back = shadowOf(quiz).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), back.getComponent().getClassName());
        // The way back names the category under "index", where the quiz was given "categoryId".
        assertEquals("Animals", back.getStringExtra("index"));
        // mistakes keeps each missed id at its round position and 0 elsewhere, so a miss in round
        // two gives {0, index[1], 0, 0}.
        assertArrayEquals(new int[]{0, index[1], 0, 0}, back.getIntArrayExtra("mistakes"));
        assertTrue(quiz.isFinishing());
        Activity nextRound = Robolectric.buildActivity(LearningActivity.class, back).setup().get();
        assertEquals("Correct words - 3/20 (15 %)", text(nextRound, R.id.textView19));
        List<Integer> shown = walk(nextRound);
        assertTrue(shown.contains(index[1]));
        // The next round brings back the missed word and leaves out the three just learned.
        assertFalse(shown.contains(index[0]) || shown.contains(index[2]) || shown.contains(index[3]));

        LearningQuizActivity again = Robolectric.buildActivity(LearningQuizActivity.class, quizIntent).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aMissedWordThatWasLearnedComesBackAlongsideTheLastNewWords() {
        // Three new words leave room for one learned word in the round; the one missed last time
        // must be that word.
        store(23, 20);
        Intent intent = new Intent(Fixtures.app(), LearningActivity.class).putExtra("index", "Animals")
                .putExtra("mistakes", new int[]{10, 0, 0, 0});
        Activity learning = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        // Only 21 to 23 are new, so word 10, learned but passed in mistakes, fills the fourth
        // place.
        assertEquals(new HashSet<>(Arrays.asList(10, 21, 22, 23)), new HashSet<>(walk(learning)));
    }

    @Test
    public void aCategoryWithFewerThanFourWordsGoesBackToTheList() {
        store(3, 0);
        Activity learning = learningFromList();
        // Three words are too few for a round of four, so the screen shows thisisempty, returns to
        // the category list and finishes.
        assertEquals(learning.getString(R.string.thisisempty), ShadowToast.getTextOfLatestToast());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(learning).getNextStartedActivity().getComponent().getClassName());
        assertTrue(learning.isFinishing());
    }
}
