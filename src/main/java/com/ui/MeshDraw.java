/*
 * Applies a 4x4 projection to quad positions on the CPU, using only the x, y and translation
 * terms.
 */
package com.ui;

import com.badlogic.gdx.math.Matrix4;

/**
 * CPU projection: actors write stage-space positions and move them to clip space here, because
 * texture.vsh passes positions through unchanged.
 */
public class MeshDraw {
    /**
     * Multiplies the positions (floats 0-1) of the 4 vertices of the quad at offset, 5 floats per
     * vertex, by the projection.
     */
    public static void transform(float[] vertices, int offset, Matrix4 projection) {
        float[] m = projection.val;
        for (int i = offset; i < offset + 20; i += 5) {
            float x = vertices[i], y = vertices[i + 1];
            // z is taken as 0 and w is ignored; for example, M00 0.01, M01 0, M03 -1 and x 100
            // give 0.
            vertices[i] = m[Matrix4.M00] * x + m[Matrix4.M01] * y + m[Matrix4.M03];
            vertices[i + 1] = m[Matrix4.M10] * x + m[Matrix4.M11] * y + m[Matrix4.M13];
        }
    }
}
