/*
 * Pairs each mode with its GL blend factors, where output = drawn colour × source + existing
 * colour × dest.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;

/**
 * GL blend factors of the package format's blend modes, in the format's order (read by ordinal).
 */
public enum BlendMode {
    Normal(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
    None(GL20.GL_ONE, GL20.GL_ONE),
    Add(GL20.GL_SRC_ALPHA, GL20.GL_ONE),
    Multiply(GL20.GL_DST_COLOR, GL20.GL_ONE_MINUS_SRC_ALPHA),
    Screen(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_COLOR),
    Erase(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA),
    Mask(GL20.GL_ZERO, GL20.GL_SRC_ALPHA),
    Below(GL20.GL_ONE_MINUS_DST_ALPHA, GL20.GL_DST_ALPHA),
    /**
     * ONE and ZERO write the drawn colour over the target unchanged.
     */
    Off(GL20.GL_ONE, GL20.GL_ZERO);

    public final int source;
    public final int dest;

    BlendMode(int source, int dest) {
        this.source = source;
        this.dest = dest;
    }
}
