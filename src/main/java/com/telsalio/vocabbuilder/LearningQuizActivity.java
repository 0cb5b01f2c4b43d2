/*
 * Runs one four-word quiz round. loadWords reads the whole category file into words and map, and
 * onCreate loads each asked word's sound into mSoundPool. showWord and answerListener then take
 * turns for each id in index, with goToNextWord moving between them. Misses are kept in mistakes
 * and in learningMistakes, and nothing is written until the fourth word is passed; then
 * goToNextWord marks the rest learned, writes the file and percentageOne, and hands mistakes to
 * LearningActivity.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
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

/**
 * Quiz on the four words that LearningActivity has just shown: each word's lang text is asked in
 * turn, and the buttons show the four English texts. After the fourth word the words answered
 * right are marked learned, the category's files are rewritten, and LearningActivity starts the
 * next round with the missed ids in "mistakes".
 */
public class LearningQuizActivity extends AppCompatActivity {
    /**
     * All words of the category in file order; the whole list is written back, so words outside
     * this round are kept.
     */
    private List<Word> words;
    /**
     * The same Word objects keyed by id, so changes made through map show up when words is
     * written.
     */
    private Map<Integer, Word> map;
    /**
     * The four word ids of the round, asked in this order; each must be a key of map.
     */
    private int[] index;
    // Ids answered wrong, in the order asked; 0 marks a right answer.
    private final int[] mistakes = new int[4];
    /**
     * The categoryId extra carries the category name, used as the words file's prefix and as the
     * name in categoryDatabase.txt.
     */
    private String categoryName;
    private Button[] answerButtons;
    private Button nextButton;
    private TextView langTextView;
    private TextView roundsTextView;
    // The word id that each answer button shows.
    private List<Integer> buttonIds;
    /**
     * Position in index of the word being asked, 0 to 3.
     */
    private int wordIndex = 0;
    private SoundPool mSoundPool;
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set by the first completed load of any sample, not per word.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayHomeAsUpEnabled(true);
        index = getIntent().getIntArrayExtra("index");
        categoryName = getIntent().getStringExtra("categoryId");
        answerButtons = new Button[]{findViewById(R.id.button4), findViewById(R.id.button5),
                findViewById(R.id.button6), findViewById(R.id.button10)};
        for (Button answerButton : answerButtons) {
            // No transformation, so the English texts keep their own casing.
            answerButton.setTransformationMethod(null);
            answerButton.setTextColor(Color.parseColor("#ffffff"));
            answerButton.setOnClickListener(answerListener);
        }
        nextButton = findViewById(R.id.button11);
        langTextView = findViewById(R.id.textView5);
        langTextView.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        roundsTextView = findViewById(R.id.textView16);
        words = new ArrayList<>();
        map = new ArrayMap<>();
        // Needs categoryName already set, and must run before showWord, which looks words up in
        // map.
        loadWords();

        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        buttonIds = new ArrayList<>();
        // buttonIds is a copy of index, so shuffling it for the buttons never changes the order in
        // which the words are asked.
        for (int id : index) {
            buttonIds.add(id);
            // Each sample is the file named by the id plus the mp3 string in the files directory;
            // soundPoolMap keeps the SoundPool id to play it by.
            soundPoolMap.put(id, mSoundPool.load(getFilesDir().getPath() + "/" + id + getString(R.string.mp3), 1));
        }
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        showWord();
    }

    private void showWord() {
        // Shows the round count, such as 2/4 for the second word.
        roundsTextView.setText((wordIndex + 1) + "/4");
        langTextView.setText(map.get(index[wordIndex]).lang);
        // Every word shows the same four English texts, shuffled again so the right one moves.
        Collections.shuffle(buttonIds);
        for (int i = 0; i < 4; i++) {
            answerButtons[i].setText(map.get(buttonIds.get(i)).english);
            answerButtons[i].setBackgroundResource(R.drawable.rounded_button);
            answerButtons[i].setEnabled(true);
        }
        nextButton.setVisibility(View.INVISIBLE);
    }

    private final View.OnClickListener answerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Word word = map.get(index[wordIndex]);
            // The right button sits at the word id's place in buttonIds: with buttonIds [7, 3, 9,
            // 5] and word 9, it is answerButtons[2].
            Button rightButton = answerButtons[buttonIds.indexOf(word.id)];
            // The right answer turns green whichever button was pressed.
            rightButton.setBackgroundResource(R.drawable.rounded_button_green);
            if (v == rightButton) {
                // A sample plays only once some sample has loaded; until then a right answer is
                // silent.
                if (loaded) {
                    mSoundPool.play(soundPoolMap.get(word.id), 1, 1, 1, 0, 1f);
                }
            } else {
                try {
                    // The error sound gets its own player, released when it ends; any failure is
                    // only printed.
                    MediaPlayer mediaPlayer = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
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
                v.setBackgroundResource(R.drawable.rounded_button_red);
                // The extra mistake and mistakes[wordIndex] stay in memory until goToNextWord
                // writes the file after the fourth word.
                word.learningMistakes += 1;
                mistakes[wordIndex] = word.id;
            }
            // Each word is answered once; goToNextWord enables the buttons again.
            for (Button answerButton : answerButtons) {
                answerButton.setEnabled(false);
            }
            nextButton.setVisibility(View.VISIBLE);
        }
    };

    public void goToNextWord(View view) {
        wordIndex += 1;
        // For words 2 to 4 the next prompt is shown; the round ends only after the fourth.
        if (wordIndex < 4) {
            showWord();
            return;
        }
        // Each word learned gets a time of its own, the round's time plus its place in the round,
        // because the reviews' time filters keep one word per time.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            // A zero slot means the word was answered right; missed words keep their flags and
            // time.
            if (mistakes[i] == 0) {
                Word word = map.get(index[i]);
                word.learningReUse = true;
                word.learningCorrect = true;
                // For example, now = 1000 gives the times 1000, 1001, 1002 and 1003 to the four
                // places.
                word.time = now + i;
            }
        }
        // count covers every learned word in the file, not only this round's.
        int count = 0;
        try {
            // MODE_PRIVATE replaces the file, so every word of the category is written again.
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", MODE_PRIVATE);
            for (Word word : words) {
                fos.write((word.toString() + "\n").getBytes());
                if (word.learningCorrect) {
                    count++;
                }
            }
            fos.close();
            // Same share as LearningActivity's progress line.
            Category.storePercentage(this, categoryName, 2, Math.round(((float) count / words.size()) * 100));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, LearningActivity.class);
        intent.putExtra("index", categoryName);
        // LearningActivity gets the category name under index and the four-slot mistakes array.
        intent.putExtra("mistakes", mistakes);
        startActivity(intent);
        // The quiz closes, so back from LearningActivity does not return to a finished round.
        finish();
    }

    /**
     * Reads every word of the category file (20 fields a line, as Word.toString() writes them).
     */
    private void loadWords() {
        try {
            FileInputStream inputStream = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Fields follow Word.toString(): id, categoryId, english, lang, the image and
                // sound addresses, four mistake counts, four ReUse flags, four Correct flags, time
                // and created.
                String[] split = line.split(";");
                Word word = new Word();
                word.id = Integer.valueOf(split[0]);
                word.categoryId = Integer.valueOf(split[1]);
                word.english = split[2];
                word.lang = split[3];
                word.imageAddress = split[4];
                word.soundAddress = split[5];
                word.learningMistakes = Integer.valueOf(split[6]);
                word.practisingMistakes = Integer.valueOf(split[7]);
                word.listeningMistakes = Integer.valueOf(split[8]);
                word.spellingMistakes = Integer.valueOf(split[9]);
                word.learningReUse = Boolean.valueOf(split[10]);
                word.practisingReUse = Boolean.valueOf(split[11]);
                word.listeningReUse = Boolean.valueOf(split[12]);
                word.spellingReUse = Boolean.valueOf(split[13]);
                word.learningCorrect = Boolean.valueOf(split[14]);
                word.practisingCorrect = Boolean.valueOf(split[15]);
                word.listeningCorrect = Boolean.valueOf(split[16]);
                word.spellingCorrect = Boolean.valueOf(split[17]);
                word.time = Long.valueOf(split[18]);
                word.created = Long.valueOf(split[19]);
                words.add(word);
                // A repeated id replaces the earlier word in map, while words keeps both lines.
                map.put(word.id, word);
            }
            bufferedReader.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the samples loaded in onCreate.
        mSoundPool.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the quiz without writing, so the answers of an unfinished round are
        // lost.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
