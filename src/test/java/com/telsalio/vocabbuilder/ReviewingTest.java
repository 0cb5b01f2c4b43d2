/*
 * Sets ReviewingActivity's spinners, presses its start control and follows the intent it starts
 * into the review screens, answering their rounds from what they show. Each test writes its own
 * word files through Fixtures on top of the three categories from setUp; words are built so the
 * prompt ends with the id and the right choice reads "en"+id, which lets answer pick a right or
 * wrong choice and report which word was asked. After a run the saved files are read back to check
 * which counters changed and that no word was dropped. The main looper is run after each press so
 * that dialogs and started screens are in place before they are checked.
 */
package com.telsalio.vocabbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** ReviewingActivity, LangToEnglishReviewing and LangToEnglishWordType. */
@RunWith(RobolectricTestRunner.class)
public class ReviewingTest {

    @Before
    public void setUp() {
        Fixtures.registerErrorSound();
        // Animals and Food are unlocked and Sports is locked; Food gets an empty word file here,
        // which tests needing Food words overwrite.
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "Animals", true, 0, "null"),
                Fixtures.category(2, "Food", true, 0, "null"), Fixtures.category(3, "Sports", false, 0, "null"));
        Fixtures.words("Food");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A word "en<id>" / "la<id>"; time 0 means not learned. */
    private static Word word(int id, int categoryId, long time, int learningMistakes, int practisingMistakes) {
        Word word = Fixtures.word(id, categoryId, "en" + id, "la" + id);
        word.time = time;
        word.learningMistakes = learningMistakes;
        word.practisingMistakes = practisingMistakes;
        return word;
    }

    /** Learned words firstId..lastId without mistakes. */
    private static Word[] learned(int categoryId, int firstId, int lastId) {
        Word[] words = new Word[lastId - firstId + 1];
        for (int id = firstId; id <= lastId; id++) {
            // Times of 1000+id keep every word above 0, so all count as learned, and make later
            // ids more recent; learned(2, 11, 22) gives 12 words timed 1011 to 1022.
            words[id - firstId] = word(id, categoryId, 1000 + id, 0, 0);
        }
        return words;
    }

    /** Opens the review screen, picks mode, filter and category, and presses the start control. */
    private static ReviewingActivity startReview(int mode, int filter, int category) {
        // spinner4, the word count, is left at its default, which the started intents carry as
        // "5".
        ReviewingActivity activity = Robolectric.buildActivity(ReviewingActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(mode);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(filter);
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(category);
        ArrayList<View> found = new ArrayList<>();
        // The start control is found by its text; findViewsWithText can match other views too, so
        // only Buttons are clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.start), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        idle();
        return activity;
    }

    private static String dialogMessage() {
        assertNotNull("no dialog", ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Intent pressOk(Activity activity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Returns null when OK starts no screen, as after the too-few-words dialogs.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the shown word right or wrong, presses next and returns the id of the word asked. */
    private static int answer(Activity quiz, boolean right) {
        int id = Integer.parseInt(((TextView) quiz.findViewById(R.id.textView5)).getText().toString().substring(2));
        for (int button : new int[] {R.id.button4, R.id.button5, R.id.button6, R.id.button10}) {
            Button choice = quiz.findViewById(button);
            // Clicks the first button whose match with "en"+id equals right: the correct choice
            // when right is true, otherwise the first wrong one.
            if (choice.getText().toString().equals("en" + id) == right) {
                choice.performClick();
                break;
            }
        }
        quiz.findViewById(R.id.button11).performClick();
        idle();
        return id;
    }

    private static void assertFinishedToCategories(Activity quiz) {
        assertEquals(quiz.getString(R.string.reviewingFinished), ShadowToast.getTextOfLatestToast());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void closingHelpPanelIsRemembered() {
        ReviewingActivity activity = Robolectric.buildActivity(ReviewingActivity.class).setup().get();
        View panel = activity.findViewById(R.id.linearLayout10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Closing hides the panel and writes showHelpReviewing false to the default preferences,
        // which a new instance reads to start with the panel gone.
        activity.findViewById(R.id.imageButton2).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showHelpReviewing", true));
        activity = Robolectric.buildActivity(ReviewingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout10).getVisibility());
    }

    @Test
    public void actionBarSpinnerGoesBackToLearning() {
        ReviewingActivity activity = Robolectric.buildActivity(ReviewingActivity.class).setup().get();
        Spinner spinner = activity.getSupportActionBar().getCustomView().findViewById(R.id.viewSpinner);
        assertEquals("Reviewing", spinner.getSelectedItem());
        // Position 0 of the action bar spinner leaves Reviewing for the category list and closes
        // this screen.
        spinner.setSelection(0);
        idle();
        assertEquals(CategoriesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachModeStartsItsReviewWithItsExtras() {
        Fixtures.words("Animals", learned(1, 1, 6));
        List<List<Class<?>>> screens = Arrays.asList(
                Arrays.<Class<?>>asList(LangToEnglishReviewing.class, PracticingReviewingActivity.class, ListeningReviewingActivity.class, WritingReviewingActivity.class),
                Arrays.<Class<?>>asList(LangToEnglishWordType.class, PracticingWordTypesActivity.class, ListeningWordTypeActivity.class, WritingWordTypesActivity.class));
        // Category 0 means all categories and sends no index extra; category 1 is Animals and
        // sends its name. Six learned words cover the default five, so no dialog interrupts.
        for (int category = 0; category < 2; category++) {
            for (int mode = 0; mode < 4; mode++) {
                ReviewingActivity activity = startReview(mode, 0, category);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens.get(category).get(mode).getName(), intent.getComponent().getClassName());
                assertEquals("0", intent.getStringExtra("wordType"));
                assertEquals("5", intent.getStringExtra("number"));
                assertEquals(category == 0 ? null : "Animals", intent.getStringExtra("index"));
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void tooFewWordsDialogsAndThereIsOnly() {
        Fixtures.words("Animals", word(1, 1, 1001, 0, 0), word(2, 1, 1002, 0, 0), word(3, 1, 1003, 0, 0), word(4, 1, 0, 0, 0));

        // Filter 1 with no word above two mistakes gives nosuchword, and OK starts nothing.
        ReviewingActivity activity = startReview(0, 1, 0);
        assertEquals(activity.getString(R.string.nosuchword), dialogMessage());
        assertNull(pressOk(activity));

        // The all-categories count leaves out the word not learned yet.
        activity = startReview(0, 0, 0);
        // Only words 1 to 3 count here, and three is too few, so notenoughtwords shows.
        assertEquals(activity.getString(R.string.notenoughtwords), dialogMessage());
        assertNull(pressOk(activity));

        // Animals alone counts all four of its words, one short of the default five, so the dialog
        // offers 4 and OK starts the one-category screen with number "4".
        activity = startReview(0, 0, 1);
        assertEquals("There is only 4 words with these attributes.", dialogMessage());
        Intent intent = pressOk(activity);
        assertEquals(LangToEnglishWordType.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("number"));
        assertEquals("Animals", intent.getStringExtra("index"));
    }

    /**
     * Filter 1 counts and asks only the Learning mistakes (words 1-4), not the Practising ones (5, 6), nor the
     * other learned words; answers are saved, and the word not learned yet (7) stays in its file.
     */
    @Test
    public void allCategoriesLearningReviewAsksItsModesMistakeWordsAndSavesMistakes() {
        Fixtures.words("Animals", word(1, 1, 1001, 3, 0), word(2, 1, 1002, 3, 0), word(3, 1, 1003, 3, 0), word(4, 1, 1004, 3, 0),
                word(5, 1, 1005, 0, 3), word(6, 1, 1006, 0, 3), word(7, 1, 0, 0, 0));
        Fixtures.words("Food", learned(2, 11, 22));

        ReviewingActivity activity = startReview(0, 1, 0);
        // Only words 1 to 4 have Learning mistakes above two; words 5 and 6 and Food's twelve
        // clean words are left out.
        assertEquals("There is only 4 words with these attributes.", dialogMessage());
        Intent intent = pressOk(activity);
        assertEquals("4", intent.getStringExtra("number"));
        LangToEnglishReviewing quiz = Robolectric.buildActivity(LangToEnglishReviewing.class, intent).setup().get();

        List<Integer> asked = new ArrayList<>();
        for (int round = 0; round < 4; round++) {
            // Round 0 is answered wrong and the other three right.
            asked.add(answer(quiz, round > 0));
        }
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(1, 2, 3, 4)));
        assertFinishedToCategories(quiz);
        for (int id = 1; id <= 4; id++) {
            // The word missed in round 0 goes from 3 Learning mistakes to 4 in field 6; right
            // answers reset theirs to 0.
            assertEquals(id == asked.get(0) ? "4" : "0", Fixtures.storedWord("Animals", id)[6]);
        }
        // Word 5 keeps its 3 Practising mistakes in field 7, untouched by a Learning review.
        assertEquals("3", Fixtures.storedWord("Animals", 5)[7]);
        // All seven words stay in the file, unlearned word 7 included.
        assertEquals(7, Fixtures.read("AnimalsWordsDatabase.txt").size());
    }

    /** One category asks its words not learned yet too, as ReviewingActivity counted them, and keeps them on disk. */
    @Test
    public void oneCategoryLearningReviewRunsToTheEndAndSavesMistakes() {
        Fixtures.words("Animals", word(1, 1, 1001, 0, 0), word(2, 1, 1002, 0, 0), word(3, 1, 0, 0, 0), word(4, 1, 0, 0, 0), word(5, 1, 0, 0, 0));

        // Five words meet the default count of five, so the review starts at once with no dialog.
        Intent intent = shadowOf(startReview(0, 0, 1)).getNextStartedActivity();
        LangToEnglishWordType quiz = Robolectric.buildActivity(LangToEnglishWordType.class, intent).setup().get();
        int wrong = answer(quiz, false);
        for (int round = 1; round < 5; round++) {
            answer(quiz, true);
        }
        assertFinishedToCategories(quiz);
        assertEquals(5, Fixtures.read("AnimalsWordsDatabase.txt").size());
        // One wrong answer from 0 mistakes leaves field 6 at "1".
        assertEquals("1", Fixtures.storedWord("Animals", wrong)[6]);
    }

    /** One quiz round answered right gives four words times of their own, so the time filter counts and asks four. */
    @Test
    public void oneLearningRoundGivesTheTimeFilterFourWords() {
        Fixtures.words("Animals", word(1, 1, 0, 0, 0), word(2, 1, 0, 0, 0), word(3, 1, 0, 0, 0), word(4, 1, 0, 0, 0), word(5, 1, 0, 0, 0));
        // Opening LearningActivity straight with the category name skips the list; four clicks on
        // the last root child walk the round and start the quiz.
        Activity learning = Robolectric.buildActivity(LearningActivity.class,
                new Intent(Fixtures.app(), LearningActivity.class).putExtra("index", "Animals")).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) learning.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 4; i++) {
            root.getChildAt(root.getChildCount() - 1).performClick();
        }
        Intent quizIntent = shadowOf(learning).getNextStartedActivity();
        LearningQuizActivity quiz = Robolectric.buildActivity(LearningQuizActivity.class, quizIntent).setup().get();
        for (int id : quizIntent.getIntArrayExtra("index")) {
            for (int button : new int[] {R.id.button4, R.id.button5, R.id.button6, R.id.button10}) {
                if (((Button) quiz.findViewById(button)).getText().toString().equals("en" + id)) {
                    // Each round clicks the choice matching the id at its place in the index
                    // extra, relying on the quiz asking words in that order.
                    quiz.findViewById(button).performClick();
                }
            }
            quiz.findViewById(R.id.button11).performClick();
        }

        // Earliest learned over all categories counts only the four words the quiz gave times,
        // word 5 still being at 0, so the dialog offers 4.
        ReviewingActivity activity = startReview(0, 2, 0);
        assertEquals("There is only 4 words with these attributes.", dialogMessage());
        LangToEnglishReviewing review = Robolectric.buildActivity(LangToEnglishReviewing.class, pressOk(activity)).setup().get();
        Set<Integer> asked = new HashSet<>();
        for (int round = 0; round < 4; round++) {
            asked.add(answer(review, true));
        }
        // Four distinct ids show each timed word was asked once.
        assertEquals(4, asked.size());
    }

    /** "Earliest learned" asks the oldest learned words first, "Recently learned" the newest, for all categories and for one. */
    @Test
    public void timeFiltersAskTheLearnedWordsInTimeOrder() {
        Fixtures.words("Animals", word(1, 1, 1003, 0, 0), word(2, 1, 1001, 0, 0), word(3, 1, 1006, 0, 0),
                word(4, 1, 1002, 0, 0), word(5, 1, 1005, 0, 0), word(6, 1, 1004, 0, 0), word(7, 1, 0, 0, 0));
        // Ascending time gives 2 (1001), 4 (1002), 1 (1003), 6 (1004), 5 (1005); word 3 at 1006
        // falls past the default five.
        ReviewingActivity earliest = startReview(0, 2, 0);
        assertEquals(earliest.getString(R.string.earliestlearned), ((Spinner) earliest.findViewById(R.id.spinner2)).getSelectedItem());
        Activity first = Robolectric.buildActivity(LangToEnglishReviewing.class, shadowOf(earliest).getNextStartedActivity()).setup().get();
        // Recently learned for Animals orders by descending time: 3 (1006), 5, 6, 1, 4, leaving
        // out word 2 and word 7 with time 0.
        ReviewingActivity recent = startReview(0, 3, 1);
        assertEquals(recent.getString(R.string.recentlylearned), ((Spinner) recent.findViewById(R.id.spinner2)).getSelectedItem());
        Activity[] quizzes = {first, Robolectric.buildActivity(LangToEnglishWordType.class, shadowOf(recent).getNextStartedActivity()).setup().get()};
        List<List<Integer>> asked = Arrays.asList(new ArrayList<Integer>(), new ArrayList<Integer>());
        for (int i = 0; i < 2; i++) {
            for (int round = 0; round < 5; round++) {
                asked.get(i).add(answer(quizzes[i], true));
            }
        }
        assertEquals(Arrays.asList(Arrays.asList(2, 4, 1, 6, 5), Arrays.asList(3, 5, 6, 1, 4)), asked);
    }

    /** An unlocked paid category's learned words are counted, but the Learning and Practising reviews of all categories read free ones only: they say so and close. */
    @Test
    public void allCategoriesReviewWithOnlyPaidWordsSaysSoAndCloses() {
        // Replaces setUp's categories with Animals alone, unlocked and marked paid.
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "Animals", true, 1, "null"));
        Fixtures.words("Animals", learned(1, 1, 5));
        List<Class<? extends Activity>> screens = Arrays.asList(LangToEnglishReviewing.class, PracticingReviewingActivity.class);
        for (int mode = 0; mode < 2; mode++) {
            // ReviewingActivity counts the five learned words and starts the review without a
            // dialog, but the review shows nosuchword and finishes.
            Activity review = Robolectric.buildActivity(screens.get(mode), shadowOf(startReview(mode, 0, 0)).getNextStartedActivity()).setup().get();
            assertEquals(review.getString(R.string.nosuchword), ShadowToast.getTextOfLatestToast());
            assertTrue(review.isFinishing());
        }
    }
}
