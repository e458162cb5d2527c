package com.ui;

import com.badlogic.gdx.utils.ObjectMap;

 /**
  * Title and icon handling plus localization, without touch behaviour.
  */
 public class LabelledControl extends Actor
{

    public TextField titleField;
    public Actor iconActor;
    private String defaultIcon;
    private String translationKey;

    @Override
    void setup(PackageItem item)
    {
        super.setup(item);

        // setup expects namedChildren to be non-null.
        if (namedChildren.containsKey("title"))
            this.titleField = (TextField) namedChildren.get("title");
        if (namedChildren.containsKey("icon")) {
            this.iconActor = namedChildren.get("icon");
            // The starting icon is remembered so setIcon(null) can restore it.
            this.defaultIcon = iconActor.getIcon();
        }
    }

    @Override
    public void applyState(Setup setup)
    {
        super.applyState(setup);
        if(setup.data == null) return;

        LabelData data = (LabelData) setup.data;
        if (data.text != null)
        {
            setTitle(data.text);

            // The title colour is not applied. The title font size is applied
            // only together with text, when above 0, and needs a title field.
            if (data.titleFontSize > 0 && titleField != null)
                titleField.setFontSize(data.titleFontSize);
        }

        if (data.icon != null) {
            setIcon(data.icon);
        }
    }

    @Override
    public void setTitle(String s)
    {
        if (this.titleField != null)
        {
            this.titleField.setText(s);

            if (this.boundLocalization != null) {
                this.translationKey = s;
                applyLocalization(this.boundLocalization, false);
            }
        }
    }

    public String getTitle()
    {
        return (this.titleField != null) ? this.titleField.getText() : null;
    }

    @Override
    public void setIcon(String s)
    {
        // A null icon falls back to the remembered default, if there is one.
        if (iconActor != null) {
            if(s != null)
                iconActor.setIcon(s);
            else if(defaultIcon != null)
                iconActor.setIcon(defaultIcon);
        }
    }

    @Override
    public String getIcon()
    {
        return this.iconActor != null ? this.iconActor.getIcon() : null;
    }

    @Override
    public boolean applyLocalization(Localizations.Localization localization, boolean store)
    {
        if (localization == null)
            localization = boundLocalization;
        else
        {
            this.boundLocalization = localization;
            registerLocalization();
        }

        if (localization != null && titleField != null)
        {
            String lang = app.getLanguage();
            String result = localization.texts.get(lang);
            if (localization.type == 1 && app.translations != null && this.translationKey != null) {
                ObjectMap<String, String> map = app.translations.get(this.translationKey);
                if (map != null && map.containsKey(lang))
                    result = map.get(lang);
            }

            if (result != null)
            {
                titleField.applyGearState(app.getLanguage());

                if (localization.type == 0)
                {
                    this.translationKey = result;
                    titleField.templateText = result;
                }
                titleField.text = null;

                if (!titleField.templatesEnabled || titleField.templateVars == null)
                    titleField.setTextInternal(result);
                else
                {
                    if (localization.type == 1) {
                        this.translationKey = result;
                        titleField.templateText = result;
                    }
                    titleField.applyTemplates();
                }
                return true;
            }
        }

        return false;
    }
}
