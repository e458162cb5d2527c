/*
 * Holds the whole UI run-time. start builds the render pipeline, asset providers, input handling
 * and default font, loads the start scene's resources at once, and shows the first scene. Each
 * render call runs one pending scene-load step, advances timers and the unpaused scene, then draws
 * the scene. Touch input is captured by one actor at a time, found by hit-testing from the top and
 * walking up through ancestors. Keys go to on-stage touch listeners before registered key
 * listeners. Fonts, package items and run-time images share the packageItems map, keyed by name.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.calrivio.tween.TweenFactory;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The root context: configuration, loaded items, fonts and languages, the render pipeline, the
 * current scene, key listeners, audio, timers and the frame loop.
 */
public class UiRoot
{
	/**
	 * stroke sets both the black border width of the generated font and the suffix of its item
	 * name.
	 */
	public static class FontConfig
	{
		public String ttf;
		public int size;
		public int stroke;
		public int style;
		public String charsetFile;

		public FontConfig(String ttf, int size, int stroke, int style)
		{
			this(ttf, size, stroke, style, null);
		}

		public FontConfig(String ttf, int size, int stroke, int style, String charsetFile)
		{
			this.ttf = ttf;
			this.size = size;
			this.stroke = stroke;
			this.style = style;
			this.charsetFile = charsetFile;
		}
	}

	public static class SceneConfig
	{
		public Array<String> fuiFiles = new Array<>();
		public Array<String> bundles = new Array<>();
		public Array<String> particleFiles = new Array<>();
		public Array<FontConfig> fonts = new Array<>();
	}

	public static class Config
	{
		/**
		 * The design size. Touch coordinates and the projection are scaled to it whatever the
		 * window size.
		 */
		public int width = 1080, height = 1920;
		public FontConfig defaultFont;
		public String language = "zhs";
		public ObjectMap<String, Supplier<Actor>> sceneFactories = new ObjectMap<>();
		public ObjectMap<String, SceneConfig> sceneConfigs = new ObjectMap<>();
		public String startSceneName;
		public Supplier<Stage> startSceneFactory;
		/** Loaders of the scene configs' bundles; one provider is made from each at start. */
		public Array<Supplier<AssetProvider>> assetProviders = new Array<>();
		/** Extra render layers; each is made for the pipeline when it is created, and added to it. */
		public Array<Function<RenderPipeline, RenderPipeline.Renderable>> renderers = new Array<>();
	}

	/** Loads named bundles (SceneConfig.bundles) while a scene loads, on the GL thread. */
	public interface AssetProvider
	{
		/**
		 * Called once per bundle of a loading scene, each call in its own frame step.
		 */
		void load(String bundle);

		/** Releases everything loaded. */
		void dispose();
	}

	/** A language record: its code, the default font name and the font-name pattern with its size. */
	public static class Language
	{
		public String code;
		public String defaultFont;
		public String format;
		public int fontSize;
	}

	public interface KeyListener
	{
		boolean onKey(int keycode);
	}

	/** Package items by name. */
	public static class PackageItems
	{
		public final ObjectMap<String, PackageItem> items = new ObjectMap<>();

		public PackageItem get(String name)
		{
			return name == null ? null : items.get(name);
		}
	}

	/** Sounds by item name, and the background music, each with an on/off switch. */
	public static class Audio
	{
		public final ObjectMap<String, Sound> sounds = new ObjectMap<>();
		public Music music;
		/**
		 * Both start on. Turning sound off only stops later playSound calls, not sounds already
		 * playing.
		 */
		private boolean soundOn = true, musicOn = true;

		public void playSound(String name)
		{
			Sound s = sounds.get(name);
			if (soundOn && s != null)
				s.play();
		}

		public boolean isSoundOn()
		{
			return soundOn;
		}

		public boolean isMusicOn()
		{
			return musicOn;
		}

		public void setSoundOn(boolean on)
		{
			soundOn = on;
		}

		public void setMusicOn(boolean on)
		{
			musicOn = on;
			// With no music set only the switch is stored, so music assigned later is not started
			// here.
			if (music != null)
			{
				if (on)
					music.play();
				else
					music.pause();
			}
		}
	}

	/** Set when the dialog order of the scene changed; touch picking re-sorts before it looks. */
	public static class DialogOrder
	{
		public boolean changed;
	}

