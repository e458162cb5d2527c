/*
 * Runs a particle emitter as an actor. A plist is parsed once into a cached Definition, and each
 * instance keeps a fixed pool of particles sized by maxParticles. update emits and moves the
 * particles, updateMesh turns each live one into a textured quad in the vertices array, and draw
 * sends that array to the mesh layer in a single call. Particle positions stay in the parent's
 * space and become relative to the emitter only when the mesh is built, so updateMesh must run
 * after update for the quads to match the frame.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * A particle emitter read from a Cocos2d particle file (an Apple XML property list), gravity mode
 * only. The emitter stands at this actor's position. Particles stay where they were emitted, in the
 * parent's space, so an emitter that follows a moving actor leaves a trail. Each particle is a quad
 * of a small white disc, coloured by the file's start and finish colours, the actor's colour and the
 * emitter alpha.
 */
public class ParticleEffect extends Actor {
    /** The values read from a file. Angles are in degrees and y runs up, as in Cocos2d. */
    static class Definition {
        int maxParticles;
        float lifespan, duration, angle, angleVariance, speed, speedVariance;
        float gravityX, gravityY, sourceVarianceX, sourceVarianceY, startSize, finishSize;
        /**
         * Colours are red, green, blue, alpha in that order, each taken as 0..1, since updateMesh
         * multiplies them with tint channels scaled to 0..1.
         */
        final float[] startColor = new float[4], finishColor = new float[4];
        /**
         * These blend factors go unchanged to the mesh draw call.
         */
        int blendSrc, blendDst;
    }

    /**
     * Position in the parent's space, velocity in units per second with y down, and seconds of
     * life left.
     */
    private static class Particle {
        float x, y, vx, vy, life;
    }

    /**
     * Shared by every effect, keyed by file path and never cleared; the Definitions are shared
     * too, so changing one changes every effect built from that path.
     */
    private static final ObjectMap<String, Definition> definitions = new ObjectMap<>();
    /** The white disc every particle is drawn with, built on first use. */
    private static Texture disc;

    private final Definition def;
    /**
     * Pool of reusable particles; the live ones are always the first count entries.
     */
    private final Particle[] particles;
    /**
     * Twenty floats per particle: four corners of x, y, packed colour, u, v.
     */
    private final float[] vertices;
    private int count;
    /**
     * emitCounter holds the fraction of a particle still owed from earlier frames; elapsed counts
     * only time spent while emitting.
     */
    private float emitCounter, elapsed;
    private float emitterAlpha = 1;
    /**
     * When set, update re-centres the emitter on this actor every frame.
     */
    private Actor target;

