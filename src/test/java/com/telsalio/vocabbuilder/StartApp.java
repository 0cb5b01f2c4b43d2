package com.telsalio.vocabbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * Starts the app under Robolectric: `mvn -B -q test -Dtest=StartApp`. Brings up the stand-in service
 * of stubs/, starts the launcher activity that the manifest names and prints what its screen shows,
 * then the screen that it opens, if any. Not one of the tests: Surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Process server = Fixtures.startServer(Paths.get("stubs", "data"));
        try {
            Intent launch = Fixtures.app().getPackageManager().getLaunchIntentForPackage(Fixtures.app().getPackageName());
            Activity activity = show(launch);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                show(next);
            }
        } finally {
            server.destroy();
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
