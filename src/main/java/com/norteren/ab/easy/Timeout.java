/*
 * Schedules script functions to run after a delay in milliseconds, using one Timer background
 * thread per instance, and hands each function to easy.runOnMainThread when its time comes.
 */
package com.norteren.ab.easy;

import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;

public class Timeout {
    private final Easy easy;
    private final Timer timer = new Timer();

    Timeout(Easy easy) {
        this.easy = easy;
    }

    public void setTimeout(Function function, long delay) {
        timer.schedule(new Task(function), delay);
    }

    private class Task extends TimerTask {
        final Function function;

        Task(Function f) {
            function = f;
        }

        public void run() {
            easy.runOnMainThread(function);
        }
    }
}
