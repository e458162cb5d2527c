/*
 * Pairs a compiled shader program with the key it was cached under, and lets one listener receive
 * that program through notifyListener.
 */
package com.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class ShaderEntry {

    public final ShaderProgram program;

    public final String name;

    ShaderListener listener;

    public ShaderEntry(ShaderProgram program, String name) {
        this.program = program;
        this.name = name;
    }

    /**
     * Shares the same program, so disposing either entry disposes both; the listener is not
     * copied.
     */
    public ShaderEntry(ShaderEntry sd) {
        this.program = sd.program;
        this.name = sd.name;
    }

    public void dispose() {
        program.dispose();
    }

    public void notifyListener() {
        if (listener != null)
            listener.onShaderReady(program);
    }

    public interface ShaderListener {
        void onShaderReady(ShaderProgram program);
    }
}
