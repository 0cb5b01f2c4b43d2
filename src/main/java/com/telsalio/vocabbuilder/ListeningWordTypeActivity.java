package com.telsalio.vocabbuilder;

/**
 * Four-choice review of the one category named by the "index" extra in Listening mode, as
 * ListeningReviewingActivity does it for all categories.
 */
public class ListeningWordTypeActivity extends PracticingWordTypesActivity {
    @Override
    protected boolean listening() {
        return true;
    }
}
