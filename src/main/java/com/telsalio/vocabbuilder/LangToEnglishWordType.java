/*
 * Runs a four-choice vocabulary quiz for one category: a foreign word is shown and the player
 * picks its English meaning from four buttons. loadCorrectWords parses the category's
 * semicolon-separated word file into two maps. mapWithAllWords holds every usable word and
 * supplies the wrong choices; map holds the words to be asked, filtered by the wordType extra.
 * onCreate puts map's ids into mapIndexes, shuffled unless wordType keeps them in time order,
 * and wordIndex walks through them. Each answer adjusts
 * the current word's learningMistakes, and updateDatabase rewrites the whole file from
 * mapWithAllWords. goToNextWord advances wordIndex, rebuilds the choices and rebinds the listeners
 * until numberRound reaches the requested number, then returns to CategoriesActivity.
 */
package com.telsalio.vocabbuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LangToEnglishWordType extends AppCompatActivity {
    // view components
    // buttons
    private Button choiceButton1;
    private Button choiceButton2;
    private Button choiceButton3;
    private Button choiceButton4;
    private Button nextButton;

    // text view
    private TextView langTextView;

    // String from intent and index of the current word
    private String categoryName;
    /**
     * Position in mapIndexes of the word being asked; goToNextWord increments it, so it must stay
     * below mapIndexes.size() for every round that is actually shown.
     */
    private int wordIndex = 0;

    // other
    private int wordType = 0;
    /**
     * Rounds to play, parsed from the "number" extra; goToNextWord ends the quiz when numberRound
     * equals it, so it must not exceed the number of words in map.
     */
    private int number = 0;
    /**
     * Completed rounds; it is incremented before the comparison with number, so with number = 3
     * the words at wordIndex 0, 1 and 2 are shown and the third press of the next button ends the
     * quiz.
     */
    private int numberRound = 0;

    // Map of Word objects
    private Map<Integer, Word> map; // key = Word.getId() value = Word
    /**
     * Every word read from the file; it supplies the wrong choices
     * and is the only source updateDatabase writes back. map holds the same Word objects, so a
     * change to learningMistakes made through either map is seen in both.
     */
    private Map<Integer, Word> mapWithAllWords; // key = Word.getId() value = Word

    // list of indexes of words from map
    private List<Integer> random;
    /**
     * Ids of map in the order they are asked: shuffled, or by time for wordType 2 and 3.
     */
    private List<Integer> mapIndexes;
    /**
     * Ids behind the four choices of the current round; once built, the correct id always sits
     * last, at position 3, and random decides which button shows each position.
     */
    private List<Integer> fourIndexesToShow;

    // For playing sound
    private SoundPool mSoundPool;
    /**
     * Maps a word id to the sample id returned by SoundPool.load, so play() can find the sample
     * for the current word.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set by the load-complete listener and never cleared, so once the first sample finishes
     * loading it stays true for later words as well; the status argument is not checked.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);

        ActionBar actionBar = getSupportActionBar();

        // Color.parseColor throws IllegalArgumentException if the string resource is not a color
        // it can parse.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));

        actionBar.setDisplayHomeAsUpEnabled(true);

        // The category name from the "index" extra is the prefix of the word file name read by
        // loadCorrectWords and rewritten by updateDatabase.
        categoryName = getIntent().getStringExtra("index");
        // wordType picks which words loadCorrectWords puts in map: 0 all of them, 1 those with
        // more than two learning mistakes, 2 and 3 those collected by their time value; any other
        // value leaves map empty. Integer.valueOf throws NumberFormatException if the extra is
        // missing or not a number.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        number = Integer.valueOf(getIntent().getStringExtra("number"));

        choiceButton1 = findViewById(R.id.button4);
        choiceButton2 = findViewById(R.id.button5);
        choiceButton3 = findViewById(R.id.button6);
        choiceButton4 = findViewById(R.id.button10);

        nextButton = findViewById(R.id.button11);

        // Remove the caps transformation so words are displayed as written
        choiceButton1.setTransformationMethod(null);
        choiceButton2.setTransformationMethod(null);
        choiceButton3.setTransformationMethod(null);
        choiceButton4.setTransformationMethod(null);

        choiceButton1.setTextColor(Color.parseColor("#ffffff"));
        choiceButton2.setTextColor(Color.parseColor("#ffffff"));
        choiceButton3.setTextColor(Color.parseColor("#ffffff"));
        choiceButton4.setTextColor(Color.parseColor("#ffffff"));

        // The next button stays hidden until one of the four choices has been clicked.
        nextButton.setVisibility(View.INVISIBLE);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "arial.ttf");

        langTextView = findViewById(R.id.textView5);
        langTextView.setTypeface(myTypeface);

        TextView roundsTextView = findViewById(R.id.textView16);
        // GONE also removes the view from the layout, so it takes no space on this screen.
        roundsTextView.setVisibility(View.GONE);

        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        map = new LinkedHashMap<>();
        mapIndexes = new ArrayList<>();
        fourIndexesToShow = new ArrayList<>();

        // Must run before the lines below, which read both maps. If the file is missing, both maps
        // stay empty and mapIndexes.get(wordIndex) throws IndexOutOfBoundsException.
        loadCorrectWords();

        // Replaces the empty list created above with a copy of map's ids; wordType 2 and 3 keep
        // the time order that loadCorrectWords gave map.
        mapIndexes = new ArrayList<>(map.keySet());
        if (wordType < 2) Collections.shuffle(mapIndexes);

        // Every known word is a candidate for a wrong choice, not only the words being asked.
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);

        // Because the list holds Integer objects, this is remove(Object): it deletes the correct
        // id by value rather than by position, so the id cannot appear twice after it is appended
        // below.
        fourIndexesToShow.remove(mapIndexes.get(wordIndex));

        // Drops leading entries until three wrong choices remain; with ten words, the nine other
        // ids shrink to the last three of the shuffle. With fewer than four words in total the
        // list stays shorter than four and the button setup below throws.
        while (fourIndexesToShow.size() > 3){
            fourIndexesToShow.remove(0);
        }

        // Appending here puts the correct id at index 3 every round.
        fourIndexesToShow.add(mapIndexes.get(wordIndex));

        // random becomes a shuffled permutation of 0 to 3: button k shows
        // fourIndexesToShow.get(random.get(k - 1)), so the button whose entry is 3 carries the
        // right answer. With random = [2, 3, 0, 1] the correct word lands on choiceButton2.
        for (int i = 0; i < 4; i++){
            random.add(i);
        }

        Collections.shuffle(random);

        // The prompt comes from map while the labels come from mapWithAllWords; for the current id
        // both hold the same Word.
        langTextView.setText(map.get(mapIndexes.get(wordIndex)).lang);

        choiceButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        choiceButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        choiceButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        choiceButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // A pool for up to 10 simultaneous streams on the music stream, with source quality 0.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // Starts loading the current word's audio from the app's files directory, named by the
        // word's id plus the R.string.mp3 suffix. load returns a sample id at once and finishes in
        // the background, which is why play() is gated on loaded.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

        // Registered after the first load call; its only effect is to set loaded, whatever sample
        // or status it reports.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        // The anonymous listeners need effectively final references. These copies also freeze this
        // round's layout, so the later clear() and refill of the fields in goToNextWord cannot
        // alter what the buttons compare against.
        final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomTwo = new ArrayList<>(random);

        choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is right when the id behind this button, slot randomTwo.get(0),
                // equals the current word's id; ids are the map keys, so equal ids mean the same
                // word.
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                        == mapWithAllWords.get(finalIndexes.get(randomTwo.get(0))).id){
                    choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    // A right answer resets the counter to 0, so under wordType 1 the word no
                    // longer passes the "more than two" filter when the file is next loaded.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                    // play sound
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                        if (loaded){
                            play();
                        }
                    }
                }
                else {
                    try {
                        // MediaPlayer.create returns null if the resource cannot be prepared; the
                        // resulting NullPointerException is caught here along with any other
                        // failure, so the answer is still marked. Once playback ends, the
                        // completion listener releases the player.
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Marks the clicked button wrong, then looks through the other three buttons
                    // for the right answer.
                    choiceButton1.setBackgroundResource(R.drawable.rounded_button_red);
                    // Matches each other button's label to the word's English text through their
                    // hash codes; equal text always gives equal codes. Only the first match is
                    // coloured green.
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    // Each wrong answer adds one. After three wrong answers here with no right
                    // answer between them, the count is above two and the word qualifies for
                    // wordType 1.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                }
                // The result is saved at once by rewriting the whole file on every answer, so
                // leaving mid-quiz keeps what has been answered.
                updateDatabase();

                // Disabling all four choices allows one answer per round, so learningMistakes
                // changes at most once for each word shown.
                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);

                // The next button becomes the only way forward; goToNextWord disables and hides it
                // again.
                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);
            }
        });

        choiceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as choiceButton1, checked against slot randomTwo.get(1).
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                        == mapWithAllWords.get(finalIndexes.get(randomTwo.get(1))).id){
                    choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                    // play sound
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                        if (loaded){
                            play();
                        }
                    }
                }
                else {
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    choiceButton2.setBackgroundResource(R.drawable.rounded_button_red);
                    // The search for the right answer covers the other three buttons and skips
                    // this one.
                    if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                }
                updateDatabase();

                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);

                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);
            }
        });

        choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule, checked against slot randomTwo.get(2).
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                        == mapWithAllWords.get(finalIndexes.get(randomTwo.get(2))).id){
                    choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                    // play sound
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                        if (loaded){
                            play();
                        }
                    }
                }
                else {
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    choiceButton3.setBackgroundResource(R.drawable.rounded_button_red);
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                }
                updateDatabase();

                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);

                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);
            }
        });

        choiceButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule, checked against slot randomTwo.get(3).
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                        == mapWithAllWords.get(finalIndexes.get(randomTwo.get(3))).id){
                    choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                    // play sound
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                        if (loaded){
                            play();
                        }
                    }
                }
                else {
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    choiceButton4.setBackgroundResource(R.drawable.rounded_button_red);
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                }
                updateDatabase();

                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);

                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Plays the current word's sample at full left and right volume, with priority 1, no loop (0)
     * and normal rate (1f). The sample id is looked up by word id in soundPoolMap, which onCreate
     * or goToNextWord filled before this round.
     */
    private void play(){
        mSoundPool.play(soundPoolMap.get(mapWithAllWords.get(mapIndexes.get(wordIndex)).id), 1, 1, 1, 0, 1f);
    }

    /**
     * Advances to the next word. It relies on being called only after an answer, while the next
     * button is enabled. The end check runs before the new wordIndex is used, so finishing never
     * reads past the last word asked.
     */
    public void goToNextWord(View view){
        wordIndex++;
        numberRound++;

        // Equality is the only exit, so rounds continue while numberRound is below number.
        if (number == numberRound){
            Toast.makeText(this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();
            // Returns to the category list and removes this quiz from the back stack.
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
        }
        else {
            // Preloads the new word's sound. Earlier samples stay in the pool and in soundPoolMap;
            // loaded waits for this one.
            loaded = false;
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

            // The next button is hidden and disabled again until one of the four choices has been
            // clicked.
            nextButton.setVisibility(View.INVISIBLE);

            choiceButton1.setEnabled(true);
            choiceButton2.setEnabled(true);
            choiceButton3.setEnabled(true);
            choiceButton4.setEnabled(true);

            nextButton.setEnabled(false);

            // Clears the green and red marks left from the previous answer.
            choiceButton1.setBackgroundResource(R.drawable.rounded_button);
            choiceButton2.setBackgroundResource(R.drawable.rounded_button);
            choiceButton3.setBackgroundResource(R.drawable.rounded_button);
            choiceButton4.setBackgroundResource(R.drawable.rounded_button);

            // Empties the shared lists before rebuilding them with the same steps as onCreate: all
            // ids shuffled, the current id removed by value, the rest cut to three, the current id
            // appended at index 3, and a fresh permutation for the buttons.
            fourIndexesToShow.clear();
            random.clear();

            fourIndexesToShow.addAll(mapWithAllWords.keySet());
            Collections.shuffle(fourIndexesToShow);

            // remove(Object) again, so the correct id is removed by value and not by position.
            fourIndexesToShow.remove(mapIndexes.get(wordIndex));

            while (fourIndexesToShow.size() > 3){
                fourIndexesToShow.remove(0);
            }

            fourIndexesToShow.add(mapIndexes.get(wordIndex));

            for (int i = 0; i < 4; i++){
                random.add(i);
            }

            Collections.shuffle(random);

            // Shows the new word's foreign text as the prompt.
            langTextView.setText(map.get(mapIndexes.get(wordIndex)).lang);

            choiceButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
            choiceButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
            choiceButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
            choiceButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

            // New copies for this round; the listeners set in onCreate are replaced below, so a
            // click is judged only against the current round's layout.
            final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
            final List<Integer> randomTwo = new ArrayList<>(random);

            // These four listeners apply the same rules as those set in onCreate, differing only
            // in the lists they capture.
            choiceButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Right when the id in slot randomTwo.get(0) of this round's copy equals the
                    // current word's id.
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                            == mapWithAllWords.get(finalIndexes.get(randomTwo.get(0))).id){
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                        // play sound
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                            if (loaded){
                                play();
                            }
                        }
                    }
                    else {
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                    }
                    // Saves after every answer, as in onCreate's listeners.
                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);

                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });

            choiceButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked against slot randomTwo.get(1) of this round's copy.
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                            == mapWithAllWords.get(finalIndexes.get(randomTwo.get(1))).id){
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                        // play sound
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                            if (loaded){
                                play();
                            }
                        }
                    }
                    else {
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                    }
                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);

                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });

            choiceButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked against slot randomTwo.get(2) of this round's copy.
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                            == mapWithAllWords.get(finalIndexes.get(randomTwo.get(2))).id){
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                        // play sound
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                            if (loaded){
                                play();
                            }
                        }
                    }
                    else {
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                    }
                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);

                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });

            choiceButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked against slot randomTwo.get(3) of this round's copy.
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()
                            == mapWithAllWords.get(finalIndexes.get(randomTwo.get(3))).id){
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;

                        // play sound
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")){
                            if (loaded){
                                play();
                            }
                        }
                    }
                    else {
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishWordType.this, R.raw.error);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode()){
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                    }
                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);

                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Fills map and mapWithAllWords from the category file, one Word per line with 20
     * semicolon-separated fields in a fixed order. A row with fewer than 20 fields, or a number
     * field that does not parse, throws an unchecked exception that the catches below do not
     * handle.
     */
    private void loadCorrectWords(){
        // The TreeMap keeps words sorted by ascending time value; if two words share a time, only
        // the one read later is kept.
        Map<Long, Word> wordsByTime = new TreeMap<>();

        try {
            // openFileInput reads from the app's private files directory, where updateDatabase
            // writes the same file name.
            FileInputStream inputStream = openFileInput(categoryName + "WordsDatabase.txt");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                String[] row = line.split(";");

                Word word = new Word();

                word.id = Integer.valueOf(row[0]);
                word.categoryId = Integer.valueOf(row[1]);
                word.english = row[2];
                word.lang = row[3];
                word.imageAddress = row[4];
                word.soundAddress = row[5];
                word.learningMistakes = Integer.valueOf(row[6]);
                word.practisingMistakes = Integer.valueOf(row[7]);
                word.listeningMistakes = Integer.valueOf(row[8]);
                word.spellingMistakes = Integer.valueOf(row[9]);
                // Boolean.valueOf yields true only for "true", ignoring case; any other text
                // becomes false.
                word.learningReUse = Boolean.valueOf(row[10]);
                word.practisingReUse = Boolean.valueOf(row[11]);
                word.listeningReUse = Boolean.valueOf(row[12]);
                word.spellingReUse = Boolean.valueOf(row[13]);
                word.learningCorrect = Boolean.valueOf(row[14]);
                word.practisingCorrect = Boolean.valueOf(row[15]);
                word.listeningCorrect = Boolean.valueOf(row[16]);
                word.spellingCorrect = Boolean.valueOf(row[17]);
                word.time = Long.valueOf(row[18]);
                word.created = Long.valueOf(row[19]);

                // Every word enters mapWithAllWords; only the set placed in map varies with
                // wordType.
                switch (wordType){
                    case 0:
                        map.put(word.id, word);
                        mapWithAllWords.put(word.id, word);
                        break;
                    case 1:
                        // "More than two" means a word needs three or more learning mistakes to be
                        // asked.
                        if (word.learningMistakes > 2){
                            map.put(word.id, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    case 2:
                        // Types 2 and 3 collect the words by time here; map is filled after the
                        // loop, once the TreeMap has sorted them.
                        if (word.time != 0){
                            wordsByTime.put(word.time, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    case 3:
                        if (word.time != 0){
                            wordsByTime.put(word.time, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                }
            }

            inputStream.close();
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For wordType 2 the words are put into map in ascending time order, otherwise in
        // descending order. Times 5, 9 and 2 are put in the order 2, 5, 9 for type 2 and 9, 5, 2
        // for type 3.
        if (wordsByTime.size() > 0){
            if (wordType == 2){
                List<Long> list = new ArrayList<>(wordsByTime.keySet());

                for (int i = 0; i < wordsByTime.size(); i++){
                    map.put(wordsByTime.get(list.get(i)).id, wordsByTime.get(list.get(i)));
                }
            }
            else {
                List<Long> list = new ArrayList<>(wordsByTime.keySet());
                Collections.reverse(list);

                for (int i = 0; i < wordsByTime.size(); i++){
                    map.put(wordsByTime.get(list.get(i)).id, wordsByTime.get(list.get(i)));
                }
            }
        }


        // Logs how many words are to be asked.
        Log.d("TAG", String.valueOf(map.size()));
    }

    /**
     * Rewrites the category file from mapWithAllWords, one Word.toString() line per word.
     * MODE_PRIVATE replaces the previous contents rather than appending. loadCorrectWords reads
     * the file back, so each line must keep the 20-field order parsed there.
     */
    private void updateDatabase(){
        Log.e("TAG", String.valueOf(mapWithAllWords.size()));

        // A copy of the keys, so the loop can reach each word by position.
        List<Integer> list = new ArrayList<>(mapWithAllWords.keySet());

        try {
            FileOutputStream outputStream = openFileOutput(categoryName + "WordsDatabase.txt", Context.MODE_PRIVATE);

            for (int i = 0; i < mapWithAllWords.size(); i++){
                // On Android, getBytes uses the platform default charset, which is UTF-8.
                outputStream.write(mapWithAllWords.get(list.get(i)).toString().getBytes());
                outputStream.write("\n".getBytes());
            }

            outputStream.close();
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

    /**
     * Handles the action bar's up arrow by opening CategoriesActivity and finishing, the same exit
     * as the end of the quiz. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                startActivity(new Intent(this, CategoriesActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
