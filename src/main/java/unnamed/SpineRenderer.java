/*
 * Serves as the pipeline's layer for Spine skeletons. attachTo registers it in a static table
 * keyed by pipeline, which SpineActor reaches through of. activate and deactivate bracket the
 * batch, and draw sets each skeleton's transform and renders it into the open batch. It also
 * counts vertices and render calls for getVertexCount and getDrawCalls until reset zeroes them.
 * dispose removes its table entry and frees the batch.
 */
package unnamed;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.ui.Actor;
import com.ui.RenderPipeline;

/**
 * The render layer that draws Spine skeletons: a PolygonSpriteBatch and spine-libgdx's
 * SkeletonRenderer, projected with the pipeline's projection (design pixels, y down, to clip
 * space). The batch is begun when the pipeline switches to this layer and ended when it switches
 * away or flushes.
 */
public class SpineRenderer implements RenderPipeline.Renderable {
    /** The layer of each pipeline it was added to, for the actors that draw through it. */
    private static final ObjectMap<RenderPipeline, SpineRenderer> layers = new ObjectMap<>();

    private final PolygonSpriteBatch batch;
    private final SkeletonRenderer skeletonRenderer = new SkeletonRenderer();
    /**
     * Replaced by attachTo; dispose uses it to find this layer's entry in layers.
     */
    private RenderPipeline pipeline;
    private int vertexCount, drawCalls;

    public SpineRenderer(RenderPipeline pipeline) {
        this.pipeline = pipeline;
        batch = new PolygonSpriteBatch() {
            /** Every skeleton piece passes here; 5 floats a vertex (one colour). */
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count, short[] triangles,
                             int trianglesOffset, int trianglesCount) {
                // Counts vertices, not floats: a quad passed as 20 floats adds 4.
                vertexCount += count / 5;
                super.draw(texture, vertices, offset, count, triangles, trianglesOffset, trianglesCount);
            }
        };
    }

    /** The layer added to the pipeline, or null when none was. */
    public static SpineRenderer of(RenderPipeline pipeline) {
        return layers.get(pipeline);
    }

    /**
     * Draws the skeleton with the given transform from skeleton space to stage space. The pipeline
     * must have this layer active.
     */
    public void draw(Skeleton skeleton, Matrix4 transform) {
        // A libgdx batch flushes what it holds when its transform matrix changes while drawing, so
        // pieces of different skeletons do not share a render call.
        batch.setTransformMatrix(transform);
        skeletonRenderer.draw(batch, skeleton);
    }

    /** Releases the batch (the pipeline calls this from dispose). */
    @Override
    public void dispose() {
        layers.remove(pipeline);
        batch.dispose();
    }

    @Override
    public void applyTransform(Matrix4 transform) {
        // This projection holds only until the next activate, which sets the pipeline's projection
        // again.
        batch.setProjectionMatrix(transform);
    }

    /** The skeletons are handed over in draw; the actor is not kept. */
    @Override
    public void attachActor(Actor actor) {
    }

    @Override
    public void attachTo(RenderPipeline pipeline) {
        this.pipeline = pipeline;
        layers.put(pipeline, this);
        // Set here too, so the batch has a projection even before its first activation.
        batch.setProjectionMatrix(pipeline.projection);
    }

    @Override
    public void activate() {
        batch.setProjectionMatrix(pipeline.projection);
        batch.begin();
    }

    /** Ends the batch, which draws what it holds. */
    @Override
    public void flushBatch() {
        // libgdx throws on end for a batch that was never begun. The check lets flushBatch and
        // deactivate be called when the layer is not active.
        if (batch.isDrawing()) {
            batch.end();
            // renderCalls restarts at every begin, so adding it here sums the calls of each
            // begin/end pair since the last reset.
            drawCalls += batch.renderCalls;
        }
    }

    @Override
    public void deactivate() {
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
        // Both counters otherwise keep growing across every flush.
        vertexCount = 0;
        drawCalls = 0;
    }
}
