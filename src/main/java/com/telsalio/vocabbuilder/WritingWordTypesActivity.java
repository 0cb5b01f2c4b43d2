/*
 * Runs a spelling drill. The activity reads a category's word file into two maps and uses the
 * intent's word type to choose which words to drill and in what order. It shows the English text,
 * an optional picture and the target word's letters as shuffled buttons in rows of five. Each tap
 * appends a letter to the edit field, and correctCheck compares the field to the stored word once
 * the lengths match: it turns green and plays the word's SoundPool sample, or turns red and plays
 * an error sound. backspace and eraseText undo taps, and goToNextWord steps through mapIndexes
 * until the intent's round count is reached, then opens CategoriesActivity.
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

public class WritingWordTypesActivity extends AppCompatActivity {

    private TextView name;
    private LinearLayout layout;
    private EditText edit;
    /**
     * Target word exactly as stored. correctCheck compares the field against it, and addHelp
     * copies prefixes from it.
     */
    private String unchangedOriginal;
    /**
     * Always set together with unchangedOriginal to the same string; backspace and eraseText
     * compare the field's length against it.
     */
    private String currentLang;
    private String categoryName;
    /**
     * Position in mapIndexes of the word on screen. It starts at 0 and goToNextWord raises it by
     * one.
     */
    private int currentIndex = 0;
    /**
     * Number of rounds for the session, parsed from the intent; goToNextWord ends the session when
     * numberRound reaches it.
     */
    private int number = 0;
    private int numberRound = 0;
    /**
     * Words selected for drilling, keyed by id. Being a LinkedHashMap, it keeps insertion order,
     * so the time-sorted order that loadCorrectWords builds for types 2 and 3 survives into
     * mapIndexes.
     */
    private Map<Integer, Word> map;
    /**
     * Every word read from the file, whatever the word type, keyed by id; the sound id is looked
     * up here.
     */
    private Map<Integer, Word> mapWithAllWords;
    private List<Button> listOfButtons;
    /**
     * Filter chosen by the intent: 0 all words, 1 words with more than two spelling mistakes, 2
     * and 3 words with a nonzero time in ascending or descending time order.
     */
    private int wordType = 0;
    /**
     * Ids of map in the order words are shown. It is shuffled only for word types 0 and 1.
     */
    private List<Integer> mapIndexes;
    private SoundPool mSoundPool;
    /**
     * Set by the load-complete listener. correctCheck plays a sound only when it is true.
     */
    private boolean loaded = false;
    /**
     * Word id whose sample play() looks up in soundPoolMap.
     */
    private int loadedWordId = 0;
    /**
     * Word id to the sample id that SoundPool.load returned for that word's mp3.
     */
    private Map<Integer,Integer> soundPoolMap;
    private ImageButton erase;
    private ImageButton backspace;
    /**
     * Letter tokens of the current word from sanitizeString, in shuffled order, one per button.
     */
    private List<String> letters;
    private ImageView view;
    /**
     * Counts wrong full-length answers for the current word and is reset to 0 for each new word;
     * addHelp reveals this many leading chars.
     */
    private int helpNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing);
        //this displays action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayHomeAsUpEnabled(true);

        categoryName = getIntent().getStringExtra("index");
        // Integer.valueOf throws NumberFormatException when the extra is missing or not a number,
        // so both number and wordType must be passed as numeric strings.
        number = Integer.valueOf(getIntent().getStringExtra("number"));
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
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
        Typeface type = Typeface.createFromAsset(getAssets(), "arial.ttf");
        name = findViewById(R.id.textView12);
        TextView statistics = findViewById(R.id.textView18);
        statistics.setVisibility(View.GONE);
        edit = findViewById(R.id.editText);
        edit.setTypeface(type);
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        // Must run before mapIndexes is built, because it is what fills map. If map stays empty,
        // mapIndexes.get(0) below throws IndexOutOfBoundsException.
        loadCorrectWords();
        //words without repetition: random order for types 0 and 1, map's time order for 2 and 3
        mapIndexes = new ArrayList<>(map.keySet());
        if (wordType < 2) Collections.shuffle(mapIndexes);
        currentLang = map.get(mapIndexes.get(currentIndex)).lang;
        unchangedOriginal = currentLang;
        // Multi-char letters stay whole as one token, so each button shows one full letter, and
        // shuffling moves tokens rather than separate combining marks.
        letters = sanitizeString(unchangedOriginal);
        Collections.shuffle(letters);
        int arrayLength = letters.size();
        int index = 0;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        // Buttons are square, one seventh of the screen width. For example, a width of 1080 gives
        // 154 px, so five buttons with 10 px side margins take 5 × 174 = 870 px and fit in one
        // row.
        params.height = width / 7;
        params.width = width / 7;
        LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLp.setMargins(0,0,0,12);
        // rows of at most five letter buttons
        while (arrayLength != index) {
            LinearLayout linear = new LinearLayout(this);
            for (int i = 0; i < 5 && index < arrayLength; i++, index++) {
                Button b = new Button(this);
                listOfButtons.add(b);
                final String c = letters.get(index);
                // The listener captures its own letter and button. A tap appends the letter and
                // disables that button, so each button can be used once until backspace or
                // eraseText enables it again.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNewLetter(c);
                        b.setEnabled(false);
                        b.setBackgroundResource(R.drawable.round_button_pushed);
                    }
                });
                b.setTransformationMethod(null);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                b.setText(letters.get(index));
                b.setBackgroundResource(R.drawable.round_button);
                b.setLayoutParams(params);
                b.setTypeface(type);
                linear.addView(b);

            }
            layout.addView(linear, parentLp);
        }
        //creates sound pool and loads the sound
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // The sample file is filesDir/<id> plus the R.string.mp3 suffix. The map entry ties the
        // word id to the sample id so play() can find it.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                // The id is read when loading finishes, from the word current at that moment, not
                // from sampleId.
                loadedWordId = mapWithAllWords.get(mapIndexes.get(currentIndex)).id;
            }
        });

        name.setText(map.get(mapIndexes.get(currentIndex)).english);
        // The picture is filesDir/<id>.jpg. Without it, the image view is hidden.
        File file = new File(this.getFilesDir().getPath(), "/" + map.get(mapIndexes.get(currentIndex)).id + ".jpg");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            view.setImageBitmap(bitmap);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private List<String> sanitizeString(String currentLang) {

        //logs every char of the word
        for (int i = 0; i < currentLang.length(); i++) {
            Log.d("Tag", "sanitizeString: " + currentLang.charAt(i));
        }
        List<String> word = new ArrayList<>();
        String temp = currentLang;
        //splits off letters made of more than one char
        for (int i = 0, n = temp.length(); i < n; i++) {
            // replaceFirst() removes one copy of the sequence per pass, so a letter that occurs
            // twice gets two buttons. The loop bound is the starting length, so there are passes
            // enough for every such letter while temp shrinks.
            if (temp.contains("a\u0328\u0301")) {
                word.add("a\u0328\u0301");
                temp = temp.replaceFirst("a\u0328\u0301", "");
            } else if (temp.contains("i\u0328\u0301")) {
                word.add("i\u0328\u0301");
                temp = temp.replaceFirst("i\u0328\u0301", "");
            } else if (temp.contains("u\u0328\u0301")) {
                word.add("u\u0328\u0301");
                temp = temp.replaceFirst("u\u0328\u0301", "");
            } else if (temp.contains("a\u0328\u0304")) {
                word.add("a\u0328\u0304");
                temp = temp.replaceFirst("a\u0328\u0304", "");
            } else if (temp.contains("e\u0328\u0304")) {
                word.add("e\u0328\u0304");
                temp = temp.replaceFirst("e\u0328\u0304", "");
            } else if (temp.contains("i\u0328\u0304")) {
                word.add("i\u0328\u0304");
                temp = temp.replaceFirst("i\u0328\u0304", "");
            } else if (temp.contains("o\u0328\u0304")) {
                word.add("o\u0328\u0304");
                temp = temp.replaceFirst("o\u0328\u0304", "");
            } else if (temp.contains("u\u0328\u0304")) {
                word.add("u\u0328\u0304");
                temp = temp.replaceFirst("u\u0328\u0304", "");
            } else if (temp.contains("\u012f\u0304")) {
                word.add("\u012f\u0304");
                temp = temp.replaceFirst("\u012f\u0304", "");
            } else if (temp.contains("a\u0328")) {
                word.add("a\u0328");
                temp = temp.replaceFirst("a\u0328", "");
            } else if (temp.contains("i\u0328")) {
                word.add("i\u0328");
                temp = temp.replaceFirst("i\u0328", "");
            } else if (temp.contains("u\u0328")) {
                word.add("u\u0328");
                temp = temp.replaceFirst("u\u0328", "");
            } else if (temp.contains("a\u0301")) {
                word.add("a\u0301");
                temp = temp.replaceFirst("a\u0301", "");
            } else if (temp.contains("e\u0301")) {
                word.add("e\u0301");
                temp = temp.replaceFirst("e\u0301", "");
            } else if (temp.contains("i\u0301")) {
                word.add("i\u0301");
                temp = temp.replaceFirst("i\u0301", "");
            } else if (temp.contains("o\u0301")) {
                word.add("o\u0301");
                temp = temp.replaceFirst("o\u0301", "");
            } else if (temp.contains("u\u0301")) {
                word.add("u\u0301");
                temp = temp.replaceFirst("u\u0301", "");
            } else if (temp.contains("s\u030c")) {
                word.add("s\u030c");
                temp = temp.replaceFirst("s\u030c", "");
            } else if (temp.contains("g\u030c")) {
                word.add("g\u030c");
                temp = temp.replaceFirst("g\u030c", "");
            } else if (temp.contains("\u0173\u0304")) {
                word.add("\u0173\u0304");
                temp = temp.replaceFirst("\u0173\u0304", "");
            } else if (temp.contains("\u0105\u0304")) {
                word.add("\u0105\u0304");
                temp = temp.replaceFirst("\u0105\u0304", "");
            }
        }
        String[] tempArray = temp.split("(?!^)"); // the (?!^) is a negative lookahead that checks to make sure you aren't at the beginning of the string
        for (int i = 0; i < tempArray.length; i++) {
            if (tempArray[i].equals(" ")) {
                // Button text uses "_" for a space; addNewLetter turns it back into a real space
                // in the field.
                word.add("_");
            } else {
                word.add(tempArray[i]);
            }
        }
        return word;
    }

    /**
     * Ends the session after number rounds; otherwise loads the next word of mapIndexes, its sound and
     * new letter buttons.
     */
    public void goToNextWord(View v) {
        // currentIndex and numberRound advance before the end check. With number 3, the third call
        // sees numberRound 3 and finishes, so indices 0, 1 and 2 were shown.
        currentIndex++;
        helpNumber = 0;
        letters.clear();
        numberRound++;
        // number comes from the intent, so a value larger than mapIndexes runs currentIndex
        // past its end.
        if (number == numberRound) {
            Toast.makeText(this, R.string.reviewingFinished, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
        }
        else {
            // loaded waits for this word's sample, so loadedWordId does not name the previous word.
            loaded = false;
            // Each new word adds its own entry to soundPoolMap, keyed by word id.
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));

            // The field goes back to the R.string.click_all text and default grey and black
            // colours for the new word.
            edit.setText(R.string.click_all);
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            edit.setTextColor(Color.parseColor("#000000"));
            // The previous word may have hidden the image view, so it is shown again before the
            // picture check below.
            view.setVisibility(View.VISIBLE);
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);
        // Both fields are reset together, as in onCreate, because correctCheck uses one and
        // backspace and eraseText use the other.
        currentLang = map.get(mapIndexes.get(currentIndex)).lang;
        unchangedOriginal = currentLang;
        // Old rows and their buttons are removed, so later loops over listOfButtons touch only
        // this word's buttons.
        layout.removeAllViews();
        listOfButtons.clear();
        // Rebuilds the letter buttons exactly as onCreate does, sized from the current screen
        // width.
        letters = sanitizeString(unchangedOriginal);
        Collections.shuffle(letters);
        int arrayLength = letters.size();
        Typeface type = Typeface.createFromAsset(getAssets(), "arial.ttf");
        int index = 0;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        params.height = width / 7;
        params.width = width / 7;
        LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLp.setMargins(0,0,0,12);
        while (arrayLength != index) {
            LinearLayout linear = new LinearLayout(this);
            for (int i = 0; i < 5 && index < arrayLength; i++, index++) {
                Button b = new Button(this);
                listOfButtons.add(b);
                final String c = letters.get(index);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNewLetter(c);
                        b.setEnabled(false);
                        b.setBackgroundResource(R.drawable.round_button_pushed);
                    }
                });
                b.setTransformationMethod(null);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                b.setText(letters.get(index));
                b.setBackgroundResource(R.drawable.round_button);
                b.setLayoutParams(params);
                b.setTypeface(type);
                linear.addView(b);
            }
            layout.addView(linear, parentLp);
        }

        name.setText(map.get(mapIndexes.get(currentIndex)).english);
        File file = new File(this.getFilesDir().getPath(), map.get(mapIndexes.get(currentIndex)).id + ".jpg");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            view.setImageBitmap(bitmap);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    }

    /**
     * Returns a fixed replacement for each listed two-char sequence, returns "_" for a space and
     * "?" for "?", and returns any other input unchanged.
     */
    private String fixLetter(String letter) {
        String compareVal = "";
        if (letter.equals("?")) {
            compareVal = "?";
        } else if (letter.equals("\u00c4\u0164")) {
            compareVal = "\u010d";
        } else if (letter.equals("\u00c7\u00a7")) {
            compareVal = "\u01e7";
        } else if (letter.equals("\u0102\u02c7")) {
            compareVal = "\u00e1";
        } else if (letter.equals("\u0102\u015f")) {
            compareVal = "\u00fa";
        } else if (letter.equals("\u0102\u00a9")) {
            compareVal = "\u00e9";
        } else if (letter.equals("\u0139\u02c7")) {
            compareVal = "\u0161";
        } else if (letter.equals("\u0102\u00ad")) {
            compareVal = "\u00ed";
        } else if (letter.equals("\u0139\u2039")) {
            compareVal = "\u014b";
        } else if (letter.equals(" ")) {
            compareVal = "_";
        }
        else if (letter.equals("\u010c\u017a")) {
            compareVal = "\u021f";
        } else {
            compareVal = letter;
        }
        return compareVal;
    }

    /**
     * Appends the tapped letter to the field and shows the erase and backspace buttons. Every path
     * then calls correctCheck.
     */
    private void addNewLetter(String s) {
        // A field longer than 30 chars is replaced by the tapped letter instead of being appended
        // to.
        if ((edit.getText().toString().length()) > 30) {
            edit.setText(s);
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            backspace.setVisibility(View.VISIBLE);
            correctCheck();
        }
        else {
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            backspace.setVisibility(View.VISIBLE);
            // The "_" token stands for a space, so a real space is appended and the field can
            // equal the stored word.
            if (s.equals("_")) {
                edit.setText(edit.getText().toString() + " ");
                correctCheck();
            } else {
                edit.setText(edit.getText().toString() + s);
                correctCheck();
            }
        }
    }

    /**
     * Plays the sample for loadedWordId once, at full left and right volume, priority 1, with no
     * loop and normal rate.
     */
    private void play() {
        mSoundPool.play(soundPoolMap.get(loadedWordId), 1, 1, 1, 0, 1f);
    }

    private void correctCheck() {
        if ((edit.getText().toString().length()) == (unchangedOriginal.length())) {
            if (edit.getText().toString().equals(unchangedOriginal)) {
                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                edit.getBackground().setColorFilter(Color.parseColor("#00e836"), PorterDuff.Mode.SRC_ATOP);
                edit.setTextColor(Color.parseColor("#00e836"));
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);
                // The sound plays only when the word's soundAddress is not the literal text "null"
                // and a sample has finished loading.
                if ((!map.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) && (loaded)){
                    play();
                }
            }
            else {
                // Each wrong full-length answer raises helpNumber, so one more leading char is
                // revealed the next time eraseText runs on a full-length field.
                helpNumber++;
                edit.setTextColor(Color.parseColor("#e80000"));
                edit.getBackground().setColorFilter(Color.parseColor("#e80000"), PorterDuff.Mode.SRC_ATOP);
                try {
                    // MediaPlayer.create returns null on failure. The resulting exception, like
                    // any other here, is only printed, and the red colouring stays.
                    final MediaPlayer mp = MediaPlayer.create(this, R.raw.error);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each error player releases itself when done, so repeated mistakes do
                            // not keep players open.
                            mp.release();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the last letter token from the field and enables one matching used button again.
     */
    public void backspace(View v) {
        // Taking a letter off a field at full length lowers helpNumber. correctCheck raised it
        // when that length was reached with a wrong answer.
        if ((edit.getText().toString().length()) == (currentLang.length())) {
            helpNumber--;
        }
        if ((edit.getText().toString().length()) == 0) {

        }
        else if ((edit.getText().toString().length()) == 1) {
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
            // letters with combining marks span more than one char
            String removed = edit.getText().toString().substring((edit.getText().toString().length() - 1), edit.getText().toString().length());
            if (removed.contains("\u0301")) {
                removed = edit.getText().toString().substring((edit.getText().toString().length() - 2), edit.getText().toString().length());
                if (removed.contains("\u0328")) {
                    removed = edit.getText().toString().substring((edit.getText().toString().length() - 3), edit.getText().toString().length());
                }
            }
            else if (removed.contains("\u0328")) {
                removed = edit.getText().toString().substring((edit.getText().toString().length() - 2), edit.getText().toString().length());
            }
            else if (removed.contains("\u030c")) {
                removed = edit.getText().toString().substring((edit.getText().toString().length() - 2), edit.getText().toString().length());
            }
            else if (removed.contains("\u0304")) {
                removed = edit.getText().toString().substring((edit.getText().toString().length() - 2), edit.getText().toString().length());
                if (removed.contains("\u0328")) {
                    removed = edit.getText().toString().substring((edit.getText().toString().length() - 3), edit.getText().toString().length());
                }
            }
            Log.d("TAg", removed + ", " + removed.length());
            // A removed space is renamed "_" to match the button text. It still removes one char,
            // because it was one char when it was appended.
            if (removed.equals(" ")) {
                removed = "_";
            }
            // Keeps the field's chars up to the old length minus the length of the removed token.
            edit.setText(edit.getText().toString().toCharArray(), 0, (edit.getText().length() - removed.length()));
            // Only the first used button with matching text is enabled again, so two identical
            // letters are freed one per backspace.
            for (int i = 0; i < listOfButtons.size(); i++) {
                if ((listOfButtons.get(i).getText().equals(removed)) && (!listOfButtons.get(i).isEnabled())) {
                    listOfButtons.get(i).setEnabled(true);
                    listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
                    break;
                }
            }
            // If the field is now empty, it goes back to the start text and both edit buttons are
            // hidden.
            if ((edit.getText().toString().length()) == 0) {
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

    /**
     * Enables every letter button again and restores the default colours. Then it either shows the
     * start text or, when the field is at full length, calls addHelp to refill a hint prefix.
     */
    public void eraseText(View v) {
        for (int i = 0; i < listOfButtons.size(); i++) {
            listOfButtons.get(i).setEnabled(true);
            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
        }
        edit.setTextColor(Color.parseColor("#000000"));
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        // A full-length field here is a wrong answer, because a correct answer hides the erase
        // button. For example, after two wrong tries at "dog", addHelp fills "do".
        if ((edit.getText().toString().length()) == currentLang.length()) {
            addHelp();
        }
        else {
            edit.setText(R.string.click_all);
        }
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
    }

    /**
     * Writes the first helpNumber chars of the stored word into the field and marks one matching
     * unused button as used for each of those chars. helpNumber must not exceed the word's length,
     * or substring throws.
     */
    private void addHelp() {
        edit.setText(unchangedOriginal.substring(0, helpNumber));
        for (int j = 0; j < helpNumber; j++) {
            String comparisonString = unchangedOriginal.substring(j, (j + 1));
            for (int i = 0; i < listOfButtons.size(); i++) {
                // break stops after one button, so a repeated letter uses up one button per
                // revealed char.
                if ((listOfButtons.get(i).getText().equals(comparisonString)) && (listOfButtons.get(i).isEnabled())) {
                    listOfButtons.get(i).setEnabled(false);
                    listOfButtons.get(i).setBackgroundResource(R.drawable.round_button_pushed);
                    break;
                }
            }
        }
    }

    /**
     * Returns the chars of currentLang in random order, one char per element, so a letter built
     * from combining marks is split into separate chars.
     */
    private char[] shuffleLetters() {
        List<Character> word = new ArrayList<>();

        for (int i = 0; i < currentLang.length(); i++) {
            word.add(currentLang.charAt(i));
        }
        Collections.shuffle(word);
        char[] tempArray = new char[currentLang.length()];

        for (int i = 0; i < currentLang.length(); i++) {
            tempArray[i] = word.get(i);
        }
        return tempArray;
    }

    /**
     * Reads categoryName + "WordsDatabase.txt" from app storage. Each line must hold at least 20
     * semicolon-separated fields in the fixed order below. Boolean.valueOf gives true only for
     * "true" in any case. A missing file or read error is only printed and leaves map empty.
     */
    private void loadCorrectWords() {
        Map<Long, Word> wordsByTime = new TreeMap<>();
        Word oneRowWord;
        FileInputStream fis;
        BufferedReader reader;
        try {
            fis = openFileInput(categoryName + "WordsDatabase.txt");
            reader = new BufferedReader(new InputStreamReader(fis));
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                String[] array = nextLine.split(";");
                oneRowWord = new Word();
                oneRowWord.id = Integer.valueOf(array[0]);
                oneRowWord.categoryId = Integer.valueOf(array[1]);
                oneRowWord.english = array[2];
                oneRowWord.lang = array[3];
                oneRowWord.imageAddress = array[4];
                oneRowWord.soundAddress = array[5];
                oneRowWord.learningMistakes = Integer.valueOf(array[6]);
                oneRowWord.practisingMistakes = Integer.valueOf(array[7]);
                oneRowWord.listeningMistakes = Integer.valueOf(array[8]);
                oneRowWord.spellingMistakes = Integer.valueOf(array[9]);
                oneRowWord.learningReUse = Boolean.valueOf(array[10]);
                oneRowWord.practisingReUse = Boolean.valueOf(array[11]);
                oneRowWord.listeningReUse = Boolean.valueOf(array[12]);
                oneRowWord.spellingReUse = Boolean.valueOf(array[13]);
                oneRowWord.learningCorrect = Boolean.valueOf(array[14]);
                oneRowWord.practisingCorrect = Boolean.valueOf(array[15]);
                oneRowWord.listeningCorrect = Boolean.valueOf(array[16]);
                oneRowWord.spellingCorrect = Boolean.valueOf(array[17]);
                oneRowWord.time = Long.valueOf(array[18]);
                oneRowWord.created = Long.valueOf(array[19]);
                switch (wordType) {
                    // Word type 0 puts every word into both maps, in file order.
                    case 0: map.put(oneRowWord.id, oneRowWord);
                        mapWithAllWords.put(oneRowWord.id, oneRowWord);
                        break;
                    // Only words with three or more spelling mistakes are drilled, but every word
                    // still goes into mapWithAllWords for the sound lookup.
                    case 1: if (oneRowWord.spellingMistakes > 2) {
                        map.put(oneRowWord.id, oneRowWord);
                    }
                        mapWithAllWords.put(oneRowWord.id, oneRowWord);
                        break;
                    case 2:
                        // wordsByTime is keyed by time, so two words with the same time keep only the
                        // later line; words never learned (time 0) are left out.
                        if (oneRowWord.time != 0) wordsByTime.put(oneRowWord.time, oneRowWord);
                        mapWithAllWords.put(oneRowWord.id, oneRowWord);
                        break;
                    case 3:
                        if (oneRowWord.time != 0) wordsByTime.put(oneRowWord.time, oneRowWord);
                        mapWithAllWords.put(oneRowWord.id, oneRowWord);
                        break;
                }
            }
            fis.close();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The TreeMap gives keys in ascending time; type 2 adds them in that order and type 3 in
        // reverse, and map keeps that order.
        if (wordsByTime.size() > 0) {
            if (wordType == 2) {
                List<Long> temporary = new ArrayList<>(wordsByTime.keySet());
                for (int i = 0; i < wordsByTime.size(); i++) {
                    map.put(wordsByTime.get(temporary.get(i)).id, wordsByTime.get(temporary.get(i)));
                }
            }
            else {
                List<Long> temporary = new ArrayList<>(wordsByTime.keySet());
                Collections.reverse(temporary); //descending order of added words
                for (int i = 0; i < wordsByTime.size(); i++) {
                    map.put(wordsByTime.get(temporary.get(i)).id, wordsByTime.get(temporary.get(i)));
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the SoundPool frees every sample loaded during the session.
        mSoundPool.release();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar's up arrow opens CategoriesActivity and finishes this screen. Any
            // other item goes to the superclass.
            case android.R.id.home:
                startActivity(new Intent(WritingWordTypesActivity.this, CategoriesActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
