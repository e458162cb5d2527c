/*
 * Stores a position for every page of a gear, filled from a default and from per-page values, and
 * moves the owner to the current page's point when the page changes. apply places the actor
 * directly on the first page or when no tween is wanted; otherwise it retargets the single shared
 * tween and adds it. applyConstraint runs the constraint's rules over every stored point so all
 * pages follow a layout change. It then moves the constraint's result box to the current page's
 * point.
 */
package com.ui;

import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

/**
 * Keeps one x,y position per page. Switching pages either moves the actor at once or tweens it
 * when a tween is configured.
 */
class XYGearController extends GearController
{
    static AnchorBox lastScratch = new AnchorBox();
    static AnchorBox resultScratch = new AnchorBox();
    /**
     * -1 until apply first runs; afterwards the last page index applied.
     */
    int currentIndex = -1;
    float points[][];
    /**
     * One tween instance reused for every page change.
     */
    Tween tween;

    XYGearController(GearData d, Actor owner)
    {
        super(d);
        // There is one row per page. Every row is filled below, so no page is left without a
        // position.
        points = new float[pageCount][2];
        float x = owner.getX();
        float y = owner.getY();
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

        // E.g. 3 pages, default (10, 20), pageIds {0, 2} with values (0, 0) and (50, 60): the rows
        // become (0, 0), (10, 20), (50, 60).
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
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween)
    {
        // An old index of -1 means no page has been applied yet, so the first apply always places
        // the actor directly.
        int oldIndex = currentIndex;
        // pageIndex must be below pageCount. currentIndex is updated even when the actor is placed
        // directly.
        currentIndex = pageIndex;
        if (points[pageIndex] != null)
        {
            // Tween only when switching from an already applied page
            if ((this.tween != null && oldIndex != -1) && (shouldTween))
            {
                this.tween.setTarget(points[pageIndex][0], points[pageIndex][1]);
                actor.addTween(this.tween);
            }
            else
            {
                actor.setPosition(points[pageIndex][0], points[pageIndex][1]);
            }
        }
    }

    @Override
    void applyConstraint(Constraint constraint)
    {
        // lastScratch and resultScratch are static scratch boxes shared by every instance, so their
        // contents hold only for the length of this call.
        AnchorBox last = lastScratch.copyFrom(constraint.resultBox);
        // Both start as copies of the result box, so every field except x and y comes from it.
        AnchorBox result = resultScratch.copyFrom(constraint.resultBox);
        for (int i = 0; i < points.length; ++i)
        {
            if (points[i] != null)
            {
                last.x = points[i][0];
                last.y = points[i][1];
                result.x = points[i][0];
                result.y = points[i][1];
                // The rules read last and write result. Points are overwritten in place, so every
                // call adjusts the stored points again.
                constraint.applyRules(last, result);
                points[i][0] = result.x;
                points[i][1] = result.y;
            }
        }

        if (currentIndex != -1 && points[currentIndex] != null)
        {
            // The result box takes the current page's adjusted point, so the actor's layout
            // matches the stored position.
            constraint.resultBox.x = points[currentIndex][0];
            constraint.resultBox.y = points[currentIndex][1];
            // A nonzero startTime is taken as a tween in progress, so it is retargeted to end on
            // the adjusted point.
            if (tween != null && tween.startTime != 0)
            {
                // changed is set only in this case; the other branch leaves it as it was.
                constraint.changed = true;
                tween.setTarget(constraint.resultBox.x, constraint.resultBox.y);
            }
        }
    }
}
