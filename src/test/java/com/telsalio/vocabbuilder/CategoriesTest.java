/*
 * Robolectric tests of CategoriesActivity's list built from categoryDatabase.txt. They cover the
 * text the list shows, the screens its buttons start, locked categories, the last category's song,
 * the refresh after a reset in AboutActivity, and the menu and action-bar spinner. Views are found
 * by walking the list's view tree in child order, joining every TextView's text with '|' into one
 * string, and clicking by label and occurrence.
 */
package com.telsalio.vocabbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Depth-first in child order, so TextViews (Buttons too, being TextViews) are listed in
     * on-screen order.
     */
    private static List<TextView> views(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Every text, the last one included, is followed by '|', as the expected strings show.
     */
    private static String text(CategoriesActivity activity) {
        StringBuilder all = new StringBuilder();
        for (TextView view : views(activity.findViewById(R.id.categoryList), new ArrayList<TextView>())) {
            all.append(view.getText()).append('|');
        }
        return all.toString();
    }

    /** Clicks the n-th view (0-based) of the list whose text is label. */
    private static void click(CategoriesActivity activity, String label, int n) {
        for (TextView view : views(activity.findViewById(R.id.categoryList), new ArrayList<TextView>())) {
            // n counts down only on matching labels, and the post-decrement tests its old value,
            // so n = 0 picks the first match and n = 1 the second.
            if (view.getText().toString().equals(label) && n-- == 0) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Animals (id 3, unlocked, with a song), Food (id 5, unlocked, song "null") and Colours (id 8,
     * locked, paid flag 1, with a song).
     */
    private static void storeThree() {
        Category animals = new Category();
        animals.id = 3;
        animals.name = "Animals";
        animals.percentageOne = 50;
        animals.percentageFour = 25;
        animals.unlocked = true;
        animals.image = animals.sound = animals.lyrics = animals.ensong = "null";
        animals.lasong = "Song";
        Fixtures.write("categoryDatabase.txt", animals.toString(),
                Fixtures.category(5, "Food", true, 0, "null"),
                Fixtures.category(8, "Colours", false, 1, "Tune"));
    }

    @Test
    public void listsStoredCategoriesAndOpensTheirScreens() {
        storeThree();
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Only Animals and Colours, whose song field is not "null", get a Bonus song button, and
        // only locked Colours gets the locked suffix.
        assertEquals("Animals|Learning 50 %, Practising 0 %, Listening 0 %, Writing 25 %|Learning|Practising|Listening|Writing|Bonus song|"
                + "Food|Learning 0 %, Practising 0 %, Listening 0 %, Writing 0 %|Learning|Practising|Listening|Writing|"
                + "Colours (This category is locked)|Learning 0 %, Practising 0 %, Listening 0 %, Writing 0 %|Learning|Practising|Listening|Writing|Bonus song|",
                text(activity));
        // Showing the list must start no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Laid out on the default screen, each button of Animals' row keeps its least width and
        // lies on the screen or in a row that scrolls sideways to it.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = Fixtures.buttons(activity, 0);
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < row.getChildCount(); i++) {
            View button = row.getChildAt(i);
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            assertTrue(button.getWidth() >= button.getMinimumWidth() && button.getWidth() > 0);
            // Passes if the button ends within the screen width, or if its scrolling parent can
            // still move right and the button fits inside the row's own width.
            assertTrue(at[0] + button.getWidth() <= screen
                    || ((View) row.getParent()).canScrollHorizontally(1) && button.getRight() <= row.getWidth());
        }

        // Index 1 is Food's Learning button; the index extra carries the category name.
        click(activity, "Learning", 1);
        Intent learning = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), learning.getComponent().getClassName());
        assertEquals("Food", learning.getStringExtra("index"));

        click(activity, "Writing", 0);
        Intent writing = shadowOf(activity).getNextStartedActivity();
        assertEquals(WritingActivity.class.getName(), writing.getComponent().getClassName());
        assertEquals("Animals", writing.getStringExtra("index"));

        // Animals' song: the intent carries Animals' id 3 but the name of the next category, Food.
        click(activity, "Bonus song", 0);
        Intent song = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(3, song.getIntExtra("category_id", 0));
        assertEquals("Food", song.getStringExtra("category_name"));
    }

    @Test
    public void lockedCategoryOpensNothing() {
        storeThree();
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Index 2 is locked Colours' Learning button; Bonus song index 1 is Colours' since Food
        // has none.
        click(activity, "Learning", 2);
        click(activity, "Bonus song", 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("This category is locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastCategorysSongHasNoNextCategory() {
        // A single category, so its song has no category after it.
        Fixtures.write("categoryDatabase.txt", Fixtures.category(8, "Colours", true, 0, "Tune"));
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        click(activity, "Bonus song", 0);
        assertEquals("empty", shadowOf(activity).getNextStartedActivity().getStringExtra("category_name"));
    }

    /** After a reset and About's up arrow, the list shows the stored percentages and locks. */
    @Test
    public void listShowsTheResetWhenBackInFront() {
        storeThree();
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class).setup();
        // Menu item 1 starts About, as menuOpensAboutAndSpinnerOpensReviewing checks.
        shadowOf(controller.get()).clickMenuItem(1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.buttonResetStatistics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        // Bringing the list back to the front makes it reread the reset file: all percentages are
        // zero and Food is now shown locked.
        controller.pause().stop().restart().resume();
        assertEquals("Animals|Learning 0 %, Practising 0 %, Listening 0 %, Writing 0 %|Learning|Practising|Listening|Writing|Bonus song|"
                + "Food (This category is locked)|Learning 0 %, Practising 0 %, Listening 0 %, Writing 0 %|Learning|Practising|Listening|Writing|"
                + "Colours (This category is locked)|Learning 0 %, Practising 0 %, Listening 0 %, Writing 0 %|Learning|Practising|Listening|Writing|Bonus song|",
                text(controller.get()));
    }

    @Test
    public void menuOpensAboutAndSpinnerOpensReviewing() {
        storeThree();
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(1);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The spinner sits in the action bar's custom view and starts on Learning; selecting item
        // 1 starts ReviewingActivity and finishes the list.
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.viewSpinner);
        assertEquals("Learning", spinner.getSelectedItem());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReviewingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