	public Config config;
	public RenderPipeline renderer;
	public final PackageItems packageItems = new PackageItems();
	public AssetManager assets;
	public final Actor.Box viewport = new Actor.Box();
	public final Audio audio = new Audio();
	public final Scheduler timers = new Scheduler();
	public final DialogOrder dialogOrder = new DialogOrder();
	public Language language = new Language();
	public ObjectMap<String, Language> languages = new ObjectMap<>();
	public ObjectMap<String, ObjectMap<String, String>> translations = new ObjectMap<>();

	private final Array<KeyListener> keyListeners = new Array<>(KeyListener.class);
	private Stage scene;
	private boolean stagePaused;
	/**
	 * One touch is captured at a time: touchTarget gets all moves and the end for touchPointer,
	 * and other pointers are ignored.
	 */
	private Actor touchTarget;
	private int touchPointer = -1;
	/**
	 * touchEvent and key are reused and overwritten for every event, so listeners must not keep
	 * them.
	 */
	private final TouchEvent touchEvent = new TouchEvent();
	private final Key key = new Key();

	public UiRoot()
	{
		// Actors reach the root through this static field, so the latest UiRoot built is the one
		// they see.
		Actor.app = this;
	}

	public void start(Config config)
	{
		this.config = config;
		language.code = config.language;
		languages.put(config.language, language);
		if (assets == null)
			assets = new AssetManager();
		// The pipeline must exist before the layers are made from it and before resize gives it a
		// projection.
		renderer = new RenderPipeline();
		for (Function<RenderPipeline, RenderPipeline.Renderable> factory : config.renderers)
			renderer.addLayer(factory.apply(renderer));
		// Providers are made before the start scene's load steps are built, so the start scene's
		// bundles are included.
		for (Supplier<AssetProvider> factory : config.assetProviders)
			assetProviders.add(factory.get());
		resize();
		Gdx.input.setInputProcessor(new InputAdapter()
		{
			@Override
			public boolean keyDown(int keycode)
			{
				return dispatchKey(keycode);
			}

			@Override
			public boolean touchDown(int sx, int sy, int pointer, int button)
			{
				return UiRoot.this.touchDown(toStageX(sx), toStageY(sy), pointer);
			}

			@Override
			public boolean touchDragged(int sx, int sy, int pointer)
			{
				return UiRoot.this.touchMove(toStageX(sx), toStageY(sy), pointer);
			}

			@Override
			public boolean touchUp(int sx, int sy, int pointer, int button)
			{
				return UiRoot.this.touchUp(toStageX(sx), toStageY(sy), pointer);
			}
		});
		// config.defaultFont must be set. E.g. ttf fonts/Normal.ttf with stroke 2 gives font item
		// Normal_2 and format Normal_{1}.
		loadFont(config.defaultFont);
		language.defaultFont = fontName(config.defaultFont);
		language.format = baseName(config.defaultFont.ttf) + "_{1}";
		language.fontSize = config.defaultFont.size;
		SceneConfig startConfig = config.sceneConfigs.get(config.startSceneName);
		// The start scene loads all at once here, unlike loadScene, which spreads its steps over
		// frames.
		if (startConfig != null)
			for (Runnable step : loadSteps(startConfig))
				step.run();
		if (config.startSceneFactory != null)
			setScene(config.startSceneFactory.get());
	}

	private float toStageX(int sx)
	{
		// Window pixels become design units: with a 540-pixel window and width 1080, x 100 becomes
		// 200. y is not flipped, matching resize's y-down projection.
		return sx * getWidth() / Gdx.graphics.getWidth();
	}

	private float toStageY(int sy)
	{
		return sy * getHeight() / Gdx.graphics.getHeight();
	}

	/** The design size fills the window; y runs down. */
	public void resize()
	{
		Matrix4 m = new Matrix4().setToOrtho2D(0, 0, getWidth(), getHeight());
		// The flip and shift put y 0 at the top: a point at y is drawn at height - y, so y =
		// height lands at the bottom.
		m.scale(1, -1, 1).translate(0, -getHeight(), 0);
		renderer.setProjection(m);
	}

	public float getWidth()
	{
		return config.width;
	}

	public float getHeight()
	{
		return config.height;
	}

	public String getLanguage()
	{
		return language.code;
	}

	public String getLocale()
	{
		return language.code;
	}

	public Stage getScene()
	{
		return scene;
	}

