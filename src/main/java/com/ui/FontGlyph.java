/*
 * Holds one glyph's metrics and texture region, with an optional kerning table that getKerning
 * reads in pages of 512.
 */
package com.ui;

 class FontGlyph {
	public char code;
	public byte[][] kerning;
	public boolean hasKerning = false;
	public float width = 0;
	public float height = 0;
	public float offsetX = 0;
	public float offsetY = 0;
	public float advance = 0;
	public float lineHeight = 0;
	public int kerningOffset = 0;
	public ImageRegion region=null;

	FontGlyph(){
	}

	FontGlyph(char code, ImageRegion region)
	{
		this.code = code;
		this.region = region;
	}

	@Override
	public String toString() {
		return	"GFontGlyph: code="+(int)code+",width="+width+",height="+height +
				"offsetX="+offsetX+",offsetY="+offsetY+",advance="+advance+",lineHeight="+lineHeight;
	}

	public int getKerning(char code) {
		if (this.kerning != null) {
			// For 'A' (65), page 0 and index 65 are read; a missing table or page gives 0.
			byte[] data = this.kerning[code >>> 9];
			if(data!=null)
				return data[code & 511];
		}
		return 0;
	}
}
