/*
 * Switches the displayed text by controller page for TextField, LabelledControl or Button owners.
 * The constructor fills texts with a default and then overwrites the slots of listed page ids. The
 * default is the record's default value if one exists, otherwise the owner's current text or
 * title. apply prefers a per-page localization bound on the actor, and falls back to the stored
 * page text when none applies.
 */
package com.ui;

class TextGearController extends GearController {

    String texts[];

    TextGearController(GearData data, Actor owner) {
        super(data);

        // Other owner types leave the default null unless the record supplies one.
        String defaultValue = null;
        if (owner instanceof TextField) {
            defaultValue = ((TextField) owner).getText();
        } else if(owner instanceof LabelledControl){
            defaultValue = ((LabelledControl) owner).getTitle();
        } else if(owner instanceof Button){
            defaultValue = ((Button) owner).getTitle();
        }

        texts = new String[pageCount];
        if (data.defaultValue != null) {
            defaultValue = ((GearData.TextGearValue) data.defaultValue).text;
        }
        for (int i = 0; i < texts.length; i++) {
            texts[i] = defaultValue;
        }

        if (data.values != null) {
            for (int i = 0; i < data.pageIds.length; i++) {
                int pageIndex = data.pageIds[i];
                // Ids at or beyond pageCount and -1 placeholders are skipped and keep the default.
                if (pageIndex < texts.length && pageIndex != -1) {
                    texts[pageIndex] = ((GearData.TextGearValue) data.values[i]).text;
                }
            }
        }


    }

    @Override
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {
        boolean applied = false;
        // A null page text skips the page entirely, localization included. That happens when
        // neither a listed value nor a default exists.
        if (texts[pageIndex] == null) return;
        if( actor instanceof TextField) {
            TextField textField = (TextField) actor;
            if (textField.boundLocalization != null && textField.boundLocalization.pages != null) {
                Localizations.Localization localization = textField.boundLocalization.pages.get(pageIndex);
                if (localization != null) {
                    // applyLocalization returns false when there is no text for the current
                    // language, and then the stored page text is used.
                    applied = textField.applyLocalization(localization, false);
                }
            }
            if(!applied) {
                if (textField.templatesEnabled) {
                    // templateText is set before setText, so a later applyTemplates expands this
                    // page's text even if setText returns early on equal text.
                    textField.templateText = texts[pageIndex];
                }
                textField.setText(texts[pageIndex]);
            }
        } else if(actor instanceof LabelledControl){
            LabelledControl control = (LabelledControl) actor;
            if (control.boundLocalization != null && control.boundLocalization.pages != null) {
                Localizations.Localization localization = control.boundLocalization.pages.get(pageIndex);
                if (localization != null) {
                    applied = control.applyLocalization(localization, false);
                }
            }

            if(!applied) {
                control.setTitle(texts[pageIndex]);
            }
        } else if(actor instanceof Button){
            Button button = (Button) actor;
            if (button.boundLocalization != null && button.boundLocalization.pages != null) {
                Localizations.Localization localization = button.boundLocalization.pages.get(pageIndex);
                if (localization != null) {
                    applied = button.applyLocalization(localization, false);
                }
            }

            if(!applied) {
                button.setTitle(texts[pageIndex]);
            }
        }
    }
}