	/** Replaces the current scene: the old one is disposed, the new one entered and shown. */
	public void setScene(Stage next)
	{
		// The touch is cancelled first so the old scene's listener still gets onTouchCancel before
		// disposal.
		cancelTouch(null);
		Stage old = scene;
		// scene already names the new stage while the old one hides and is disposed. Passing null
		// only removes the current scene.
		scene = next;
		if (old != null)
		{
			old.onHide();
			old.exitStage();
			old.dispose();
		}
		if (next != null)
		{
			next.onCreate();
			next.enterStage();
			next.onShow();
		}
	}

	public void pauseStage()
	{
		// Only stops scene.act; timers, loading and drawing go on.
		stagePaused = true;
	}

	public void resumeStage()
	{
		stagePaused = false;
	}

	// ---- keys ----

	public KeyListener addKeyListener(KeyListener listener)
	{
		keyListeners.add(listener);
		return listener;
	}

	public void removeKeyListener(KeyListener listener)
	{
		keyListeners.removeValue(listener, true);
	}

	/**
	 * The touch listeners on stage hear a key first, top first (TouchListener.onKey; an overlay
	 * may consume every key), then the key listeners, newest first; the first that consumes it
	 * stops it.
	 */
	public boolean dispatchKey(int keycode)
	{
		key.keycode = keycode;
		if (scene != null && askKeyHooks(scene))
			return true;
		// A copy, so listeners may add or remove listeners while a key is dispatched.
		KeyListener[] items = keyListeners.toArray();
		for (int i = items.length - 1; i >= 0; i--)
			if (items[i].onKey(keycode))
				return true;
		return false;
	}

	private boolean askKeyHooks(Actor a)
	{
		// Depth first from the last child, so a child is asked before its parent and later
		// siblings before earlier ones.
		for (int i = a.children.size - 1; i >= 0; i--)
			if (askKeyHooks(a.children.items[i]))
				return true;
		return a.touchListener != null && a.touchListener.onKey(key, true);
	}

	// ---- touch (stage coordinates) ----

	public boolean touchDown(float x, float y, int pointer)
	{
		// A second touch while one is captured is refused.
		if (scene == null || touchTarget != null)
			return false;
		if (dialogOrder.changed)
		{
			dialogOrder.changed = false;
			scene.refreshChildren();
		}
		touchEvent.x = x;
		touchEvent.y = y;
		// A listener that declines lets the touch through: when no ancestor claims it either,
		// the actors that declined are passed over and the actors below them are asked.
		ObjectSet<Actor> declined = new ObjectSet<>();
		// E.g. a button inside a panel, both with listeners, both declining: both go into
		// declined, and the next pick passes over the panel and all it holds to find what lies
		// below.
		for (Actor hit = pick(scene, x, y, declined); hit != null; hit = pick(scene, x, y, declined))
		{
			int asked = declined.size;
			for (Actor a = hit; a != null; a = a.parent)
			{
				if (a.touchListener != null && a.enabled && a.touchListener.onTouchBegin(touchEvent))
				{
					touchTarget = a;
					touchPointer = pointer;
					return true;
				}
				if (a.touchListener != null && a.enabled)
					declined.add(a);
			}
			// No enabled listener on the chain declined, so the next pick would find the same
			// actor; the search ends.
			if (declined.size == asked)
				break;
		}
		return false;
	}

	public boolean touchMove(float x, float y, int pointer)
	{
		if (touchTarget == null || pointer != touchPointer)
			return false;
		touchEvent.x = x;
		touchEvent.y = y;
		touchTarget.touchListener.onTouchMove(touchEvent);
		return true;
	}

	public boolean touchUp(float x, float y, int pointer)
	{
		if (touchTarget == null || pointer != touchPointer)
			return false;
		Actor target = touchTarget;
		// Cleared before onTouchEnd, so the listener may start a new touch, and a cancelTouch made
		// there finds nothing to end twice.
		touchTarget = null;
		touchEvent.x = x;
		touchEvent.y = y;
		target.touchListener.onTouchEnd(touchEvent);
		return true;
	}

