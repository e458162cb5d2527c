/*
 * Measures the time spent between startFrame and endFrame. About every 1.1 seconds it logs the
 * average frame time in milliseconds, together with the frame rate, draw calls, vertex count and
 * node count from the UI root. Calls must pair, because each endFrame uses the start time of the
 * latest startFrame.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.Gdx;
import com.ui.UiRoot;

public class FpsMonitor
{

    private int frameCount;
    private int accumulatedNanos;
    private long frameStartNanos;
    private long lastReportNanos;
    private FpsStats stats = new FpsStats();

    private final UiRoot app;

    public FpsMonitor(UiRoot app)
    {
        this.app = app;
    }

    public void startFrame()
    {
        this.frameStartNanos = System.nanoTime();
    }

    public void endFrame()
    {
        long endFrameNanos = System.nanoTime();
        accumulatedNanos += endFrameNanos - frameStartNanos;
        frameCount++;
        if (endFrameNanos - lastReportNanos >= 1100000000L)
        {
            lastReportNanos = endFrameNanos;
            // Sum divided by count, converted from nanoseconds: 66 frames totalling 990,000,000 ns
            // give 15 ms.
            float frameTime = ((float) accumulatedNanos / (float) frameCount) * 1.0E-6F;
            // Both are reset, so each report covers only the frames since the previous one.
            accumulatedNanos = 0;
            frameCount = 0;

            stats.fps = Gdx.graphics.getFramesPerSecond();
            stats.renderCalls = app.renderer.drawCount;
            stats.vertexCount = app.renderer.vertexCount;
            stats.frameTime = frameTime;
            stats.nodeCount = app.getNodeCount();
            Gdx.app.log("FpsMonitor", stats.toString());
        }

    }

    public static class FpsStats
    {

        public float fps;
        public float renderCalls;
        public float vertexCount;
        public float frameTime;
        public float nodeCount;

        @Override
        public String toString()
        {
            String text = " fps:" + fps;
            text += " renderCalls:" + renderCalls;
            text += " vertexCount:" + vertexCount;
            text += " t:" + frameTime;
            text += " node:" + nodeCount;
            return text;
        }

    }

}
