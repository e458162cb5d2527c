/*
 * Builds the page table once in the constructor: every slot is filled with a default, then the
 * pages the gear lists are overwritten. apply() only looks the page up.
 */
package com.ui;

/**
 * Per-page int value for setColor, read from ColorGearValue.color. The gear default fills every
 * page, otherwise the owner's current value is used.
 */
class ColorGearController extends GearController {
    /**
     * Field initializers run after super(data) returns, so pageCount is already set here.
     */
    int values[] = new int[pageCount];

    ColorGearController(GearData data, Actor owner) {
        super(data);

        if (data.defaultValue != null) {
            // A defaultValue that is not a ColorGearValue throws ClassCastException here.
            int defaultValue = ((GearData.ColorGearValue) data.defaultValue).color;
            for (int i = 0; i < values.length; i++) {
                values[i] = defaultValue;
            }
        } else {
            for (int i = 0; i < values.length; i++) {
                // getColor() is read during construction only, so later colour changes of the
                // owner are not seen.
                values[i] = owner.getColor();
            }
        }

        if (data.values != null) {
            // pageIds and values are parallel: pageIds[i] names the page that gets values[i].
            for (int i = 0; i < data.pageIds.length; i++) {
                int pageIndex = data.pageIds[i];
                // Only -1 and indices past the end are skipped. Any other negative index throws.
                if (pageIndex < values.length && pageIndex != -1) {
                    values[pageIndex] = ((GearData.ColorGearValue) data.values[i]).color;
                }
            }
        }
    }

    @Override
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {
        // pageIndex must be within 0..pageCount-1.
        actor.setColor(values[pageIndex]);
    }
}
