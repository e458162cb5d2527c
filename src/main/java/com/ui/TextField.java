/*
 * Shows a string in a bitmap font as a batch of textured quads. Setting text counts the characters
 * other than spaces and newlines, maps each character to a FontGlyph, then measures line widths
 * and heights; measuring may resize the field depending on autoSizeMode. updateMesh later writes
 * glyph regions, colour and transformed corner positions into the vertices array, and draw submits
 * that array. Fonts come from package items, chosen by name, by outline settings in applyState and
 * by language in applyLanguageFont, while templateText keeps the unexpanded source that
 * localization and templates feed through setTextInternal.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;

public class TextField extends Actor {
    private String fontName;
    private DynamicFont fontData;
    private Texture fontTexture;
    private boolean singleLine = false;
    private byte hAlign = 0;
    private byte vAlign = 0;
    /**
     * Each visible glyph takes 20 floats: four vertices of five floats each, with x and y at
     * offsets 0 and 1 and colour at offset 2.
     */
    private float[] vertices = new float[0];
    /**
     * One entry per line, holding the tallest glyph lineHeight on that line in unscaled font
     * units.
     */
    private FloatArray lineHeights = new FloatArray();
    /**
     * One FontGlyph per character, including spaces and newlines. The array may be longer than
     * textLength.
     */
    private FontGlyph[] glyphs = new FontGlyph[0];
    String text = "";
    private boolean layoutDirty = false;
    private int textLength = 0;
    /**
     * Count of characters other than ' ' and '\n'. It sizes the vertex buffer and the draw call.
     */
    private int visibleGlyphCount = 0;
    /**
     * textWidth and textHeight are the scaled text size without the font padding.
     */
    private float textWidth;
    private float textHeight;
    private float lineSpacing = 3;
    private float fontSize = 24;
    private int srcBlend = GL20.GL_SRC_ALPHA;
    private int dstBlend = GL20.GL_ONE_MINUS_SRC_ALPHA;
    private int letterSpacing;
    /**
     * 1 sizes both width and height to the text, 2 sizes only the height. With 0 or 3, updateMesh
     * shrinks the text to fit the width and applies alignment.
     */
    private int autoSizeMode = 1;
    String templateText;
    private int outlineSize;
    private int outlineColor;
    public boolean templatesEnabled;
    public ObjectMap<String, Object> templateVars;
    private boolean hasOutline;

    public TextField(){
    }

    public TextField(String textFormat, String text) {
        // A null or empty format selects the language's default font.
        String tfName = textFormat == null || textFormat.isEmpty()
                ? app.language.defaultFont
                : textFormat;
        PackageItem tf = app.packageItems.get(tfName);
        setup(tf);
        setText(text);
    }

    @Override
    void setup(PackageItem font) {
        setFontData(font);
        // Taking the font's native size makes fontScale start at 1.
        fontSize = fontData.fontSize;
    }

    public void setFont(String fontName) {
        applyFontByName(fontName);
    }

    private void applyFontByName(String fontName) {
        // The same font name does nothing, which avoids a relayout.
        if (this.fontName == null || !this.fontName.equals(fontName)) {
            PackageItem font = app.packageItems.get(fontName);
            setFontData(font);
            // setTextInternal does not compare the text, so the existing text is laid out again
            // with the new glyph map.
            setTextInternal(text);
        }
    }

    /**
     * A null item is ignored and the current font is kept. Only a different font name replaces
     * the data and forces a relayout.
     */
    private void setFontData(PackageItem font) {
        if (font == null) {
            return;
        }

        if (fontName == null || !fontName.equals(font.name)) {
            fontName = font.name;
            fontData = font.font;
            fontTexture = fontData.texture;
            layoutDirty = true;
        }
    }

    @Override
    void applyState(Setup setup) {
        super.applyState(setup);
        // Without TextFieldData, only the base state is applied and font and text are left as they
        // were.
        if (setup.data == null) return;
        TextFieldData data = (TextFieldData) setup.data;
        templatesEnabled = data.templatesEnabled;
        if (templatesEnabled) {
            // A fresh map is created on each applyState, so any earlier variables are dropped.
            templateVars = new ObjectMap<>();
        }
        hasOutline = data.hasOutline;
        outlineSize = data.outlineSize;
        outlineColor = data.outlineColor;

        // Font selection
        String fontName = data.font;
        PackageItem tf;
        // With no font named, use the language default. With an outline, use the outline-specific
        // name built from the language format.
        if (fontName == null) {
            UiRoot.Language lang = app.language;
            String defaultFont = hasOutline
                    ? Utils.formatTemplate(lang.format, lang.fontSize, outlineSize, outlineColor )
                    : lang.defaultFont;
            tf = app.packageItems.get(defaultFont);
        } else {
            tf = app.packageItems.get(fontName);
            // Only stroked fonts are swapped for an outline-specific variant.
            if (tf.font.hasStroke) {
                if (data.font != null) {
                    if (hasOutline) {
                        // The template gets the base font's size as an int, plus the outline size
                        // and colour, and yields the package item name looked up next.
                        fontName = Utils.formatTemplate(data.font, (int) tf.font.fontSize, outlineSize, outlineColor);
                        tf = app.packageItems.get(fontName);
                    }
                } else {
                    UiRoot.Language lang = app.language;
                    if (hasOutline) {
                        fontName = Utils.formatTemplate(lang.format, lang.fontSize, outlineSize, outlineColor);
                        tf = app.packageItems.get(fontName);
                    }
                }
            }
        }
        setFontData(tf);

        fontSize = data.fontSize;
        lineSpacing = data.lineSpacing;
        letterSpacing = data.letterSpacing;
        singleLine = data.singleLine;
        autoSizeMode = data.autoSizeMode;
        templateText = data.text;
        hAlign = data.hAlign;
        vAlign = data.vAlign;
        // The box is synced before setText, which may resize the field through autoSizeMode.
        box.width = width;
        box.height = height;
        if (fontData.hasShadow) {
            setColor(data.color);
        }
        // setText returns early when the text is unchanged, so applying the same text again does
        // no relayout.
        setText(data.text);
        if (templatesEnabled) {
            // re-sync the box size, setText may have resized the field.
            box.width = width;
            box.height = height;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        if (newText == null) newText = "";
        // An unchanged string returns before any layout or localization work.
        if (text != null && text.equals(newText)) return;
        setTextInternal(newText);
        // With a bound localization, newText becomes templateText and applyLocalization runs. If
        // that finds a value, the value replaces the text just set.
        if (boundLocalization != null) {
            templateText = newText;
            applyLocalization(boundLocalization, false);
        }
    }

    // setTextInternal sets the text without saving or resetting the template
    void setTextInternal(String newText) {
        text = newText;
        textLength = newText.length();
        layoutDirty = true;
        visibleGlyphCount = 0;
        for (int i = 0; i < textLength; i++) {
            char c = newText.charAt(i);
            if (c == ' ') continue; // skip whitespace.
            if (c == '\n') continue; // skip newlines.
            visibleGlyphCount++;
        }
        // layoutGlyphs must run first, because measureText reads the glyphs and lineHeights it
        // fills and sizes.
        layoutGlyphs();
        measureText();
    }

    private void layoutGlyphs() {
        // Example: 10 slots and 30 characters gives lc 20 and a new array. 30 slots and 20
        // characters gives -10 and the array is kept. 30 slots and 10 characters gives -20 and the
        // array shrinks to 10.
        int lc = textLength - glyphs.length;
        // buffer is too small, or much too big. reallocate
        if (lc > 0 || lc < -16) {
            glyphs = new FontGlyph[textLength];
        }
        int lineCount = 1;
        for (int i = 0; i < textLength; i++) {
            // Characters missing from the font map to nullGlyph, so every slot up to textLength is
            // non-null.
            FontGlyph glyph = fontData.glyphMap.get(text.charAt(i));
            if (glyph == null) {
                glyph = fontData.nullGlyph;
                if (Utils.DEBUG) Utils.log("TextField", "lost:" + text.charAt(i));
            }
            if (glyph.code == '\n') {
                lineCount++;
            }
            glyphs[i] = glyph;
        }

        // lineCount is one more than the number of newline glyphs. lineHeights takes that size
        // before measureText fills it.
        lineHeights.setSize(lineCount);
    }

    private void measureText() {
        // Example: fontSize 36 with a 24-pixel font gives fontScale 1.5.
        float fontScale = fontSize / fontData.fontSize;
        float space = fontData.spaceGlyph.advance * fontScale;
        if (!fontData.hasStroke) {
            // For fonts without stroke, the space uses fontScale squared and rounds up. Advance 10
            // at scale 1.5 gives ceil(22.5) = 23 rather than 15.
            space = (float) Math.ceil(fontData.spaceGlyph.advance * fontScale * fontScale);
        }

        int lineIndex = 0;
        float lineHeight = 0;
        int col = 0;
        float maxLineWidth = 0;
        float cursorX = 0f;

        // cursorX adds each glyph's step from the previous glyph on the line, and maxLineWidth
        // keeps the widest line seen.
        for (int i = 0; i < textLength; i++) {
            FontGlyph glyph = glyphs[i];
            if (glyph.code == '\n') {
                // empty lines dont have glyph advance width.
                if (lineHeight == 0) {
                    lineHeight = fontData.spaceAdvance;
                }

                lineHeights.items[lineIndex] = lineHeight;
                lineIndex++;
                lineHeight = 0;
                col = 0;
                cursorX = 0f;
                continue;
            }
            float glyphHeight = glyph.lineHeight;
            float offsetX;
            // The first glyph of a line is shifted left by its own offsetX unless it has kerning.
            // updateMesh adds offsetX back, so the glyph's box starts at the line start.
            if (col == 0) {
                if (!glyph.hasKerning) {
                    offsetX = -glyph.offsetX * fontScale;
                } else {
                    offsetX = 0f;
                }
            } else {
                // first char on a word, use word-spacing
                FontGlyph lastGlyph = glyphs[i - 1];

                if (lastGlyph.code == ' ') {
                    offsetX = space;
                } else {
                    // Step by the previous glyph's advance plus its getKerning value for this
                    // code, then scale.
                    offsetX = (lastGlyph.advance + lastGlyph.getKerning(glyph.code)) * fontScale;
                }
            }
            // the last char also adds its own advance.
            float pixelWidth;
            // Only the final character of the whole text adds its own advance. A line ended by
            // '\n' counts up to the start of its last glyph.
            if (i == textLength - 1) {
                if (glyph.code == ' ') {
                    pixelWidth = offsetX + space;
                } else {
                    pixelWidth = offsetX + glyph.advance * fontScale;
                }
            } else {
                pixelWidth = offsetX;
            }
            cursorX += pixelWidth;

            if (cursorX > maxLineWidth) {
                maxLineWidth = cursorX;
            }

            // lineHeight keeps the tallest glyph lineHeight seen on the current line.
            if (glyphHeight > lineHeight) lineHeight = glyphHeight;
            col++;
        }
        lineHeights.items[lineIndex] = lineHeight;
        // Multi-line height is the sum of line heights plus the gaps. The spacing is divided by
        // fontScale so the later multiply leaves it in pixels. Example: two lines of 30 at scale
        // 1.5 with lineSpacing 3 give (60 + 2) * 1.5 = 93.
        if (lineIndex != 0) {
            float totalHeight = 0;
            for (int i = 0; i < lineHeights.size; i++) {
                totalHeight += lineHeights.items[i];
            }
            totalHeight += lineSpacing * (lineHeights.size - 1) / fontScale;
            lineHeight = totalHeight;
        }

        textWidth = maxLineWidth;
        textHeight = lineHeight * fontScale;

        // These locals shadow the fields and add padding on both sides for the field size, while
        // the fields keep the unpadded size.
        float textWidth = maxLineWidth + fontData.paddingX * 2;
        float textHeight = this.textHeight + fontData.paddingY * 2;
        if (autoSizeMode == 1) {
            setSize(textWidth, textHeight);
        } else if (autoSizeMode == 2) {
            setHeight(textHeight);
        }
    }

    @Override
    public void updateMesh() {
        if (layoutDirty) {
            // Example: a 10-glyph buffer (200 floats) with 20 visible glyphs gives lc 10 and a new
            // buffer. A 20-glyph buffer with 11 visible gives -9 and shrinks to 11.
            int lc = visibleGlyphCount - vertices.length / 20;
            // buffer is too small. reallocate.
            if (lc > 0 || lc < -8) { // gradually shrink.
                vertices = new float[visibleGlyphCount * 20];
            }
            // A new buffer has no colour yet, so a layout change forces the colour pass.
            colorDirty = true;
        }

        if (colorDirty) {
            colorDirty = false;
            final float[] verts = vertices;
            // Colour sits at float 2 of each 5-float vertex. packedColor is reinterpreted as a
            // packed float.
            for (int i = 0; i < visibleGlyphCount; i++) {
                int base = i * 20;
                // refresh mesh because of color change.
                float scolor = Float.intBitsToFloat(packedColor);
                verts[base + 2] = scolor;
                verts[base + 7] = scolor;
                verts[base + 12] = scolor;
                verts[base + 17] = scolor;
            }
        }

        // if the transform hasnt changed, reuse
        if (lastFrame == box.version && !layoutDirty) {
            return;
        }
        lastFrame = box.version;

        final float[] verts = vertices;
        // writeVertices fills each visible glyph's 20-float slot in text order. The position loop
        // below uses the same order, so the slots line up.
        if (layoutDirty) {
            layoutDirty = false;
            // refresh positions, if the text changed
            int buffIdx = 0;
            for (int i = 0; i < textLength; i++) {
                if (glyphs[i].code != ' ' && glyphs[i].code != '\n') {
                    glyphs[i].region.writeVertices(verts, buffIdx * 20);
                    buffIdx++;
                }
            }
        }

        if (visibleGlyphCount < 0) {
            return;
        }

        Transform2D transform = box.transform;

        float tFontScale = fontSize / fontData.fontSize;
        float space = fontData.spaceGlyph.advance * tFontScale;
        if (!fontData.hasStroke) {
            space = (float) Math.ceil(fontData.spaceGlyph.advance * tFontScale * tFontScale);
        }

        float m00 = transform.scaleX;
        float m10 = transform.skewY;
        float m01 = transform.skewX;
        float m11 = transform.scaleY;
        float m02 = transform.translateX;
        float m12 = transform.translateY;
        int buffIdx = 0;
        int row = 0;

        float offsetX;
        float drawPointX = fontData.paddingX;
        float drawPointY = fontData.paddingY;
        // Only modes 0 and 3 shrink and align; other modes draw from the padding corner. Example:
        // inner width 100 and textWidth 200 give fontScaleX 0.5, halving the glyph scale and the
        // space. hAlign 1 centres and 2 moves toward the far edge, and vAlign works the same way.
        if (autoSizeMode == 3 || autoSizeMode == 0) {
            // shrink the text to fit the field, then align it
            float fontScaleX;
            if (textWidth > (width - fontData.paddingX * 2)) {
                fontScaleX = (width - fontData.paddingX * 2) / textWidth;
                tFontScale *= fontScaleX;
                space *= fontScaleX;
            } else {
                fontScaleX = 1.0f;
            }

            if (hAlign == 1) {
                drawPointX += ((width - fontData.paddingX * 2) - (textWidth * fontScaleX)) / 2.0f;
            } else if (hAlign == 2) {
                drawPointX += (width - fontData.paddingX * 2) - (textWidth * fontScaleX) + fontData.paddingX;
            }

            if (vAlign == 1) {
                drawPointY += ((height - fontData.paddingY * 2) - (textHeight * fontScaleX)) / 2.0f;
            } else if (vAlign == 2) {
                drawPointY += (height - fontData.paddingY * 2) - (textHeight * fontScaleX) + fontData.paddingY;
            }
        }
        // Every line starts where the alignment above put the first.
        float lineStartX = drawPointX;

        for (int i = 0; i < textLength; i++) {
            FontGlyph glyph = glyphs[i];
            // row advances once per '\n', so it stays below lineHeights.size.
            float lineHeight = lineHeights.items[row];
            if (glyph.code == '\n') {
                // Each newline moves down by the current line's scaled height plus lineSpacing in
                // pixels.
                drawPointY += lineHeight * tFontScale + lineSpacing;
                drawPointX = lineStartX;
                row++;
                continue;
            }
            // The first glyph of every line is pulled left, as in measureText.
            if (i == 0 || glyphs[i - 1].code == '\n') {
                if (!glyph.hasKerning) {
                    offsetX = -glyph.offsetX * tFontScale;
                } else {
                    offsetX = 0f;
                }
            } else {
                // first char on a word, use word-spacing
                FontGlyph lastGlyph = glyphs[i - 1];

                if (lastGlyph.code == ' ') {
                    offsetX = space;
                } else {
                    offsetX = (lastGlyph.advance + lastGlyph.getKerning(glyph.code)) * tFontScale;
                }
            }
            drawPointX += offsetX;

            // skip invisible characters.
            if (glyph.code == ' ') continue;

            float pixelXOffset = glyph.offsetX * tFontScale + drawPointX;
            float pixelYOffset = glyph.offsetY * tFontScale + drawPointY;

            float x = pixelXOffset;
            float y = pixelYOffset;
            float x2 = x + glyph.width * tFontScale;
            float y2 = y + glyph.height * tFontScale;

            int verticesIdx = buffIdx * 20;

            // The corners (x,y), (x2,y), (x2,y2) and (x,y2) go through the box's affine transform
            // and are stored at floats 0, 5, 10 and 15 of the slot.
            float x1 = m00 * x + m01 * y + m02;
            float y1 = m10 * x + m11 * y + m12;
            verts[verticesIdx + 0] = x1;
            verts[verticesIdx + 1] = y1;

            x1 = m00 * x2 + m01 * y + m02;
            y1 = m10 * x2 + m11 * y + m12;
            verts[verticesIdx + 5] = x1;
            verts[verticesIdx + 6] = y1;

            x1 = m00 * x2 + m01 * y2 + m02;
            y1 = m10 * x2 + m11 * y2 + m12;
            verts[verticesIdx + 10] = x1;
            verts[verticesIdx + 11] = y1;

            x1 = m00 * x + m01 * y2 + m02;
            y1 = m10 * x + m11 * y2 + m12;
            verts[verticesIdx + 15] = x1;
            verts[verticesIdx + 16] = y1;

            MeshDraw.transform(verts, verticesIdx, app.renderer.projection);
            buffIdx++;
        }
    }

    public void setFontSize(float newFontSize) {
        if (fontSize != newFontSize) {
            fontSize = newFontSize;
            layoutDirty = true;
            // The font is unchanged, so only measuring reruns; glyph slots stay as they are.
            measureText();
        }
    }

    @Override
    protected void resolveShader() {
        if (grayed) {
            shader = app.renderer.grayedShader;
        }else {
            shader = defaultShader;
        }
    }

    @Override
    public void setBlendMode(BlendMode mode) {
        this.srcBlend = mode.source;
        this.dstBlend = mode.dest;
    }

    public TextField applyTemplates() {
        // Each "{key}" in templateText is replaced by value.toString(). Example: "Hi {name}" with
        // name mapped to "Ann" gives "Hi Ann". Without variables, nothing changes.
        if (templateVars == null) return this;
        String templateText = this.templateText;
        for (ObjectMap.Entry<String, Object> var : templateVars) {
            String key = "{" + var.key + "}";
            templateText = templateText.replace(key, var.value.toString());
        }

        // This uses setTextInternal, not setText, so templateText is kept and no localization is
        // applied again.
        setTextInternal(templateText);
        return this;
    }

    /**
     * An unknown key falls back to the current language. A null package item leaves the font
     * unchanged in setFontData.
     */
    public void applyLanguageFont(String key) {
        UiRoot.Language lang = app.languages.get(key);
        if (lang == null) {
            lang = app.language;
        }

        PackageItem rawFont = app.packageItems.get(lang.defaultFont);
        if (hasOutline) {
            String sizedFontName = Utils.formatTemplate(lang.format, lang.fontSize, outlineSize, outlineColor);
            rawFont = app.packageItems.get(sizedFontName);
        }
        setFontData(rawFont);
    }

    @Override
    public boolean applyLocalization(Localizations.Localization state, boolean store) {
        if (state == null) {
            state = boundLocalization;
        } else if (store) {
            boundLocalization = state;
            registerLocalization();
        }
        if (state == null) {
            return false;
        }

        String key = app.getLanguage();
        String value = state.texts.get(key);
        if (state.type == 1) {
            // For type 1, a translation keyed by the current templateText replaces the localized
            // string.
            if (app.translations != null && templateText != null) {
                ObjectMap<String, String> override = app.translations.get(templateText);
                if (override != null && override.containsKey(key)) {
                    value = override.get(key);
                }
            }
        }

        if (value == null) return false;

        // set font properties for the given language
        applyLanguageFont(key);

        // keep the localized text so it can be re-applied later
        if (state.type == 0) {
            templateText = value;
        }
        text = null;

        // A type-1 value becomes templateText here (type 0 was stored above), and then variables
        // are expanded into it.
        if (templatesEnabled && templateVars != null) {
            if (state.type == 1) {
                templateText = value;
            }
            applyTemplates();
        } else {
            setTextInternal(value);
        }
        return true;
    }

    @Override
    public void draw(RenderPipeline renderer) {
        // Nothing is drawn with no visible glyphs or no texture, and the draw uses exactly
        // visibleGlyphCount * 20 floats.
        if (visibleGlyphCount <= 0 || fontTexture == null) return;
        renderer.setLayer(renderer.mesh);
        renderer.mesh.draw(fontTexture, shader, srcBlend, dstBlend, vertices, visibleGlyphCount * 20);
    }

    @Override
    public void setTitle(String value) {
        setText(value);
    }
}
