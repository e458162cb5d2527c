/*
 * Serves RenderPipeline as a layer: attachTo supplies the pipeline, activate turns blending on,
 * draw queues floats, flushBatch binds state and renders, and deactivate flushes whatever is still
 * queued. The vertex and draw-call counters add up across flushes until reset clears them.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * The pipeline's quad batch. Actors hand it quads of 4 vertices of 5 floats (x, y, packed colour,
 * u, v) already in clip space; they are collected and drawn in one call when the texture, shader
 * or blend factors change, the buffer is full, or the pipeline flushes.
 */
public class Mesh implements RenderPipeline.Renderable {
    private static final int MAX_QUADS = 2048;

    private final com.badlogic.gdx.graphics.Mesh mesh;
    /**
     * 20 floats per quad, so 2048 quads fill 40960 floats.
     */
    private final float[] vertices = new float[MAX_QUADS * 20];
    private int floatCount;
    private Texture texture;
    private ShaderEntry shader;
    private int srcBlend, dstBlend;
    private RenderPipeline pipeline;
    private int vertexCount, drawCalls;

    public Mesh() {
        mesh = new com.badlogic.gdx.graphics.Mesh(false, MAX_QUADS * 4, MAX_QUADS * 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        short[] indices = new short[MAX_QUADS * 6];
        // Quad q uses vertices 4q to 4q + 3 as the triangles (0, 1, 2) and (2, 3, 0); the highest
        // index, 2047 * 4 + 3 = 8191, fits in a short.
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i] = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 2);
            indices[i + 3] = (short) (v + 2);
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) v;
        }
        // The index pattern never changes, so it is uploaded once and flushBatch replaces only
        // vertices.
        mesh.setIndices(indices);
    }

    /**
     * Adds count floats of quads. A null shader draws with the pipeline's "texture" shader.
     */
    public void draw(Texture texture, ShaderEntry shader, int srcBlend, int dstBlend, float[] quads, int count) {
        // Texture and shader are compared by identity, so a different but equal object still
        // closes the batch. The first draw with a texture also lands here, and flushBatch returns
        // at once because nothing is queued yet.
        if (texture != this.texture || shader != this.shader || srcBlend != this.srcBlend || dstBlend != this.dstBlend) {
            flushBatch();
            this.texture = texture;
            this.shader = shader;
            this.srcBlend = srcBlend;
            this.dstBlend = dstBlend;
        }
        for (int offset = 0; offset < count; ) {
            // Only a full buffer flushes mid-copy; for example, 40 floats arriving with 40940
            // queued copy 20, flush, then copy the other 20.
            if (floatCount == vertices.length) flushBatch();
            int n = Math.min(count - offset, vertices.length - floatCount);
            System.arraycopy(quads, offset, vertices, floatCount, n);
            floatCount += n;
            offset += n;
        }
    }

    @Override
    public void flushBatch() {
        if (floatCount == 0) return;
        // The fallback comes from the pipeline, so a null shader needs attachTo to have run first.
        ShaderProgram program = (shader != null ? shader : pipeline.getShader("texture")).program;
        Gdx.gl.glBlendFunc(srcBlend, dstBlend);
        texture.bind(0);
        program.bind();
        program.setUniformi("u_texture", 0);
        mesh.setVertices(vertices, 0, floatCount);
        // floatCount / 20 counts whole quads; for example, 180 floats are 9 quads drawn with 54
        // indices.
        int quads = floatCount / 20;
        mesh.render(program, GL20.GL_TRIANGLES, 0, quads * 6);
        vertexCount += quads * 4;
        drawCalls++;
        floatCount = 0;
    }

    /** Releases the GL buffers (the pipeline calls this from dispose). */
    @Override
    public void dispose() {
        mesh.dispose();
    }

    /** Positions arrive already projected (MeshDraw.transform), so the matrix is not used here. */
    @Override
    public void applyTransform(Matrix4 transform) {
    }

    /** Quads carry all the batch needs; the actor is not kept. */
    @Override
    public void attachActor(Actor actor) {
    }

    @Override
    public void attachTo(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /** Blending is on while this layer draws. */
    @Override
    public void activate() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public void deactivate() {
        // Flushing here leaves no quads queued once the layer is switched off.
        flushBatch();
    }

    @Override
    public int getVertexCount() {
        return vertexCount;
    }

    @Override
    public int getDrawCalls() {
        return drawCalls;
    }

    @Override
    public void reset() {
        vertexCount = 0;
        drawCalls = 0;
    }
}
