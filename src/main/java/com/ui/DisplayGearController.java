/*
 * Keeps a visibility table per page: listed pages show the owner and every other page hides it.
 */
package com.ui;

// sets the owner's visibility per page.
class DisplayGearController extends GearController {

    boolean values[] = new boolean[pageCount];

    DisplayGearController(GearData data, Actor owner) {
        super(data);

        for (int i = 0; i < values.length; i++) {
            values[i] = false;
        }

        // The entries of data.values are never read; a page is visible just by being listed.
        if (data.values != null) {
            for (int i = 0; i < data.pageIds.length; i++) {
                int pageIndex = data.pageIds[i];
                if (pageIndex < values.length && pageIndex != -1) {
                    values[pageIndex] = true;
                }
            }
        }
    }

    @Override
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {
        actor.setVisible(values[pageIndex]);
    }
}