	/** Cancels the running touch when it belongs to the actor or one of its ancestors (null: any). */
	public void cancelTouch(Actor actor)
	{
		if (touchTarget == null)
			return;
		// E.g. cancelling a panel ends a touch held by a button inside it, since the walk up from
		// the button reaches the panel.
		for (Actor a = touchTarget; a != null; a = a.parent)
		{
			if (actor == null || a == actor)
			{
				Actor target = touchTarget;
				touchTarget = null;
				target.touchListener.onTouchCancel(touchEvent);
				return;
			}
		}
	}

	/**
	 * The topmost visible, touchable actor under the point: children first, top first. Actors in
	 * passed, and what they hold, are left out.
	 */
	static Actor pick(Actor a, float x, float y, ObjectSet<Actor> passed)
	{
		// A hidden, untouchable or passed actor excludes its whole subtree.
		if (!a.visible || !a.groupVisible || !a.isTouchable() || passed.contains(a))
			return null;
		for (int i = a.children.size - 1; i >= 0; i--)
		{
			Actor hit = pick(a.children.items[i], x, y, passed);
			if (hit != null)
				return hit;
		}
		// An actor with children is returned only when it has a listener and no child was hit. A
		// leaf is returned even without one, and touchDown then looks for a listener among its
		// ancestors.
		if ((a.touchListener != null || a.children.size == 0) && a.hitTest(x, y))
			return a;
		return null;
	}

	// ---- frame loop ----

	public void render()
	{
		// A long stall advances the UI by at most 0.1 s per frame.
		float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
		// Loading and timers run even when the stage is paused; only act is skipped.
		stepLoading();
		timers.update(dt);
		if (scene != null && !stagePaused)
		{
			scene.act(dt);
		}
		renderer.begin();
		if (scene != null)
			scene.render(renderer, 1);
		renderer.flush();
		renderer.end();
	}

	/** Live actors in the current scene. */
	public int getNodeCount()
	{
		return scene == null ? 0 : scene.countNodes();
	}

	public void pause()
	{
		// Any held touch is cancelled, so no captured listener stays waiting for an end across the
		// pause.
		cancelTouch(null);
		if (scene != null)
			scene.onPause();
	}

	public void resume()
	{
		if (scene != null)
			scene.onResume();
	}

	public void dispose()
	{
		// The scene is disposed before the pipeline and assets it may draw with.
		setScene(null);
		if (renderer != null)
			renderer.dispose();
		for (AssetProvider provider : assetProviders)
			provider.dispose();
		if (assets != null)
			assets.dispose();
	}

	/** Progress of a scene load: progress 0..1, done on the last report. */
	public interface LoadCallback
	{
		void onProgress(float progress, boolean done);
	}

	/** Loaded packages by id. */
	public final ObjectMap<String, PackageItem.Package> packages = new ObjectMap<>();
	private final ObjectSet<String> loadedPackages = new ObjectSet<>();
	private Array<Runnable> sceneLoadSteps;
	private int sceneLoadDone;
	private LoadCallback sceneLoadCallback;

	/** Reads the .fui package at path once (later calls do nothing). */
	public void loadPackage(String path)
	{
		// ObjectSet.add is true only for a new path, so each exact path string is read once.
		if (loadedPackages.add(path))
			PackageLoader.load(this, path);
	}

	/** Creates a detached instance of the package component at url ("pkg/name"). */
	public Actor createObject(String url)
	{
		return PackageLoader.create(this, packageItems.get(url));
	}

	/**
	 * Loads the named scene's packages, fonts and particle files, one per frame, reporting the
	 * progress after each; the last report has done set.
	 */
	public void loadScene(String name, LoadCallback callback)
	{
		// The name must have a SceneConfig. Any load in progress is replaced, and the first step
		// runs on the next render.
		sceneLoadSteps = loadSteps(config.sceneConfigs.get(name));
		sceneLoadDone = 0;
		sceneLoadCallback = callback;
	}

	private Array<Runnable> loadSteps(SceneConfig sceneConfig)
	{
		// Order: packages, fonts, particle files, then one step per bundle and provider. E.g. 2
		// packages, 1 font and 1 bundle with 2 providers make 5 steps.
		Array<Runnable> steps = new Array<>(Runnable.class);
		for (String path : sceneConfig.fuiFiles)
			steps.add(() -> loadPackage(path));
		for (FontConfig font : sceneConfig.fonts)
			steps.add(() -> loadFont(font));
		for (String path : sceneConfig.particleFiles)
			steps.add(() -> ParticleEffect.preload(path));
		for (String bundle : sceneConfig.bundles)
			for (AssetProvider provider : assetProviders)
				steps.add(() -> provider.load(bundle));
		return steps;
	}

