/*
 * Collects drawing layers behind a shared projection and a cache of compiled GLSL shader programs.
 * The constructor fills a map of embedded shader sources, compiles three programs and registers a
 * Mesh as the first layer. Per frame, callers run begin, switch between layers with setLayer (only
 * one is active at a time, and switching deactivates the previous one), call flush to submit the
 * active batch and add every layer's vertex and draw-call counts into the totals, and finish with
 * end. getShader builds programs on first request by key and reuses them until dispose releases
 * all programs and layers.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class RenderPipeline {
    /**
     * Last matrix passed to setProjection; the reference itself is kept, so later changes to that
     * matrix object also show here.
     */
    public Matrix4 projection = new Matrix4();

    /**
     * Every registered layer, in registration order; begin, flush, setProjection and dispose walk
     * it front to back. It is created with the component class so items is a typed backing array
     * that can be indexed directly up to size.
     */
    Array<Renderable> layers = new Array<>(Renderable.class);
    public boolean dirty = false;

    public Mesh mesh;
    public Renderable layer;

    /**
     * The layer currently receiving draws, or null; setLayer sets it, while end and flush clear it
     * after deactivating or flushing it.
     */
    private Renderable activeLayer;

    /**
     * Totals for the current frame: begin zeroes them and each flush adds every layer's counts, so
     * two flushes in one frame sum both batches.
     */
    public int drawCount;
    public int vertexCount;

    /**
     * initShaderSources must run first, since getShader reads the embedded map to build the
     * programs compiled here; a compile failure throws out of the constructor.
     */
    public RenderPipeline() {
        initShaderSources();
        getShader("texture");
        getShader("alpha_test");
        grayedShader = getShader("grayed");
        mesh = new Mesh();
        addLayer(mesh);
    }

    public void begin() {
        vertexCount = 0;
        drawCount = 0;
        for (int i = 0; i < layers.size; i++)
            layers.items[i].reset();
        // A layer still active when begin runs is reactivated, so drawing resumes on it after the
        // reset without a new setLayer call.
        if (activeLayer != null) {
            activeLayer.activate();
        }
    }

    public void end() {
        if (activeLayer != null) {
            activeLayer.deactivate();
            activeLayer = null;
        }
    }

    /**
     * The active layer's batch is submitted first, then each layer's counts are read before reset
     * clears them; resetting first would lose those counts. After flush no layer is active, so the
     * next draw needs setLayer.
     */
    public void flush() {
        if (activeLayer != null) {
            activeLayer.flushBatch();
            activeLayer = null;
        }
        for (int i = 0; i < layers.size; i++) {
            Renderable l = layers.items[i];
            vertexCount += l.getVertexCount();
            drawCount += l.getDrawCalls();
            l.reset();
        }
    }

    /**
     * Shaders are released before layers. Afterwards both collections are empty, but the embedded
     * sources stay, so a later getShader call would compile a fresh program.
     */
    public void dispose() {
        for (ObjectMap.Entry<String, ShaderEntry> entry : shaders) {
            entry.value.dispose();
        }
        shaders.clear();
        for (int i = 0; i < layers.size; i++) {
            layers.items[i].dispose();
        }
        layers.clear();
    }

    /**
     * Embedded GLSL text keyed by file name; getShader looks here before falling back to files.
     */
    private ObjectMap<String, String> shaderSources;
    public ObjectMap<String, ShaderEntry> shaders = new ObjectMap<>();
    public ShaderEntry grayedShader;

    /**
     * The vertex sources take a_position, a_color and a_texCoord0 and pass color and texture
     * coordinates through; each fragment source multiplies the interpolated color by the texture
     * sample from u_texture, and some then recolor the result. Under GL ES the LOWP macro gives
     * the color varying low precision and floats default to medium precision; elsewhere it expands
     * to nothing.
     */
    public void initShaderSources() {
        shaderSources = new ObjectMap<>();
        // No projection is applied here: a_position goes straight to gl_Position, so vertices must
        // already be in clip space. Vertex alpha is scaled by 255/254, slightly above one.
        shaderSources.put("texture.vsh",
                "attribute vec4 a_position;\n" +
                        "attribute vec4 a_color;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "varying vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "void main(){\n" +
                        "    v_color = a_color;\n" +
                        "    v_color.a = a_color.a * (255.0/254.0);\n" +
                        "    v_texCoords = a_texCoord0;\n" +
                        "    gl_Position = a_position;\n" +
                        "}\n");

        shaderSources.put("texture.fsh",
                "#ifdef GL_ES\n" +
                        "#define LOWP lowp\n" +
                        "precision mediump float;\n" +
                        "#else\n" +
                        "#define LOWP\n" +
                        "#endif\n" +
                        "varying LOWP vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "void main(){\n" +
                        "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n" +
                        "}");

        // Replaces RGB with one weighted brightness value and keeps alpha; for a tinted texel of
        // (1, 0, 0) every channel becomes 0.2126.
        shaderSources.put("grayed.fsh",
                "#ifdef GL_ES\n" +
                        "#define LOWP lowp\n" +
                        "precision mediump float;\n" +
                        "#else\n" +
                        "#define LOWP\n" +
                        "#endif\n" +
                        "varying LOWP vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "void main(){\n" +
                        "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                        "    color.xyz = vec3(0.2126*color.r + 0.7152*color.g + 0.0722*color.b);\n" +
                        "    gl_FragColor = color;\n" +
                        "}");

        // Fragments whose raw texture alpha is at most 0.2 are discarded before the vertex color
        // is applied, so a texel with alpha 0.15 is dropped even under a fully opaque vertex
        // color, while one with 0.25 is drawn.
        shaderSources.put("alpha_test.fsh",
                "#ifdef GL_ES\n" +
                        "#define LOWP lowp\n" +
                        "precision mediump float;\n" +
                        "#else\n" +
                        "#define LOWP\n" +
                        "#endif\n" +
                        "varying LOWP vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "void main(){\n" +
                        "    vec4 texColor = texture2D(u_texture, v_texCoords);\n" +
                        "    if (texColor.a <= 0.2){\n" +
                        "        discard;\n" +
                        "    }\n" +
                        "    gl_FragColor = texColor*v_color;\n" +
                        "}");

        // Scales RGB by 0.9 and leaves alpha, so (0.5, 0.5, 0.5) becomes (0.45, 0.45, 0.45).
        shaderSources.put("dark.fsh",
                "#ifdef GL_ES\n" +
                        "#define LOWP lowp\n" +
                        "precision mediump float;\n" +
                        "#else\n" +
                        "#define LOWP\n" +
                        "#endif\n" +
                        "varying LOWP vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "void main(){\n" +
                        "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                        "    color.r=0.9*color.r;color.g=0.9*color.g;color.b=0.9*color.b;\n" +
                        "    gl_FragColor = color;\n" +
                        "}");

        // Same as texture.vsh except positions are multiplied by the u_projTrans uniform, which
        // must be set on the program before drawing.
        shaderSources.put("texture_mvp.vsh",
                "attribute vec4 a_position;\n" +
                        "attribute vec4 a_color;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "uniform mat4 u_projTrans;\n" +
                        "varying vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "   v_color = a_color;\n" +
                        "   v_color.a = v_color.a * (255.0/254.0);\n" +
                        "   v_texCoords = a_texCoord0;\n" +
                        "   gl_Position =  u_projTrans * a_position;\n" +
                        "}\n");

        // Keeps only the alpha of the tinted texel and draws it in a fixed dark gray of 0.1 per
        // channel, giving a silhouette.
        shaderSources.put("sketch.fsh",
                "#ifdef GL_ES\n" +
                        "#define LOWP lowp\n" +
                        "precision mediump float;\n" +
                        "#else\n" +
                        "#define LOWP\n" +
                        "#endif\n" +
                        "varying LOWP vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "void main(){\n" +
                        "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                        "    color.xyz = vec3(0.1, 0.1, 0.1);\n" +
                        "    gl_FragColor = color;\n" +
                        "}");

        // Zeroes RGB, leaving a black shape that keeps the texel's alpha.
        shaderSources.put("black.fsh", "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.r=0.0*color.r;color.g=0.0*color.g;color.b=0.0*color.b;\n" +
                "    gl_FragColor = color;\n" +
                "}");

        shaderSources.put("red.fsh", "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.r=255.0*color.r;color.g=0.0*color.g;color.b=0.0*color.b;\n" +
                "    gl_FragColor = color;\n" +
                "}");

        shaderSources.put("black_2.fsh", "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.xyz = vec3(0.1, 0.1, 0.1);\n" +
                "    gl_FragColor = color;\n" +
                "}");

        shaderSources.put("white_2.fsh", "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP\n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main(){\n" +
                "    vec4 color = v_color*texture2D(u_texture, v_texCoords);\n" +
                "    color.xyz = vec3(255, 255, 255);\n" +
                "    gl_FragColor = color;\n" +
                "}");
    }

    /**
     * Returns the cached program for key, or builds it from a fixed key-to-sources table. A key
     * not in the table leaves both names null, so nothing is built or cached and null is returned.
     * A program is cached only after it compiles; on failure an IllegalArgumentException carrying
     * the GL log is thrown and the next call tries again.
     */
    public ShaderEntry getShader(String key) {
        ShaderEntry sd = shaders.get(key);
        if (sd != null)
            return sd;
        String v = null;
        String f = null;

        // Several keys share a source: most plain keys reuse texture.vsh, and each _mvp key pairs
        // texture_mvp.vsh with a fragment source, such as grayed_mvp with grayed.fsh.
        switch (key) {
            case "texture":
                v = "texture.vsh";
                f = "texture.fsh";
                break;
            case "alpha_test":
                v = "texture.vsh";
                f = "alpha_test.fsh";
                break;
            case "grayed":
                v = "texture.vsh";
                f = "grayed.fsh";
                break;
            case "dark":
                v = "texture.vsh";
                f = "dark.fsh";
                break;
            case "dark_mvp":
                v = "texture_mvp.vsh";
                f = "dark.fsh";
                break;
            // hue.fsh has no embedded source, so this key is served from res/shaders/hue.fsh.
            case "hue_mvp":
                v = "texture_mvp.vsh";
                f = "hue.fsh";
                break;
            case "black_2":
                v = "texture.vsh";
                f = "black_2.fsh";
                break;
            case "red":
                v = "texture.vsh";
                f = "red.fsh";
                break;
            case "white_2":
                v = "texture.vsh";
                f = "white_2.fsh";
                break;
            case "grayed_mvp":
                v = "texture_mvp.vsh";
                f = "grayed.fsh";
                break;
            case "black_mvp":
                v = "texture_mvp.vsh";
                f = "black.fsh";
                break;
            case "sketch":
                v = "texture.vsh";
                f = "sketch.fsh";
                break;
        }
        if (v != null && f != null) {
            String vSource = shaderSources.get(v);
            String fSource = shaderSources.get(f);
            // sources that are not embedded are read from the internal shader folder
            if (vSource == null)
                vSource = Gdx.files.internal("res/shaders/" + v).readString();
            if (fSource == null)
                fSource = Gdx.files.internal("res/shaders/" + f).readString();
            ShaderProgram shader = new ShaderProgram(vSource, fSource);
            sd = new ShaderEntry(shader, key);
            if (!shader.isCompiled())
                throw new IllegalArgumentException("Error compiling shader: " + key + "->" + shader.getLog());
            shaders.put(key, sd);
        }
        return sd;
    }

    /**
     * Stores the matrix reference and hands it to every current layer, so a layer added later does
     * not receive it until the next call.
     */
    void setProjection(Matrix4 matrix) {
        projection = matrix;
        for (int i = 0; i < layers.size; i++) {
            layers.items[i].applyTransform(matrix);
        }
    }

    /**
     * Passing the already active layer does nothing, which avoids a redundant deactivate and
     * activate pair; otherwise the old layer is deactivated before the new one is activated.
     */
    public void setLayer(Renderable layer) {
        if (activeLayer != layer) {
            if (activeLayer != null)
                activeLayer.deactivate();
            activeLayer = layer;
            layer.activate();
        }
    }

    /**
     * The layer is attached to this pipeline before it joins the list; adding the same layer twice
     * puts it in the list twice, so begin, flush and dispose would visit it twice.
     */
    public void addLayer(Renderable layer) {
        layer.attachTo(this);
        layers.add(layer);
    }

    public interface LayerFactory {
        Renderable create();
    }

    /**
     * Contract each layer fulfils: attachTo on registration, activate and deactivate around its
     * active span, flushBatch to submit pending work, counts read by flush and cleared by reset,
     * applyTransform for projection changes and dispose on shutdown.
     */
    public interface Renderable {
        void dispose();

        void applyTransform(Matrix4 transform);

        void attachActor(Actor actor);

        void attachTo(RenderPipeline pipeline);

        void activate();

        void flushBatch();

        void deactivate();

        int getVertexCount();

        int getDrawCalls();

        void reset();
    }
}
