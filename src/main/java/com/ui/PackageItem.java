/*
 * Holds one entry of a loaded package, grouped with its siblings under Package; PackageLoader
 * fills only the fields that match the item's type.
 */
package com.ui;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * A package item: an image (texture, optional nine-slice grid), a font or a component, as
 * app.packageItems.get returns it and as Actor.setup receives it.
 */
public class PackageItem {
    /** The package an item belongs to. */
    public static class Package {
        public String id;
        /** The package's string table, shared by its component records. */
        public String[] strings;
        /** Items by their id inside the package. */
        public final ObjectMap<String, PackageItem> items = new ObjectMap<>();
    }

    public Package owner;
    /**
     * name is the package id, a slash and the item's name, which is the key used in
     * app.packageItems.
     */
    public String id, name;
    /**
     * Full pixel size, which NineSliceImage combines with grid to derive the right and bottom
     * borders.
     */
    public int width, height;
    /** Nine-slice inner rectangle (x, y, width, height); null when none. */
    public Region grid;
    /**
     * Set from the package's sprite list; items that share an atlas share one Texture.
     */
    public ImageRegion texture;
    public DynamicFont font;
    /** The image is tiled over the actor's size instead of stretched. */
    public boolean tiled;
    /** The item this one was made from; the item itself unless set. */
    public PackageItem source = this;
    /** Component extension data (e.g. Extensions.ButtonExtension). */
    public Object extension;
    /** Item type in the package (0 image, 2 sound, 3 component, 4 atlas). */
    public int type;
    /** Component: its extension type and its raw record (read with the package's string table). */
    public ObjectType objectType;
    /**
     * A copy of the component's bytes, so build can read the record again on every create.
     */
    public byte[] data;
    /** Sound and atlas: the file next to the package. */
    public String file;
}
