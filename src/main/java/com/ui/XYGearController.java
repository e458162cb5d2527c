package com.ui;

import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

/**
 * Keeps one x,y position per page. Switching pages either moves the actor at once or tweens it
 * when a tween is configured.
 */
class XYGearController extends GearController
{
    static AnchorBox cache1 = new AnchorBox();
    static AnchorBox cache2 = new AnchorBox();
    int currentIndex = -1;
    float points[][];
    Tween tween;

    XYGearController(GearData d, Actor ian)
    {
        super(d);
        // There is one row per page. Every row is filled below, so no page is left without a
        // position.
        points = new float[pageCount][2];
        float x = ian.getX();
        float y = ian.getY();
        // When a default value is present, it replaces the actor's current position as the fill
        // for pages that have no value of their own.
        if (d.defaultValue != null)
        {
            GearData.XYGearValue v = (GearData.XYGearValue) d.defaultValue;
            x = v.x;
            y = v.y;
        }

        for (int i = 0; i < points.length; ++i)
        {
            points[i][0] = x;
            points[i][1] = y;
        }

        if (d.values != null)
        {
            // The entries in pageIds and values are paired by index. A pageId of -1, or one at or
            // past pageCount, is skipped.
            for (int i = 0; i < d.pageIds.length; ++i)
            {
                int pageId = d.pageIds[i];
                GearData.XYGearValue v = (GearData.XYGearValue) d.values[i];
                if (pageId < points.length && pageId != -1)
                {
                    points[pageId][0] = v.x;
                    points[pageId][1] = v.y;
                }
            }
        }

        if (d.tween != null)
        {
            // The target starts at 0,0 and is replaced in apply before the tween is used.
            tween = TweenFactory.moveTo(d.tween.easeDuration, 0f, 0f, d.tween.easeType).setDelay(d.tween.easeDelay);
        }
    }

    @Override
    void apply(Actor ian, Actor ian2, int theIndex, boolean tween)
    {
        // An old index of -1 means no page has been applied yet, so the first apply always places
        // the actor directly.
        int oldI = currentIndex;
        currentIndex = theIndex;
        if (points[theIndex] != null)
        {
            // Tween only when switching from an already applied page
            if ((this.tween != null && oldI != -1) && (tween))
            {
                this.tween.setTarget(points[theIndex][0], points[theIndex][1]);
                ian.addTween(this.tween);
            }
            else
            {
                ian.setPosition(points[theIndex][0], points[theIndex][1]);
            }
        }
    }

    @Override
    void applyConstraint(Constraint box)
    {
        // cache1 and cache2 are static scratch boxes shared by every instance, so their contents
        // hold only for the length of this call.
        AnchorBox a1 = cache1.copyFrom(box.resultBox);
        AnchorBox a2 = cache2.copyFrom(box.resultBox);
        for (int i = 0; i < points.length; ++i)
        {
            if (points[i] != null)
            {
                a1.x = points[i][0];
                a1.y = points[i][1];
                a2.x = points[i][0];
                a2.y = points[i][1];
                // The rules read a1 and write a2. Points are overwritten in place, so every call
                // adjusts the stored points again.
                box.applyRules(a1, a2);
                points[i][0] = a2.x;
                points[i][1] = a2.y;
            }
        }

        if (currentIndex != -1 && points[currentIndex] != null)
        {
            box.resultBox.x = points[currentIndex][0];
            box.resultBox.y = points[currentIndex][1];
            // A nonzero startTime is taken as a tween in progress, so it is retargeted to end on
            // the adjusted point.
            if (tween != null && tween.startTime != 0)
            {
                box.changed = true;
                tween.setTarget(box.resultBox.x, box.resultBox.y);
            }
        }
    }
}
