/*
 * Measures time with System.nanoTime, so wall-clock changes do not affect readings. Both the lap
 * timer and the total start at construction.
 */
package com.fenvaza.mallcomm;

import com.fenvaza.mallcomm.Helpers.Logger;

/** Times a piece of work and logs each lap under the given tag. */
public class Stopwatch {
    private final String tag;
    private final String name;
    private final long start = System.nanoTime();
    private long lastLap = start;

    public Stopwatch(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public void lap(String label) {
        long now = System.nanoTime();
        // Integer division truncates to whole milliseconds: a lap of 2,999,999 ns is logged as 2
        // ms.
        Logger.debug(tag, name + " / " + label + ": " + (now - lastLap) / 1000000 + " ms");
        lastLap = now;
    }

    public void stop() {
        Logger.debug(tag, name + ": " + getElapsedSeconds() + " s");
    }

    /**
     * Time since construction, not since the last lap; stop does not reset it.
     */
    public float getElapsedSeconds() {
        return (System.nanoTime() - start) / 1e9f;
    }
}
