/*
 * Builds a per-page icon table in the constructor and passes the page's entry to setIcon() in
 * apply().
 */
package com.ui;

/**
 * Per-page icon. The owner's current icon is the default unless the gear has its own. If both are
 * null, unlisted pages pass null to setIcon.
 */
class IconGearController extends GearController {

    String values[] = new String[pageCount];

    IconGearController(GearData data, Actor owner) {
        super(data);

        String defaultValue = owner.getIcon();
        if (data.defaultValue != null)
            defaultValue = ((GearData.IconGearValue) data.defaultValue).text;

        if (defaultValue != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = defaultValue;
            }
        }

        if (data.values != null) {
            for (int i = 0; i < data.pageIds.length; i++) {
                int pageIndex = data.pageIds[i];
                if (pageIndex < values.length && pageIndex != -1) {
                    // A listed page takes the gear's text, which may itself be null.
                    values[pageIndex] = ((GearData.IconGearValue) data.values[i]).text;
                }
            }
        }
    }

    @Override
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {
        actor.setIcon(values[pageIndex]);
    }
}
