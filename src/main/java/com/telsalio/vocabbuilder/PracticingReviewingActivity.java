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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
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

/**
 * Four-choice review of all unlocked free categories, after LangToEnglishReviewing: it shows a
 * word's English text and asks for its lang text. The choices come from mapWithAllWords, and the
 * words asked from map. Each answer resets or raises the word's practisingMistakes and is written
 * back to the category files at once, with each category's share of practisingCorrect words as its
 * percentageTwo. ListeningReviewingActivity is the same review in Listening mode: the word's sound
 * is played instead of showing its text, and the listening fields and percentageThree count.
 */
public class PracticingReviewingActivity extends AppCompatActivity {
    private List<Category> categories;
    private Map<Integer, Word> mapWithAllWords;
    private Map<Integer, Word> map;
    private List<Integer> mapIndexes;
    private TextView promptTextView;
    private Button[] answerButtons;
    private Button nextButton;
    private int currentIndex = 0;
    private int wordType = 0;
    private int number = 0;
    private SoundPool mSoundPool;
    private Map<Integer, Integer> soundPoolMap;
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        actionBar.setDisplayHomeAsUpEnabled(true);
        answerButtons = new Button[] {findViewById(R.id.button4), findViewById(R.id.button5), findViewById(R.id.button6), findViewById(R.id.button10)};
        // One listener serves the four buttons; the clicked one is passed on.
        View.OnClickListener answerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer((Button) v);
            }
        };
        for (Button answerButton : answerButtons) {
            // A null transformation keeps the answers' own casing.
            answerButton.setTransformationMethod(null);
            answerButton.setTextColor(Color.parseColor("#ffffff"));
            answerButton.setOnClickListener(answerListener);
        }
        nextButton = findViewById(R.id.button11);
        promptTextView = findViewById(R.id.textView5);
        promptTextView.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        if (listening()) {
            // The prompt shows no text of the word; tapping it plays the word again.
            promptTextView.setText(getString(R.string.sound));
            promptTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }
        findViewById(R.id.textView16).setVisibility(View.GONE);

        categories = new ArrayList<>();
        mapWithAllWords = new ArrayMap<>();
        map = new LinkedHashMap<>();
        // Both extras arrive as strings. wordType is read first, because loadCorrectWords filters
        // by it; number is how many words are asked.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        number = Integer.valueOf(getIntent().getStringExtra("number"));
        loadCorrectWords();
        // ReviewingActivity also counts unlocked paid categories, which are not read here, so map
        // can be empty; the screen then says so and closes instead of indexing.
        if (map.isEmpty()) {
            Toast.makeText(this, R.string.nosuchword, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The words are asked in a random order, except for filters 2 and 3, which keep the time
        // order that loadCorrectWords gave map.
        mapIndexes = new ArrayList<>(map.keySet());
        if (wordType < 2) Collections.shuffle(mapIndexes);

        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                // Listening plays the current word as soon as its sample has loaded.
                if (listening() && status == 0 && sampleId == soundPoolMap.get(currentWord().id)) {
                    play();
                }
            }
        });
        showWord();
    }

    /** False here; the Listening reviews answer true. */
    protected boolean listening() {
        return false;
    }

    /** The mistakes of this review's mode: listeningMistakes when listening, else practisingMistakes. */
    private int mistakes(Word word) {
        return listening() ? word.listeningMistakes : word.practisingMistakes;
    }

    /** A right answer sets the mode's Correct and ReUse flags, as WritingActivity does for spelling. */
    private void setRight(Word word) {
        setMistakes(word, 0);
        if (listening()) {
            word.listeningCorrect = word.listeningReUse = true;
        } else {
            word.practisingCorrect = word.practisingReUse = true;
        }
    }

    private void setMistakes(Word word, int mistakes) {
        if (listening()) {
            word.listeningMistakes = mistakes;
        } else {
            word.practisingMistakes = mistakes;
        }
    }

    /** Plays the current word's sample; one not yet loaded, or missing, plays nothing. */
    private void play() {
        mSoundPool.play(soundPoolMap.get(currentWord().id), 1, 1, 1, 0, 1f);
    }

    private Word currentWord() {
        return map.get(mapIndexes.get(currentIndex));
    }

    /**
     * Shows the current word and four choices: its own lang text and those of three other loaded
     * words, in a random order. Each button's tag holds the id of the word it shows. The word's
     * sound, <id> + R.string.mp3 in the files directory, starts loading.
     */
    private void showWord() {
        Word word = currentWord();
        soundPoolMap.put(word.id, mSoundPool.load(getFilesDir().getPath() + "/" + word.id + getString(R.string.mp3), 1));
        List<Integer> choices = new ArrayList<>(mapWithAllWords.keySet());
        Collections.shuffle(choices);
        // remove(Object) drops the current id by value; three other ids stay as wrong choices.
        choices.remove(mapIndexes.get(currentIndex));
        choices.subList(3, choices.size()).clear();
        choices.add(word.id);
        Collections.shuffle(choices);
        if (!listening()) {
            promptTextView.setText(word.english);
        }
        for (int i = 0; i < 4; i++) {
            answerButtons[i].setTag(choices.get(i));
            answerButtons[i].setText(mapWithAllWords.get(choices.get(i)).lang);
            answerButtons[i].setBackgroundResource(R.drawable.rounded_button);
            answerButtons[i].setEnabled(true);
        }
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(false);
    }

    /**
     * A right answer turns its button green, resets the mode's mistakes, sets its flags and plays
     * the word's sound. A wrong one plays R.raw.error, turns its button red and the right one green, and adds
     * one to the mode's mistakes. Either way the files are rewritten and the buttons lock until
     * goToNextWord.
     */
    private void answer(Button clicked) {
        Word word = currentWord();
        if (clicked.getTag().equals(word.id)) {
            clicked.setBackgroundResource(R.drawable.rounded_button_green);
            setRight(word);
            if (!word.soundAddress.equals("null") && loaded) {
                play();
            }
        } else {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.error);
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
            clicked.setBackgroundResource(R.drawable.rounded_button_red);
            for (Button answerButton : answerButtons) {
                if (answerButton.getTag().equals(word.id)) {
                    answerButton.setBackgroundResource(R.drawable.rounded_button_green);
                }
            }
            setMistakes(word, mistakes(word) + 1);
        }
        updateDatabase();
        for (Button answerButton : answerButtons) {
            answerButton.setEnabled(false);
        }
        nextButton.setEnabled(true);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the next word, or after "number" words shows reviewingFinished and returns to
     * CategoriesActivity.
     */
    public void goToNextWord(View view) {
        currentIndex++;
        if (currentIndex == number) {
            Toast.makeText(this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
        } else {
            showWord();
        }
    }

    /**
     * Keeps the categories of categoryDatabase.txt (13 fields a line) that kept lets through; only
     * their words are read and rewritten.
     */
    private void loadCategories() {
        try {
            FileInputStream fIS = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fIS));
            String str;
            while ((str = reader.readLine()) != null) {
                String strarr[] = str.split(";");
                if (kept(strarr)) {
                    Category category = new Category();
                    category.id = Integer.valueOf(strarr[0]);
                    category.name = strarr[1];
                    categories.add(category);
                }
            }
            reader.close();
            fIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The categories that are unlocked and have paidVersion 0. */
    protected boolean kept(String[] category) {
        return Boolean.valueOf(category[6]) && Integer.valueOf(category[7]) == 0;
    }

    /**
     * Reads the words file of each kept category (20 fields a line); a missing file only skips
     * that category. Every word is a choice. Of the words that asked lets through, filter 0 asks all, 1 those with more than two mistakes of the mode, and
     * 2 and 3 those with a time, one word per time, oldest first for 2 and newest first for 3.
     */
    private void loadCorrectWords() {
        loadCategories();
        Map<Long, Word> wordsByTime = new TreeMap<>();
        for (Category category : categories) {
            try {
                FileInputStream fis = openFileInput(category.name + "WordsDatabase.txt");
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
                    mapWithAllWords.put(word.id, word);
                    if (!asked(word)) {
                        continue;
                    }
                    if (wordType == 0 || (wordType == 1 && mistakes(word) > 2)) {
                        map.put(word.id, word);
                    } else if ((wordType == 2 || wordType == 3) && word.time != 0) {
                        wordsByTime.put(word.time, word);
                    }
                }
                reader.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        List<Word> byTime = new ArrayList<>(wordsByTime.values());
        if (wordType == 3) Collections.reverse(byTime);
        for (Word word : byTime) {
            map.put(word.id, word);
        }
    }

    /** A word whose time is 0 was never learned and is not asked here. */
    protected boolean asked(Word word) {
        return word.time != 0;
    }

    /**
     * Rewrites each kept category's file with the loaded words whose categoryId is that
     * category's id, one Word.toString() line each, and stores in categoryDatabase.txt the share
     * of those words that have the mode's Correct flag, rounded as WritingActivity's
     * percentageFour: percentageThree when listening, else percentageTwo.
     */
    private void updateDatabase() {
        try {
            for (Category category : categories) {
                FileOutputStream fileOutputStream = openFileOutput(category.name + "WordsDatabase.txt", MODE_PRIVATE);
                int count = 0;
                int correct = 0;
                for (Word word : mapWithAllWords.values()) {
                    if (word.categoryId == category.id) {
                        fileOutputStream.write(word.toString().getBytes());
                        fileOutputStream.write("\n".getBytes());
                        count++;
                        if (listening() ? word.listeningCorrect : word.practisingCorrect) {
                            correct++;
                        }
                    }
                }
                fileOutputStream.close();
                Category.storePercentage(this, category.name, listening() ? 4 : 3, Math.round(((float) correct / count) * 100f));
            }
        } catch (IOException e) {
            e.printStackTrace();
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
        // The up arrow returns to the category list; every answer is already saved.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
