/*
 * Plain fields read from JSON that describe one guide step: which panel to show, what action it
 * runs with up to two child paths, which player action completes it, the step after it, and the
 * step to save for resuming.
 */
package com.jsonmeta;

/**
 * One step of res/jsonmeta/GuideConfig.json, keyed by step id (id / 1000 is the guide line).
 */
public class GuideConfig
{
    /** Panel kind: "head" (head panel with mask) or "hide" (no panel). */
    public String type;
    /** "Delay", "MoveLoop", "MoveLoop2", "Button", or absent for a bare panel. */
    public String orderType;
    /** Comma-separated child path in the current scene; for "Delay" the seconds. */
    public String order1;
    /** Second child path, for "MoveLoop" and "MoveLoop2". */
    public String order2;
    public float[] maskOffset;
    public float[] maskSize;
    /** Player action that advances the step, if any. */
    public GuideTagType tag;
    /** Next step id; 0 ends the guide. */
    public int next;
    /** Saved as GuideData.step: the step to resume at after a restart; 0 when done. */
    public int saveTag;
}
