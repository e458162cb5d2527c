/*
 * Puts a Spine skeleton into the UI tree. loadSpine finds the skeleton data among the
 * application's asset providers and builds the skeleton and its animation state. update advances
 * and poses the skeleton each frame, and draw maps it into stage space and hands it to the
 * pipeline's Spine layer. loadSpine must run before playAnimation; until it does, update and draw
 * return at once.
 */
package unnamed;

import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.ui.Actor;
import com.ui.UiRoot;
import com.ui.RenderPipeline;
import com.ui.Transform2D;

/**
 * A Spine skeleton in the UI tree (the "SpineNode" component). The skeleton's origin stands at the
 * actor's centre, y up as Spine has it, and it is drawn with the actor's world transform, colour
 * and alpha through the pipeline's SpineRenderer layer.
 */
public class SpineActor extends Actor {
    private Skeleton skeleton;
    private AnimationState state;
    private final Matrix4 transform = new Matrix4();

    public SpineActor() {
    }

    /** Builds the skeleton from the bundle the SpineAssetProvider loaded for the scene. */
    public void loadSpine(String bundleName) {
        SkeletonData data = null;
        // The first SpineAssetProvider that holds the bundle wins, and every other kind of
        // provider is skipped.
        for (UiRoot.AssetProvider provider : app.assetProviders) {
            if (provider instanceof SpineAssetProvider) {
                data = ((SpineAssetProvider) provider).getSkeletonData(bundleName);
                if (data != null) {
                    break;
                }
            }
        }
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        // Posed once here so the setup pose is ready before the first update.
        skeleton.updateWorldTransform();
    }

    /** Plays the animation on track 0, looping. */
    public void playAnimation(String name) {
        state.setAnimation(0, name, true);
    }

    @Override
    public void update(float dt) {
        if (state == null) {
            return;
        }
        // The order matters: the state advances its tracks, applies them to the bones, and only
        // then are the world transforms recomputed for drawing.
        state.update(dt);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(RenderPipeline pipeline) {
        if (skeleton == null) {
            return;
        }
        // Skeleton space (x right, y up, origin at the centre) to stage space.
        Transform2D t = worldTransform();
        float cx = getWidth() * 0.5f, cy = getHeight() * 0.5f;
        // The matrix is reused every frame after idt resets it. It sends a skeleton point (x, y)
        // to local (x + cx, cy - y), then through the actor's world affine. On a 100x100 actor
        // with an identity transform, skeleton point (0, 10) lands at (50, 40), 10 above the
        // centre.
        float[] m = transform.idt().val;
        m[Matrix4.M00] = t.scaleX;
        m[Matrix4.M01] = -t.skewX;
        m[Matrix4.M03] = t.scaleX * cx + t.skewX * cy + t.translateX;
        m[Matrix4.M10] = t.skewY;
        m[Matrix4.M11] = -t.scaleY;
        m[Matrix4.M13] = t.skewY * cx + t.scaleY * cy + t.translateY;

        float alpha = getAlpha();
        // Alpha is multiplied up the parent chain, so an actor at 0.5 under a parent at 0.5 draws
        // at 0.25.
        for (Actor a = getParent(); a != null; a = a.getParent()) {
            alpha *= a.getAlpha();
        }
        int rgb = getColor();
        // getColor is packed as 0xRRGGBB: 0xff8000 gives r 1, g about 0.50 and b 0.
        skeleton.getColor().set((rgb >> 16 & 0xff) / 255f, (rgb >> 8 & 0xff) / 255f, (rgb & 0xff) / 255f, alpha);

        SpineRenderer layer = SpineRenderer.of(pipeline);
        // The layer is switched to first, because its batch has to be begun before layer.draw.
        pipeline.setLayer(layer);
        layer.draw(skeleton, transform);
    }
}
