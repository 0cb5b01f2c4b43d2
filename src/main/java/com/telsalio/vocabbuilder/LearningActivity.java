/*
 * Runs a short learning round for one category: it reads the category's saved word records from
 * app storage, picks four words, and shows each in turn with its text, an optional picture and an
 * optional sound. loadCorrectWords fills map with candidate words and addToFour with every parsed
 * word, and onCreate then draws randomList from map, putting mistake ids from the previous quiz
 * first. wordIndex is the shared cursor that play, playSound and goToNextWord read. After the
 * fourth word, goToNextWord passes the ids in the order they were shown, plus the category name,
 * to the quiz screen.
 */
package com.telsalio.vocabbuilder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

/**
 * Shows four words of one category in turn, with picture and sound, then hands their ids to
 * LearningQuizActivity. At least four distinct words must be in map before onCreate indexes
 * randomList 0 to 3.
 */
public class LearningActivity extends AppCompatActivity {
    private TextView lang;
    private TextView english;
    /**
     * Ids of words missed in the previous quiz, read from the intent; zero entries are skipped,
     * and the loops read indexes 0 to 3.
     */
    private int[] mistakes;
    private Map<Integer,Word> map;
    private List<Word> list;
    private List<Word> addToFour;
    private List<Integer> randomList;
    private ImageView image;
    private ImageButton soundButton;
    /**
     * Maps a word id to the sample id that SoundPool.load returned for that word's sound file.
     */
    private Map<Integer, Integer> soundPoolMap;
    private SoundPool mSoundPool;
    private int wordIndex=0;
    private String categoryName;
    private final int[] shownIds = new int[4];
    /**
     * Set by the first finished load of any sample; until then, neither button nor page turn plays
     * sound.
     */
    private boolean loaded=false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.color_string))));
        ab.setDisplayHomeAsUpEnabled(true);
        soundButton=findViewById(R.id.button2);
        Typeface font = Typeface.createFromAsset( getAssets(), "arial.ttf" );
        lang = findViewById(R.id.textView2);
        english = findViewById(R.id.textViev1);
        TextView progress = findViewById(R.id.textView19);

        lang.setTypeface(font);
        // The category name under the "index" extra is both the prefix of the data file name and
        // the value passed on to the quiz.
        categoryName = getIntent().getStringExtra("index");
        try {
            mistakes = getIntent().getIntArrayExtra("mistakes");
        }
        catch (NumberFormatException nfe)
        {

        }
        list = new ArrayList<>();
        addToFour = new ArrayList<>();
        randomList = new ArrayList<>();
        map = new ArrayMap<>();
        image=findViewById(R.id.imageView2);
        loadCorrectWords();
        // Three or fewer candidates cannot fill four pages, so the user is sent back to the
        // category list. A missing data file also ends here, because map stays empty.
        if(map.size()<=3)
        {
            Toast.makeText(this,getString(R.string.thisisempty),Toast.LENGTH_LONG).show();
            startActivity(new Intent(LearningActivity.this, CategoriesActivity.class));
            finish();
            return;
        }
        else
        {
            // Missed words go first so that they are sure to be among the four, whatever the
            // shuffle below picks.
            if(mistakes!=null) {
                for (int i = 0; i < 4; i++) {
                    if (mistakes[i] != 0) {
                        randomList.add(mistakes[i]);
                    }
                }
            }
            List<Integer> keys = new ArrayList<>(map.keySet());
            Collections.shuffle(keys);
            for(int i=0;i<keys.size();i++)
            {
                // The contains check skips keys that are already mistake ids. Example: with
                // mistakes {7, 0, 0, 0}, 7 is added first, and then three other shuffled keys
                // follow.
                if(randomList.size()!=4) {
                    if(!randomList.contains(keys.get(i))) {
                        randomList.add(keys.get(i));
                    }
                }
                else
                {
                    break;
                }

            }
            // Shuffles again so that the missed words are not always shown on the first pages.
            Collections.shuffle(randomList);
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPoolMap = new HashMap<>();
            for(int i=0;i<4;i++)
            {
                // Each sound file is named by word id plus the mp3 string resource, inside the
                // app's files directory. All four loads start here and finish asynchronously.
                soundPoolMap.put(map.get(randomList.get(i)).id, mSoundPool.load(getFilesDir().getPath() + "/" + map.get(randomList.get(i)).id+getString(R.string.mp3), 1));
            }
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loaded=true;
                    // Only the sample with id 1 autoplays; it plays whichever word wordIndex
                    // points at when its load finishes.
                    if (sampleId == 1) {
                        play();
                    }
                }
            });
        }
        lang.setText(map.get(randomList.get(wordIndex)).lang);
        english.setText(map.get(randomList.get(wordIndex)).english);
        // The literal text "null" in the sound field marks a word without a sound. Here the button
        // is only hidden, because it starts out visible.
        if(map.get(randomList.get(wordIndex)).soundAddress.equals("null"))
        {
            soundButton.setVisibility(View.GONE);
        }
        // shownIds records the ids in display order, and the quiz receives it as "index".
        shownIds[wordIndex]=map.get(randomList.get(wordIndex)).id;
        // Pictures are looked up as "<id>.jpg" in the files directory, not through the
        // imageAddress field.
        File imgFile = new File(getFilesDir().getPath(),map.get(randomList.get(wordIndex)).id+".jpg");
        if(imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            image.setImageBitmap(myBitmap);
        }
        else
        {
            image.setVisibility(View.GONE);
        }
        // Progress counts over every parsed word, not just the candidates. For example, 3 correct
        // out of 12 shows "3/12 (25 %)". addToFour holds at least four words here, because every
        // map entry came from it, so the division never uses zero.
        int count=0;
        for(int i=0;i<addToFour.size();i++)
        {
            if(addToFour.get(i).learningCorrect)
            {
                count++;
            }
        }
        progress.setText(getString(R.string.correctWords)+" - "+count+"/"+addToFour.size()+" ("+Math.round(((float)count/addToFour.size())*100)+" %)");

    }

    private void play()
    {
        // Looks up the sample through the current word's id, so the sound always follows
        // wordIndex.
        mSoundPool.play(soundPoolMap.get(map.get(randomList.get(wordIndex)).id), 1, 1, 1, 0, 1f);
    }
    private void loadCorrectWords()
    {
        try
        {
            // Each category has its own file, named with the category name followed by
            // "WordsDatabase.txt".
            FileInputStream inputStream = openFileInput(categoryName+"WordsDatabase.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ( (line = bufferedReader.readLine()) != null )
            {
                // A record needs twenty semicolon-separated fields, in the order assigned below.
                // The id and count fields must parse as numbers.
                String [] split = line.split(";");
                Word word = new Word();
                word.id=Integer.valueOf(split[0]);
                word.categoryId=Integer.valueOf(split[1]);
                word.english=split[2];
                word.lang=split[3];
                word.imageAddress=split[4];
                word.soundAddress=split[5];
                word.learningMistakes=Integer.valueOf(split[6]);
                word.practisingMistakes=Integer.valueOf(split[7]);
                word.listeningMistakes=Integer.valueOf(split[8]);
                word.spellingMistakes=Integer.valueOf(split[9]);
                word.learningReUse=Boolean.valueOf(split[10]);
                word.practisingReUse=Boolean.valueOf(split[11]);
                word.listeningReUse=Boolean.valueOf(split[12]);
                word.spellingReUse=Boolean.valueOf(split[13]);
                word.learningCorrect=Boolean.valueOf(split[14]);
                word.practisingCorrect=Boolean.valueOf(split[15]);
                word.listeningCorrect=Boolean.valueOf(split[16]);
                word.spellingCorrect=Boolean.valueOf(split[17]);
                word.time=Long.valueOf(split[18]);
                word.created=Long.valueOf(split[19]);
                // Field 10 is the learning reuse flag. Boolean.valueOf gives true only for "true"
                // (any case), so any other text makes the word a candidate.
                if(!Boolean.valueOf(split[10])) {
                    list.add(word);
                    map.put(word.id, word);
                }
                // Every word is kept here whatever its flag, both for the progress count and as
                // the fallback pool.
                addToFour.add(word);
            }
            bufferedReader.close();
            inputStream.close();
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A word missed in the previous quiz joins the candidates even when it was already
        // learned, since onCreate shows it first.
        for (int i = 0; mistakes != null && i < 4; i++) {
            for (Word word : addToFour) {
                if (word.id == mistakes[i]) {
                    map.put(word.id, word);
                }
            }
        }
        // Fall back to already-learned words so that at least four are available
        if(map.size()==0)
        {
            Collections.shuffle(addToFour);
            for (int i=0;i<addToFour.size();i++)
            {
                map.put(addToFour.get(i).id,addToFour.get(i));
            }
        }
        else
        {
            // Example: 2 candidates and 10 words in the file; addToFour is shuffled, and unseen
            // words are added until map holds exactly 4.
            if(map.size()<4)
            {
                Collections.shuffle(addToFour);
                for(int i=0;i<addToFour.size();i++)
                {
                    if(map.size()>=4)
                    {
                        break;
                    }
                    if(!map.containsKey(addToFour.get(i).id)) {
                        map.put(addToFour.get(i).id, addToFour.get(i));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A list with fewer than four words returns before the pool is made.
        if(mSoundPool != null)
        {
            mSoundPool.release();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void playSound(View view)
    {
        if(loaded) {
            play();
        }
    }

    public void goToNextWord(View view)
    {
        // wordIndex runs from 0 to 3 for the shown words, and reaching 4 ends the round.
        wordIndex+=1;
        if(wordIndex==4)
        {
            Intent intent = new Intent(LearningActivity.this, LearningQuizActivity.class);
            // shownIds now holds all four ids, because each page stored its id before being shown.
            intent.putExtra("index", shownIds);
            intent.putExtra("categoryId",categoryName);
            startActivity(intent);
            finish();
        }
        else
        {
            if(map.get(randomList.get(wordIndex)).soundAddress.equals("null"))
            {
                soundButton.setVisibility(View.GONE);
            }
            else
            {
                soundButton.setVisibility(View.VISIBLE);
            }
            shownIds[wordIndex]=map.get(randomList.get(wordIndex)).id;
            lang.setText(map.get(randomList.get(wordIndex)).lang);
            english.setText(map.get(randomList.get(wordIndex)).english);
            // The picture view is made visible again first, because the previous word may have
            // hidden it.
            image.setVisibility(View.VISIBLE);
            File imgFile = new File(getFilesDir().getPath(),map.get(randomList.get(wordIndex)).id+".jpg");
            if(imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                image.setImageBitmap(myBitmap);
            }
            else
            {
                image.setVisibility(View.GONE);
            }

            // Autoplays the new word's sound once at least one sample has finished loading.
            if(loaded) {
                play();
            }
        }
    }
}
