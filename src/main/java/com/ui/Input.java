package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.function.Supplier;

/**
 * The root context: configuration, loaded items, fonts and languages, the render pipeline, the
 * current scene, key listeners, audio, timers and the frame loop.
 */
public class Input
{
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
		public int width = 1080, height = 1920;
		public FontConfig defaultFont;
		public String language = "zhs";
		public ObjectMap<String, Supplier<Actor>> sceneFactories = new ObjectMap<>();
		public ObjectMap<String, SceneConfig> sceneConfigs = new ObjectMap<>();
		public String startSceneName;
		public Supplier<Stage> startSceneFactory;
	}

	/** A language record: its code, the default font name and the font-name pattern with its size. */
	public static class Language
	{
		public String code;
		public String defaultText;
		public String format;
		public int suffix;
	}

	public interface KeyListener
	{
		boolean onKey(int keycode);
	}

	/** Package items by name. */
	public static class Atlas
	{
		public final ObjectMap<String, DrawContext> items = new ObjectMap<>();

		public DrawContext findRegion(String name)
		{
			return name == null ? null : items.get(name);
		}
	}

	/** Sounds by item name, and the background music, each with an on/off switch. */
	public static class Audio
	{
		public final ObjectMap<String, Sound> sounds = new ObjectMap<>();
		public Music music;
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
	public static class WindowManager
	{
		public boolean changed;
	}

	public Config config;
	public RenderPipeline renderer;
	public final Atlas atlas = new Atlas();
	public AssetManager assets;
	public final Actor.Box viewport = new Actor.Box();
	public final Audio audio = new Audio();
	public final Scheduler timers = new Scheduler();
	public final WindowManager windowManager = new WindowManager();
	public Language language = new Language();
	public ObjectMap<String, Language> languages = new ObjectMap<>();
	public ObjectMap<String, ObjectMap<String, String>> translations = new ObjectMap<>();

	private final Array<KeyListener> keyListeners = new Array<>(KeyListener.class);
	private final ObjectSet<Actor> localized = new ObjectSet<>();
	private Stage scene;
	private boolean stagePaused;
	private Actor touchTarget;
	private int touchPointer = -1;
	private final TouchEvent touchEvent = new TouchEvent();

	public Input()
	{
		Actor.app = this;
	}

	public void start(Config config)
	{
		this.config = config;
		language.code = config.language;
		languages.put(config.language, language);
		if (assets == null)
			assets = new AssetManager();
		renderer = new RenderPipeline();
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
				return Input.this.touchDown(toStageX(sx), toStageY(sy), pointer);
			}

			@Override
			public boolean touchDragged(int sx, int sy, int pointer)
			{
				return Input.this.touchMove(toStageX(sx), toStageY(sy), pointer);
			}

			@Override
			public boolean touchUp(int sx, int sy, int pointer, int button)
			{
				return Input.this.touchUp(toStageX(sx), toStageY(sy), pointer);
			}
		});
		if (config.startSceneFactory != null)
			setScene(config.startSceneFactory.get());
	}

	private float toStageX(int sx)
	{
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
		cancelTouch(null);
		Stage old = scene;
		scene = next;
		if (old != null)
		{
			old.onHide();
			old.exitStage();
			old.dispose();
		}
		if (next != null)
		{
			next.enterStage();
			next.onShow();
		}
	}

	public void pauseStage()
	{
		stagePaused = true;
	}

	public void resumeStage()
	{
		stagePaused = false;
	}

	public void registerLocalization(Actor actor)
	{
		localized.add(actor);
	}

	/** Switches the language and re-applies every bound localization. */
	public void setLanguage(String code)
	{
		Language l = languages.get(code);
		if (l == null)
			return;
		language = l;
		for (Actor a : localized)
			a.applyController(null, false);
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

	/** The newest listener hears a key first; the first that consumes it stops it. */
	public boolean dispatchKey(int keycode)
	{
		KeyListener[] items = keyListeners.toArray();
		for (int i = items.length - 1; i >= 0; i--)
			if (items[i].onKey(keycode))
				return true;
		return false;
	}

	// ---- touch (stage coordinates) ----

	public boolean touchDown(float x, float y, int pointer)
	{
		if (scene == null || touchTarget != null)
			return false;
		if (windowManager.changed)
		{
			windowManager.changed = false;
			scene.refreshChildren();
		}
		touchEvent.x = x;
		touchEvent.y = y;
		for (Actor a = pick(scene, x, y); a != null; a = a.parent)
		{
			if (a.touchListener != null && a.enabled && a.touchListener.onTouchBegin(touchEvent))
			{
				touchTarget = a;
				touchPointer = pointer;
				return true;
			}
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

	/** The topmost visible, touchable actor under the point: children first, top first. */
	static Actor pick(Actor a, float x, float y)
	{
		if (!a.visible || !a.groupVisible || !a.isTouchable())
			return null;
		for (int i = a.children.size - 1; i >= 0; i--)
		{
			Actor hit = pick(a.children.items[i], x, y);
			if (hit != null)
				return hit;
		}
		if ((a.touchListener != null || a.children.size == 0) && a.hitTest(x, y))
			return a;
		return null;
	}

	// ---- frame loop ----

	public void render()
	{
		float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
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
		setScene(null);
		if (renderer != null)
			renderer.dispose();
		if (assets != null)
			assets.dispose();
	}

	// ---- members added for helpers ----
	// ---- end helpers ----
}
