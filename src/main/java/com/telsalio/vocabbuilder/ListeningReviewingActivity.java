package com.telsalio.vocabbuilder;

import android.support.v7.app.AppCompatActivity;

public class ListeningReviewingActivity extends AppCompatActivity {
}
