/*
 * Runs a spelling drill in which the user rebuilds each word from shuffled letter buttons.
 * onCreate reads the category and word files from app storage, picks the words to review according
 * to the wordType extra, puts their ids into mapIndexes (shuffled for wordType 0 and 1, in time
 * order for 2 and 3) and builds the first word's buttons, or closes with a toast when none is found.
 * goToNextWord then advances wordIndex and rebuilds the buttons, sound and image until the round
 * count from the number extra is reached. Each button tap goes through addNewLetter to
 * correctCheck, which turns the field green and plays the word's sound on a full match, or red
 * with an error sound on a full-length mismatch. backspace, eraseText and addHelp keep the field
 * text and the enabled state of the buttons in step, and helpNumber counts failed attempts so that
 * erasing afterwards prefills that many leading characters.
 */
package com.telsalio.vocabbuilder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WritingReviewingActivity extends AppCompatActivity {

    private TextView name;
    /**
     * Every word read from the kept categories, keyed by id, including those with time 0 that are
     * never reviewed; every key of map is also here, so sound and soundAddress lookups by the
     * current id find an entry.
     */
    private Map<Integer, Word> mapWithAllWords;
    private EditText edit;
    /**
     * Words chosen for this session by wordType, in the order loadCorrectWords adds them; with none,
     * onCreate shows the no-such-word toast and closes the screen.
     */
    private Map<Integer, Word> map;
    private List<Category> categories;
    private ImageView view;
    /**
     * Position in mapIndexes of the word on screen; goToNextWord raises it by one per round.
     */
    private int wordIndex = 0;
    /**
     * Target spelling, set together with unchangedOriginal to the same string; backspace and
     * eraseText compare lengths against this one, while correctCheck and addHelp use
     * unchangedOriginal.
     */
    private String currentWord;
    /**
     * Keys of map, shuffled for wordType 0 and 1 and kept in map's time order for 2 and 3, which
     * fixes the order words are shown in for the whole activity.
     */
    private List<Integer> mapIndexes;
    private ImageButton erase;
    private ImageButton backspace;
    /**
     * Letter buttons of the current word in creation order; backspace and addHelp find buttons by
     * comparing their text, and a disabled button means its letter is already in the field.
     */
    private List<Button> listOfButtons;
    private String unchangedOriginal;
    /**
     * Number of words to review, parsed from the intent.
     */
    private int number = 0;
    /**
     * Words finished so far; goToNextWord ends the activity when this equals number.
     */
    private int numberRound = 0;
    private LinearLayout layout;
    private List<String> letters;
    /**
     * Selection mode from the intent, as loadCorrectWords applies it: 0 takes every word with
     * nonzero time, 1 only those with more than two spelling mistakes, 2 and 3 order the words by
     * time ascending or descending.
     */
    private int wordType = 0;
    private SoundPool mSoundPool;
    /**
     * Maps a word id to the SoundPool sample id returned by load, so play can find the sample for
     * loadedWordId.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set when a sample finishes loading and cleared when goToNextWord starts the next word's load,
     * so correctCheck plays nothing before the current word's sample is ready.
     */
    private boolean loaded = false;
    /**
     * Id of the word that was current when the latest sample load completed; play uses it as the
     * key into soundPoolMap.
     */
    private int loadedWordId = 0;
    /**
     * Wrong full-length attempts on the current word, less one for each backspace taken from full
     * length; addHelp prefills this many characters and goToNextWord resets it to 0.
     */
    private int helpNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_writing);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both extras arrive as strings; Integer.valueOf throws NumberFormatException if either is
        // missing or not numeric, so the launching intent must supply both.
        number = Integer.valueOf(getIntent().getStringExtra("number"));
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));

        categories = new ArrayList<>();
        map = new LinkedHashMap<>();
        mapWithAllWords = new ArrayMap<>();
        mapIndexes = new ArrayList<>();
        letters = new ArrayList<>();

        view = findViewById(R.id.imageView);

        layout = findViewById(R.id.linearLayout7);
        erase = findViewById(R.id.button16);
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace = findViewById(R.id.button8);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
        listOfButtons = new ArrayList<>();
        Typeface typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");

        name = findViewById(R.id.textView12);

        TextView statistics = findViewById(R.id.textView18);
        statistics.setVisibility(View.GONE);

        edit = findViewById(R.id.editText);
        edit.setTypeface(typeface);
        // Grey underline with black text is the neutral state that correctCheck replaces with
        // green or red and that backspace and eraseText restore.
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));

        // Order matters: loadCorrectWords reads one word file per entry loadCategories left in
        // categories, so with no categories map stays empty.
        loadCategories();
        loadCorrectWords();

        // ReviewingActivity also counts unlocked paid categories, which are not read here, so map
        // can be empty; the screen then says so and closes instead of indexing.
        if (map.isEmpty()) {
            Toast.makeText(WritingReviewingActivity.this, R.string.nosuchword, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Shuffling the keys randomises the word order of types 0 and 1; types 2 and 3 keep the
        // time order loadCorrectWords gave map.
        mapIndexes = new ArrayList<>(map.keySet());
        if (wordType < 2) Collections.shuffle(mapIndexes);

        currentWord = map.get(mapIndexes.get(wordIndex)).lang;
        unchangedOriginal = currentWord;
        // Letters are shuffled after splitting, so the tiles appear in random order while each
        // multi-code-point letter stays a single tile.
        letters = sanitizeString(unchangedOriginal);
        Collections.shuffle(letters);
        int sizeOfLetters = letters.size();

        int width;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        // Each button is a square one seventh of the screen width: on a 1080-pixel-wide screen
        // that is 154 pixels, and five per row with 10-pixel side margins take 5 × 174 = 870
        // pixels, which fits the row.
        width /= 7;
        params.height = width;
        params.width = width;

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.topMargin = 0;
        params2.bottomMargin = 12;

        int c = 0;

        // Rows of at most five letter buttons
        while (!(sizeOfLetters == c)) {
            // Each pass fills one row with up to five buttons; for 12 letters c goes 0, 5, 10, 12,
            // giving rows of 5, 5 and 2, and the loop stops once c equals the letter count,
            // building nothing when it is 0.
            LinearLayout row = new LinearLayout(this);

            for (int i = 0; i < 5; i++) {
                if (c < sizeOfLetters) {
                    final Button button = new Button(this);
                    listOfButtons.add(button);
                    // The letter is captured per button, so each listener appends its own letter
                    // even though c keeps changing.
                    final String text = letters.get(c);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tapped button is disabled and drawn as pushed, so each tile can be
                            // used once until backspace or eraseText enables it again.
                            addNewLetter(text);
                            button.setEnabled(false);
                            button.setBackgroundResource(R.drawable.round_button_pushed);
                        }
                    });
                    // Clearing the transformation method keeps the label in the letter's own case
                    // instead of a button's all-caps display.
                    button.setTransformationMethod(null);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    button.setText(letters.get(c));
                    button.setBackgroundResource(R.drawable.round_button);
                    button.setLayoutParams(params);
                    button.setTypeface(typeface);
                    row.addView(button);
                    c++;
                } else {
                    break;
                }
            }
            layout.addView(row, params2);
        }

        // Up to 10 streams on the music stream; each word's sample is loaded from the app files
        // directory under the word id plus the R.string.mp3 suffix and stored by word id in
        // soundPoolMap.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id,
                mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

        // Loading is asynchronous, and the listener reads wordIndex when a load finishes, so
        // loadedWordId names the word current at that moment.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                loadedWordId = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;
            }
        });

        // The english field is shown as the prompt, and the user spells the lang field.
        name.setText(map.get(mapIndexes.get(wordIndex)).english);

        // The image is the word id plus .jpg in app storage; when that file is absent the
        // ImageView is hidden.
        File imageFile = new File(getFilesDir().getPath(), "/" + map.get(mapIndexes.get(wordIndex)).id + ".jpg");

        if (imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            view.setImageBitmap(bitmap);
        } else
            view.setVisibility(View.GONE);
    }

    // Splits a word into letters, keeping letters with combining marks together
    private List<String> sanitizeString(String string) {
        // Logs each character for debugging; it has no effect on the returned list.
        for (int i = 0; i < string.length(); i++) {
            Log.d("Tag", "sanitizeString: "+string.charAt(i));
        }

        // Each pass adds the first combined letter found in this check order and deletes its first
        // copy from string with replaceFirst; the three-code-point forms with ogonek
        // plus acute or macron are checked before their two-code-point prefixes so they are not
        // split into letter plus ogonek and a stray mark. The bound is the starting length, so
        // there are passes enough for every combined letter while string shrinks.
        List<String> letters = new ArrayList<>();
        for (int i = 0, n = string.length(); i < n; i++) {
            if (string.contains("a\u0328\u0301")) {
                letters.add("a\u0328\u0301");
                string = string.replaceFirst("a\u0328\u0301", "");
            } else if (string.contains("i\u0328\u0301")) {
                letters.add("i\u0328\u0301");
                string = string.replaceFirst("i\u0328\u0301", "");
            } else if (string.contains("u\u0328\u0301")) {
                letters.add("u\u0328\u0301");
                string = string.replaceFirst("u\u0328\u0301", "");
            } else if (string.contains("a\u0328\u0304")) {
                letters.add("a\u0328\u0304");
                string = string.replaceFirst("a\u0328\u0304", "");
            } else if (string.contains("e\u0328\u0304")) {
                letters.add("e\u0328\u0304");
                string = string.replaceFirst("e\u0328\u0304", "");
            } else if (string.contains("i\u0328\u0304")) {
                letters.add("i\u0328\u0304");
                string = string.replaceFirst("i\u0328\u0304", "");
            } else if (string.contains("o\u0328\u0304")) {
                letters.add("o\u0328\u0304");
                string = string.replaceFirst("o\u0328\u0304", "");
            } else if (string.contains("u\u0328\u0304")) {
                letters.add("u\u0328\u0304");
                string = string.replaceFirst("u\u0328\u0304", "");
            } else if (string.contains("į\u0304")) {
                letters.add("į\u0304");
                string = string.replaceFirst("į\u0304", "");
            } else if (string.contains("a\u0328")) {
                letters.add("a\u0328");
                string = string.replaceFirst("a\u0328", "");
            } else if (string.contains("i\u0328")) {
                letters.add("i\u0328");
                string = string.replaceFirst("i\u0328", "");
            } else if (string.contains("u\u0328")) {
                letters.add("u\u0328");
                string = string.replaceFirst("u\u0328", "");
            } else if (string.contains("a\u0301")) {
                letters.add("a\u0301");
                string = string.replaceFirst("a\u0301", "");
            } else if (string.contains("e\u0301")) {
                letters.add("e\u0301");
                string = string.replaceFirst("e\u0301", "");
            } else if (string.contains("i\u0301")) {
                letters.add("i\u0301");
                string = string.replaceFirst("i\u0301", "");
            } else if (string.contains("o\u0301")) {
                letters.add("o\u0301");
                string = string.replaceFirst("o\u0301", "");
            } else if (string.contains("u\u0301")) {
                letters.add("u\u0301");
                string = string.replaceFirst("u\u0301", "");
            } else if (string.contains("s\u030C")) {
                letters.add("s\u030C");
                string = string.replaceFirst("s\u030C", "");
            } else if (string.contains("g\u030C")) {
                letters.add("g\u030C");
                string = string.replaceFirst("g\u030C", "");
            } else if (string.contains("ų\u0304")) {
                letters.add("ų\u0304");
                string = string.replaceFirst("ų\u0304", "");
            } else if (string.contains("ą\u0304")) {
                letters.add("ą\u0304");
                string = string.replaceFirst("ą\u0304", "");
            }
        }
        // What remains is split into single chars, since the lookahead matches before every char
        // but the first and leaves no empty leading element; spaces become "_" to give a visible
        // tile, so "ab c" yields a, b, _, c, and addNewLetter turns "_" back into a space.
        String[] newLetters = string.split("(?!^)");
        for (int i = 0; i < newLetters.length; i++) {
            if (newLetters[i].equals(" "))
                letters.add("_");
            else
                letters.add(newLetters[i]);
        }

        return letters;
    }

    /**
     * Reads categoryDatabase.txt from app-private storage, one semicolon-separated category of 13
     * fields per line, and keeps only categories that are unlocked and have paidVersion 0.
     */
    private void loadCategories() {
        categories.clear();
        try {
            FileInputStream inputStream = openFileInput("categoryDatabase.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while ((line = reader.readLine()) != null) {
                String[] strings = line.split(";");

                Category category = new Category();
                // A line with fewer than 13 fields or a non-numeric number field throws an
                // unchecked exception that neither catch block handles.
                category.id = Integer.valueOf(strings[0]);
                category.name = strings[1];
                category.percentageOne = Integer.valueOf(strings[2]);
                category.percentageTwo = Integer.valueOf(strings[3]);
                category.percentageThree = Integer.valueOf(strings[4]);
                category.percentageFour = Integer.valueOf(strings[5]);
                category.unlocked = Boolean.valueOf(strings[6]);
                category.paidVersion = Integer.valueOf(strings[7]);
                category.image = strings[8];
                category.sound = strings[9];
                category.lyrics = strings[10];
                category.lasong = strings[11];
                category.ensong = strings[12];

                if (category.unlocked && category.paidVersion == 0)
                    categories.add(category);
            }
            reader.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View as a click handler does; advances to the next word in mapIndexes, or after number
     * rounds shows the finished toast and returns to CategoriesActivity.
     */
    public void goToNextWord(View v) {
        wordIndex++;
        helpNumber = 0;
        letters.clear();
        numberRound++;
        // With number 5, the fifth call makes numberRound 5 and ends the drill, so only wordIndex
        // 0 to 4 are shown; number must not exceed the size of map, or mapIndexes.get throws
        // before that.
        if (number == numberRound) {
            Toast.makeText(WritingReviewingActivity.this, R.string.reviewingFinished, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
        } else {
            // Starts loading the next word's sample now; play uses it once its load completes and
            // loadedWordId switches to this word, so loaded is cleared until then.
            loaded = false;
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

            edit.setText(R.string.click_all);
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            edit.setTextColor(Color.parseColor("#000000"));
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);
            // Made visible first because the previous word may have had no image and hidden the
            // view.
            view.setVisibility(View.VISIBLE);

            currentWord = map.get(mapIndexes.get(wordIndex)).lang;
            unchangedOriginal = currentWord;
            // Old rows and buttons are removed before new ones are built, since listOfButtons must
            // hold only the current word's buttons for the text matching in backspace and addHelp.
            layout.removeAllViews();
            listOfButtons.clear();
            Typeface typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");

            letters = sanitizeString(unchangedOriginal);
            Collections.shuffle(letters);
            int sizeOfLetters = letters.size();

            int width;
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.rightMargin = 10;
            width /= 7;
            params.height = width;
            params.width = width;

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.topMargin = 0;
            params2.bottomMargin = 12;

            int c = 0;

            // Same rows of five as in onCreate.
            while (!(sizeOfLetters == c)) {
                LinearLayout row = new LinearLayout(this);

                for (int i = 0; i < 5; i++) {
                    if (c < sizeOfLetters) {
                        final Button button = new Button(this);
                        listOfButtons.add(button);
                        final String text = letters.get(c);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addNewLetter(text);
                                button.setEnabled(false);
                                button.setBackgroundResource(R.drawable.round_button_pushed);
                            }
                        });
                        button.setTransformationMethod(null);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        button.setText(letters.get(c));
                        button.setBackgroundResource(R.drawable.round_button);
                        button.setLayoutParams(params);
                        button.setTypeface(typeface);
                        row.addView(button);
                        c++;
                    } else {
                        break;
                    }
                }
                layout.addView(row, params2);
            }
            name.setText(map.get(mapIndexes.get(wordIndex)).english);

            File imageFile = new File(getFilesDir().getPath(), map.get(mapIndexes.get(wordIndex)).id + ".jpg");

            if (imageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                view.setImageBitmap(bitmap);
            } else
                view.setVisibility(View.GONE);
        }
    }

    private String fixLetter(String string) {
        if (string.equals("?")) {
            return "?";
        } else if (string.equals("\u00c4\u0164")) {
            return "č";
        } else if (string.equals("Ç§")) {
            return "ǧ";
        } else if (string.equals("Ă\u02C7")) {
            return "á";
        } else if (string.equals("Ă\u015F")) {
            return "ú";
        } else if (string.equals("Ă©")) {
            return "é";
        } else if (string.equals("Ĺˇ")) {
            return "š";
        } else if (string.equals("\u0102\u00ad")) {
            return "í";
        } else if (string.equals("Ĺ‹")) {
            return "ŋ";
        } else if (string.equals(" ")) {
            return "_";
        } else if (string.equals("\u010c\u017a")) {
            return "ȟ";
        } else
            return string;
    }

    /**
     * Adds the tapped letter to the field, shows erase and backspace, and checks the result after
     * every tap.
     */
    private void addNewLetter(String string) {
        // When the field holds more than 30 characters it is replaced by the letter instead of
        // appended to.
        if (edit.getText().toString().length() > 30) {
            edit.setText(string);
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            correctCheck();
        } else {

            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);

            // "_" is the tile label for a space, so a real space is written to keep the field
            // comparable with unchangedOriginal.
            if (string.equals("_")) {
                edit.setText(edit.getText().toString() + " ");
            } else {
                edit.setText(edit.getText().toString() + string);
            }
            correctCheck();
        }
    }

    private void play() {
        // Plays the sample stored for loadedWordId at full left and right volume, priority 1, no loop
        // and normal rate.
        mSoundPool.play(soundPoolMap.get(loadedWordId), 1, 1, 1, 0, 1);
    }

    private void correctCheck() {
        // Judges only when the field length equals the target length in UTF-16 chars, so partial
        // input is not coloured; a combined letter such as a with ogonek and acute adds three to
        // that length.
        if (edit.getText().toString().length() == unchangedOriginal.length()) {
            if (edit.getText().toString().equals(unchangedOriginal)) {
                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                edit.getBackground().setColorFilter(Color.parseColor("#00e836"), PorterDuff.Mode.SRC_ATOP);
                edit.setTextColor(Color.parseColor("#00e836"));
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);

                // The sound plays only when the word's soundAddress is not the text "null" and at
                // least one sample has loaded.
                if (!(mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) && loaded)
                    play();
            } else {
                // Each wrong full-length attempt earns one more prefilled character the next time
                // eraseText runs from full length.
                helpNumber++;
                edit.setTextColor(Color.parseColor("#e80000"));
                edit.getBackground().setColorFilter(Color.parseColor("#e80000"), PorterDuff.Mode.SRC_ATOP);
                try {
                    // A new MediaPlayer is created per error and released in its completion
                    // listener; failures to create or start it are only logged.
                    MediaPlayer mp = MediaPlayer.create(this, R.raw.error);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void backspace(View view) {
        // Taking a letter off a full-length attempt cancels the help that attempt earned in
        // correctCheck, so only attempts cleared with eraseText raise the prefill.
        if (edit.getText().toString().length() == currentWord.length())
            helpNumber--;

        // An empty field is left unchanged.
        if (edit.getText().toString().length() == 0);
        else if (edit.getText().toString().length() == 1) {

            // With one character left the field returns to the prompt state and every button is
            // enabled again.
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            edit.setText(R.string.click_all);
            erase.setVisibility(View.GONE);
            erase.setEnabled(false);
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);
            
            for (int i = 0; i < listOfButtons.size(); i++) {
                listOfButtons.get(i).setEnabled(true);
                listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
            }

        } else {
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);

            // Remove the last letter together with its combining marks
            String lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 1, edit.getText().toString().length());

            // Example: a field ending in a with ogonek and acute (or macron) has that mark last, the
            // last two chars contain the ogonek, so all three are removed; a field ending in s with
            // caron removes two.
            if (lastLetter.contains("\u0301")) {
                lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());

                if (lastLetter.contains("\u0328"))
                    lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 3, edit.getText().toString().length());
            } else if (lastLetter.contains("\u0328")) {
                lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());
            }else if (lastLetter.contains("\u030C")) {
                lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());
            } else if (lastLetter.contains("\u0304")) {
                lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());

                if (lastLetter.contains("\u0328"))
                    lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 3, edit.getText().toString().length());
            }

            Log.d("TAg", lastLetter+", " + lastLetter.length());

            // The space tile is labelled "_", so the removed space is renamed to find its button;
            // the token length stays 1, so the truncation is unchanged.
            if (lastLetter.equals(" "))
                lastLetter = "_";

            // Keeps everything before the removed token by cutting its char count off the end.
            edit.setText(edit.getText().toString().toCharArray(),0,edit.getText().length()-lastLetter.length());

            // Re-enables only the first disabled button with that label, so with a repeated letter
            // one tile comes back per removed token.
            for (int i = 0; i < listOfButtons.size(); i++) {
                if (listOfButtons.get(i).getText().equals(lastLetter)) {
                    if (!listOfButtons.get(i).isEnabled()) {
                        listOfButtons.get(i).setEnabled(true);
                        listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
                        break;
                    }
                }
            }

            // Reached when the whole field was one combined letter, such as s with caron of length
            // 2; removing it leaves nothing, so the prompt state returns.
            if (edit.getText().toString().length() == 0) {
                edit.setTextColor(Color.parseColor("#000000"));
                edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
                edit.setText(R.string.click_all);
                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);
            }
        }
    }

    public void eraseText(View view) {
        // All buttons are re-enabled before addHelp runs, since addHelp disables only buttons that
        // are still enabled.
        for (int i = 0; i < listOfButtons.size(); i++) {
            listOfButtons.get(i).setEnabled(true);
            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
        }
        edit.setTextColor(Color.parseColor("#000000"));
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        // After a full-length attempt the field is refilled with the first helpNumber characters:
        // for "sun", one wrong try gives "s" and a second wrong try then gives "su"; otherwise the
        // field returns to the prompt text.
        if (edit.getText().toString().length() == currentWord.length())
            addHelp();
        else
            edit.setText(R.string.click_all);
        // Erase and backspace are hidden even when help was prefilled; the next tap in
        // addNewLetter shows them again.
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
    }

    // Prefills the first helpNumber letters of the word and disables their buttons
    private void addHelp() {
        edit.setText(unchangedOriginal.substring(0, helpNumber));
        for (int j = 0; j < helpNumber; j++) {
            // Each prefilled char disables one still-enabled button whose label is exactly that
            // char, so a repeated letter uses up a different tile each time.
            String toDelete = unchangedOriginal.substring(j, j + 1);
            for (int i = 0; i < listOfButtons.size(); i++) {
                if (listOfButtons.get(i).getText().equals(toDelete)) {
                    if (listOfButtons.get(i).isEnabled()) {
                        listOfButtons.get(i).setEnabled(false);
                        listOfButtons.get(i).setBackgroundResource(R.drawable.round_button_pushed);
                        break;
                    }
                }
            }
        }
    }

    private char[] shuffleLetters() {
        List<Character> list = new ArrayList<>();
        for (int i = 0; i < currentWord.length(); i++) {
            list.add(currentWord.charAt(i));
        }
        Collections.shuffle(list);
        char[] shuffle = new char[currentWord.length()];
        for (int i = 0; i < currentWord.length(); i++) {
            shuffle[i] = list.get(i);
        }
        return shuffle;
    }

    /**
     * Reads one "<category name>WordsDatabase.txt" file per kept category, 20 semicolon-separated
     * fields per line, putting every word into mapWithAllWords and the words to review into map
     * according to wordType.
     */
    private void loadCorrectWords() {
        // TreeMap keyed by time keeps types 2 and 3 sorted ascending; two words with the same time
        // collide and the one read later replaces the earlier.
        Map<Long, Word> wordsByTime = new TreeMap<>();

        // The try wraps the whole loop, so a missing file for one category stops reading for every
        // category after it.
        try {
            for (int i = 0; i < categories.size(); i++) {

                FileInputStream inputStream = openFileInput(categories.get(i).name + "WordsDatabase.txt");

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                while ((line = reader.readLine()) != null) {
                    String[] strings = line.split(";");

                    Word word = new Word();
                    word.id = Integer.valueOf(strings[0]);
                    word.categoryId = Integer.valueOf(strings[1]);
                    word.english = strings[2];
                    word.lang = strings[3];
                    word.imageAddress = strings[4];
                    word.soundAddress = strings[5];
                    word.learningMistakes = Integer.valueOf(strings[6]);
                    word.practisingMistakes = Integer.valueOf(strings[7]);
                    word.listeningMistakes = Integer.valueOf(strings[8]);
                    word.spellingMistakes = Integer.valueOf(strings[9]);
                    word.learningReUse = Boolean.valueOf(strings[10]);
                    word.practisingReUse = Boolean.valueOf(strings[11]);
                    word.listeningReUse = Boolean.valueOf(strings[12]);
                    word.spellingReUse = Boolean.valueOf(strings[13]);
                    word.learningCorrect = Boolean.valueOf(strings[14]);
                    word.practisingCorrect = Boolean.valueOf(strings[15]);
                    word.listeningCorrect = Boolean.valueOf(strings[16]);
                    word.spellingCorrect = Boolean.valueOf(strings[17]);
                    word.time = Long.valueOf(strings[18]);
                    word.created = Long.valueOf(strings[19]);

                    // A time of 0 keeps the word out of review while still making it available for
                    // lookups by id.
                    if (word.time == 0)
                        mapWithAllWords.put(word.id, word);
                    else {
                        switch (wordType) {

                            case 0:
                                map.put(word.id, word);
                                mapWithAllWords.put(word.id, word);
                                break;
                            case 1: //Mistakes
                                // More than two spelling mistakes is required, so 3 qualifies and
                                // 2 does not.
                                if (word.spellingMistakes > 2)
                                    map.put(word.id, word);
                                mapWithAllWords.put(word.id, word);
                                break;
                            case 2:
                                wordsByTime.put(word.time, word);
                                mapWithAllWords.put(word.id, word);
                                break;
                            case 3:
                                wordsByTime.put(word.time, word);
                                mapWithAllWords.put(word.id, word);
                                break;
                        }
                    }
                }
                inputStream.close();
                reader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Type 2 adds the collected words oldest time first, type 3 newest first after reversing
        // the sorted keys; types 0 and 1 never fill wordsByTime.
        if (wordsByTime.size() > 0) {
            if (wordType == 2) {
                List<Long> keys = new ArrayList<>(wordsByTime.keySet());
                for (int i = 0; i < wordsByTime.size(); i++) {
                    map.put(wordsByTime.get(keys.get(i)).id, wordsByTime.get(keys.get(i)));
                }
            } else {
                List<Long> keys = new ArrayList<>(wordsByTime.keySet());
                Collections.reverse(keys);
                for (int i = 0; i < wordsByTime.size(); i++) {
                    map.put(wordsByTime.get(keys.get(i)).id, wordsByTime.get(keys.get(i)));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate closed the screen before creating it.
        if (mSoundPool != null)
            mSoundPool.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, CategoriesActivity.class));
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