	private void stepLoading()
	{
		if (sceneLoadCallback == null)
			return;
		// One step runs per frame, and the callback is cleared before it is called, so it may
		// start another loadScene. Four steps report 0.25, 0.5, 0.75 and then 1 with done. An
		// empty list reports 1 with done on the first frame.
		if (sceneLoadDone < sceneLoadSteps.size)
			sceneLoadSteps.get(sceneLoadDone++).run();
		LoadCallback callback = sceneLoadCallback;
		boolean done = sceneLoadDone == sceneLoadSteps.size;
		if (done)
			sceneLoadCallback = null;
		callback.onProgress(done ? 1 : (float) sceneLoadDone / sceneLoadSteps.size, done);
	}

	/** Fades the current scene out over fade seconds, then shows the new one and runs the callback. */
	public void switchScene(Supplier<? extends Stage> factory, float fade, Runnable callback)
	{
		if (scene != null)
			scene.addTween(TweenFactory.fadeTo(fade, 0));
		// The factory is called only when the timer fires; with no current scene there is just the
		// wait.
		timers.schedule(fade, () -> {
			setScene(factory.get());
			if (callback != null)
				callback.run();
		});
	}

	/**
	 * Makes the font item "<ttf base name>_<stroke>": the FreeType font at the configured size with
	 * the characters of the charset file (default characters when none), bordered in black by the
	 * stroke width.
	 */
	void loadFont(FontConfig fontConfig)
	{
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		if (fontConfig.charsetFile != null)
			parameter.characters = Gdx.files.internal(fontConfig.charsetFile).readString("UTF-8");
		parameter.borderWidth = fontConfig.stroke;
		parameter.borderColor = Color.BLACK;
		DynamicFont font = new DynamicFont();
		font.fontSize = fontConfig.size;
		font.loadFont(Gdx.files.internal(fontConfig.ttf), parameter);
		font.hasStroke = fontConfig.stroke > 0;
		PackageItem item = new PackageItem();
		item.name = fontName(fontConfig);
		item.font = font;
		packageItems.items.put(item.name, item);
	}

	private static String fontName(FontConfig fontConfig)
	{
		return baseName(fontConfig.ttf) + "_" + fontConfig.stroke;
	}

	private static String baseName(String path)
	{
		// E.g. fonts/Normal.ttf gives Normal, a.b.ttf gives a.b, and a name without a dot is kept
		// whole.
		String file = path.substring(path.lastIndexOf('/') + 1);
		int dot = file.lastIndexOf('.');
		return dot < 0 ? file : file.substring(0, dot);
	}

	/** A key as a touch listener's key hook receives it (TouchListener.onKey). */
	public static class Key
	{
		public int keycode;
	}

	/**
	 * Hides the loading indicator after delay seconds. Nothing in this program shows one (waiting
	 * for an SDK answer shows nothing), so there is nothing to hide.
	 */
	public void hideLoading(float delay)
	{
	}

	/** The providers made from Config.assetProviders at start. */
	public final Array<AssetProvider> assetProviders = new Array<>(AssetProvider.class);

	/** Images loaded at run time from files (not from a package) into the package items. */
	public class TextureStore
	{
		/** Loads the image file, when it exists, as the item "&lt;pkg&gt;/&lt;file base name&gt;". */
		public void loadFromFile(String pkg, String file)
		{
			// The path is absolute; a missing file is skipped without error.
			FileHandle handle = Gdx.files.absolute(file);
			if (!handle.exists())
				return;
			Texture texture = new Texture(handle);
			PackageItem item = new PackageItem();
			// The whole texture becomes one region. E.g. pkg icons and /tmp/head.png give the item
			// icons/head, replacing any item of that name.
			item.name = pkg + "/" + handle.nameWithoutExtension();
			item.width = texture.getWidth();
			item.height = texture.getHeight();
			item.texture = new ImageRegion(texture, 0, 0, item.width, item.height);
			packageItems.items.put(item.name, item);
		}

		public boolean has(String name)
		{
			// Looks in the shared item map, so fonts and package items count too.
			return packageItems.get(name) != null;
		}
	}

	/** Run-time images (the WeChat head icon). */
	public final TextureStore textures = new TextureStore();
}
