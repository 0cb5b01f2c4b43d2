package com.telsalio.vocabbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The Practising and Listening reviews, each run from ReviewingActivity's start control. */
@RunWith(RobolectricTestRunner.class)
public class PractisingListeningTest {
    private static final String[] NAMES = {"Animals", "Colors", "Food"};
    private final List<List<Word>> stored = new ArrayList<>();

    /**
     * Animals and Colors are unlocked and free, Food is locked. Times of 0 mark words never
     * learned; the mistake counts feed filter 1.
     */
    @Before
    public void storeWords() {
        Fixtures.registerErrorSound();
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, NAMES[0], true, 0, "null"),
                Fixtures.category(2, NAMES[1], true, 0, "null"), Fixtures.category(3, NAMES[2], false, 0, "null"));
        stored.add(Arrays.asList(word(1, 1, 100, 3, 3), word(2, 1, 200, 3, 0), word(3, 1, 0, 3, 3),
                word(7, 1, 300, 3, 0), word(8, 1, 400, 0, 3), word(9, 1, 0, 4, 3)));
        stored.add(Arrays.asList(word(4, 2, 500, 0, 0), word(5, 2, 600, 0, 0), word(10, 2, 0, 0, 0), word(11, 2, 0, 0, 0)));
        stored.add(Arrays.asList(word(6, 3, 700, 0, 0)));
        for (int i = 0; i < NAMES.length; i++) {
            Fixtures.words(NAMES[i], stored.get(i).toArray(new Word[0]));
        }
    }

    @Test
    public void practisingAllCategoriesAsksTheLearnedWordsOfUnlockedCategories() {
        // 6 learned words where 10 were asked for: the "there is only 6" dialog starts 6 rounds.
        Map<Integer, Boolean> asked = review(1, 0, 0, 1, PracticingReviewingActivity.class);
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 4, 5, 7, 8)), asked.keySet());
        assertStored(1, asked, 2);
    }

    @Test
    public void listeningAllCategoriesByTimeAsksTheLearnedWordsOfUnlockedCategories() {
        // "Earliest learned" asks them in ascending time.
        Map<Integer, Boolean> asked = review(2, 2, 0, 1, ListeningReviewingActivity.class);
        assertEquals(Arrays.asList(1, 2, 7, 8, 4, 5), new ArrayList<>(asked.keySet()));
        assertStored(2, asked, 2);
    }

    @Test
    public void practisingRecentlyLearnedAsksTheNewestWordsFirst() {
        // 6 learned words where 5 were asked for: "Recently learned" leaves out the oldest.
        Map<Integer, Boolean> asked = review(1, 3, 0, 0, PracticingReviewingActivity.class);
        assertEquals(Arrays.asList(5, 4, 8, 7, 2), new ArrayList<>(asked.keySet()));
    }

    @Test
    public void practisingOneCategoryAsksItsWordsWithMoreThanTwoPractisingMistakes() {
        // Unlearned words 3 and 9 are asked too, and word 8 (listening mistakes only) is not.
        Map<Integer, Boolean> asked = review(1, 1, 1, 0, PracticingWordTypesActivity.class);
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 7, 9)), asked.keySet());
        assertStored(1, asked, 1);
    }

    @Test
    public void listeningOneCategoryAsksItsWordsWithMoreThanTwoListeningMistakes() {
        Map<Integer, Boolean> asked = review(2, 1, 1, 0, ListeningWordTypeActivity.class);
        assertEquals(new TreeSet<>(Arrays.asList(1, 3, 8, 9)), asked.keySet());
        assertStored(2, asked, 1);
    }

    /**
     * Practising and Listening from the category list ask each word of Animals once and store its
     * percentages; with Learning at 100 too, a right spelling unlocks Colors, which the list opens
     * when it is back in front.
     */
    @Test
    public void practisingAndListeningFromTheListLetASpellingUnlockTheNextCategory() {
        Fixtures.write("categoryDatabase.txt", "1;Animals;100;0;0;0;true;0;null;null;null;null;null",
                Fixtures.category(2, NAMES[1], false, 0, "null"), Fixtures.category(3, NAMES[2], false, 0, "null"));
        ActivityController<CategoriesActivity> list = Robolectric.buildActivity(CategoriesActivity.class).setup();
        ViewGroup buttons = Fixtures.buttons(list.get(), 0);
        buttons.getChildAt(1).performClick();
        Intent practising = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Arrays.asList("Animals", "0", "6"), Arrays.asList(practising.getStringExtra("index"),
                practising.getStringExtra("wordType"), practising.getStringExtra("number")));
        assertEquals(6, answerAll(practising, PracticingWordTypesActivity.class, 1, true).size());
        buttons.getChildAt(2).performClick();
        assertEquals(6, answerAll(shadowOf(list.get()).getNextStartedActivity(), ListeningWordTypeActivity.class, 2, true).size());
        for (Word word : stored.get(0)) {
            String[] fields = Fixtures.storedWord(NAMES[0], word.id);
            assertEquals(Arrays.asList("0", "0", "true", "true", "true", "true"),
                    Arrays.asList(fields[7], fields[8], fields[11], fields[12], fields[15], fields[16]));
        }
        assertEquals("1;Animals;100;100;100;0;true", Fixtures.read("categoryDatabase.txt").get(0).substring(0, 28));

        buttons.getChildAt(3).performClick();
        Activity writing = Robolectric.buildActivity(WritingActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        Fixtures.tap(writing, byEnglish(((TextView) writing.findViewById(R.id.textView12)).getText()).lang.split(""));
        AlertDialog unlocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(writing.getString(R.string.unlocked), shadowOf(unlocked).getMessage().toString());
        unlocked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        writing.finish();

        list.pause().stop().restart().resume();
        ViewGroup categoryList = list.get().findViewById(R.id.categoryList);
        assertEquals(NAMES[1], ((TextView) categoryList.getChildAt(3)).getText().toString());
        assertEquals("Learning 100 %, Practising 100 %, Listening 100 %, Writing 17 %", ((TextView) categoryList.getChildAt(1)).getText().toString());
        Fixtures.buttons(list.get(), 1).getChildAt(0).performClick();
        Intent learning = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), learning.getComponent().getClassName());
        assertEquals(NAMES[1], learning.getStringExtra("index"));
    }

    private static Word word(int id, int categoryId, long time, int practisingMistakes, int listeningMistakes) {
        Word word = Fixtures.word(id, categoryId, "en" + id, "la" + id);
        word.time = time;
        word.created = id;
        word.learningMistakes = practisingMistakes > 2 ? 0 : 3;
        word.practisingMistakes = practisingMistakes;
        word.listeningMistakes = listeningMistakes;
        return word;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets ReviewingActivity's spinners, starts the review (after OK on "there is only N" where it
     * shows) and answers every round from its prompt: wrong in even rounds, right in odd ones.
     */
    private Map<Integer, Boolean> review(int mode, int filter, int category, int count, Class<? extends Activity> expected) {
        ReviewingActivity start = Robolectric.buildActivity(ReviewingActivity.class).setup().get();
        int[] spinners = {R.id.spinner, R.id.spinner2, R.id.spinner3, R.id.spinner4};
        int[] choices = {mode, filter, category, count};
        for (int i = 0; i < 4; i++) {
            ((Spinner) start.findViewById(spinners[i])).setSelection(choices[i]);
        }
        start.startTraining(null);
        idle();
        AlertDialog thereIsOnly = ShadowAlertDialog.getLatestAlertDialog();
        if (thereIsOnly != null) {
            thereIsOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return answerAll(shadowOf(start).getNextStartedActivity(), expected, mode, false);
    }

    /**
     * Opens the review of intent and answers every round: all right, or wrong in even rounds and
     * right in odd ones. Returns the ids asked, each with whether it was answered wrong.
     */
    private Map<Integer, Boolean> answerAll(Intent intent, Class<? extends Activity> expected, int mode, boolean allRight) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        TextView prompt = activity.findViewById(R.id.textView5);
        Button[] buttons = {activity.findViewById(R.id.button4), activity.findViewById(R.id.button5),
                activity.findViewById(R.id.button6), activity.findViewById(R.id.button10)};
        Map<Integer, Boolean> asked = new LinkedHashMap<>();
        int rounds = Integer.parseInt(intent.getStringExtra("number"));
        for (int round = 0; round < rounds; round++) {
            Word word = mode == 1 ? byEnglish(prompt.getText()) : heard(activity, prompt);
            Button right = null;
            Button wrong = null;
            for (Button button : buttons) {
                if (button.getText().toString().equals(word.lang)) {
                    right = button;
                } else {
                    wrong = button;
                }
            }
            boolean answerWrong = !allRight && round % 2 == 0;
            (answerWrong ? wrong : right).performClick();
            assertEquals(R.drawable.rounded_button_green, shadowOf(right.getBackground()).getCreatedFromResId());
            asked.put(word.id, answerWrong);
            activity.findViewById(R.id.button11).performClick();
            idle();
        }
        assertEquals(activity.getString(R.string.reviewingFinished), ShadowToast.getTextOfLatestToast());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return asked;
    }

    private Word byEnglish(CharSequence text) {
        for (List<Word> words : stored) {
            for (Word word : words) {
                if (word.english.equals(text.toString())) {
                    return word;
                }
            }
        }
        throw new AssertionError("no word " + text);
    }

    /**
     * The Listening prompt shows no text of the word. The word asked is the one whose sound plays
     * when the prompt is tapped; it also plays once its sample has loaded.
     */
    private Word heard(Activity activity, TextView prompt) {
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        sounds.clearPlayed();
        prompt.performClick();
        for (List<Word> words : stored) {
            for (Word word : words) {
                String path = activity.getFilesDir().getPath() + "/" + word.id + activity.getString(R.string.mp3);
                if (sounds.wasPathPlayed(path)) {
                    assertFalse(prompt.getText().toString().contains(word.english) || prompt.getText().toString().contains(word.lang));
                    sounds.notifyPathLoaded(path, true);
                    assertEquals(2, sounds.getPathPlaybacks(path).size());
                    return word;
                }
            }
        }
        throw new AssertionError("no sound played");
    }

    /**
     * Every stored file holds its words as before, save the asked words' fields of the review's
     * mode: after a right answer the mistakes are 0 and the Correct and ReUse flags set, after a
     * wrong one the mistakes are one more. Each of the first read categories stores its share of
     * Correct words as the mode's percentage, the others keep 0.
     */
    private void assertStored(int mode, Map<Integer, Boolean> asked, int read) {
        for (int i = 0; i < NAMES.length; i++) {
            List<String> expected = new ArrayList<>();
            int correct = 0;
            for (Word word : stored.get(i)) {
                if (asked.containsKey(word.id)) {
                    int counter = asked.get(word.id) ? (mode == 1 ? word.practisingMistakes : word.listeningMistakes) + 1 : 0;
                    if (mode == 1) {
                        word.practisingMistakes = counter;
                        word.practisingCorrect = word.practisingReUse = !asked.get(word.id);
                    } else {
                        word.listeningMistakes = counter;
                        word.listeningCorrect = word.listeningReUse = !asked.get(word.id);
                    }
                }
                if (mode == 1 ? word.practisingCorrect : word.listeningCorrect) {
                    correct++;
                }
                expected.add(word.toString());
            }
            assertEquals(NAMES[i], expected, Fixtures.read(NAMES[i] + "WordsDatabase.txt"));
            int percentage = i < read ? Math.round(100f * correct / stored.get(i).size()) : 0;
            assertEquals(NAMES[i], String.valueOf(percentage), Fixtures.read("categoryDatabase.txt").get(i).split(";")[mode == 1 ? 3 : 4]);
        }
    }
}
