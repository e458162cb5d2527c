/*
 * Holds nine quads in one 180-float array: setup hands it to texture.setupUVs, applyState sets the
 * flip flags, and updateMesh writes colour and projected positions before draw queues it on the
 * pipeline's mesh. Quads 0-2, 3-5 and 6-8 are the three rows, and i % 3 is the column. Within a
 * quad, vertices 0 and 1 share the row's first edge and 2 and 3 its second, while 0 and 3 share
 * the column's first edge and 1 and 2 its second. The corners therefore go round in order, which
 * matches Mesh's (0, 1, 2) and (2, 3, 0) triangles.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;

/**
 * Nine-slice image drawn as 9 quads. Borders keep their size while the center stretches. When the
 * target is smaller than both borders together, the borders shrink proportionally.
 */
public class NineSliceImage extends Actor {
    private ImageRegion texture;
    private float leftBorder,topBorder,rightBorder,bottomBorder;

    // nine-slice mesh: 9 quads of 4 vertices, 5 floats per vertex (x, y, packed color, ...)
    private float[] vertices = new float[30*6];

    /**
     * The flip flags are set only by applyState and never cleared in this class; they swap the end
     * from which rows and columns are written.
     */
    private boolean flipY = false;
    private boolean flipX = false;

    private int srcBlend = GL20.GL_SRC_ALPHA;
    private int dstBlend = GL20.GL_ONE_MINUS_SRC_ALPHA;
    /**
     * Forces updateMesh to rebuild positions even when box.version has not moved, as after
     * setTexture.
     */
    private boolean vertexDirty = false;

    /**
     * Border sizes come from the grid, where width is the center width. E.g. width 100, grid x 10,
     * grid width 70 gives rightBorder 20 and a center spanning 10..80.
     */
    @Override
    void setup(PackageItem item) {

        leftBorder = item.grid.x;
        topBorder = item.grid.y;
        rightBorder = item.width - item.grid.width - item.grid.x;
        bottomBorder = item.height - item.grid.height - item.grid.y;
        texture = item.texture;

        this.baseWidth = item.width;
        this.baseHeight = item.height;
        setSize(item.width, item.height);

        // setupUVs receives the grid's inner corners: x and y, then x + width and y + height.
        texture.setupUVs(vertices, item.grid.x, item.grid.y, item.grid.x + item.grid.width, item.grid.y + item.grid.height);
    }

    public void setTexture(String textureName) {
        // setup reads item.grid without a null check, so the named item must be a nine-slice
        // image.
        setup(app.packageItems.get(textureName));
        // New borders change every position, so the next updateMesh must rebuild even if the box
        // is unchanged.
        vertexDirty = true;
    }

    /**
     * A flip sets flipX and flipY, which make updateVertexX/Y write the edges in reverse order.
     */
    @Override
    void applyState(Setup setup) {
        super.applyState(setup);
        if(setup.data != null) {
            ImageData data = (ImageData)setup.data;
            // Any other flip value leaves both flags as they were.
            switch(data.flip) {
                case Both:
                    flipX = true;
                    flipY = true;
                    break;
                case Horizontal:
                    flipX = true;
                    break;
                case Vertical:
                    flipY = true;
                    break;
            }
            if(data.hasColor) {
                setColor(data.color);
            }
        }
    }

