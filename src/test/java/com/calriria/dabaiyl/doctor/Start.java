package com.calriria.dabaiyl.doctor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's main(): runs StartRun under Robolectric and ends the JVM (Robolectric's threads are not daemons). */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) System.out.println("FAILED: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
