package com.ui;

/**
 * A package item: an image (texture, optional nine-slice grid), a font or a component, as
 * app.atlas.findRegion returns it and as Actor.setup receives it.
 */
public class DrawContext {
    /** The package an item belongs to. */
    public static class Package {
        public String id;
    }

    public Package owner;
    public String id, name;
    public int width, height;
    /** Nine-slice inner rectangle: minX, minY its position, maxX, maxY its size; null when none. */
    public Region grid;
    public Texture2 texture;
    public DynamicFont font;
    /** The image is tiled over the actor's size instead of stretched. */
    public boolean scaleWithViewport;
    /** The item this one was made from; the item itself unless set. */
    public DrawContext source = this;
    /** Component extension data (e.g. Extensions.ButtonExtension). */
    public Object extension;
}