    /**
     * Example: topBorder 10, bottomBorder 20, height 15 gives mY 30 and scale 0.5. alongY is then
     * 5 and beyondY is 15 - 10 = 5, so the center row collapses to zero height.
     */
    void updateVertexY() {
        float[] vertices = this.vertices;
        float scale,alongY,beyondY;
        float mY = this.topBorder + this.bottomBorder;
        // Without shrinking, top 10, bottom 20 and height 100 give scale 1, alongY 10 and beyondY
        // 80.
        if(box.height > mY) {
            scale = 1f;
        } else {
            scale = box.height / mY;
        }
        alongY = this.topBorder * scale;
        beyondY = box.height - this.bottomBorder * scale;
        // startY goes to vertices 0 and 1 of quads 0-2; alongY to vertices 2 and 3 of quads 0-2
        // and 0 and 1 of quads 3-5; innerY to the same pair between rows 1 and 2; endY to vertices
        // 2 and 3 of quads 6-8.
        float startY = box.height;
        float endY = 0f;
        float innerY;
        // when flipped the four edge rows are written in reverse order
        if(flipY) {
            innerY = scale * this.topBorder;
            alongY = beyondY;
        } else {
            innerY = beyondY;
            endY = startY;
            startY = 0f;
        }

        // Y lives at offset 1 of each 5-float vertex. These are the six vertices on the first edge
        // row.
        vertices[46] = startY;
        vertices[41] = startY;
        vertices[26] = startY;
        vertices[21] = startY;
        vertices[6] = startY;
        vertices[1] = startY;
        ///////////////////////////////
        vertices[106] = alongY;
        vertices[101] = alongY;
        vertices[86] = alongY;
        vertices[81] = alongY;
        vertices[66] = alongY;
        vertices[61] = alongY;
        vertices[51] = alongY;
        vertices[56] = alongY;
        vertices[31] = alongY;
        vertices[36] = alongY;
        vertices[11] = alongY;
        vertices[16] = alongY;
        ///////////////////////////////
        vertices[166] = innerY;
        vertices[161] = innerY;
        vertices[146] = innerY;
        vertices[141] = innerY;
        vertices[126] = innerY;
        vertices[121] = innerY;
        vertices[111] = innerY;
        vertices[116] = innerY;
        vertices[91] = innerY;
        vertices[96] = innerY;
        vertices[71] = innerY;
        vertices[76] = innerY;
        ///////////////////////////////
        vertices[171] = endY;
        vertices[176] = endY;
        vertices[151] = endY;
        vertices[156] = endY;
        vertices[131] = endY;
        vertices[136] = endY;
    }

    /**
     * Same as updateVertexY for X, which sits at offset 0 of each vertex.
     */
    void updateVertexX() {
        float[] vertices = this.vertices;
        float scale,alongX,beyondX;
        float mX = this.leftBorder + this.rightBorder;
        // For example, left 10, right 20 and width 100 give scale 1, so the columns span 0-10,
        // 10-80 and 80-100.
        if(box.width > mX) {
            scale = 1f;
        } else {
            scale = box.width / mX;
        }
        alongX = this.leftBorder * scale;
        beyondX = box.width - this.rightBorder * scale;
        // startX goes to vertices 0 and 3 of quads 0, 3 and 6; alongX to vertices 1 and 2 of those
        // quads and 0 and 3 of quads 1, 4 and 7; innerX to the next pair; endX to vertices 1 and 2
        // of quads 2, 5 and 8.
        float startX = box.width;
        float endX = 0f;
        float innerX;
        // when flipped the four edge columns are written in reverse order
        if(flipX) {
            innerX = scale * this.leftBorder;
            alongX = beyondX;
        } else {
            innerX = beyondX;
            endX = startX;
            startX = 0f;
        }

        vertices[135] = startX;
        vertices[120] = startX;
        vertices[75] = startX;
        vertices[60] = startX;
        vertices[15] = startX;
        vertices[0] = startX;
        ///////////////////////////////
        vertices[155] = alongX;
        vertices[140] = alongX;
        vertices[95] = alongX;
        vertices[80] = alongX;
        vertices[35] = alongX;
        vertices[20] = alongX;
        vertices[130] = alongX;
        vertices[125] = alongX;
        vertices[70] = alongX;
        vertices[65] = alongX;
        vertices[10] = alongX;
        vertices[5] = alongX;
        ///////////////////////////////
        vertices[175] = innerX;
        vertices[160] = innerX;
        vertices[115] = innerX;
        vertices[100] = innerX;
        vertices[55] = innerX;
        vertices[40] = innerX;
        vertices[150] = innerX;
        vertices[145] = innerX;
        vertices[90] = innerX;
        vertices[85] = innerX;
        vertices[30] = innerX;
        vertices[25] = innerX;
        ///////////////////////////////
        vertices[170] = endX;
        vertices[165] = endX;
        vertices[110] = endX;
        vertices[105] = endX;
        vertices[50] = endX;
        vertices[45] = endX;
    }

