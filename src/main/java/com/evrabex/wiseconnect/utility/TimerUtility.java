/*
 * Runs a single shared one-shot timer kept in static fields and calls a listener when it fires or
 * is stopped. startTimer replaces any pending timer, and stopTimer cancels it.
 */
package com.evrabex.wiseconnect.utility;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtility {

    static Timer timer;
    static TimerTask timerTask;


    /**
     * Starts a one-shot timer that notifies the listener when it finishes.
     *
     * @param time     timer time in milli seconds
     * @param listener {@link WiSeTimerInterface}
     */
    public static void startTimer(long time, final WiSeTimerInterface listener) {


        // Cancelling the previous timer and task first keeps at most one timer pending. The
        // listener of the replaced task gets no callback, neither finished nor cancelled.
        if (timer != null)
            timer.cancel();

        if (timerTask != null)
            timerTask.cancel();

        timer = new Timer();
        // run executes on the Timer's own background thread, not on the caller's thread, so
        // onTimerFinished must not depend on the calling thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.w("TimerUtility", "STATUS SCAN TIMER STOP CALLED" +
                        "||TIMER STOP CALLED||TIMER STOP CALLED||TIMER STOP CALLED" +
                        "||" + System.currentTimeMillis());

                Logger.w("TimerUtility", "STATUS SCAN TIMER STOP CALLED " + listener);

                if (listener != null)
                    listener.onTimerFinished();
            }
        };

        Logger.i("TimerUtility", "STATUS SCAN TIMER CALLED" +
                "||TIMER CALLED||TIMER CALLED||TIMER CALLED" +
                "||" + System.currentTimeMillis());

        if (timer != null)
            timer.schedule(timerTask, time);
    }


    /**
     * This method use for cancel timer.
     *
     * @param listener {@link WiSeTimerInterface}
     */
    public static void stopTimer(WiSeTimerInterface listener) {

        // Both fields are set to null so that a later stop finds nothing to cancel.
        // onTimerCancelled is still called on the given listener even when no timer was running.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Logger.e("TimerUtility:" + listener, "STATUS STOP TIMER CALLED" +
                "||STOP TIMER CALLED||STOP TIMER CALLED||STOP TIMER CALLED" +
                "||" + System.currentTimeMillis());
        if (listener != null)
            listener.onTimerCancelled();
    }

    public interface WiSeTimerInterface {
        void onTimerFinished();

        void onTimerCancelled();
    }

}
