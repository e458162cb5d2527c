/*
 * Builds a font at run time from a FreeType file and keeps its glyphs in glyphMap by character
 * code. loadFont renders the font at fontSize into 2048x2048 RGBA8888 packer pages. It copies each
 * glyph's metrics, kerning and texture coordinates into a FontGlyph and takes the baseline from
 * the font's ascent. The newline entry (code 10) and nullGlyph have empty regions, and setTexture
 * keeps both pointed at the current texture. ensureSpaceGlyph adds a space glyph when the font has
 * none.
 */
package com.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntMap;

public class DynamicFont
{
	public float baseline;//base to top
	public FontGlyph spaceGlyph;
	public float fontSize = 0;
	public float xSpacing = 0;
	public float spaceAdvance = 0;
	public boolean hasShadow = false;
	public boolean hasOutline = false;
	public boolean hasStroke = false;
	public Texture texture = null;
	public float scale = 1.0f;
	public final IntMap<FontGlyph> glyphMap = new IntMap<FontGlyph>();

	/**
	 * Glyph with code 0 and an empty region; its texture follows setTexture.
	 */
	public final FontGlyph nullGlyph = new FontGlyph(Character.MIN_VALUE, new ImageRegion());
	/**
	 * Default padding is 2; loadFont sets both to 0.
	 */
	public float paddingX = 2;
	public float paddingY = 2;

	public String uri;

	CharArray charBuffer = null;

	public DynamicFont()
	{
		// Code 10 gets an empty glyph so that line breaks are found in the map.
		glyphMap.put(10, new FontGlyph('\n', new ImageRegion()));
	}

	public DynamicFont(PackageItem item)
	{
		uri = "ui://"+item.owner.id+item.id;
		glyphMap.put(10, new FontGlyph('\n', new ImageRegion()));
	}

	void setTexture(Texture texture)
	{
		// Only a changed texture is stored and copied into the two empty glyphs.
		if (this.texture != texture)
		{
			this.texture = texture;
			nullGlyph.region.texture = texture;
			glyphMap.get(10).region.texture = texture;
		}
	}

	void ensureSpaceGlyph()
	{
		if (spaceGlyph == null)
		{
			// Fallback space is half the font size wide: fontSize 24 gives width 12, height 24 and
			// advance 12.
			spaceGlyph = new FontGlyph();
			spaceGlyph.code = ' ';
			spaceGlyph.width = fontSize / 2;
			spaceGlyph.height = fontSize;
			spaceGlyph.advance = spaceGlyph.width;
			glyphMap.put(spaceGlyph.code, spaceGlyph);
		}
	}

	public void loadFont(FileHandle file, FreeTypeFontGenerator.FreeTypeFontParameter ttfParam)
	{
		charBuffer = new CharArray();

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(file);
		// fontSize must be set before loading; the cast drops the fraction, so 24.7 renders at 24.
		ttfParam.size = (int) fontSize;
		ttfParam.minFilter = Texture.TextureFilter.Linear;
		ttfParam.magFilter = Texture.TextureFilter.Linear;
		ttfParam.borderGamma = .8f;
		ttfParam.mono = false;
		ttfParam.gamma = 1f;
		ttfParam.flip = true;
		// Glyphs that do not fit on one page go onto further pages, each with its own texture.
		ttfParam.packer = new PixmapPacker(2048, 2048, Pixmap.Format.RGBA8888, 2, false);
		final BitmapFont font = generator.generateFont(ttfParam);
		generator.dispose();

		// The font's first region texture becomes the shared texture; glyphs on other pages get
		// their page texture below.
		setTexture(font.getRegion().getTexture());
		baseline =-font.getData().ascent;
		paddingX = 0;
		paddingY = 0;
		BitmapFont.Glyph[][] glyphs = font.getData().glyphs;
		for (int i = 0; i < glyphs.length; ++i)
		{
			// The glyph table is split into pages by code, and both pages and entries may be null.
			if (glyphs[i] == null) continue;
			for (int j = 0; j < glyphs[i].length; ++j)
			{
				BitmapFont.Glyph g = glyphs[i][j];
				if (g == null) continue;

				FontGlyph fontGlyph = new FontGlyph();
				fontGlyph.advance = g.xadvance;
				fontGlyph.offsetX = g.xoffset;
				fontGlyph.offsetY = g.yoffset;
				fontGlyph.code = (char) g.id;

				fontGlyph.width = g.width;
				fontGlyph.height = g.height;
				// Line height is at least fontSize: a glyph 10 high at fontSize 24 gets 24, and
				// one 30 high gets 30.
				fontGlyph.lineHeight = fontGlyph.height < fontSize ? fontSize : g.height;
				// The kerning table is kept, and FontGlyph.getKerning reads it in pages of
				// 512.
				fontGlyph.kerning = g.kerning;

				ImageRegion region = new ImageRegion();
				region.texture = font.getRegion(g.page).getTexture();
				region.width = region.texture.getWidth();
				region.height = region.texture.getHeight();
				region.originalWidth = (int) region.width;
				region.originalHeight = (int) region.height;
				// Pixel position is the UV times the page size, so u 0.25 on a 2048-wide page
				// gives regionX 512.
				region.regionX = (int)(g.u * region.width);
				region.regionY = (int)(g.v * region.height);
				region.regionWidth = g.width;
				region.regionHeight = g.height;
				region.u = g.u;
				region.u2 = g.u2;
				region.v = g.v;
				region.v2 = g.v2;
				fontGlyph.region = region;

				glyphMap.put(g.id, fontGlyph);

				// A space from the font replaces the fallback, so ensureSpaceGlyph then adds
				// nothing.
				if (fontGlyph.code == ' ')
					this.spaceGlyph = fontGlyph;
			}
		}

		ensureSpaceGlyph();
	}
}
