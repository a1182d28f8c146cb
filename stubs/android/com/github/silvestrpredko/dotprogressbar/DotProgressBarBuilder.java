package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;

/**
 * Stand-in for the DotProgressBar library's builder, which no registry here serves. It keeps the
 * colours and the dot count that the splash sets, chained as the app calls it; it draws nothing.
 */
public class DotProgressBarBuilder {

    private int startColor;
    private int endColor;
    private int backgroundColor;
    private int dotAmount;

    public DotProgressBarBuilder(Context context) {
    }

    /** The colour the dots start from. */
    public DotProgressBarBuilder b(int color) {
        startColor = color;
        return this;
    }

    /** The colour the dots end at. */
    public DotProgressBarBuilder c(int color) {
        endColor = color;
        return this;
    }

    /** The background colour. */
    public DotProgressBarBuilder d(int color) {
        backgroundColor = color;
        return this;
    }

    /** The number of dots. */
    public DotProgressBarBuilder a(int amount) {
        dotAmount = amount;
        return this;
    }
}
