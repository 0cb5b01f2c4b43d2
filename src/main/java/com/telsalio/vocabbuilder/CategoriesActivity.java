/*
 * Builds the category screen from categoryDatabase.txt. showCategories reloads the file through
 * loadCategories, clears categoryList, and adds for each category a title, its four percentages
 * and a scrolling row of buttons. Every button goes through open, which starts its screen only for
 * an unlocked category and otherwise shows the locked toast. onCreate must find categoryList
 * before the first showCategories and can check categories only after it. The action bar spinner
 * swaps this screen for ReviewingActivity, and the options menu opens AboutActivity.
 */
package com.telsalio.vocabbuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: lists the categories of categoryDatabase.txt in file order and opens their
 * Learning, Practising, Listening, Writing and bonus song screens, and reads them again each time
 * it comes back to the front. With no categories stored, the About screen opens to download them.
 */
public class CategoriesActivity extends AppCompatActivity {
    /**
     * Id given to the About menu item in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected; any other item goes to the superclass.
     */
    private static final int ABOUT_ITEM = 1;
    private List<Category> categories;
    private LinearLayout categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        ActionBar actionBar = getSupportActionBar();
        // The bar colour comes from the color_string resource, which Color.parseColor must be able
        // to read as a colour, such as #RRGGBB.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, so the inflated switcher takes no layout params from a root;
        // setCustomView then places it in the bar.
        View v = inflater.inflate(R.layout.view_switcher, null);
        actionBar.setCustomView(v);
        Spinner spinner = v.findViewById(R.id.viewSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_layout_view, new String[] {"Learning", "Reviewing"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Index 0 is "Learning", this screen, so only picking index 1 leaves it.
        spinner.setSelection(0);
        // Android calls onItemSelected once the spinner first lays out with the selection set
        // above, so position 0 must do nothing or the screen would react to its own start.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 1) {
                    startActivity(new Intent(CategoriesActivity.this, ReviewingActivity.class));
                    // Finishing here means back from ReviewingActivity does not return to this
                    // screen; the two screens replace each other.
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // categoryList must be found before showCategories fills it, and categories is only set
        // once showCategories has called loadCategories.
        categoryList = findViewById(R.id.categoryList);
        showCategories();
        // First run: nothing has been downloaded yet.
        if (categories.isEmpty()) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The screen left may have changed the stored percentages and locks.
        showCategories();
    }

    /**
     * Reads categoryDatabase.txt (13 fields a line) into categories, in file order.
     */
    private void loadCategories() {
        // A fresh list on every call, so the reload in onRestart does not append the file twice; a
        // missing file leaves the list empty, and onCreate then opens the About screen.
        categories = new ArrayList<>();
        try {
            FileInputStream inputStream = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields follow Category.toString(): id, name, the four percentages, unlocked,
                // paidVersion, image, sound, lyrics, lasong and ensong.
                String[] s = line.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(s[0]);
                category.name = s[1];
                category.percentageOne = Integer.valueOf(s[2]);
                category.percentageTwo = Integer.valueOf(s[3]);
                category.percentageThree = Integer.valueOf(s[4]);
                category.percentageFour = Integer.valueOf(s[5]);
                // Boolean.valueOf gives true only for the text true, in any case; any other text
                // leaves the category locked.
                category.unlocked = Boolean.valueOf(s[6]);
                category.paidVersion = Integer.valueOf(s[7]);
                category.image = s[8];
                category.sound = s[9];
                category.lyrics = s[10];
                category.lasong = s[11];
                category.ensong = s[12];
                categories.add(category);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showCategories() {
        loadCategories();
        // Old rows are removed first, so each call shows the file's current state exactly once.
        categoryList.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            // The song screen goes on to the next category in the list, or nowhere after the last.
            final String nextName = i + 1 < categories.size() ? categories.get(i + 1).name : "empty";
            TextView title = new TextView(this);
            title.setTextSize(20);
            // A locked category's title gets the locked string in brackets after its name.
            title.setText(category.name + (category.unlocked ? "" : " (" + getString(R.string.locked) + ")"));
            categoryList.addView(title);
            TextView percentages = new TextView(this);
            percentages.setText(getString(R.string.title_activity_learning) + " " + category.percentageOne + " %, "
                    + getString(R.string.title_activity_practicing) + " " + category.percentageTwo + " %, "
                    + getString(R.string.listening) + " " + category.percentageThree + " %, "
                    + getString(R.string.title_activity_writing) + " " + category.percentageFour + " %");
            categoryList.addView(percentages);
            // A LinearLayout is horizontal by default, so the buttons sit side by side.
            LinearLayout buttons = new LinearLayout(this);
            addButton(buttons, R.string.title_activity_learning, category, LearningActivity.class);
            addButton(buttons, R.string.title_activity_practicing, category, PracticingWordTypesActivity.class);
            addButton(buttons, R.string.listening, category, ListeningWordTypeActivity.class);
            addButton(buttons, R.string.title_activity_writing, category, WritingActivity.class);
            // The text null in the lasong field marks a category without a song, and then no song
            // button is added.
            if (!category.lasong.equals("null")) {
                Button song = new Button(this);
                song.setText(R.string.song);
                song.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Besides its id, the song screen gets under category_name the next
                        // category's name, or the text empty after the last one.
                        open(category, new Intent(CategoriesActivity.this, SongActivity.class)
                                .putExtra("category_id", category.id).putExtra("category_name", nextName));
                    }
                });
                buttons.addView(song);
            }
            // The row keeps each button's natural width and scrolls sideways on a narrow screen.
            HorizontalScrollView row = new HorizontalScrollView(this);
            row.addView(buttons);
            categoryList.addView(row);
        }
    }

    /**
     * Adds a button that opens screen on the category, named by "index". The Practising and
     * Listening reviews get filter "0" and the category's word count as "number", so they ask
     * every word once.
     */
    private void addButton(LinearLayout buttons, int label, final Category category, final Class<?> screen) {
        // label is a string resource id; the listener captures category and screen, so each button
        // keeps its own pair.
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoriesActivity.this, screen).putExtra("index", category.name);
                // Only PracticingReviewingActivity and its subclasses get these extras. They are
                // strings because that screen parses them with
                // Integer.valueOf(getStringExtra(...)), and filter 0 makes it ask every word.
                if (PracticingReviewingActivity.class.isAssignableFrom(screen)) {
                    // The word count is taken at click time, so it matches the file as it is when
                    // the review opens.
                    intent.putExtra("wordType", "0").putExtra("number", wordCount(category));
                }
                open(category, intent);
            }
        });
        buttons.addView(button);
    }

    /** The number of lines, one a word, in the category's words file. */
    private String wordCount(Category category) {
        // A missing or unreadable file leaves count at 0 after the stack trace, so the text 0 is
        // returned.
        int count = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(category.name + "WordsDatabase.txt")));
            while (reader.readLine() != null) {
                count++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return String.valueOf(count);
    }

    private void open(Category category, Intent intent) {
        // Every button of a row, the song button included, goes through this check, so a locked
        // category's screens never open.
        if (category.unlocked) {
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group and order are Menu.NONE; only the id ties the item to onOptionsItemSelected.
        menu.add(Menu.NONE, ABOUT_ITEM, Menu.NONE, R.string.about);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ABOUT_ITEM) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
