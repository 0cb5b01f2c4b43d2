/*
 * Builds the lyrics screen for the song held by the hosting SongActivity. It reads that activity's
 * category, shows the song's two names as a title, and renders the lyrics as one styled text
 * block. Lyric lines are enlarged, and each translation line is indented, shrunk, red and italic.
 */
package com.telsalio.vocabbuilder.song_fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsalio.vocabbuilder.Category;
import com.telsalio.vocabbuilder.R;
import com.telsalio.vocabbuilder.SongActivity;

import java.util.ArrayList;
import java.util.List;

public class LyricsFragment extends Fragment {


    private List<SpannableStringBuilder> list;
    private Category category;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lyrics,container,false);
        // The host must be a SongActivity whose category is already set, since the cast and the
        // field reads below depend on both.
        category = ((SongActivity)getContext()).category;

        Typeface arial = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");

        TextView title = v.findViewById(R.id.song_name);
        title.setTypeface(arial);
        title.setText(category.getLasong() + "\n(" + category.ensong + ")");

        TextView text = v.findViewById(R.id.text);
        text.setTypeface(arial);
        String lyrics = category.lyrics;
        // The stored lyrics mark line breaks as a backslash followed by n, two literal characters
        // rather than real newlines, so they are swapped for a marker and split on it. For
        // example, Title, backslash-n, Hello, backslash-n, Hola gives the values Title, Hello and
        // Hola.
        lyrics = lyrics.replace("\\n","xxx");
        String[] values = lyrics.split("xxx");
        list = new ArrayList<>();
        // values[0], the part before the first break, is never shown, and values[1] starts the
        // block, so the text needs at least one break. In the example, Hello starts the block and
        // Hola, at even index 2, becomes a translation.
        SpannableStringBuilder all_lyrics = new SpannableStringBuilder(values[1]);
        all_lyrics.setSpan(new RelativeSizeSpan(1.4f), 0, values[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        list.add(all_lyrics);
        // Even lines are translations (small, red, italic), odd lines are lyrics
        for (int i = 2; i < values.length; i++) {
            Log.d("tage","LyricsFragment, onCreateView: ");
            if (i % 2 == 0) {
                // The five leading spaces indent the translation, which is why each span here ends
                // at the value length plus 5.
                SpannableStringBuilder translation = new SpannableStringBuilder("     " + values[i]);
                translation.setSpan(new RelativeSizeSpan(0.8f), 0, values[i].length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                translation.setSpan(new ForegroundColorSpan(Color.RED), 0, values[i].length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                translation.setSpan(new StyleSpan(Typeface.ITALIC), 0, values[i].length() + 5, 0);
                list.add(translation);
                // Each styled line is appended to the combined block with its spans and is also
                // kept in list.
                all_lyrics.append("\n").append(translation);
            } else {
                SpannableStringBuilder lyric = new SpannableStringBuilder(values[i]);
                lyric.setSpan(new RelativeSizeSpan(1.4f), 0, values[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                list.add(lyric);
                all_lyrics.append("\n").append(lyric);
            }
        }
        text.setText(all_lyrics);

        return v;
    }

    @Override
    public void onResume() {
        // Relabels the host's shared title each time this fragment resumes.
        super.onResume();
        ((SongActivity)getContext()).title.setText("Song Lyrics");
    }
}
