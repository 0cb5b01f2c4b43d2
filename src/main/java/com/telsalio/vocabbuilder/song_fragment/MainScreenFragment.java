/*
 * Shows the bonus-song home screen inside SongActivity: the song's names, an optional cover image,
 * a play/pause toggle, a button to the lyrics screen and a button that leaves for the next
 * learning category. Playback itself is handed to the host activity's play, resume and pause
 * methods. This fragment only records whether its own button started playback, in is_playing_here,
 * and swaps the button icon to match. The next category name comes from the fragment arguments
 * under the key category_name.
 */
package com.telsalio.vocabbuilder.song_fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalio.vocabbuilder.Category;
import com.telsalio.vocabbuilder.LearningActivity;
import com.telsalio.vocabbuilder.R;
import com.telsalio.vocabbuilder.SongActivity;

import java.io.File;

public class MainScreenFragment extends Fragment {

    /**
     * Kept as a field rather than in the view, so when the view is rebuilt the pause icon is
     * restored below.
     */
    private boolean is_playing_here = false;
    private Category category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_screen,container,false);
        category = ((SongActivity)getContext()).category;
        TextView songName = v.findViewById(R.id.song_name);
        songName.setText(category.getLasong() + "\n(" + category.getEnsong() + ")");

        ImageView image_view = v.findViewById(R.id.imageView2);
        // The cover is looked up in the app's internal files directory as the category id followed
        // by c.jpg; for example, id 7 gives 7c.jpg. When that file is absent, the image view is
        // removed from the layout instead of being left empty.
        File file = new File(getActivity().getFilesDir().getPath(), category.id + "c.jpg");
        Log.d("tage","MainScreenFragment, onCreateView: " + file.getAbsolutePath());
        if (file.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            image_view.setImageBitmap(myBitmap);
        } else {
            image_view.setVisibility(View.GONE);
        }
        final ImageButton play = v.findViewById(R.id.play);
        if (is_playing_here) {
            play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        }
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_playing_here) {
                    // If the host reports a song already in progress, playback resumes rather than
                    // restarting; otherwise play starts it. Both branches set the flag and the
                    // pause icon first.
                    if (((SongActivity) getContext()).is_playing) {
                        is_playing_here = true;
                        play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        ((SongActivity) getContext()).resume();
                    } else {
                        is_playing_here = true;
                        play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        ((SongActivity) getContext()).play();
                    }
                } else {
                    // Clearing the flag sends the next tap back to the start branch, where the
                    // host's is_playing decides between resume and play.
                    is_playing_here = false;
                    play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    ((SongActivity) getContext()).pause();
                }
            }
        });

        ImageButton lyrics = v.findViewById(R.id.lyrics);
        lyrics.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                ((SongActivity)getContext()).openLyricsFragment();
            }
        });

        Button exit_bonus = v.findViewById(R.id.button3);
        exit_bonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string empty under category_name means there is no next category; the
                // arguments must be supplied with that key, or this lookup fails.
                if (getArguments().getString("category_name").equals("empty")) {
                    Toast.makeText(getContext(),"No more categories",Toast.LENGTH_SHORT).show();
                } else {
                    ((SongActivity) getContext()).endSong();
                    // The song is ended before leaving. LearningActivity then receives the next
                    // category name under the index extra, and this activity is finished so that
                    // back navigation does not return to the song.
                    Intent intent = new Intent(
                            getContext(), // The current context
                            LearningActivity.class); // Next activity's class
                    intent.putExtra("index", getArguments().getString("category_name"));
                    startActivity(intent);
                    ((SongActivity) getContext()).finish();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        // Sets the host's title to the bonus label whenever this screen resumes, replacing any
        // label another fragment, such as the lyrics screen, has set.
        super.onResume();
        ((SongActivity)getContext()).title.setText("Bonus song");
    }
}
