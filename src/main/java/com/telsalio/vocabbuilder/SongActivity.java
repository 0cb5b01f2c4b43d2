/*
 * Hosts a song screen: on creation it reads the current category's row from the category file into
 * category, then shows a main-screen fragment that can be swapped for a lyrics fragment. Both
 * fragments go on the back stack, and the toolbar home button walks back through them, stopping
 * the player and finishing the activity once only the first remains. play, pause, resume and
 * endSong share one MediaPlayer field with the loaded and is_playing flags, and pause does nothing
 * until a player has reported itself prepared.
 */
package com.telsalio.vocabbuilder;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalio.vocabbuilder.song_fragment.LyricsFragment;
import com.telsalio.vocabbuilder.song_fragment.MainScreenFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SongActivity extends AppCompatActivity {
    public TextView title;
    public Category category;
    /**
     * Within this class it is set true only by the prepared callback and cleared only by the
     * completion callback.
     */
    public boolean is_playing = false;
    private MediaPlayer mediaPlayer;
    /**
     * Gates pause; only the prepared callback sets it, and nothing in this class resets it.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        Toolbar toolbar = findViewById(R.id.view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = toolbar.findViewById(R.id.title);
        ImageButton button = findViewById(R.id.home);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The main-screen fragment was itself added to the back stack, so a count of one
                // means it is the only screen left, and home closes the activity instead of
                // popping it.
                if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    if(mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        // Released whether or not it was playing, so the player's resources go
                        // before finish.
                        mediaPlayer.release();
                    }
                    finish();
                }
                else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });
        // Runs before the fragment transaction is committed, so category is filled, or still null,
        // before that fragment attaches.
        loadCategories();
        Fragment fragment = new MainScreenFragment();
        Bundle bundle = new Bundle();
        // The id falls back to 0 when the intent carries none, the same default loadCategories
        // matches against.
        bundle.putInt("category_id", getIntent().getIntExtra("category_id", 0));
        bundle.putString("category_name", getIntent().getStringExtra("category_name"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getClass().getName()).replace(R.id.frame_content, fragment).commit();
    }
    /**
     * Each call pushes another entry, so the home button then returns to the previous fragment
     * rather than closing.
     */
    public void openLyricsFragment(){
        Fragment fragment = new LyricsFragment();
        getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getClass().getName()).replace(R.id.frame_content, fragment).commit();
    }
    public void play(){
        // The path is the files directory, the category id, a literal "c" and the mp3 string
        // resource, so id 3 gives filesDir/3c followed by that resource; it needs loadCategories
        // to have found a row.
        File file = new File(getFilesDir().getPath() +"/" +category.id +"c" +getString(R.string.mp3));
        if(!file.exists()){
            Toast.makeText(this, "Song was not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.fromFile(file);
        // A player left from an earlier play (the song ran to its end) is released first.
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, uri);
        try{
            // create already returns a prepared player, and reset takes it back to idle so
            // setDataSource and prepare can load the file again synchronously.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    is_playing = false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loaded = true;
                    mp.start();
                    is_playing = true;
                }
            });
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    public void pause(){
        if(loaded){
            mediaPlayer.pause();
        }
    }
    /**
     * Continues from the paused position on the current player, so a player must exist.
     */
    public void resume(){
        mediaPlayer.start();
    }
    /**
     * The player is released and the field cleared, so a later home tap or call finds no player.
     */
    public void endSong(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    private void loadCategories(){
		/*Finds the row of the current category in the category file and keeps it as this.category*/
        try{
            // A missing file throws FileNotFoundException, which the outer catch only logs, so
            // category stays null and no error toast appears.
            FileInputStream fis = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            try{
                while(true){
                    line = reader.readLine();
                    if(line == null){
                        break;
                    }
                    // Fields come in a fixed order: id, name, four percentages, unlocked,
                    // paidVersion, image, sound, lyrics, lasong and ensong, thirteen in all.
                    String parts[] = line.split(";");
                    // With category_id 4 in the intent, a line starting "2;" is skipped and the
                    // first line starting "4;" is parsed; later lines with id 4 are never read.
                    if(Integer.valueOf(parts[0]) != getIntent().getIntExtra("category_id", 0)){
                        continue;
                    }
                    else{
                        Category category = new Category();
                        category.id = Integer.valueOf(parts[0]);
                        category.name = parts[1];
                        category.percentageOne = Integer.valueOf(parts[2]);
                        category.percentageTwo = Integer.valueOf(parts[3]);
                        category.percentageThree = Integer.valueOf(parts[4]);
                        category.percentageFour = Integer.valueOf(parts[5]);
                        // Boolean.valueOf gives true only for "true" in any letter case, so any
                        // other text leaves unlocked false.
                        category.unlocked = Boolean.valueOf(parts[6]);
                        category.paidVersion = Integer.valueOf(parts[7]);
                        category.image = parts[8];
                        category.sound = parts[9];
                        category.lyrics = parts[10];
                        category.lasong = parts[11];
                        category.ensong = parts[12];
                        this.category = category;
                        break;
                    }
                }
                // Reached after a match and at end of file alike; only the no-match case leaves
                // category null.
                if(this.category == null){
                    Toast.makeText(this, "Error while loading category", Toast.LENGTH_SHORT).show();
                }
                fis.close();
                reader.close();
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
}
