package com.telsalio.vocabbuilder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Four-choice review of the one category named by the "index" extra, after LangToEnglishWordType:
 * PracticingReviewingActivity's review on that category's words file alone. Every word of the
 * file is a choice; filter 0 asks all of them, 1 those with more than two mistakes of the mode, and
 * 2 and 3 those with a time other than 0, one word per time. ListeningWordTypeActivity is the same
 * review in Listening mode.
 */
public class PracticingWordTypesActivity extends PracticingReviewingActivity {

    /** The category's name is the prefix of its words file. */
    @Override
    protected void loadCategories() {
        Category category = new Category();
        category.name = getIntent().getStringExtra("index");
        categories.add(category);
    }

    /** Words not yet learned are asked too. */
    @Override
    protected boolean asked(Word word) {
        return true;
    }

    /** Rewrites the category's file with all of its loaded words, one Word.toString() line each. */
    @Override
    protected void updateDatabase() {
        try {
            FileOutputStream fileOutputStream = openFileOutput(categories.get(0).name + "WordsDatabase.txt", MODE_PRIVATE);
            for (Word word : mapWithAllWords.values()) {
                fileOutputStream.write(word.toString().getBytes());
                fileOutputStream.write("\n".getBytes());
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
