/*
 * Tests the spelling screens: WritingActivity opened from the category list, and the two Writing
 * review activities. Each test writes category lines and word files through Fixtures, builds a
 * screen from an intent, then taps letter tiles, clicks controls and reads the answer field's text
 * and colour. writing and spell set up category A holding one word. reviewIntent supplies the
 * wordType, number and index extras that the review screens read, and timed sets a word's learned
 * time. click and next flush the main looper after each click, so the screen's posted updates are
 * visible to the assertions that follow.
 */
package com.telsalio.vocabbuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The spelling screens: WritingActivity and the Writing reviews. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest {
    /**
     * Answer text colours: RED after a wrong full-length attempt, GREEN after a right one.
     */
    private static final int RED = Color.parseColor("#e80000");
    private static final int GREEN = Color.parseColor("#00e836");

    // WritingActivity from the category list: the tiles spell the word, and the score reaches the disk.
    @Test
    public void spellingFromTheCategoryListSavesTheScore() {
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "Home", true, 0, "null"));
        Fixtures.words("Home", Fixtures.word(11, 1, "house", "dom"), Fixtures.word(12, 1, "cat", "kot"));
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Clicks the first row's fourth child, then builds WritingActivity from the intent that
        // click recorded.
        Fixtures.buttons(list, 0).getChildAt(3).performClick();
        idle();
        Activity writing = Robolectric.buildActivity(WritingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Which word is asked first is not fixed, so the answer is chosen from the prompt on
        // screen.
        String lang = text(writing, R.id.textView12).equals("house") ? "dom" : "kot";
        // One tile per answer letter, sorted by enabledLabels: "dom" gives [d, m, o].
        assertEquals(lang.equals("dom") ? "[d, m, o]" : "[k, o, t]", enabledLabels(writing));

        // split("") yields one string per character, so "dom" taps d, o, m.
        Fixtures.tap(writing, lang.split(""));
        assertEquals(GREEN, edit(writing).getCurrentTextColor());
        // Index 17 of the stored word becomes "true", and the category's index 5 becomes 50,
        // because one of its two words is right.
        assertEquals("true", Fixtures.storedWord("Home", lang.equals("dom") ? 11 : 12)[17]);
        assertEquals("50", Fixtures.read("categoryDatabase.txt").get(0).split(";")[5]);
        next(writing);
        assertEquals("Correct words - 1/2 (50 %)", text(writing, R.id.textView18));
    }

    // A wrong full-length attempt turns red and counts a mistake; erase then prefills one more
    // letter per miss and takes its tiles.
    @Test
    public void wrongAttemptTurnsRedAndEraseGivesTheHint() {
        Activity writing = writing("kot");
        // Full length but wrong; the stored word's index 9 counts the mistake.
        Fixtures.tap(writing, "t", "o", "k");
        assertEquals(RED, edit(writing).getCurrentTextColor());
        assertEquals("1", Fixtures.storedWord("A", 1)[9]);
        // After one miss, erase prefills "k" and takes its tile. After a second miss ("kto"),
        // erase prefills "ko", leaving only the t tile.
        click(writing, R.id.button16);
        assertEquals("k", edit(writing).getText().toString());
        assertEquals("[o, t]", enabledLabels(writing));
        Fixtures.tap(writing, "t", "o");
        click(writing, R.id.button16);
        assertEquals("ko", edit(writing).getText().toString());
        assertEquals("[t]", enabledLabels(writing));
    }

    // Backspace takes off the last tile (a combined letter whole) and gives its tile back; taking
    // a letter off a wrong full-length attempt cancels the hint that attempt earned.
    @Test
    public void backspaceGivesTheTileBackAndCancelsTheAttempt() {
        Activity writing = writing("ka\u0301t");
        Fixtures.tap(writing, "k", "a\u0301");
        // Backspace removes the whole accented-a tile, not just its accent, and enables that tile
        // again.
        click(writing, R.id.button8);
        assertEquals("k", edit(writing).getText().toString());
        assertEquals("[a\u0301, t]", enabledLabels(writing));
        click(writing, R.id.button8);
        // An empty field shows the click_all prompt, all three tiles are enabled again, and
        // backspace is hidden.
        assertEquals(writing.getString(R.string.click_all), edit(writing).getText().toString());
        assertEquals(3, enabledLabels(writing).split(",").length);
        assertEquals(View.GONE, writing.findViewById(R.id.button8).getVisibility());
        Fixtures.tap(writing, "k", "t", "a\u0301");
        click(writing, R.id.button8);
        Fixtures.tap(writing, "a\u0301");
        click(writing, R.id.button16);
        assertEquals("k", edit(writing).getText().toString());
    }

    // Unlock: learning, practising and listening average at least 75 and the spelling score
    // reaches 10; yes opens the newly unlocked category.
    @Test
    public void unlockDialogOpensTheNextCategory() {
        // Indexes 2 to 4 average (80 + 75 + 69) / 3 ≈ 74.7, below 75, so spelling the one word
        // shows no dialog.
        spell("kot", "1;A;80;75;69;0;true;0;null;null;null;null;null", "2;B;0;0;0;0;false;0;null;null;null;null;null");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An average of exactly 75 passes, but B carries 1 at index 7, and it stays locked with no
        // dialog.
        spell("kot", "1;A;80;75;70;0;true;0;null;null;null;null;null", "2;B;0;0;0;0;false;1;null;null;null;null;null");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Index 6 of B's line holds its unlock flag.
        assertEquals("false", Fixtures.read("categoryDatabase.txt").get(1).split(";")[6]);

        // With 0 at B's index 7, the same scores unlock B, save index 6 as "true", and show the
        // unlocked message.
        Activity writing = spell("kot", "1;A;80;75;70;0;true;0;null;null;null;null;null", "2;B;0;0;0;0;false;0;null;null;null;null;null");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(writing.getString(R.string.unlocked), shadowOf(dialog).getMessage().toString());
        assertEquals("true", Fixtures.read("categoryDatabase.txt").get(1).split(";")[6]);
        // Yes starts LearningActivity for B by name and finishes the spelling screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(writing).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B", next.getStringExtra("index"));
        assertTrue(writing.isFinishing());
    }

    // Completion (the four percentages sum to 400): a free next category gets the congratulation,
    // a paid one the offer whose "buy" opens the market; the last category gets neither.
    @Test
    public void completionDialogsOfferTheNextCategory() {
        // 100 + 100 + 100, plus the 100 that spelling the only word earns, sums to 400. A has no
        // next category, so no dialog shows.
        spell("kot", "1;A;100;100;100;0;true;0;null;null;null;null;null");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity writing = spell("kot", "1;A;100;100;100;0;true;0;null;null;null;null;null", "2;B;0;0;0;0;true;0;null;null;null;null;null");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(writing.getString(R.string.youhavelearned), shadowOf(dialog).getMessage().toString());
        // The negative button of the congratulation closes the spelling screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(writing.isFinishing());

        // B is locked with 1 at index 7, so the completion offer shows instead. Its positive
        // button starts a VIEW intent for the market_uri resource.
        writing = spell("kot", "1;A;100;100;100;0;true;0;null;null;null;null;null", "2;B;0;0;0;0;false;1;null;null;null;null;null");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(writing.getString(R.string.youhavecompleted), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent buy = shadowOf(writing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(writing.getString(R.string.market_uri), buy.getDataString());
    }

    // A Writing review of all categories runs to its finished toast.
    @Test
    public void writingReviewRunsToTheEnd() {
        review(WritingReviewingActivity.class);
    }

    // A Writing review of one category runs to its finished toast.
    @Test
    public void writingWordTypeReviewRunsToTheEnd() {
        review(WritingWordTypesActivity.class);
    }

    // A combined letter that occurs twice gets two tiles, so the word can be
    // completed.
    @Test
    public void repeatedCombinedLetterGetsATileEach() {
        // The accented a occurs twice, so four tiles are expected: b, á, b, á.
        String word = "ba\u0301ba\u0301";
        // Each pass rewrites the category and word files, so both review screens start from the
        // same data.
        for (Class<? extends Activity> screen : Arrays.asList(WritingReviewingActivity.class, WritingWordTypesActivity.class)) {
            Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "A", true, 0, "null"));
            Fixtures.words("A", timed(Fixtures.word(1, 1, "dad", word), 100));
            Activity review = Robolectric.buildActivity(screen, reviewIntent(screen, "0", "1")).setup().get();
            // A tile list keyed by letter would drop the second accented a and leave the word
            // impossible to finish.
            assertEquals(4, Fixtures.tiles(review).size());
            Fixtures.tap(review, "b", "a\u0301", "b", "a\u0301");
            assertEquals(GREEN, edit(review).getCurrentTextColor());
        }
    }

    // After the next word, backspace gives back the tile on screen, not an old
    // word's tile.
    @Test
    public void backspaceOnTheNextWordEnablesItsOwnTile() {
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "A", true, 0, "null"));
        Fixtures.words("A", timed(Fixtures.word(1, 1, "cat", "kot"), 100), timed(Fixtures.word(2, 1, "current", "tok"), 200));
        // The extras ask for three words, but the category holds only two.
        Activity review = Robolectric.buildActivity(WritingWordTypesActivity.class, reviewIntent(WritingWordTypesActivity.class, "0", "3")).setup().get();
        Fixtures.tap(review, lang(review).split(""));
        next(review);
        // The second word's letters are read after next, so they belong to the word on screen.
        String[] letters = lang(review).split("");
        Fixtures.tap(review, letters[0], letters[1]);
        click(review, R.id.button8);
        // Backspace leaves the first tapped letter and enables the second letter's tile. "kot" and
        // "tok" share letters, so the check is that the label is among the enabled tiles.
        assertEquals(letters[0], edit(review).getText().toString());
        assertTrue(enabledLabels(review).contains(letters[1]));
    }

    // The time filters of the one-category review leave never-learned words out.
    @Test
    public void timeFilterOfWordTypeReviewSkipsUnlearnedWords() {
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "A", true, 0, "null"));
        // Word 1 gets no time, which makes it a never-learned word; only word 2 is timed.
        Fixtures.words("A", Fixtures.word(1, 1, "never", "nie"), timed(Fixtures.word(2, 1, "cat", "kot"), 100));
        // The order is shuffled, so a never-learned word in the set would show within a few starts.
        for (int i = 0; i < 10; i++) {
            // wordType "2" is a time filter, number "1" asks one word.
            Activity review = Robolectric.buildActivity(WritingWordTypesActivity.class, reviewIntent(WritingWordTypesActivity.class, "2", "1")).setup().get();
            assertEquals("cat", text(review, R.id.textView12));
        }
    }

    // ReviewingActivity counts the learned words of an unlocked paid category,
    // which the all-categories Writing review does not read; the review says so and closes.
    @Test
    public void writingReviewWithNoWordOfItsOwnSaysSoAndCloses() {
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "A", true, 1, "null"));
        // Five timed words in a category built with 1 as Fixtures.category's fourth argument.
        Word[] words = new Word[5];
        for (int i = 0; i < 5; i++) {
            words[i] = timed(Fixtures.word(i + 1, 1, "w" + i, "a"), 100 + i);
        }
        Fixtures.words("A", words);
        ReviewingActivity reviewing = Robolectric.buildActivity(ReviewingActivity.class).setup().get();
        ((Spinner) reviewing.findViewById(R.id.spinner)).setSelection(3);
        // Called as the start control's handler, with no view.
        reviewing.startTraining(null);
        // The review is built from ReviewingActivity's intent; it finds none of its own words,
        // shows nosuchword and finishes.
        Activity review = Robolectric.buildActivity(WritingReviewingActivity.class, shadowOf(reviewing).getNextStartedActivity()).setup().get();
        assertEquals(review.getString(R.string.nosuchword), ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
    }

    // The time filters ask the oldest (2) or newest (3) learned words, in order.
    @Test
    public void timeFiltersAskTheWordsInTimeOrder() {
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "A", true, 0, "null"));
        // Times are written out of order, and each word's name carries its time, so the prompts
        // show the order asked.
        long[] times = {300, 100, 600, 200, 500, 400};
        Word[] words = new Word[6];
        for (int i = 0; i < 6; i++) {
            words[i] = timed(Fixtures.word(i + 1, 1, "w" + times[i], "a"), times[i]);
        }
        Fixtures.words("A", words);
        for (Class<? extends Activity> screen : Arrays.asList(WritingReviewingActivity.class, WritingWordTypesActivity.class)) {
            // wordType "2" asks the oldest four from 100 upward; "3" asks the newest four from 600
            // downward.
            assertEquals("[w100, w200, w300, w400]", asked(screen, "2"));
            assertEquals("[w600, w500, w400, w300]", asked(screen, "3"));
        }
    }

    /** The prompts of a four-word review, in the order asked. */
    private static String asked(Class<? extends Activity> screen, String wordType) {
        // number "4" makes the screen ask four words, and next is clicked after each prompt is
        // read.
        Activity review = Robolectric.buildActivity(screen, reviewIntent(screen, wordType, "4")).setup().get();
        List<String> prompts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            prompts.add(text(review, R.id.textView12));
            next(review);
        }
        return prompts.toString();
    }

    private void review(Class<? extends Activity> screen) {
        Fixtures.write("categoryDatabase.txt", Fixtures.category(1, "A", true, 0, "null"));
        Fixtures.words("A", timed(Fixtures.word(1, 1, "cat", "kot"), 100), timed(Fixtures.word(2, 1, "house", "dom"), 200));
        Activity review = Robolectric.buildActivity(screen, reviewIntent(screen, "0", "2")).setup().get();
        // Both words are spelled right, one per round, and next after the second word ends the
        // review with the finished toast and a start of CategoriesActivity.
        for (int round = 0; round < 2; round++) {
            Fixtures.tap(review, lang(review).split(""));
            assertEquals(GREEN, edit(review).getCurrentTextColor());
            next(review);
        }
        assertEquals(review.getString(R.string.reviewingFinished), ShadowToast.getTextOfLatestToast());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
    }

    private static Intent reviewIntent(Class<? extends Activity> screen, String wordType, String number) {
        return new Intent(Fixtures.app(), screen).putExtra("wordType", wordType).putExtra("number", number).putExtra("index", "A");
    }

    private static Word timed(Word word, long time) {
        // Sets the learned time directly and returns the same Word, so calls can be nested inside
        // Fixtures.words.
        word.time = time;
        return word;
    }

    private static String lang(Activity review) {
        // Maps the prompt to its answer; any prompt other than cat or house is taken as the "tok"
        // word.
        return text(review, R.id.textView12).equals("cat") ? "kot" : text(review, R.id.textView12).equals("house") ? "dom" : "tok";
    }

    /** WritingActivity on category A, holding the one word lang, with the given category lines. */
    private static Activity writing(String lang, String... categories) {
        // With no category lines given, a single category A line is written.
        Fixtures.write("categoryDatabase.txt", categories.length > 0 ? categories : new String[]{Fixtures.category(1, "A", true, 0, "null")});
        Fixtures.words("A", Fixtures.word(1, 1, "word", lang));
        Fixtures.registerErrorSound();
        return Robolectric.buildActivity(WritingActivity.class, new Intent(Fixtures.app(), WritingActivity.class).putExtra("index", "A")).setup().get();
    }

    private static Activity spell(String lang, String... categories) {
        Activity writing = writing(lang, categories);
        // Taps every letter in order, so the word is always spelled right.
        Fixtures.tap(writing, lang.split(""));
        return writing;
    }

    /**
     * Labels are sorted so the comparison does not depend on the tile order.
     */
    private static String enabledLabels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (Button tile : Fixtures.tiles(activity)) {
            if (tile.isEnabled()) {
                labels.add(tile.getText().toString());
            }
        }
        java.util.Collections.sort(labels);
        return labels.toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The layout's last view is the next control. */
    private static void next(Activity activity) {
        // The content view's first child is the layout root; adding a view after the next control
        // would make this click that view instead.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        idle();
    }

    private static TextView edit(Activity activity) {
        return activity.findViewById(R.id.editText);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
