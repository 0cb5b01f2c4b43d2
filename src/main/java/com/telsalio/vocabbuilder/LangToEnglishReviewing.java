/*
 * Runs a multiple-choice review: a word is shown in lang and the user picks its English meaning
 * from four buttons. onCreate reads the unlocked categories with paidVersion 0 from
 * categoryDatabase.txt, then reads each of their word files. Every word read goes into
 * mapWithAllWords, which supplies the distractors and is what gets saved. The words to quiz go
 * into map, chosen by the wordType extra. Each round shows three random distractors plus the
 * current word in shuffled order; the click listeners grade the choice, adjust learningMistakes
 * and rewrite every loaded category file through updateDatabase. goToNextWord advances
 * currentIndex, loads that word's sound into the shared SoundPool and rebuilds the round until
 * number words are answered, then returns to CategoriesActivity.
 */
package com.telsalio.vocabbuilder;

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

public class LangToEnglishReviewing extends AppCompatActivity {
    /**
     * Only categories that are unlocked and have paidVersion 0; their names pick the word files
     * that loadCorrectWords reads and updateDatabase rewrites.
     */
    private List<Category> categories;
    /**
     * Every word read from those files, keyed by id, including words whose time is 0; distractors
     * are drawn from it and updateDatabase writes all of it back.
     */
    private Map<Integer, Word> mapWithAllWords;
    private TextView langTextView;
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private Button nextButton;
    /**
     * Ids for the current round: three shuffled distractors at indexes 0 to 2, with the current
     * word's id always at index 3.
     */
    private List<Integer> fourIndexesToShow;
    /**
     * A shuffle of 0 to 3. Button k shows fourIndexesToShow.get(random.get(k)), so the correct
     * button is the one whose entry here is 3.
     */
    private List<Integer> random;
    /**
     * Words to quiz, filtered by wordType; a LinkedHashMap keeps insertion order, so the time
     * order built for wordType 2 and 3 carries into mapIndexes.
     */
    private Map<Integer, Word> map;
    /**
     * Order in which map's ids are quizzed; currentIndex points into it and rises by one per
     * round.
     */
    private List<Integer> mapIndexes;
    private int currentIndex = 0;
    private int wordType = 0;
    /**
     * Words to answer this session, taken from the number extra. numberRound counts finished
     * rounds, and the session ends when the two are equal.
     */
    private int number = 0;
    private int numberRound = 0;
    private SoundPool mSoundPool;
    /**
     * Word id to the sample id that SoundPool.load returned; play uses it to find the current
     * word's sample.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set by the load-complete callback and cleared before each new load, so a correct answer
     * plays a sound only after a sample has finished loading.
     */
    private boolean loaded = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);
        ActionBar actionBar = getSupportActionBar();
        // The action bar colour comes from a string resource parsed by Color.parseColor, so that
        // string must be in a colour format parseColor accepts.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayHomeAsUpEnabled(true);
        categories = new ArrayList<>();
        answerButton1 = findViewById(R.id.button4);
        answerButton2 = findViewById(R.id.button5);
        answerButton3 = findViewById(R.id.button6);
        answerButton4 = findViewById(R.id.button10);
        nextButton = findViewById(R.id.button11);
        // Clearing the transformation method drops any all-caps transform from the button style,
        // so answers keep the case stored in the word file.
        answerButton1.setTransformationMethod(null);
        answerButton2.setTransformationMethod(null);
        answerButton3.setTransformationMethod(null);
        answerButton4.setTransformationMethod(null);
        answerButton1.setTextColor(Color.parseColor("#ffffff"));
        answerButton2.setTextColor(Color.parseColor("#ffffff"));
        answerButton3.setTextColor(Color.parseColor("#ffffff"));
        answerButton4.setTextColor(Color.parseColor("#ffffff"));
        // Hidden until an answer is chosen; the click listeners show it and goToNextWord hides it
        // again.
        nextButton.setVisibility(View.INVISIBLE);
        Typeface arial = Typeface.createFromAsset(this.getAssets(),"arial.ttf");//importing custom font
        langTextView = findViewById(R.id.textView5);
        langTextView.setTypeface(arial);
        TextView roundsTextView = findViewById(R.id.textView16);
        // This screen has no round counter, so the shared layout's counter view is removed from
        // the layout.
        roundsTextView.setVisibility(View.GONE);

        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();

        map = new LinkedHashMap<>();
        fourIndexesToShow = new ArrayList<>();

        // Extras arrive as strings and are parsed here, so a missing or non-numeric value throws.
        // wordType must be set before loadCorrectWords, which branches on it. loadCategories must
        // run first because it supplies the file names.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        loadCategories();
        loadCorrectWords();
        //defines how many words will be practiced
        number = Integer.valueOf(getIntent().getStringExtra("number"));
        // ReviewingActivity also counts unlocked paid categories, which are not read here, so map
        // can be empty; the screen then says so and closes instead of indexing.
        if (map.isEmpty()) {
            Toast.makeText(this, R.string.nosuchword, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //Fills list with word ids
        mapIndexes = new ArrayList<>(map.keySet());
        // The word order is random each session, except for wordType 2 and 3, which keep the time
        // order that loadCorrectWords gave map.
        if (wordType < 2) Collections.shuffle(mapIndexes);

        // Wrong answers are drawn from every loaded word, not just map, so words whose time is 0
        // can appear as distractors.
        fourIndexesToShow.addAll(mapWithAllWords.keySet());//Adds all word ids to the list

        Collections.shuffle(fourIndexesToShow);//Shuffles the words

        // mapIndexes.get returns an Integer, so this calls remove(Object) and drops the current id
        // by value, not by position. Otherwise the current word could also appear as a distractor.
        fourIndexesToShow.remove(mapIndexes.get(currentIndex));//Removes current word by it's id

        // Trimming from the front leaves three random distractors. For example, with ten loaded
        // words, nine remain after the removal and six are dropped. The four lookups below need
        // index 3 to exist, so mapWithAllWords must hold at least four words.
        while (fourIndexesToShow.size()>3){//While the size of the list is larger than 3, removes the first id
            fourIndexesToShow.remove(0);
        }

        // Putting the current id last fixes the correct answer at index 3, which the shuffled
        // positions in random then spread across the buttons.
        fourIndexesToShow.add(mapIndexes.get(currentIndex));//Adds the current id as the last element

        // Worked example: if random becomes [2,3,0,1], the buttons show entries 2, 3, 0 and 1, so
        // button 2 gets the current word from index 3.
        for (int i =0; i<4;i++){//Adds shuffled numbers to list, to randomize the words and answers
            random.add(i);
        }
        Collections.shuffle(random);

        // The prompt reads lang from map and the buttons read english from mapWithAllWords. Both
        // maps hold the same Word object for a quizzed id, so mistake counts changed through one
        // are seen through the other.
        langTextView.setText(map.get(mapIndexes.get(currentIndex)).lang);//Sets the text that needs to be learned in lang
        //Each button gets a word assigned by the shuffled positions in random,
        // so one of the buttons always shows the correct answer
        answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);


        //Sound pool stuff for audio playback
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // The sample path is the app files directory, then the word id, then the R.string.mp3
        // suffix. The sample is keyed by word id so play can find it. It is loaded whether or not
        // the word has a recording.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id,mSoundPool.load(getFilesDir().getPath()+"/"+mapWithAllWords.get(mapIndexes.get(currentIndex)).id +
                getString(R.string.mp3), 1));

        // Loading finishes asynchronously, so play is gated on loaded instead of being called
        // right after load.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {

                loaded = true;
            }
        });


        // These copies freeze this round's ids and button order for the listeners below.
        // goToNextWord clears and refills the fields, then installs new listeners with their own
        // copies.
        final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);//creates finalIndex list and assigns the current list
        final List<Integer> randomTwo = new ArrayList<>(random);//creates List RandomTwo and assigns the current list

        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If ID matches finalIndex list (corresponding to the answer button) - sets green background
                //resets Learning Mistakes to 0 IF the integers match
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(0))).id) {

                    answerButton1.setBackgroundResource(R.drawable.rounded_button_green);//sets background color
                    // A correct answer clears the whole mistake count, so one right answer takes
                    // the word out of the wordType 1 selection at the next load.
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;//sets Learning Mistakes to 0

                    // A word without a recording stores the literal text null in soundAddress, so
                    // the check compares against that string, not against a null reference.
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                        play();//If the soundAddress is not null and mSoundPool is loaded plays the sound
                    }
                }
                else{ //if ID doesn't match, plays error sound and sets the 1st button's background to red+
                    try {
                        // Each wrong answer creates its own MediaPlayer for the bundled error
                        // sound and releases it once playback completes. MediaPlayer.create
                        // returns null if the sound cannot be prepared; the catch then keeps the
                        // failed start from ending the click handler before the grading below.
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_red);
                    // The correct button is found by its text: among the other three buttons,
                    // checked in this order, the first whose label has the same hashCode as the
                    // word's english turns green. If a distractor shares that english text, it can
                    // be the one marked.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    // Each wrong pick adds one. After three misses learningMistakes is 3, which
                    // passes the more-than-2 rule of wordType 1 at the next load.
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                }
                // The file is saved after every answer, not at the end of the session, so an
                // answer is kept even if the user leaves before pressing next.
                updateDatabase();
                // Locking all four buttons allows one answer per round; goToNextWord enables them
                // again.
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        // Same grading as answerButton1, but through randomTwo.get(1), and it checks buttons 1, 3
        // and 4 for the correct one.
        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(1))).id) {
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                        play();
                    }
                }
                else{
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        // Same grading through randomTwo.get(2); on a miss it checks buttons 2, 1 and 4 in that
        // order.
        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(2))).id) {
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                        play();
                    }
                }
                else{
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_red);

                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        // Same grading through randomTwo.get(3); on a miss it checks buttons 2, 3 and 1 in that
        // order.
        answerButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(3))).id) {
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                        play();
                    }
                }
                else{
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void goToNextWord(View view) {
        currentIndex++;
        numberRound++;

        //If the rounds are finished - returns to the categories
        if (number==numberRound){
            Toast.makeText(this, getString(R.string.reviewingFinished),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,CategoriesActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            //else - loads the next word's sound into mSoundPool
            loaded = false;
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));

            //Makes "Next Word" button invisible, and answerButtons - Enabled and sets background to @drawable.rounded_button
            nextButton.setVisibility(View.INVISIBLE);
            answerButton1.setEnabled(true);
            answerButton2.setEnabled(true);
            answerButton3.setEnabled(true);
            answerButton4.setEnabled(true);
            // The next button is disabled as well as hidden, so it cannot be triggered again until
            // an answer is picked.
            nextButton.setEnabled(false);
            answerButton1.setBackgroundResource(R.drawable.rounded_button);
            answerButton2.setBackgroundResource(R.drawable.rounded_button);
            answerButton3.setBackgroundResource(R.drawable.rounded_button);
            answerButton4.setBackgroundResource(R.drawable.rounded_button);
            //Clears the answers
            fourIndexesToShow.clear();
            random.clear();

            //Adds all the keys from mapWithAllWords to the fourIndexesToShow list
            fourIndexesToShow.addAll(mapWithAllWords.keySet());
            //shuffles the indexes
            Collections.shuffle(fourIndexesToShow);
            //removes the current word's id
            fourIndexesToShow.remove(mapIndexes.get(currentIndex));

            //if 4 or more indexes in the list - removes the first one
            while (fourIndexesToShow.size()>3){
                fourIndexesToShow.remove(0);
            }

            //adds current index as the last element in the list
            fourIndexesToShow.add(mapIndexes.get(currentIndex));

            //Creates arbitrary numbers
            for (int i =0; i<4;i++){
                random.add(i);
            }
            //Shuffles arbitrary numbers
            Collections.shuffle(random);

            //Sets the text of the current word and the answers
            langTextView.setText(map.get(mapIndexes.get(currentIndex)).lang);
            answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
            answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
            answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
            answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

            //Original comments available in onCreate

            final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
            final List<Integer> randomTwo = new ArrayList<>(random);
            // Same grading as in onCreate, through randomTwo.get(0): a match resets
            // learningMistakes and may play the sound; a miss adds one and marks the right button
            // green.
            answerButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(0))).id) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                            play();
                        }
                    }
                    else{
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
            // Grades button 2 through randomTwo.get(1); on a miss it checks buttons 1, 3 and 4.
            answerButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(1))).id) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                            play();
                        }
                    }
                    else{
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
            // Grades button 3 through randomTwo.get(2); on a miss it checks buttons 2, 1 and 4.
            answerButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(2))).id) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                            play();
                        }
                    }
                    else{
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_red);

                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
            // Grades button 4 through randomTwo.get(3); on a miss it checks buttons 2, 3 and 1.
            answerButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomTwo.get(3))).id) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded){
                            play();
                        }
                    }
                    else{
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(LangToEnglishReviewing.this, R.raw.error);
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
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).learningMistakes += 1;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Plays the current word's sample at full volume on both channels, with priority 1, no loop
     * and normal rate. It depends on onCreate or goToNextWord having put that word's id into
     * soundPoolMap, and callers check loaded first.
     */
    private void play() {
        mSoundPool.play(soundPoolMap.get(mapWithAllWords.get(mapIndexes.get(currentIndex)).id), 1, 1, 1, 0, 1f);
    }

    /**
     * Reads one category per line as 13 ';'-separated fields in a fixed order. A missing file is
     * only logged, which leaves categories empty; then no words load, map stays empty and onCreate
     * closes the screen.
     */
    private void loadCategories(){
        try {
            FileInputStream inputStream = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = reader.readLine()) != null) {
                // String.split drops trailing empty strings, so each line needs a non-empty last
                // field for index 12 to exist.
                String strarr[] = str.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(strarr[0]);
                category.name = strarr[1];
                category.percentageOne = Integer.valueOf(strarr[2]);
                category.percentageTwo = Integer.valueOf(strarr[3]);
                category.percentageThree = Integer.valueOf(strarr[4]);
                category.percentageFour = Integer.valueOf(strarr[5]);
                // Boolean.valueOf is true only for the text true, in any case; any other value
                // counts as locked, and the category is skipped.
                category.unlocked = Boolean.valueOf(strarr[6]);
                category.paidVersion = Integer.valueOf(strarr[7]);
                category.image = strarr[8];
                category.sound = strarr[9];
                category.lyrics = strarr[10];
                category.lasong = strarr[11];
                category.ensong = strarr[12];
                // Both conditions must hold: a category that is unlocked but has a nonzero
                // paidVersion is not read or rewritten by this screen.
                if (category.unlocked){
                    if (category.paidVersion==0){
                        categories.add(category);
                    }
                }
            }
            // Logs the number of kept categories at error level under the TAGA tag.
            Log.e("TAGA","categories: "+ String.valueOf(categories.size()));
            reader.close();
            inputStream.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each kept category's file, named after the category with WordsDatabase.txt appended,
     * at 20 ';'-separated fields per line. It sorts the words into mapWithAllWords and map
     * according to wordType. Words whose time is 0 serve only as distractors and are saved back,
     * but they are never quizzed.
     */
    private void loadCorrectWords(){
        // The TreeMap keeps ascending time order for wordType 2 and 3. Words with the same time
        // value overwrite each other here, so only the last one read is quizzed, though all of
        // them stay in mapWithAllWords.
        Map<Long,Word> wordsByTime = new TreeMap<>();

        for (int i=0;i < categories.size();i++) {
            try {
                FileInputStream fis = openFileInput(categories.get(i).name + "WordsDatabase.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String str;
                while ((str = reader.readLine()) != null) {
                    String strarr[] = str.split(";");
                    Word word = new Word();
                    word.id = Integer.valueOf(strarr[0]);
                    word.categoryId = Integer.valueOf(strarr[1]);
                    word.english = strarr[2];
                    word.lang = strarr[3];
                    word.imageAddress = strarr[4];
                    word.soundAddress = strarr[5];
                    word.learningMistakes = Integer.valueOf(strarr[6]);
                    word.practisingMistakes = Integer.valueOf(strarr[7]);
                    word.listeningMistakes = Integer.valueOf(strarr[8]);
                    word.spellingMistakes = Integer.valueOf(strarr[9]);
                    word.learningReUse = Boolean.valueOf(strarr[10]);
                    word.practisingReUse = Boolean.valueOf(strarr[11]);
                    word.listeningReUse = Boolean.valueOf(strarr[12]);
                    word.spellingReUse = Boolean.valueOf(strarr[13]);
                    word.learningCorrect = Boolean.valueOf(strarr[14]);
                    word.practisingCorrect = Boolean.valueOf(strarr[15]);
                    word.listeningCorrect = Boolean.valueOf(strarr[16]);
                    word.spellingCorrect = Boolean.valueOf(strarr[17]);
                    word.time = Long.valueOf(strarr[18]);
                    word.created = Long.valueOf(strarr[19]);
                    //if time is 0 - word is added only to the mapWithAllWords map
                    if (word.time==0){
                        mapWithAllWords.put(word.id,word);
                    }
                    else {
                        // For a wordType outside 0 to 3, no case matches, so words with nonzero
                        // time reach neither map; map stays empty and onCreate closes the screen.
                        switch (wordType) {
                            case (0): {
                                // wordType 0 quizzes every word whose time is nonzero, and
                                // onCreate then shuffles their order.
                                map.put(word.id, word);
                                mapWithAllWords.put(word.id, word);
                                break;
                            }

                            case (1): {//only words with more than 2 learning mistakes
                                // Example: a word with learningMistakes 3 is quizzed and one with
                                // 2 is not; both remain available as distractors.
                                if (word.learningMistakes > 2) {
                                    map.put(word.id, word);
                                }
                                mapWithAllWords.put(word.id, word);
                                break;
                            }
                            case (2): {
                                if (word.time != 0) {
                                    wordsByTime.put(word.time, word);
                                }
                                mapWithAllWords.put(word.id, word);
                                break;
                            }
                            case (3): {
                                if (word.time != 0) {
                                    wordsByTime.put(word.time, word);
                                }
                                mapWithAllWords.put(word.id, word);
                                break;
                            }
                        }
                    }
                }
                fis.close();
                reader.close();
                Log.e("TAGA", "words added = " + String.valueOf(mapWithAllWords.size()));
            } catch (FileNotFoundException e1) {
                // A missing file for one category is logged and skipped; the loop goes on, so the
                // other categories still load.
                e1.printStackTrace();
                Log.e("problem", "problem");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("problem", "problem");
            }
        }

            //Data is added to the map in ascending or descending order of time
        if (wordsByTime.size()>0) {
            // map is still empty for wordType 2 and 3 at this point, so these puts set the quiz
            // order: wordType 2 goes oldest time first, and wordType 3 reverses the list to newest
            // first.
            if (wordType == 2) {
                List<Long> list = new ArrayList<>(wordsByTime.keySet());
                for (int i = 0; i < wordsByTime.size(); i++) {
                    map.put(wordsByTime.get(list.get(i)).id, wordsByTime.get(list.get(i)));
                }
            } else {
                List<Long> list = new ArrayList<>(wordsByTime.keySet());
                Collections.reverse(list);
                for (int i = 0; i < wordsByTime.size(); i++) {
                    map.put(wordsByTime.get(list.get(i)).id, wordsByTime.get(list.get(i)));
                }
            }
        }
            // Logs the quiz ids in their final order at error level under the MAP tag.
            Log.e("MAP", String.valueOf(map.keySet()));
    }

    /**
     * Rewrites each kept category's word file from memory, so each file ends up holding the words
     * of mapWithAllWords whose categoryId equals that category's id. Words are grouped by their
     * categoryId field, not by the file they came from. A word whose categoryId matches no kept
     * category is not written to any file.
     */
    private void updateDatabase(){
        List<Integer> wordIds = new ArrayList<>(mapWithAllWords.keySet());

        Log.d("mapasize", String.valueOf(mapWithAllWords.size()));
        // Logs every loaded word at error level on each call, which means once per answer.
        for (int b = 0;b <mapWithAllWords.size();b++) {
            Log.e("TAGA", mapWithAllWords.get(wordIds.get(b)).toString());
        }

        //Rewrites the word database of each category
        try {
            for (int i = 0;i<categories.size();i++) {
                //Puts words by category ID into one list
                List<Word> categoryWords = new ArrayList<>();
                // Every word is scanned once per category: with 4 categories and 200 words, that
                // is 800 checks per answer.
                for (int a = 0; a < mapWithAllWords.size(); a++) {
                    if (mapWithAllWords.get(wordIds.get(a)).categoryId == categories.get(i).id) {
                        categoryWords.add(mapWithAllWords.get(wordIds.get(a)));
                    }
                }

                // MODE_PRIVATE truncates the existing file, so each file is replaced, not appended
                // to.
                FileOutputStream fileOutputStream = openFileOutput(categories.get(i).name + "WordsDatabase.txt", MODE_PRIVATE);

                //saves the words of this category, one per line
                for (int b = 0; b < categoryWords.size(); b++) {
                    // Each line is Word.toString() encoded with the default charset.
                    // loadCorrectWords later splits these lines on ';' into 20 fields, so toString
                    // must keep that field order.
                    fileOutputStream.write(categoryWords.get(b).toString().getBytes());
                    fileOutputStream.write("\n".getBytes());
                }
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the SoundPool's native resources together with every sample loaded this session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate closed the screen before creating it.
        if (mSoundPool != null)
            mSoundPool.release();
    }

    /**
     * The action bar's up arrow opens CategoriesActivity and finishes this screen; other items
     * fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(this,CategoriesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