    /**
     * Color is written to float 2 of all 36 vertices.
     */
    @Override
    public void updateMesh() {
        if(colorDirty) {
            colorDirty = false;
            float[] vertices = this.vertices;
            // The packed colour's int bits are reused as a float, and float 2 is where Mesh's
            // packed-colour attribute sits after the two position floats.
            float f = Float.intBitsToFloat(packedColor);
            for(int i = 2;i < 180;i+=5) {
                vertices[i] = f;
            }
        }

        // Positions are rebuilt in local space before being transformed in place. Transforming
        // without the rebuild would apply the matrix on top of already transformed values.
        if(lastFrame!=box.version || vertexDirty) {
            vertexDirty = false;
            // Recording the version here lets later frames skip the rebuild until the box changes
            // again.
            lastFrame = box.version;
            // Only offsets 0 and 1 of each vertex are rewritten, so the colour and the values
            // setup wrote at other offsets survive the rebuild.
            updateVertexY();
            updateVertexX();
            float[] vertices = this.vertices;
            Transform2D m = box.transform;
            float mM00 = m.scaleX;
            float mM01 = m.skewY;
            float mM10 = m.skewX;
            float mM11 = m.scaleY;
            float mM20 = m.translateX;
            float mM21 = m.translateY;
            // Each quad is 20 floats, with vertices starting at v, v+5, v+10 and v+15. This is an
            // affine 2D transform: x' = m00*x + m10*y + m20.
            for(int i = 0;i < 9;i++) {
                int v = i*20;
                float x = vertices[v],y = vertices[v+1];
                vertices[v] = mM00 * x + mM10 * y + mM20;
                vertices[v+1] = mM01 * x + mM11 * y + mM21;
                v += 5;
                x = vertices[v];y = vertices[v+1];
                vertices[v] = mM00 * x + mM10 * y + mM20;
                vertices[v+1] = mM01 * x + mM11 * y + mM21;
                v += 5;
                x = vertices[v];y = vertices[v+1];
                vertices[v] = mM00 * x + mM10 * y + mM20;
                vertices[v+1] = mM01 * x + mM11 * y + mM21;
                v += 5;
                x = vertices[v];y = vertices[v+1];
                vertices[v] = mM00 * x + mM10 * y + mM20;
                vertices[v+1] = mM01 * x + mM11 * y + mM21;
                // Projection is applied here on the CPU, which is why texture.vsh passes positions
                // through unchanged.
                MeshDraw.transform(vertices,i*20,app.renderer.projection);
            }
        }
    }

    /**
     * Nothing is drawn until a texture is set. 180 is the whole vertex array.
     */
    @Override
    public void draw(RenderPipeline pipeline) {
        if(texture != null) {
            // The layer is set before the quads are queued; Mesh then batches these 9 quads
            // together with neighbouring quads that share texture, shader and blend factors.
            pipeline.setLayer(pipeline.mesh);
            pipeline.mesh.draw(texture.texture, shader, srcBlend, dstBlend, vertices, 180);
        }
    }

    /**
     * The grayed state overrides the base shader with the pipeline's shared grayed shader.
     */
    @Override
    protected void resolveShader() {
        if (grayed) {
            // While grayed, whatever defaultShader holds is ignored until grayed clears and this
            // runs again.
            shader = app.renderer.grayedShader;
        } else
            shader = defaultShader;
    }

    @Override
    public void setBlendMode(BlendMode mode) {
        // The new pair takes effect on the next draw, where a changed pair makes Mesh flush the
        // earlier quads first.
        srcBlend = mode.source;
        dstBlend = mode.dest;
    }
}
