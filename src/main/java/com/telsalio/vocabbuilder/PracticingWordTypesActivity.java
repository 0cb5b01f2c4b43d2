package com.telsalio.vocabbuilder;

/**
 * Four-choice review of the one category named by the "index" extra, after LangToEnglishWordType:
 * PracticingReviewingActivity's review on that category's words file alone. Every word of the
 * file is a choice; filter 0 asks all of them, 1 those with more than two mistakes of the mode, and
 * 2 and 3 those with a time other than 0, one word per time. ListeningWordTypeActivity is the same
 * review in Listening mode.
 */
public class PracticingWordTypesActivity extends PracticingReviewingActivity {

    /** The one category kept is the one named by "index". */
    @Override
    protected boolean kept(String[] category) {
        return category[1].equals(getIntent().getStringExtra("index"));
    }

    /** Words not yet learned are asked too. */
    @Override
    protected boolean asked(Word word) {
        return true;
    }
}
