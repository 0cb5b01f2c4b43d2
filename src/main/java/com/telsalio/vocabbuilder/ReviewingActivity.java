/*
 * Builds the review setup screen. Four spinners pick a training mode, a word filter, a category
 * and a session length, and the screen then launches one of eight review activities. onCreate
 * fills the category list with a leading "all categories" entry, followed by the unlocked
 * categories read from categoryDatabase.txt; that same list later decides which word files are
 * read. startTraining reads the spinner selections and hands off to loadAllWordsAndRun or
 * loadCertainWordsAndRun, which parse semicolon-separated word files into the shared list, apply
 * the filter, and show a dialog instead of launching when fewer than four words match. The
 * launched activity receives only string extras (filter, count and, for one category, its name),
 * never the list itself.
 */
package com.telsalio.vocabbuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReviewingActivity extends AppCompatActivity {

    /**
     * Set up in onCreate and read in startTraining. An ArrayAdapter reports each item's position
     * as its id, so the selected id of trainingTypeSpinner and wordTypeSpinner is the index into
     * its string array.
     */
    private Spinner trainingTypeSpinner, wordTypeSpinner, selectCategory, numberOfWords;
    /**
     * Index 0 is the "all categories" placeholder, added first in onCreate. Later entries come
     * from loadCategories, which adds only unlocked categories, so selectCategory lists names in
     * this same order.
     */
    private List<Category> categories;
    /**
     * Help panel that is hidden on later visits once its close button has stored showHelpReviewing
     * as false.
     */
    private RelativeLayout layout;
    /**
     * Filled by the two load methods and cleared at the start of each, so a second tap on start
     * does not count words from an earlier attempt. Its size decides which dialog appears and what
     * count is sent when fewer words exist than were requested.
     */
    private List<Word> list;


    /**
     * Wiring order matters: the placeholder and the loaded categories must be in place before the
     * category adapter is built from them. The other steps (switcher, help panel, font, remaining
     * spinners) are independent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewing);

        // Color.parseColor throws IllegalArgumentException if the color_string resource is not a
        // colour it can parse, which would stop onCreate here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));

        // Replaces the action bar title with a custom view holding a spinner that switches between
        // the learning and reviewing screens.
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_switcher, null);
        actionBar.setCustomView(v);
        Spinner spinner = v.findViewById(R.id.viewSpinner);
        ArrayAdapter<String> adapterSwitch = new ArrayAdapter<String>(this, R.layout.my_spinner_layout_view, new String[] {"Learning", "Reviewing"});
        adapterSwitch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSwitch);
        // Position 1 marks this screen as the current one. A Spinner also reports its initial
        // selection to the listener, which is why the listener acts only on position 0.
        spinner.setSelection(1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Choosing the first entry opens CategoriesActivity and finishes this activity, so
                // Back from there does not return here.
                if(pos == 0) {
                    Intent intent = new Intent(ReviewingActivity.this, CategoriesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        layout = findViewById(R.id.linearLayout10);
        list = new ArrayList<>();

        // The default of true means the help panel shows on every visit until the user dismisses
        // it once.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(!sharedPreferences.getBoolean("showHelpReviewing", true))
            layout.setVisibility(View.GONE);

        ImageButton imageButton = findViewById(R.id.imageButton2);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel at once and persists the choice, so every later onCreate starts
                // with the panel gone.
                layout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ReviewingActivity.this).edit();
                editor.putBoolean("showHelpReviewing", false).commit();
                editor.apply();
            }
        });

        TextView textView = findViewById(R.id.textView13);
        // Loads arial.ttf from the app's assets on each creation; the typeface is applied only to
        // this one label.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
        textView.setTypeface(typeface);


        // Built before loadCategories runs so that it keeps index 0. startTraining recognises it
        // by comparing the selected name with the same string resource, and loadAllWordsAndRun
        // starts its loop at 1 to skip it.
        categories = new ArrayList<>();
        Category category = new Category();
        category.name = getString(R.string.allcategories);
        category.id = 0;
        categories.add(category);

        // Must run before categoryNames is built below, because that array is sized and filled
        // from categories.
        loadCategories();

        // The order of these four strings fixes the trainingType codes: 0 learning, 1 practicing,
        // 2 listening, 3 writing. Both load methods use these codes to pick a mistake counter and
        // a target activity.
        trainingTypeSpinner = findViewById(R.id.spinner);
        ArrayAdapter<String> trainingTypeAdapter = new ArrayAdapter<>(this,
                R.layout.my_spinner_layout, new String[] {
                getString(R.string.title_activity_learning),
                getString(R.string.title_activity_practicing),
                getString(R.string.listening),
                getString(R.string.title_activity_writing)
        });
        trainingTypeSpinner.setAdapter(trainingTypeAdapter);

        // Positions give the wordType codes used in the load methods' filter switches: 0 all
        // words, 1 the three-mistakes filter, 2 and 3 the two time-based filters, named after
        // their string resources.
        wordTypeSpinner = findViewById(R.id.spinner2);
        // The review screens ask filter 2 in ascending time (earliest learned first) and filter 3
        // in descending time (most recently learned first).
        ArrayAdapter<String> wordTypeAdapter = new ArrayAdapter<>(this,
                R.layout.my_spinner_layout, new String[] {
                getString(R.string.allwords),
                getString(R.string.threemistakes),
                getString(R.string.earliestlearned),
                getString(R.string.recentlylearned)
        });
        wordTypeSpinner.setAdapter(wordTypeAdapter);


        selectCategory = findViewById(R.id.spinner3);
        // Copies names in list order, so spinner position i shows categories.get(i).name.
        // startTraining identifies the choice by name, not by position.
        String[] categoryNames = new String[categories.size()];
        for(int i = 0; i < categories.size(); i++)
            categoryNames[i] = categories.get(i).name;
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this,
                R.layout.my_spinner_layout, categoryNames);
        selectCategory.setAdapter(categoryAdapter);

        // Each entry is parsed back to an int in startTraining, so every value here must stay a
        // plain decimal number.
        numberOfWords = findViewById(R.id.spinner4);
        ArrayAdapter<String> numberAdapter = new ArrayAdapter<>(this,
                R.layout.my_spinner_layout, new String[] {
                "5",
                "10",
                "15",
                "20",
                "25",
                "30"
        });
        numberOfWords.setAdapter(numberAdapter);
    }

    /**
     * Takes a View so it can serve as a click handler. If the placeholder name is selected, words
     * come from every unlocked category; any other name reads only that category's own word file.
     */
    public void startTraining(View v) {
        // The long id is narrowed to int; with ArrayAdapter it equals the position, so it is 0 to
        // 3.
        int trainingType = (int)trainingTypeSpinner.getSelectedItemId();
        int wordType = (int)wordTypeSpinner.getSelectedItemId();
        // The displayed name is used both to detect the placeholder and, in the other branch, to
        // build the word file name.
        String categoryName = (String)selectCategory.getSelectedItem();
        // Round-trips the spinner text to a number, for example "15" becomes 15, which is later
        // compared with the count of matching words.
        int number = Integer.valueOf(String.valueOf(numberOfWords.getSelectedItem()));

        if(categoryName.equals(getString(R.string.allcategories))) {
            switch(wordType) {
                case 0: if(!loadAllWordsAndRun(wordType, number, trainingType))
                    return;
                    break;
                case 1: if(!loadAllWordsAndRun(wordType, number, trainingType))
                    return;
                    break;
                case 2: if(!loadAllWordsAndRun(wordType, number, trainingType))
                    return;
                    break;
                case 3: if(!loadAllWordsAndRun(wordType, number, trainingType))
                    return;
                    break;
            }
        } else {
            loadCertainWordsAndRun(wordType, number, trainingType, categoryName);
        }
    }

    /**
     * Each line is split on ';'. Field 1 is the name and field 6 the unlocked flag.
     * Boolean.valueOf yields true only for "true" ignoring case, so any other text leaves the
     * category out. A line with fewer than seven fields throws ArrayIndexOutOfBoundsException,
     * which these IO catches do not handle. If the file is missing, only a stack trace is printed
     * and the list keeps just the placeholder.
     */
    private void loadCategories() {
        try {
            FileInputStream inputStream = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                String s[] = line.split(";");
                Category category = new Category();
                category.name = s[1];
                category.unlocked = Boolean.valueOf(s[6]);
                if(category.unlocked)
                    categories.add(category);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explicitly reopens CategoriesActivity and finishes this screen instead of relying on the
     * back stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(ReviewingActivity.this, CategoriesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The home button behaves like Back and returns true to mark the event handled; every other
     * item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(ReviewingActivity.this, CategoriesActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Collects words from every unlocked category into list, applies the filter wordType, checks
     * the count and launches the review activity for trainingType. Returns false only when too
     * few words were found. An IO failure also ends in true without starting anything.
     */
    private boolean loadAllWordsAndRun(int wordType, int number, int trainingType) {
        // TreeMap iterates its keys in ascending order, so words are held sorted by their time
        // value. A later word with the same time replaces the earlier one, leaving a single word
        // per time. Only filters 2 and 3 put words here.
        Map<Long, Word> map = new TreeMap<>();
        list.clear();
        try {
            // Starts at 1 to skip the placeholder and builds each file name as the category name
            // plus "WordsDatabase.txt". A missing file throws FileNotFoundException, which leaves
            // the loop at once, so categories after it are not read and nothing is launched.
            for(int i = 1; i < categories.size(); i++) {
                if(categories.get(i).unlocked) {
                    FileInputStream inputStream = openFileInput(categories.get(i).name + "WordsDatabase.txt");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each record needs at least 20 ';'-separated fields. Field 0 is id, 1
                        // categoryId, 2 english, 3 lang, 4 imageAddress, 5 soundAddress, 6–9 the
                        // mistake counters, 10–13 the ReUse flags, 14–17 the Correct flags, 18
                        // time and 19 created. A short line or non-numeric field throws a runtime
                        // exception that the IO catches do not handle.
                        String s[] = line.split(";");
                        Word word = new Word();
                        word.id = Integer.valueOf(s[0]);
                        word.categoryId = Integer.valueOf(s[1]);
                        word.english = s[2];
                        word.lang = s[3];
                        word.imageAddress = s[4];
                        word.soundAddress = s[5];
                        word.learningMistakes = Integer.valueOf(s[6]);
                        word.practisingMistakes = Integer.valueOf(s[7]);
                        word.listeningMistakes = Integer.valueOf(s[8]);
                        word.spellingMistakes = Integer.valueOf(s[9]);
                        word.learningReUse = Boolean.valueOf(s[10]);
                        word.practisingReUse = Boolean.valueOf(s[11]);
                        word.listeningReUse = Boolean.valueOf(s[12]);
                        word.spellingReUse = Boolean.valueOf(s[13]);
                        word.learningCorrect = Boolean.valueOf(s[14]);
                        word.practisingCorrect = Boolean.valueOf(s[15]);
                        word.listeningCorrect = Boolean.valueOf(s[16]);
                        word.spellingCorrect = Boolean.valueOf(s[17]);
                        word.time = Long.valueOf(s[18]);
                        word.created = Long.valueOf(s[19]);

                        // Words whose time is 0 are dropped before any filter applies, so on this
                        // all-categories path even filter 0 lists only words with a non-zero time.
                        // loadCertainWordsAndRun keeps such words for filters 0 and 1.
                        if(word.time == 0) {
                            continue;
                        }
                        switch (wordType) {
                            case 0:
                                list.add(word);
                                break;
                            // Example: with trainingType 2, a word whose listeningMistakes is 3 is
                            // added and one with 2 is not, since the test is strictly more than
                            // two.
                            case 1:
                                // Only the mistakes of the selected training mode count, as in
                                // loadCertainWordsAndRun.
                                if ((trainingType == 0 ? word.learningMistakes : trainingType == 1 ? word.practisingMistakes : trainingType == 2 ? word.listeningMistakes : word.spellingMistakes) > 2)
                                    list.add(word);
                                break;
                            // Filters 2 and 3 only collect into the map here; the words reach list
                            // after every file has been read.
                            case 2:
                                if(word.time != 0)
                                    map.put(word.time, word);
                                break;
                            case 3:
                                if(word.time != 0)
                                    map.put(word.time, word);
                                break;
                            default:
                                break;
                        }

                    }
                    reader.close();
                    inputStream.close();
                }
            }
            if(map.size() > 0) {
                if (wordType == 2) {
                    List<Long> keys = new ArrayList<>(map.keySet());
                    for (int i = 0; i < map.size(); i++) {
                        list.add(map.get(keys.get(i)));
                    }
                } else {
                    List<Long> keys = new ArrayList<>(map.keySet());
                    for (int i = 0; i < map.size(); i++) {
                        list.add(map.get(keys.get(i)));
                    }
                }
            }

            // No word matched: the dialog has only an OK button with no action, the method returns
            // false, and the user stays on this screen to change the selections.
            if(list.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.nosuchword))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
            // One to three matches also stop here, so four is the smallest count that ever reaches
            // the launch step.
            if(list.size() > 0 && list.size() < 4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.notenoughtwords))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }

            // Maps trainingType to the all-categories target: 0 LangToEnglishReviewing, 1
            // PracticingReviewingActivity, 2 ListeningReviewingActivity, 3
            // WritingReviewingActivity. Both extras are strings, so the receivers must parse them
            // back.
            switch(trainingType) {
                case 0:
                    // Example: 7 matches and 10 requested show the message with 7, and OK starts
                    // the session with number "7". The dialog cannot be cancelled, so OK is its
                    // only exit and it always launches. With 10 or more matches the session starts
                    // at once with "10".
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, LangToEnglishReviewing.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, LangToEnglishReviewing.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    // Same shortfall-or-launch flow as case 0, with PracticingReviewingActivity as
                    // the target.
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, PracticingReviewingActivity.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, PracticingReviewingActivity.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 2:
                    // Same flow again, targeting ListeningReviewingActivity.
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, ListeningReviewingActivity.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, ListeningReviewingActivity.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 3:
                    // Same flow again, targeting WritingReviewingActivity.
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, WritingReviewingActivity.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, WritingReviewingActivity.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        startActivity(intent);
                        finish();
                    }
                    break;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same parsing, filters and count checks as loadAllWordsAndRun, but over the single file named
     * from categoryName. It launches the category-specific activities with the name as an extra.
     * It returns false when fewer than four words match and true otherwise, including after an IO
     * error; startTraining does not use the result.
     */
    private boolean loadCertainWordsAndRun(int wordType, int number, int trainingType, String categoryName) {
        Map<Long, Word> map = new TreeMap<>();
        list.clear();
        try {
            // If the chosen category has no word file, FileNotFoundException jumps straight to the
            // catch, with no dialog and no launch.
            FileInputStream inputStream = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Records use the same 20-field layout read in loadAllWordsAndRun, and the same
                // uncaught runtime exceptions apply to short or non-numeric lines.
                String s[] = line.split(";");
                Word word = new Word();
                word.id = Integer.valueOf(s[0]);
                word.categoryId = Integer.valueOf(s[1]);
                word.english = s[2];
                word.lang = s[3];
                word.imageAddress = s[4];
                word.soundAddress = s[5];
                word.learningMistakes = Integer.valueOf(s[6]);
                word.practisingMistakes = Integer.valueOf(s[7]);
                word.listeningMistakes = Integer.valueOf(s[8]);
                word.spellingMistakes = Integer.valueOf(s[9]);
                word.learningReUse = Boolean.valueOf(s[10]);
                word.practisingReUse = Boolean.valueOf(s[11]);
                word.listeningReUse = Boolean.valueOf(s[12]);
                word.spellingReUse = Boolean.valueOf(s[13]);
                word.learningCorrect = Boolean.valueOf(s[14]);
                word.practisingCorrect = Boolean.valueOf(s[15]);
                word.listeningCorrect = Boolean.valueOf(s[16]);
                word.spellingCorrect = Boolean.valueOf(s[17]);
                word.time = Long.valueOf(s[18]);
                word.created = Long.valueOf(s[19]);

                // No time check precedes this switch, so filters 0 and 1 include words whose time
                // is 0 in this path.
                switch (wordType) {
                    case 0:
                        list.add(word);
                        break;
                    case 1:
                        // The trainingType code picks which counter is tested, with the same
                        // strictly-more-than-two threshold. For example, trainingType 3 and
                        // spellingMistakes 3 qualifies, while spellingMistakes 2 does not.
                        switch (trainingType) {
                            case 0:
                                if (word.learningMistakes > 2)
                                    list.add(word);
                                break;
                            case 1:
                                if (word.practisingMistakes > 2)
                                    list.add(word);
                                break;
                            case 2:
                                if (word.listeningMistakes > 2)
                                    list.add(word);
                                break;
                            case 3:
                                if (word.spellingMistakes > 2)
                                    list.add(word);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Only words with a non-zero time enter the map, so filters 2 and 3 leave out
                    // words whose time is 0.
                    case 2:
                        if(word.time != 0)
                            map.put(word.time, word);
                        break;
                    case 3:
                        if(word.time != 0)
                            map.put(word.time, word);
                        break;
                    default:
                        break;
                }

            }
            reader.close();
            inputStream.close();

            // The map is non-empty only under filters 2 and 3; for filters 0 and 1, list was
            // already filled inside the read loop.
            if(map.size() > 0) {
                if (wordType == 2) {
                    List<Long> keys = new ArrayList<>(map.keySet());
                    for (int i = 0; i < map.size(); i++) {
                        list.add(map.get(keys.get(i)));
                    }
                } else {
                    List<Long> keys = new ArrayList<>(map.keySet());
                    for (int i = 0; i < map.size(); i++) {
                        list.add(map.get(keys.get(i)));
                    }
                }
            }

            // With no matches, an OK-only dialog is shown and false is returned, leaving the user
            // on this screen.
            if(list.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.nosuchword))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
            // As on the all-categories path, one to three words block the launch with their own
            // message.
            if(list.size() > 0 && list.size() < 4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.notenoughtwords))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }

            // Category-path targets: 0 LangToEnglishWordType, 1 PracticingWordTypesActivity, 2
            // ListeningWordTypeActivity, 3 WritingWordTypesActivity. Each also receives an "index"
            // extra that carries the category name, not a position.
            switch(trainingType) {
                case 0:
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, LangToEnglishWordType.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        // The extra key is "index" even though its value is the
                                        // category name string taken from the spinner.
                                        intent.putExtra("index", categoryName);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, LangToEnglishWordType.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        intent.putExtra("index", categoryName);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, PracticingWordTypesActivity.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        intent.putExtra("index", categoryName);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, PracticingWordTypesActivity.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        intent.putExtra("index", categoryName);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 2:
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, ListeningWordTypeActivity.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        intent.putExtra("index", categoryName);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, ListeningWordTypeActivity.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        intent.putExtra("index", categoryName);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 3:
                    if(list.size() < number) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.thereisonly) + " " + list.size() + " " + getString(R.string.wordswiththeseatributes))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(ReviewingActivity.this, WritingWordTypesActivity.class);
                                        intent.putExtra("wordType", String.valueOf(wordType));
                                        intent.putExtra("number", String.valueOf(list.size()));
                                        intent.putExtra("index", categoryName);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(this, WritingWordTypesActivity.class);
                        intent.putExtra("wordType", String.valueOf(wordType));
                        intent.putExtra("number", String.valueOf(number));
                        intent.putExtra("index", categoryName);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a launch, after a shortfall dialog, or after a caught IO error; only the
        // zero and one-to-three cases return false.
        return true;
    }

}
