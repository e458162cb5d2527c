/*
 * Loads Spine skeleton data per bundle name and caches it. Each bundle's texture atlas is kept
 * alongside its skeleton so that dispose can free the page textures. SpineActor.loadSpine reads
 * the data back through getSkeletonData.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.ui.UiRoot;

/**
 * Loads a scene's Spine bundles: bundle "name" is the atlas res/spine/name.atlas (with its page
 * images beside it) and the skeleton res/spine/name.json, exported for spine-libgdx 4.0. The
 * skeleton data is kept by bundle name for SpineActor.loadSpine.
 */
public class SpineAssetProvider implements UiRoot.AssetProvider {
    private final ObjectMap<String, TextureAtlas> atlases = new ObjectMap<>();
    private final ObjectMap<String, SkeletonData> skeletons = new ObjectMap<>();

    /** Loads the bundle once; runs on the GL thread, as the page textures are made here. */
    @Override
    public void load(String bundle) {
        // The skeletons map doubles as the loaded marker, so a second load of the same bundle does
        // nothing.
        if (skeletons.containsKey(bundle)) {
            return;
        }
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("res/spine/" + bundle + ".atlas"));
        // The skeleton JSON resolves its attachments against this atlas, so the atlas is read
        // first.
        SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal("res/spine/" + bundle + ".json"));
        atlases.put(bundle, atlas);
        skeletons.put(bundle, data);
    }

    /** The loaded skeleton data of the bundle, or null when it was not loaded. */
    public SkeletonData getSkeletonData(String bundle) {
        return skeletons.get(bundle);
    }

    @Override
    public void dispose() {
        for (TextureAtlas atlas : atlases.values()) {
            atlas.dispose();
        }
        // Both maps are emptied, so a later load of the same bundle reads its files again instead
        // of returning data whose textures were freed.
        atlases.clear();
        skeletons.clear();
    }
}
