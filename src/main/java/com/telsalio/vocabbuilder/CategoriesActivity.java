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
 * Learning, Writing and bonus song screens. With no categories stored, the About screen opens to
 * download them.
 */
public class CategoriesActivity extends AppCompatActivity {
    private static final int ABOUT_REQUEST = 1;
    private static final int ABOUT_ITEM = 1;
    private List<Category> categories;
    private LinearLayout categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.view_switcher, null);
        actionBar.setCustomView(v);
        Spinner spinner = (Spinner) v.findViewById(R.id.viewSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_layout_view, new String[] {"Learning", "Reviewing"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Index 0 is "Learning", this screen, so only picking index 1 leaves it.
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 1) {
                    startActivity(new Intent(CategoriesActivity.this, ReviewingActivity.class));
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categoryList = (LinearLayout) findViewById(R.id.categoryList);
        showCategories();
        // First run: nothing has been downloaded yet.
        if (categories.isEmpty()) {
            startActivityForResult(new Intent(this, AboutActivity.class), ABOUT_REQUEST);
        }
    }

    /**
     * Reads categoryDatabase.txt (13 fields a line) into categories, in file order.
     */
    private void loadCategories() {
        categories = new ArrayList<>();
        try {
            FileInputStream inputStream = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] s = line.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(s[0]);
                category.name = s[1];
                category.percentageOne = Integer.valueOf(s[2]);
                category.percentageTwo = Integer.valueOf(s[3]);
                category.percentageThree = Integer.valueOf(s[4]);
                category.percentageFour = Integer.valueOf(s[5]);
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
        categoryList.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            // The song screen goes on to the next category in the list, or nowhere after the last.
            final String nextName = i + 1 < categories.size() ? categories.get(i + 1).name : "empty";
            TextView title = new TextView(this);
            title.setTextSize(20);
            title.setText(category.name + (category.unlocked ? "" : " (" + getString(R.string.locked) + ")"));
            categoryList.addView(title);
            TextView percentages = new TextView(this);
            percentages.setText(getString(R.string.title_activity_learning) + " " + category.percentageOne + " %, "
                    + getString(R.string.title_activity_practicing) + " " + category.percentageTwo + " %, "
                    + getString(R.string.listening) + " " + category.percentageThree + " %, "
                    + getString(R.string.title_activity_writing) + " " + category.percentageFour + " %");
            categoryList.addView(percentages);
            LinearLayout buttons = new LinearLayout(this);
            Button learning = new Button(this);
            learning.setText(R.string.title_activity_learning);
            learning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(category, new Intent(CategoriesActivity.this, LearningActivity.class).putExtra("index", category.name));
                }
            });
            buttons.addView(learning);
            Button writing = new Button(this);
            writing.setText(R.string.title_activity_writing);
            writing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(category, new Intent(CategoriesActivity.this, WritingActivity.class).putExtra("index", category.name));
                }
            });
            buttons.addView(writing);
            if (!category.lasong.equals("null")) {
                Button song = new Button(this);
                song.setText(R.string.song);
                song.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(category, new Intent(CategoriesActivity.this, SongActivity.class)
                                .putExtra("category_id", category.id).putExtra("category_name", nextName));
                    }
                });
                buttons.addView(song);
            }
            categoryList.addView(buttons);
        }
    }

    private void open(Category category, Intent intent) {
        if (category.unlocked) {
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, ABOUT_ITEM, Menu.NONE, R.string.about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ABOUT_ITEM) {
            startActivityForResult(new Intent(this, AboutActivity.class), ABOUT_REQUEST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AboutActivity answers 4 when new content arrived.
        if (requestCode == ABOUT_REQUEST && resultCode == 4) {
            showCategories();
        }
    }
}
