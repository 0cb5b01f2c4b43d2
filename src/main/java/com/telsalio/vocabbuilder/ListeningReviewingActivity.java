package com.telsalio.vocabbuilder;

/**
 * Four-choice review of all unlocked free categories in Listening mode: the word's sound plays once
 * its sample has loaded and again when the prompt is tapped, the prompt shows no text of the word,
 * the buttons show lang texts, and answers count in listeningMistakes.
 */
public class ListeningReviewingActivity extends PracticingReviewingActivity {
    @Override
    protected boolean listening() {
        return true;
    }
}
