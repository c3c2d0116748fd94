package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.ui.GuideActivity;
import com.calriria.dabaiyl.doctor.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher activity against the replacement server; the phone opens each activity the app starts. */
public class StartRun extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("replacement server at " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (true) {
            print(screen);
            if (screen instanceof GuideActivity) {
                System.out.println("(first run: the user taps the guide's button)");
                click(screen, R.id.btn_guide_start);
            }
            final Activity from = screen;
            final Intent[] next = new Intent[1];
            long end = System.currentTimeMillis() + 5000;
            while (next[0] == null && System.currentTimeMillis() < end) {
                idle();
                next[0] = shadowOf(from).getNextStartedActivity();
                Thread.sleep(50);
            }
            if (next[0] == null) break;
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
        System.out.println("reached " + screen.getClass().getSimpleName());
    }

    static void print(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("screen " + a.getClass().getSimpleName() + ": " + texts);
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
