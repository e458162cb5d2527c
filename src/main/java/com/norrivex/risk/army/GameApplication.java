/*
 * Runs the game inside libGDX's application lifecycle. create builds the UI configuration (design
 * size, default font, scene node factories, per-scene resource lists and a start scene) and hands
 * it to a new GameRoot. render, resize, pause, resume and dispose forward to that root. The active
 * flag gates rendering; on desktop it is cleared only when pauseRendering is set, so pause and
 * resume there pair up. The FPS monitor wraps each drawn frame when it exists.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.ui.Utils;
import com.ui.UiRoot;
import com.norrivex.risk.army.sdk.AdSdk;

import unnamed.CoinEffectPanel;
import unnamed.PlaneSlotNode;
import unnamed.SpineActor;
import unnamed.SpineAssetProvider;
import unnamed.SpineRenderer;

public class GameApplication extends ApplicationAdapter
{

    public FpsMonitor monitor;

    private GameRoot core;
    /**
     * 1 renders and 0 skips render; only desktop pause sets it to 0.
     */
    private int active = 1;

    /**
     * Read only by desktop pause. When false, desktop pause leaves rendering and the root running.
     */
    public boolean pauseRendering = false;

    private AdSdk sdk;
    public GameApplication(AdSdk sdk)
    {
        this.sdk = sdk;
    }

    @Override
    public void create()
    {
        core = new GameRoot(sdk);

        UiRoot.Config config = new UiRoot.Config();

        config.width = 1080;
        config.height = 1920;
        config.defaultFont = new UiRoot.FontConfig("res/Normal.ttf", 45, 0, 0);
        config.language = "zhs";

        // Maps names to factories that create scene and node instances, including the custom
        // Spine, park slot and coin effect nodes.
        config.sceneFactories.put("MainScene", () -> new MainScene());

        config.assetProviders.add(() -> new SpineAssetProvider());
        config.renderers.add((c) -> new SpineRenderer(c));
        config.sceneFactories.put("SpineNode", () -> new SpineActor());
        config.sceneFactories.put("ParkItemNode", () -> new PlaneSlotNode());
        config.sceneFactories.put("TopLayer", () -> new CoinEffectPanel());

        UiRoot.SceneConfig sceneConfig = new UiRoot.SceneConfig();
        // Resources listed here belong to MainScene. LoadingScene below gets only its own UI file
        // and one font.
        sceneConfig.fuiFiles.add("res/main.fui");
        sceneConfig.fuiFiles.add("res/common.fui");
        sceneConfig.fuiFiles.add("res/fonts.fui");
        sceneConfig.fuiFiles.add("res/plane.fui");
        sceneConfig.fuiFiles.add("res/shop.fui");
        sceneConfig.fuiFiles.add("res/adDialog.fui");
        sceneConfig.fuiFiles.add("res/speed.fui");


        sceneConfig.bundles.add("huodong");

        sceneConfig.particleFiles.add("res/particles/GoldExplosion.plist");
        sceneConfig.particleFiles.add("res/particles/whiteStar.plist");
        sceneConfig.particleFiles.add("res/particles/GoldRain.plist");

        sceneConfig.fonts.add(new UiRoot.FontConfig("res/DIN-Bold.ttf", 45, 0, 0, "res/words_number.txt"));
        sceneConfig.fonts.add(new UiRoot.FontConfig("res/Normal.ttf", 45, 0, 0, "res/words_zhs.txt"));
        sceneConfig.fonts.add(new UiRoot.FontConfig("res/Normal.ttf", 45, 1, 0, "res/words_zhs.txt"));
        sceneConfig.fonts.add(new UiRoot.FontConfig("res/Normal.ttf", 45, 2, 0, "res/words_zhs.txt"));
        config.sceneConfigs.put("MainScene",sceneConfig);

        UiRoot.SceneConfig loadingSceneConfig = new UiRoot.SceneConfig();
        loadingSceneConfig.fuiFiles.add("res/loading.fui");
        loadingSceneConfig.fonts.add(new UiRoot.FontConfig("res/Normal.ttf", 45, 1, 0, "res/words_zhs.txt"));

        config.sceneConfigs.put("LoadingScene",loadingSceneConfig);

        UiRoot.SceneConfig testSceneConfig = new UiRoot.SceneConfig();
        config.sceneConfigs.put("TestScene",testSceneConfig);

        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {

            config.startSceneName = "MainScene"; //pc 快捷启动
            config.startSceneFactory=()->new MainScene(); //pc 快捷启动

            config.startSceneName = "LoadingScene";
            config.startSceneFactory=()->new LoadingScene();
        }
        else
        {
            // Non-desktop platforms always start at LoadingScene.
            config.startSceneName = "LoadingScene";
            config.startSceneFactory=()->new LoadingScene();
        }
        core.start(config);

        // The monitor exists only when Utils.DEBUG is set. render checks it for null.
        if (Utils.DEBUG)
        {
            monitor = new FpsMonitor(core);
        }
    }

    @Override
    public void render()
    {
        // Skipped frames also skip the monitor, so its timing covers drawn frames only.
        if (active == 0)
        {
            return;
        }

        if (monitor != null)
        {
            monitor.startFrame();
        }

        // The screen is cleared to opaque black each frame before the root draws.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (core != null)
        {
            core.render();
        }

        if (monitor != null)
        {
            monitor.endFrame();
        }

    }

    @Override
    public void resize(int width, int height)
    {
        if (core != null)
        {
            core.resize();
        }
    }

    @Override
    public void dispose()
    {
        if (core != null)
        {
            core.dispose();
            // Set to null so later render, resize or repeated dispose calls skip the root.
            core = null;
        }
    }

    @Override
    public void resume()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            // Desktop pause may have turned continuous rendering off. It is turned back on and a
            // frame is requested so that render runs again.
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering(); // this will kickstart it again

            // The root is resumed only if pause actually paused it, which keeps root pause and
            // resume calls paired.
            if (active == 0)
            {
                active = 1;

                if (core != null)
                {
                    core.resume();
                }
            }

        }
        else
        {
            // Mobile always reactivates and resumes, matching pause, which always pauses the root
            // there.
            active = 1;

            if (core != null)
            {
                core.resume();
            }
        }

    }

    @Override
    public void pause()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            if (pauseRendering)
            {
                active = 0;
                Gdx.graphics.setContinuousRendering(false);

                if (core != null)
                {
                    core.pause();
                }
            }

        }
        else
        {
            if (core != null)
            {
                core.pause();
            }
        }

    }

}
