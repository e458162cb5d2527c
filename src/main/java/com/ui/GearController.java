package com.ui;

/**
 * Base for per-page gears. startIndex and pageCount are copied from the data, and apply does
 * nothing by default.
 */
class GearController {

    final int startIndex;
    final int pageCount;

    GearController(GearData data) {
        startIndex = data.startIndex;
        pageCount = data.pageCount;
    }

    void apply(Actor actor, Actor myPage, int pageIndex, boolean shouldTween) {

    }

    void applyAnimation(Constraint constraint) {

    }
}
