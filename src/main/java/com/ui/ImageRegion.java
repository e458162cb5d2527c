/*
 * Converts the pixel rectangle to normalized UVs once in the constructor, then writes only the UV
 * slots of vertex arrays and leaves the other slots to the caller. Each vertex is 5 floats and
 * each quad 20, so the corner UVs sit at offsets 3/4, 8/9, 13/14 and 18/19. The flip, fill and
 * scale methods overwrite or swap those slots after writeVertices() or setupUVs() has filled them.
 */
package com.ui;

import com.badlogic.gdx.graphics.Texture;

/**
 * A rectangle of a texture: its pixel rectangle and its UV corners (u, v top-left; u2, v2
 * bottom-right). The write methods fill the UVs (floats 3-4 of each 5-float vertex) of quads whose
 * corners run top-left, top-right, bottom-right, bottom-left.
 */
public class ImageRegion {
    public Texture texture;
    public float width, height;
    public int originalWidth, originalHeight;
    public int regionX, regionY, regionWidth, regionHeight;
    public float u, v, u2, v2;

    public ImageRegion() {
    }

    public ImageRegion(Texture texture, int x, int y, int width, int height) {
        this.texture = texture;
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
        this.width = originalWidth = width;
        this.height = originalHeight = height;
        // Example: a 64x32 region at (32, 0) on a 128x128 texture gives u 0.25, v 0, u2 0.75 and
        // v2 0.25.
        float invW = 1f / texture.getWidth(), invH = 1f / texture.getHeight();
        u = x * invW;
        v = y * invH;
        u2 = (x + width) * invW;
        v2 = (y + height) * invH;
    }

    private static void quad(float[] vt, int o, float ua, float va, float ub, float vb) {
        // ua and va go to the top-left corner and ub and vb to the bottom-right; the other two
        // corners mix them.
        vt[o + 3] = ua;
        vt[o + 4] = va;
        vt[o + 8] = ub;
        vt[o + 9] = va;
        vt[o + 13] = ub;
        vt[o + 14] = vb;
        vt[o + 18] = ua;
        vt[o + 19] = vb;
    }

    /** The whole region on the quad at offset. */
    public void writeVertices(float[] vt, int offset) {
        quad(vt, offset, u, v, u2, v2);
    }

    /**
     * Nine-slice UVs for 9 quads (3 rows of 3, from the top-left); x1, y1, x2, y2 are the inner
     * rectangle in pixels of the region.
     */
    public void setupUVs(float[] vt, float x1, float y1, float x2, float y2) {
        // UV per pixel of the region, so x1 and x2 can be pixel positions inside it.
        float du = (u2 - u) / regionWidth, dv = (v2 - v) / regionHeight;
        float[] us = {u, u + x1 * du, u + x2 * du, u2};
        float[] vs = {v, v + y1 * dv, v + y2 * dv, v2};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Quads are 20 floats apart starting at index 0, so vt needs at least 180 floats.
                quad(vt, (row * 3 + col) * 20, us[col], vs[row], us[col + 1], vs[row + 1]);
            }
        }
    }

    /** Swaps the left and right UVs of the quad at offset when flip is set. */
    public void applyFlipX(float[] vt, int offset, boolean flip) {
        if (flip) {
            // Swapping within the top and bottom pairs mirrors the texture, and a second call
            // restores it.
            swap(vt, offset + 3, offset + 8);
            swap(vt, offset + 18, offset + 13);
        }
    }

    /** Swaps the top and bottom UVs of the quad at offset when flip is set. */
    public void applyFlipY(float[] vt, int offset, boolean flip) {
        if (flip) {
            swap(vt, offset + 4, offset + 19);
            swap(vt, offset + 9, offset + 14);
        }
    }

    private static void swap(float[] vt, int a, int b) {
        float t = vt[a];
        vt[a] = vt[b];
        vt[b] = t;
    }

    /** U of a horizontal fill: origin 0 shows the left part, any other origin the right part. */
    public void applyFillHorizontal(float[] vt, int origin, int offset, float amount) {
        float du = (u2 - u) * amount;
        // Example: amount 0.25 with origin 1 keeps the right quarter, from u2 minus a quarter of
        // the span up to u2.
        float left = origin == 0 ? u : u2 - du;
        float right = origin == 0 ? u + du : u2;
        vt[offset + 3] = left;
        vt[offset + 18] = left;
        vt[offset + 8] = right;
        vt[offset + 13] = right;
    }

    /** V of a vertical fill: origin 0 shows the top part, any other origin the bottom part. */
    public void applyFillVertical(float[] vt, int origin, int offset, float amount) {
        float dv = (v2 - v) * amount;
        float top = origin == 0 ? v : v2 - dv;
        float bottom = origin == 0 ? v + dv : v2;
        vt[offset + 4] = top;
        vt[offset + 9] = top;
        vt[offset + 14] = bottom;
        vt[offset + 19] = bottom;
    }

    /**
     * Turns the region-local pixel coordinates found in the UV slots of vertexCount vertices
     * (as ArcGeometry writes them) into UVs.
     */
    public void applyPixelUVs(float[] vt, int offset, int vertexCount) {
        float du = (u2 - u) / regionWidth, dv = (v2 - v) / regionHeight;
        for (int i = offset, end = offset + vertexCount * 5; i < end; i += 5) {
            // Example: pixel x 16 in a region 64 pixels wide maps to a quarter of the way from u
            // to u2.
            vt[i + 3] = u + vt[i + 3] * du;
            vt[i + 4] = v + vt[i + 4] * dv;
        }
    }

    /** Repeats the region scaleX by scaleY times over the quad at offset (see setRepeat). */
    public void applyScale(float[] vt, int offset, float scaleX, float scaleY) {
        // A scale of 2 makes the quad span twice the region's UV size, which repeats the image
        // only after setRepeat().
        quad(vt, offset, u, v, u + (u2 - u) * scaleX, v + (v2 - v) * scaleY);
    }

    /** Lets UVs past the region wrap around, so a tiled image repeats its texture. */
    public void setRepeat() {
        // Wrap is a setting of the whole Texture, so it affects every region and draw that uses
        // this texture.
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    }
}
