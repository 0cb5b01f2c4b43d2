/*
 * A spelling drill for one word category. The category's word file is loaded into a map of pending
 * words and a map of all words, and the two maps share the same Word objects. For the current word
 * it shows the English prompt, an optional image and the target word split into shuffled letter
 * tiles. Tapping tiles builds an answer in the edit field. When the answer reaches the target's
 * length, correctCheck grades it, plays a sound and has updateDatabase rewrite the word file and
 * category file, which can unlock the next category. goToNextWord moves through the shuffled
 * pending keys and rebuilds the tiles.
 */
package com.telsalio.vocabbuilder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WritingActivity extends AppCompatActivity{
    private SoundPool mSoundPool;
    /**
     * Maps a word id to the sample id that SoundPool.load returned for it; play looks up the
     * sample by loadedWordId.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Position in mapIndexes, not a word id. correctCheck decrements it after removing a solved
     * entry so that goToNextWord's increment lands on the entry that slid into that slot.
     */
    private int wordIndex = 0;
    private String currentWord;
    private TextView name;
    private TextView statistics;
    private EditText edit;
    private List<Button> listOfButtons;
    /**
     * Target text that correctCheck compares against and addHelp slices; set together with
     * currentWord for every word.
     */
    private String unchangedOriginal;
    /**
     * Set once no pending words remain. From then on map holds every word and solved words are no
     * longer removed from mapIndexes, so the whole set keeps cycling.
     */
    private boolean finished = false;
    private List<Category> categories;
    private String categoryName;
    /**
     * Set by the load-complete listener and cleared when goToNextWord queues the next word's sound;
     * correctCheck plays the word sound only when it is true.
     */
    private boolean loaded = false;
    /**
     * Id of the word that was current when a sample finished loading; play uses it as the key into
     * soundPoolMap.
     */
    private int loadedWordId = 0;
    /**
     * Pending words: those whose spellingReUse is false, or all words when finished is set.
     */
    private Map<Integer, Word> map;
    /**
     * Every word read from the file. This map feeds the statistics and is what updateDatabase
     * writes back. Flags set on its entries are seen through map too, because both maps hold the
     * same objects.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * Shuffled keys of map. A correctly spelled word's key is removed unless finished is set.
     */
    private List<Integer> mapIndexes;
    private ImageView view;
    /**
     * Number of wrong full-length attempts on the current word. addHelp reveals that many leading
     * characters, and the counter resets on every new word.
     */
    private int helpNumber = 0;
    private List<String> letters;
    private ImageButton erase;
    private ImageButton backspace;
    private LinearLayout layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The category name is both the prefix of the word file name and the key for finding this
        // category's row in categoryDatabase.txt.
        categoryName = getIntent().getStringExtra("index");
        categories = new ArrayList<Category>();
        map = new ArrayMap<Integer, Word>();
        mapWithAllWords = new ArrayMap<Integer, Word>();
        mapIndexes = new ArrayList<Integer>();
        letters = new ArrayList<String>();
        view = findViewById(R.id.imageView);
        layout = findViewById(R.id.linearLayout7);
        erase = findViewById(R.id.button16);
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace = findViewById(R.id.button8);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
        listOfButtons = new ArrayList<Button>();
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "arial.ttf");
        name = findViewById(R.id.textView12);
        statistics = findViewById(R.id.textView18);
        edit = findViewById(R.id.editText);
        edit.setTypeface(myTypeFace);
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        // Must run before the keys are copied and shuffled. Expects at least one word, otherwise
        // mapIndexes.get(0) below throws IndexOutOfBoundsException.
        loadCorrectWords();
        mapIndexes = new ArrayList<Integer>(map.keySet());
        Collections.shuffle(mapIndexes);
        currentWord = map.get(mapIndexes.get(wordIndex)).lang;
        unchangedOriginal = currentWord;
        // Letters joined to a combining mark stay one tile, and the shuffle gives the tiles a
        // random order.
        letters = sanitizeString(unchangedOriginal);
        Collections.shuffle(letters);
        int sizeOfLetters = letters.size();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        LinearLayout.LayoutParams layoutListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutListParams.rightMargin = 10;
        layoutListParams.leftMargin = 10;
        // Each tile is a square one seventh of the screen width plus 10 px on each side. For
        // example, a 1080 px wide screen gives 154 px tiles (integer division), and a full row of
        // five takes 5 × 174 = 870 px.
        layoutListParams.height = width / 7;
        layoutListParams.width = width / 7;
        LinearLayout.LayoutParams linearListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearListParams.bottomMargin = 6;
        linearListParams.topMargin = 6;
        int newIndex = 0;
        // Each outer pass builds one horizontal row, and the inner loop adds up to five tiles;
        // both share newIndex. For example, 12 letters give rows of 5, 5 and 2.
        while (sizeOfLetters != newIndex) {
            LinearLayout linearLayout = new LinearLayout(this);
            for (int i = 0; i < 5 && newIndex < sizeOfLetters; i++, newIndex++) {
                final Button button = new Button(this);
                listOfButtons.add(button);
                final String c = letters.get(newIndex);
                // A tapped tile appends its text and disables itself, so each tile is used once;
                // backspace and eraseText enable tiles again.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addNewLetter(c);
                        button.setEnabled(false);
                        button.setBackgroundResource(R.drawable.round_button_pushed);
                    }
                });
                // Clearing the transformation method shows the letter as written instead of
                // through the button's default text transformation.
                button.setTransformationMethod(null);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                button.setText(letters.get(newIndex));
                button.setBackgroundResource(R.drawable.round_button);
                button.setLayoutParams(layoutListParams);
                button.setTypeface(myTypeFace);
                linearLayout.addView(button);
            }
            layout.addView(linearLayout, linearListParams);
        }
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        soundPoolMap = new HashMap<Integer, Integer>();
        // Queues the current word's sound file, "<files dir>/<id>" plus the R.string.mp3 suffix,
        // and stores the returned sample id under the word id.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
        // SoundPool keeps a single load-complete listener, so this one replaces the one set above.
        // Besides setting loaded, it records the current word id in loadedWordId for play.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                loadedWordId = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;
            }
        });

        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        name.setText(map.get(mapIndexes.get(wordIndex)).english);
        // The image is "<id>.jpg" in the app files directory; without it the image view is hidden.
        File outputFile = new File(getFilesDir().getPath(), "/" + map.get(mapIndexes.get(wordIndex)).id + ".jpg");
        if (outputFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
            view.setImageBitmap(bitmap);
        } else {
            view.setVisibility(View.GONE);
        }
        // Counts spellingCorrect over all words, not just pending ones. For example, 7 correct out
        // of 20 shows "7/20 (35 %)", from Math.round(0.35 × 100).
        List<Integer> mapKeys = new ArrayList<Integer>(mapWithAllWords.keySet());
        int correct = 0;
        for (int i = 0; i < mapWithAllWords.size(); i++) {
            if (mapWithAllWords.get(mapKeys.get(i)).spellingCorrect) {
                correct++;
            }
        }

        statistics.setText(getString(R.string.correctWords) + " - " + correct + "/" + mapWithAllWords.size() + " (" + Math.round(((float) correct / mapWithAllWords.size()) * 100f) + " %)");

    }
    /**
     * Returns true only when every word in map has spellingReUse set; an empty map also gives
     * true.
     */
    private boolean finalCheck(){
        List<Integer> mapKeys = new ArrayList<Integer>(map.keySet());
        for (int i = 0; i < map.size(); i++) {
            if(map.get(mapKeys.get(i)).spellingReUse==false){
                return false;
            }
        }
        return true;
    }
    /**
     * Moves to the next pending key and rebuilds the screen. It wraps to 0 past the end. For
     * example, with keys [4, 9, 2] and word 9 solved at position 1, correctCheck leaves [4, 2] and
     * position 0, so this step moves to position 1, which is word 2.
     */
    public void goToNextWord(View view) {
        wordIndex++;
        helpNumber=0;
        letters.clear();
        // The wrap check has to come before the empty check; once every key is gone, both leave
        // wordIndex at 0.
        if (mapIndexes.size() == wordIndex) {
            wordIndex = 0;
        }
        // All pending words are solved. Refill with every word, reshuffle and switch to finished
        // mode, in which words are repeated without being removed.
        if (mapIndexes.size() == 0) {
            map.clear();
            map.putAll(mapWithAllWords);
            mapIndexes.addAll(map.keySet());
            Collections.shuffle(mapIndexes);
            finished = true;
            wordIndex = 0;
        }


        // Sound for the new word is queued before any reload below, using the key at the current
        // position; loaded is cleared until a load completes and loadedWordId names this word.
        loaded = false;
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

        if (finished) {
            currentWord = map.get(mapIndexes.get(wordIndex)).lang;
            unchangedOriginal = currentWord;
        } else {
            // When every pending word is flagged for reuse, the maps are rebuilt from the file.
            // loadCorrectWords drops flagged words again and switches to finished mode when none
            // are left.
            if(finalCheck()){
                wordIndex=0;
                mapIndexes.clear();
                map.clear();
                mapWithAllWords.clear();
                loadCorrectWords();
                List<Integer> cloneList = new ArrayList<Integer>(map.keySet());
                Collections.shuffle(cloneList);
                mapIndexes.addAll(cloneList);
            }
            currentWord = map.get(mapIndexes.get(wordIndex)).lang;
            unchangedOriginal = currentWord;
        }

        edit.setText(R.string.click_all);
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
        // The previous word may have hidden the image, so it is shown again before this word's
        // image is checked.
        this.view.setVisibility(View.VISIBLE);
        // Old tile rows are removed before new ones are added for this word.
        layout.removeAllViews();
        LinearLayout.LayoutParams layoutListParams;
        LinearLayout.LayoutParams linearListParams;
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "arial.ttf");
        letters = sanitizeString(unchangedOriginal);
        Collections.shuffle(letters);
        int sizeOfLetters = letters.size();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        layoutListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutListParams.rightMargin = 10;
        layoutListParams.leftMargin = 10;
        layoutListParams.height = width / 7;
        layoutListParams.width = width / 7;
        linearListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearListParams.bottomMargin = 6;
        linearListParams.topMargin = 6;
        int newIndex = 0;
        // Cleared so that backspace, eraseText and addHelp only scan this word's tiles.
        listOfButtons.clear();
        while (sizeOfLetters != newIndex) {
            LinearLayout linearLayout = new LinearLayout(this);

            for (int i = 0; i < 5 && newIndex < sizeOfLetters; i++, newIndex++) {
                final Button button = new Button(this);
                listOfButtons.add(button);
                final String c = letters.get(newIndex);
                Log.d("tag", c);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addNewLetter(c);
                        button.setEnabled(false);
                        button.setBackgroundResource(R.drawable.round_button_pushed);
                    }
                });
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                button.setText(letters.get(newIndex));
                button.setTransformationMethod(null);
                button.setBackgroundResource(R.drawable.round_button);
                button.setLayoutParams(layoutListParams);
                button.setTypeface(myTypeFace);
                linearLayout.addView(button);
            }
            layout.addView(linearLayout, linearListParams);
        }


        name.setText(map.get(mapIndexes.get(wordIndex)).english);
        // Same image lookup as in onCreate; a missing file hides the view.
        File outputFile = new File(getFilesDir().getPath(), map.get(mapIndexes.get(wordIndex)).id + ".jpg");
        if (outputFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
            this.view.setImageBitmap(bitmap);
        } else {
            this.view.setVisibility(View.GONE);
        }

        // Statistics are recomputed here the same way as in onCreate, because correctCheck may
        // have changed flags since then.
        List<Integer> mapKeys = new ArrayList<Integer>(mapWithAllWords.keySet());
        int correct = 0;
        for (int i = 0; i < mapWithAllWords.size(); i++) {
            if (mapWithAllWords.get(mapKeys.get(i)).spellingCorrect) {
                correct++;
            }
        }

        statistics.setText(getString(R.string.correctWords) + " - " + correct + "/" + mapWithAllWords.size() + " (" + Math.round(((float) correct / mapWithAllWords.size()) * 100f) + " %)");

    }

    // Splits the word into letter tiles, keeping letters built from a base and a combining mark together.
    private List<String> sanitizeString(String toSanitize) {
        // Each pass pulls out the first pair found in the listed order and appends it, and the
        // string shrinks by two each time. The loop bound is the starting length, so there are
        // passes enough for every pair. For example, "x" + "a" + mark + "b" becomes "xb" after
        // pass 0, and the later passes find nothing more.
        for (int i = 0; i < toSanitize.length(); i++) {
            Log.d("Tag", "sanitizeString: " + toSanitize.charAt(i));
        }
        List<String> strings = new ArrayList<String>();
        for (int i = 0, n = toSanitize.length(); i < n; i++) {
            if (toSanitize.contains("x\u0323")) {
                strings.add("x\u0323");
                toSanitize = toSanitize.replaceFirst("x\u0323", "");
            } else if (toSanitize.contains("a\u0301")) {
                strings.add("a\u0301");
                toSanitize = toSanitize.replaceFirst("a\u0301", "");
            } else if (toSanitize.contains("e\u0301")) {
                strings.add("e\u0301");
                toSanitize = toSanitize.replaceFirst("e\u0301", "");
            } else if (toSanitize.contains("i\u0301")) {
                strings.add("i\u0301");
                toSanitize = toSanitize.replaceFirst("i\u0301", "");
            } else if (toSanitize.contains("o\u0301")) {
                strings.add("o\u0301");
                toSanitize = toSanitize.replaceFirst("o\u0301", "");
            } else if (toSanitize.contains("u\u0301")) {
                strings.add("u\u0301");
                toSanitize = toSanitize.replaceFirst("u\u0301", "");
            } else if (toSanitize.contains("\u0259\u0301")) {
                strings.add("\u0259\u0301");
                toSanitize = toSanitize.replaceFirst("\u0259\u0301", "");
            }
        }
        // The lookahead splits between every character without producing a leading empty string,
        // giving one-character strings. These follow the joined pairs, so the list is in no word
        // order until it is shuffled.
        String[] separated = toSanitize.split("(?!^)");
        for (int i = 0; i < separated.length; i++) {
            // A space becomes an "_" tile label; addNewLetter turns "_" back into a space.
            if (separated[i].equals(" ")) {
                strings.add("_");
            } else {
                strings.add(separated[i]);
            }
        }
        return strings;
    }

    /**
     * Returns a set replacement for each of a fixed list of input strings, turns a space into the
     * "_" tile label, and returns any other input unchanged.
     */
    private String fixLetter(String oldLetter) {
        if (oldLetter.equals("?")) {
            return "?";
        } else if (oldLetter.equals("\u0102\u201e\u0139\u00a4")) {
            return "\u010d";
        } else if (oldLetter.equals("\u0102\u2021\u00c2\u00a7")) {
            return "\u01e7";
        } else if (oldLetter.equals("\u00c4\u201a\u00cb\u2021")) {
            return "\u00e1";
        } else if (oldLetter.equals("\u00c4\u201a\u0139\u017a")) {
            return "\u00fa";
        } else if (oldLetter.equals("\u00c4\u201a\u00c2\u00a9")) {
            return "\u00e9";
        } else if (oldLetter.equals("\u00c4\u0105\u00cb\u2021")) {
            return "\u0161";
        } else if (oldLetter.equals("\u00c4\u201a\u00c2\u00ad")) {
            return "\u00ed";
        } else if (oldLetter.equals("\u00c4\u0105\u00e2\u20ac\u0105")) {
            return "\u014b";

        } else if (oldLetter.equals(" ")) {
            return "_";
        } else if (oldLetter.equals("\u00c4\u015a\u0139\u015f")) {
            return "\u021f";
        }
        return oldLetter;
    }

    private void addNewLetter(String newLetter) {
        // When the field holds more than 30 characters, the new letter replaces all of the text
        // instead of being appended.
        if (edit.getText().toString().length() > 30) {
            edit.setText(newLetter);
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            backspace.setVisibility(View.VISIBLE);
            correctCheck();
        } else {
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            backspace.setVisibility(View.VISIBLE);
            // Tiles show "_" for a space, so a space is appended to keep the answer comparable
            // with unchangedOriginal.
            if (newLetter.equals("_")) {
                edit.setText(edit.getText().toString() + " ");
                correctCheck();
            } else {
                edit.setText(edit.getText().toString() + newLetter);
                correctCheck();
            }

        }
    }

    private void correctCheck() {
        // Grades only at full length, counted in chars. A combined tile adds two chars, matching
        // how the target counts them, so shorter answers are never judged.
        if (edit.getText().toString().length() == unchangedOriginal.length()) {
            if (edit.getText().toString().equals(unchangedOriginal)) {
                // The flags are set on the shared Word object, so map sees them too, and
                // updateDatabase persists them.
                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingCorrect = true;
                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingMistakes = 0;
                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingReUse = true;
                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);
                edit.setTextColor(Color.parseColor("#00e836"));
                edit.getBackground().setColorFilter(Color.parseColor("#00e836"), PorterDuff.Mode.SRC_ATOP);
                // Sound plays only if the word's soundAddress is not the literal string "null" and
                // some sample has finished loading.
                if (!map.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded)
                    play();
                updateDatabase();
                // Outside finished mode the solved key leaves the pending order. The decrement
                // lets goToNextWord's increment land on the key that moved into its place.
                if (!finished) {
                    mapIndexes.remove(wordIndex);
                    wordIndex--;
                }
            } else {
                // A miss raises helpNumber, so a later eraseText reveals one more leading
                // character; spellingMistakes also grows.
                helpNumber++;
                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingMistakes += 1;
                edit.setTextColor(Color.parseColor("#e80000"));
                edit.getBackground().setColorFilter(Color.parseColor("#e80000"), PorterDuff.Mode.SRC_ATOP);

                try {
                    // The error clip releases its MediaPlayer when playback completes. Any failure
                    // to create or start it is only logged.
                    final MediaPlayer mp = MediaPlayer.create(this, R.raw.error);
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
                // Misses are persisted as well, so the mistake count reaches the word file.
                updateDatabase();
            }
        }
    }

    private void play() {
        // Plays the sample stored for loadedWordId at full volume on both channels, priority 1, no
        // loop and normal rate.
        mSoundPool.play(soundPoolMap.get(loadedWordId), 1, 1, 1, 0, 1f);
    }


    public void backspace(View view) {
        // Backing out of a full-length answer undoes the helpNumber increment that correctCheck
        // made when it graded the answer as a miss.
        if (edit.getText().toString().length() == currentWord.length()) {
            helpNumber--;
        }
        if (edit.getText().toString().length() != 0) {

            // Removing the only character returns to the placeholder and enables every tile again.
            if (edit.getText().toString().length() == 1) {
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

                // Finds the last tile's text. If the last char is a mark, the base char goes with
                // it, and a second mark before it makes three chars. For example, "k" + "a" + mark
                // gives "a" + mark; two chars are cut, leaving "k".
                String toCompare = edit.getText().toString().substring(edit.getText().toString().length() - 1, edit.getText().toString().length());
                if (toCompare.contains("\u0301")) {
                    toCompare = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());
                    if (toCompare.contains("\u0328")) {
                        toCompare = edit.getText().toString().substring(edit.getText().toString().length() - 3, edit.getText().toString().length());
                    }
                } else if (toCompare.contains("\u0328")) {
                    toCompare = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());
                } else if (toCompare.contains("\u030c") || toCompare.contains("\u0323")) {
                    toCompare = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());
                } else if (toCompare.contains("\u0304")) {
                    toCompare = edit.getText().toString().substring(edit.getText().toString().length() - 2, edit.getText().toString().length());
                }
                Log.d("TAg", toCompare + ", " + toCompare.length());
                // A space in the field came from the "_" tile, so the label is restored before
                // tiles are searched.
                if (toCompare.equals(" ")) {
                    toCompare = "_";
                }
                // Keeps the leading chars and drops as many as the removed tile's text holds.
                edit.setText(edit.getText().toString().toCharArray(), 0, edit.getText().length() - toCompare.length());
                // Only the first disabled tile with a matching label is enabled, so repeated
                // letters come back one at a time.
                for (int i = 0; i < listOfButtons.size(); i++) {
                    if (listOfButtons.get(i).getText().equals(toCompare)) {
                        if (!listOfButtons.get(i).isEnabled()) {
                            listOfButtons.get(i).setEnabled(true);
                            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
                            break;
                        }
                    }
                }
                // If the cut empties the field, for example when only one two-char letter was
                // there, the placeholder returns.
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
    }

    /**
     * Enables every tile. After a graded full-length attempt it prefills the help prefix;
     * otherwise it restores the placeholder.
     */
    public void eraseText(View view) {
        for (int i = 0; i < listOfButtons.size(); i++) {
            listOfButtons.get(i).setEnabled(true);
            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
        }
        edit.setTextColor(Color.parseColor("#000000"));
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        if ((edit.getText().toString().length() == currentWord.length())) {
            addHelp();
        } else {
            edit.setText(R.string.click_all);
        }
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);

    }

    private void addHelp() {
        // helpNumber must not exceed the target's length or substring throws. For example, after
        // two misses on a five-char word, the first two chars are shown.
        edit.setText(unchangedOriginal.substring(0, helpNumber));
        // For each revealed position, the first enabled tile whose label equals that single char
        // is disabled, so it can't be used twice.
        for (int i = 0; i < helpNumber; i++) {
            String substring = unchangedOriginal.substring(i, i + 1);
            for (int k = 0; k < listOfButtons.size(); k++) {
                if (listOfButtons.get(k).getText().equals(substring)) {
                    if (listOfButtons.get(k).isEnabled()) {
                        listOfButtons.get(k).setEnabled(false);
                        listOfButtons.get(k).setBackgroundResource(R.drawable.round_button_pushed);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the chars of currentWord in a random order, one array slot per char.
     */
    private char[] shuffleLetters() {
        List<Character> characters = new ArrayList<Character>();
        for (int i = 0; i < currentWord.length(); i++) {
            characters.add(currentWord.charAt(i));
        }
        Collections.shuffle(characters);
        char[] shuffleText = new char[currentWord.length()];
        for (int i = 0; i < currentWord.length(); i++) {
            shuffleText[i] = characters.get(i);
        }
        return shuffleText;
    }

    private void loadCorrectWords(){
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        try {
            // One word per line in "<category>WordsDatabase.txt", with 20 semicolon-separated
            // fields in fixed order. updateDatabase writes lines with Word.toString, so that
            // output must keep this order.
            FileInputStream fis = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                String[] splitStr = line.split(";");
                Word word = new Word();
                // A malformed number throws NumberFormatException, which is not caught here. A
                // missing file is only logged and leaves the maps unchanged.
                word.id = Integer.valueOf(splitStr[0]);
                word.categoryId = Integer.valueOf(splitStr[1]);
                word.english = splitStr[2];
                word.lang = splitStr[3];
                word.imageAddress = splitStr[4];
                word.soundAddress = splitStr[5];
                word.learningMistakes = Integer.valueOf(splitStr[6]);
                word.practisingMistakes = Integer.valueOf(splitStr[7]);
                word.listeningMistakes = Integer.valueOf(splitStr[8]);
                word.spellingMistakes = Integer.valueOf(splitStr[9]);
                // Boolean.valueOf gives true only for "true" in any case; every other text reads
                // as false.
                word.learningReUse = Boolean.valueOf(splitStr[10]);
                word.practisingReUse = Boolean.valueOf(splitStr[11]);
                word.listeningReUse = Boolean.valueOf(splitStr[12]);
                word.spellingReUse = Boolean.valueOf(splitStr[13]);
                word.learningCorrect = Boolean.valueOf(splitStr[14]);
                word.practisingCorrect = Boolean.valueOf(splitStr[15]);
                word.listeningCorrect = Boolean.valueOf(splitStr[16]);
                word.spellingCorrect = Boolean.valueOf(splitStr[17]);
                word.time = Long.valueOf(splitStr[18]);
                word.created = Long.valueOf(splitStr[19]);
                map.put(word.id, word);
                mapWithAllWords.put(word.id, word);
            }
            bufferedReader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Walks a copy of the keys, with the count fixed before removals, so removing from map is
        // safe to do while looping. Words already spelled correctly leave the pending set.
        List<Integer> mapKeys = new ArrayList<Integer>(map.keySet());
        for (int i = 0, j = map.size(); i < j; i++) {
            if (map.get(mapKeys.get(i)).spellingReUse) {
                map.remove(mapKeys.get(i));
            }
        }


        // Once every word is solved, all of them are brought back and finished mode starts.
        if (map.isEmpty()) {
            map.putAll(mapWithAllWords);
            finished = true;
        }
    }
    private void updateDatabase() {
        List<Integer> mapKeys = new ArrayList<Integer>(mapWithAllWords.keySet());
        int correct = 0;
        int percentageOfCorrect = 0;
        for (int i = 0; i < mapWithAllWords.size(); i++) {
            if (mapWithAllWords.get(mapKeys.get(i)).spellingCorrect) {
                correct++;
            }
        }

        // Same ratio as the statistics line; for example, 7 of 20 stores 35.
        percentageOfCorrect = Math.round(((float) correct / mapWithAllWords.size()) * 100f);
        try {
            // MODE_PRIVATE replaces the file, so every word is written again in mapWithAllWords
            // order, one line each.
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", MODE_PRIVATE);
            for (int i = 0; i < mapWithAllWords.size(); i++) {
                fos.write(mapWithAllWords.get(mapKeys.get(i)).toString().getBytes());
                fos.write("\n".getBytes());
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        categories.clear();
        try {
            // Category rows have 13 semicolon-separated fields. The whole list is read so that it
            // can be written back with only this category's values changed.
            FileInputStream fis = openFileInput("categoryDatabase.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                String[] splitStr = line.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(splitStr[0]);
                category.name = splitStr[1];
                category.percentageOne = Integer.valueOf(splitStr[2]);
                category.percentageTwo = Integer.valueOf(splitStr[3]);
                category.percentageThree = Integer.valueOf(splitStr[4]);
                category.percentageFour = Integer.valueOf(splitStr[5]);
                category.unlocked = Boolean.valueOf(splitStr[6]);
                category.paidVersion = Integer.valueOf(splitStr[7]);
                category.image = splitStr[8];
                category.sound = splitStr[9];
                category.lyrics = splitStr[10];
                category.lasong = splitStr[11];
                category.ensong = splitStr[12];
                categories.add(category);
            }
            bufferedReader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If no row matches categoryName, index stays 0 and the first row is updated and tested.
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).name.equals(categoryName)) {
                categories.get(i).percentageFour = percentageOfCorrect;
                index = i;
                break;
            }
        }
        // Unlock rule: the first three percentages must average at least 75 and this drill's score
        // must be at least 10. For example, 80, 75 and 70 average 75, so a spelling score of 10
        // unlocks the next free category.
        if (((double) (categories.get(index).getPercentageOne() + categories.get(index).getPercentageTwo() + categories.get(index).getPercentageThree()) / 3) >= 75 && categories.get(index).getPercentageFour() >= 10) {
            try {
                // Only a locked, free next category is unlocked. On the last category get(index +
                // 1) throws, and that is silently ignored.
                if (categories.get(index + 1).unlocked != true && categories.get(index + 1).paidVersion == 0) {
                    categories.get(index + 1).unlocked = true;
                    final int finalIndex = index;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.unlocked)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Accepting opens LearningActivity for the newly
                                            // unlocked category and closes this screen.
                                            Intent intent = new Intent(WritingActivity.this, LearningActivity.class);
                                            intent.putExtra("index", categories.get(finalIndex + 1).name);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.no, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (IndexOutOfBoundsException e) {

            }
        }
        // A sum of 400, for example all four percentages at 100, counts as the category completed.
        if (categories.get(index).getPercentageOne() + categories.get(index).getPercentageTwo() + categories.get(index).getPercentageThree() + categories.get(index).getPercentageFour() == 400) {
            try {
                // A free next category gets the congratulation dialog. A paid one gets an offer
                // that opens R.string.market_uri, and falls back to R.string.pro_uri when no
                // activity can handle the first link.
                if (categories.get(index + 1).paidVersion == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.youhavelearned)
                            .setCancelable(false)
                            .setPositiveButton(R.string.keeplearning, null)
                            .setNegativeButton(R.string.trynewcategory,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.youhavecompleted)
                            .setCancelable(false)
                            .setPositiveButton(R.string.buycategories,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_uri))));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pro_uri))));
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.nothanks,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e("ERROR", "No next category");
            }
        }
        try {
            // Written after the dialogs are shown, and the dialogs don't block, so an unlock is
            // saved whichever button is chosen.
            FileOutputStream fos = openFileOutput("categoryDatabase.txt", MODE_PRIVATE);
            for (int i = 0; i < categories.size(); i++) {
                fos.write(categories.get(i).toString().getBytes());
                fos.write("\n".getBytes());
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
