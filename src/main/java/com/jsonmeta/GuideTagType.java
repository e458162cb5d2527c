/*
 * The two player actions that GuideConfig.tag can name to finish a step.
 */
package com.jsonmeta;

/**
 * The player action that ends a guide step.
 */
public enum GuideTagType
{
    PlaneMerge,
    PlaneRecycle
}