    public ParticleEffect(String plistPath) {
        def = definition(plistPath);
        particles = new Particle[def.maxParticles];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }
        vertices = new float[def.maxParticles * 20];
        // The corners go top-left, top-right, bottom-right, bottom-left over the whole disc.
        for (int o = 0; o < vertices.length; o += 20) {
            // Only the u and v entries equal to 1 are set (top-right u, bottom-right u and v,
            // bottom-left v); the rest stay 0, and updateMesh never writes texture coordinates.
            vertices[o + 8] = 1;
            vertices[o + 13] = 1;
            vertices[o + 14] = 1;
            vertices[o + 19] = 1;
        }
        // The texture is static: the first effect constructed builds it and every later effect
        // shares it.
        if (disc == null) {
            Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fillCircle(16, 16, 15);
            disc = new Texture(pixmap);
            disc.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            pixmap.dispose();
        }
    }

    /** Reads and caches the file, so creating an effect from it later does not read it again. */
    public static void preload(String path) {
        definition(path);
    }

    static Definition definition(String path) {
        Definition def = definitions.get(path);
        if (def == null) {
            // A missing file or bad XML fails here on first use of the path, not at draw time.
            def = parse(Gdx.files.internal(path).readString("UTF-8"));
            definitions.put(path, def);
        }
        return def;
    }

    /** The top-level dict holds key elements, each followed by its value element. */
    static Definition parse(String xml) {
        XmlReader.Element dict = new XmlReader().parse(xml).getChildByName("dict");
        ObjectMap<String, String> values = new ObjectMap<>();
        // Children alternate key and value; the i + 1 bound drops a trailing key that has no
        // value, and a repeated key overwrites the earlier one.
        for (int i = 0; i + 1 < dict.getChildCount(); i += 2) {
            values.put(dict.getChild(i).getText(), dict.getChild(i + 1).getText());
        }
        Definition d = new Definition();
        // Keys absent from the file read as 0; a file without duration gets 0, and update then
        // never emits, because elapsed < 0 is never true.
        d.maxParticles = (int) number(values, "maxParticles");
        d.lifespan = number(values, "particleLifespan");
        d.duration = number(values, "duration");
        d.angle = number(values, "angle");
        d.angleVariance = number(values, "angleVariance");
        d.speed = number(values, "speed");
        d.speedVariance = number(values, "speedVariance");
        d.gravityX = number(values, "gravityx");
        d.gravityY = number(values, "gravityy");
        d.sourceVarianceX = number(values, "sourcePositionVariancex");
        d.sourceVarianceY = number(values, "sourcePositionVariancey");
        d.startSize = number(values, "startParticleSize");
        d.finishSize = number(values, "finishParticleSize");
        String[] channels = {"Red", "Green", "Blue", "Alpha"};
        for (int i = 0; i < 4; i++) {
            d.startColor[i] = number(values, "startColor" + channels[i]);
            d.finishColor[i] = number(values, "finishColor" + channels[i]);
        }
        d.blendSrc = (int) number(values, "blendFuncSource");
        d.blendDst = (int) number(values, "blendFuncDestination");
        return d;
    }

    private static float number(ObjectMap<String, String> values, String key) {
        // Integer and real elements both parse, since only their text is read.
        return Float.parseFloat(values.get(key, "0"));
    }

    /** Keeps the emitter at the target's centre, in stage space, from now on. */
    public void follow(Actor target) {
        this.target = target;
        Vector2 centre = target.localToStage(0.5f, 0.5f);
        setStagePosition(centre.x, centre.y);
    }

    /** Multiplies the alpha of every particle. */
    public void setEmitterAlpha(float alpha) {
        emitterAlpha = alpha;
    }

    /**
     * Emits maxParticles / lifespan particles a second while the duration lasts (a negative
     * duration never ends), then moves the live ones under gravity.
     */
    @Override
    public void update(float dt) {
        // Following first means particles emitted this frame start from the target's current
        // position.
        if (target != null) {
            follow(target);
        }
        Definition d = def;
        // Emission lasts while elapsed is below duration; once that ends, elapsed stops advancing
        // and live particles still move until they die.
        if (d.duration < 0 || elapsed < d.duration) {
            elapsed += dt;
            if (count < particles.length) {
                // The rate refills the pool as particles die: 100 particles over 2 s gives 50 per
                // second, about 0.83 per frame at 60 fps, so one emission every 1.2 frames. The
                // owed amount does not grow while the pool is full.
                emitCounter += dt * d.maxParticles / d.lifespan;
            }
            while (emitCounter >= 1 && count < particles.length) {
                emit();
                emitCounter -= 1;
            }
        }
        // Cocos2d's gravity points up for positive y; the stage's y runs down.
        float gx = d.gravityX, gy = -d.gravityY;
        // A dead particle is swapped with the last live one and i stays put, so the moved particle
        // is processed in this same pass and the dead object stays in the pool for reuse.
        for (int i = 0; i < count; ) {
            Particle p = particles[i];
            p.life -= dt;
            if (p.life <= 0) {
                particles[i] = particles[--count];
                particles[count] = p;
                continue;
            }
            // Velocity changes before position, so gravity already acts on this frame's step.
            p.vx += gx * dt;
            p.vy += gy * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            i++;
        }
    }

    private void emit() {
        Definition d = def;
        // update calls this only while count is below the pool size.
        Particle p = particles[count++];
        // The spawn point is the emitter position plus up to ± the source variance on each axis.
        p.x = x + d.sourceVarianceX * MathUtils.random(-1f, 1f);
        p.y = y + d.sourceVarianceY * MathUtils.random(-1f, 1f);
        float angle = (d.angle + d.angleVariance * MathUtils.random(-1f, 1f)) * MathUtils.degRad;
        float speed = d.speed + d.speedVariance * MathUtils.random(-1f, 1f);
        p.vx = MathUtils.cos(angle) * speed;
        // Negating sin turns the file's y-up angle into y-down: angle 90 at speed 100 gives vx 0
        // and vy −100, moving up the screen.
        p.vy = -MathUtils.sin(angle) * speed;
        p.life = d.lifespan;
    }

    /** One quad per live particle, placed relative to the emitter and projected like FilledImage's. */
    @Override
    public void updateMesh() {
        Definition d = def;
        Transform2D t = box.transform;
        int tint = getColor();
        // getColor is read as packed 0xRRGGBB; alpha comes from worldAlpha times emitterAlpha
        // instead.
        float tr = (tint >> 16 & 0xff) / 255f, tg = (tint >> 8 & 0xff) / 255f, tb = (tint & 0xff) / 255f;
        float alpha = worldAlpha() * emitterAlpha;
        float[] s = d.startColor, f = d.finishColor;
        for (int i = 0, o = 0; i < count; i++, o += 20) {
            Particle p = particles[i];
            // k runs from 0 at birth to 1 at death: with a lifespan of 2 and 0.5 s left, k is
            // 0.75, so a start red of 1 and a finish red of 0 give 0.25 times the tint's red.
            float k = 1 - p.life / d.lifespan;
            float color = Color.toFloatBits(tr * (s[0] + (f[0] - s[0]) * k), tg * (s[1] + (f[1] - s[1]) * k),
                    tb * (s[2] + (f[2] - s[2]) * k), alpha * (s[3] + (f[3] - s[3]) * k));
            // Size is blended the same way and halved: startSize 32 and finishSize 0 at k = 0.5
            // give a 16-unit quad, half 8.
            float half = (d.startSize + (d.finishSize - d.startSize) * k) / 2;
            // Making positions relative to where the emitter is now, before this actor's transform
            // applies, is what leaves particles behind when the emitter moves.
            float lx = p.x - x, ly = p.y - y;
            corner(o, lx - half, ly - half, color, t);
            corner(o + 5, lx + half, ly - half, color, t);
            corner(o + 10, lx + half, ly + half, color, t);
            corner(o + 15, lx - half, ly + half, color, t);
            // Each quad is projected as soon as its four corners are written.
            MeshDraw.transform(vertices, o, app.renderer.projection);
        }
    }

    private void corner(int o, float lx, float ly, float color, Transform2D t) {
        // Applies the affine transform t to the local point; only x, y and colour are written, and
        // u and v keep their constructor values.
        vertices[o] = lx * t.scaleX + ly * t.skewX + t.translateX;
        vertices[o + 1] = lx * t.skewY + ly * t.scaleY + t.translateY;
        vertices[o + 2] = color;
    }

    @Override
    public void draw(RenderPipeline p) {
        if (count == 0) return;
        p.setLayer(p.mesh);
        // Only the first count quads are sent, so dead particles past count are never drawn.
        p.mesh.draw(disc, shader, def.blendSrc, def.blendDst, vertices, count * 20);
    }
}
