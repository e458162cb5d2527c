/*
 * Loads the packaged UI files through one UiRoot shared by every test and checks the resulting
 * registry, component trees, meshes and scene loading. The per-class lifecycle lets the non-static
 * BeforeAll start a headless app, mock GL20 and start the root on the TestScene config, whose
 * packages and fonts load at start. Tests then create components by package path and inspect
 * children, vertices and timing. Because the root is shared, the last test's added fonts, loaded
 * scene and scene switch stay in place for any test that runs after it.
 */
package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.FloatArray;
import com.norrivex.risk.army.ScreenTestSupport;
import java.lang.reflect.Field;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import java.util.Arrays;

/** Loads the packages the build writes (res/common.fui, res/task.fui) and builds their components. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PackageLoadTest
{
	private UiRoot root;

	@BeforeAll
	void start()
	{
		// Creating HeadlessApplication installs the Gdx globals; GL is replaced afterwards so the
		// root's textures and shaders get the mocked ids and pass their compile checks.
		new HeadlessApplication(new ApplicationAdapter() {});
		Gdx.gl = Gdx.gl20 = ScreenTestSupport.mockGl();

		root = new UiRoot();
		UiRoot.Config config = new UiRoot.Config();
		config.defaultFont = new UiRoot.FontConfig("res/Normal.ttf", 45, 0, 0);
		UiRoot.SceneConfig scene = new UiRoot.SceneConfig();
		scene.fuiFiles.add("res/common.fui");
		scene.fuiFiles.add("res/task.fui");
		scene.fonts.add(new UiRoot.FontConfig("res/DIN-Bold.ttf", 45, 0, 0));
		config.sceneConfigs.put("TestScene", scene);
		config.sceneConfigs.put("Empty", new UiRoot.SceneConfig());
		config.startSceneName = "TestScene";
		// The start scene is a plain Stage, so nothing game-specific runs while the packages load.
		config.startSceneFactory = Stage::new;
		root.start(config);
	}

	@Test
	void packageRegistersImagesComponentsAndSounds()
	{
		PackageItem image = root.packageItems.get("common/img/btn_blue");
		assertEquals(32, image.texture.regionWidth);
		assertNotNull(image.texture.texture);
		assertEquals(ObjectType.Button, root.packageItems.get("common/btn_通用").objectType);
		assertNotNull(root.audio.sounds.get("common/sound/sound_click"));
		assertNotNull(root.packageItems.get("Normal_0").font);
		// unknown characters draw from the font's page
		DynamicFont font = root.packageItems.get("Normal_0").font;
		// The null glyph draws from the font's own page texture, so unknown characters need no
		// separate texture.
		assertSame(font.texture, font.nullGlyph.region.texture);
		// the red effect has a shader of its own
		String red = root.renderer.getShader("red").program.getFragmentShaderSource();
		assertNotEquals(root.renderer.getShader("black_2").program.getFragmentShaderSource(), red);
		assertEquals("Normal_0", root.language.defaultFont);
	}

	@Test
	void componentByPathHasNestedChildrenOfTheirClasses()
	{
		Actor view = root.createObject("task/任务界面");
		assertTrue(view.getChild("closeBtn") instanceof Button);
		assertTrue(view.getChild("taskListView") instanceof ListView);
		assertTrue(view.getChild("signIn", "continueDayText") instanceof TextField);
		assertTrue(view.getChild("signIn", "day1", "btn") instanceof Button);
	}

	/** An image of the package with the record's fill, its mesh built. */
	private static float[] filled(FilledImage image, FillMethod method, float amount) throws ReflectiveOperationException
	{
		ImageData data = new ImageData();
		data.flip = FlipType.None;
		data.fillMethod = method;
		data.fillAmount = amount;
		Setup setup = new Setup();
		setup.data = data;
		image.applyState(setup);
		image.updateMesh();
		// The vertices are private; reflection returns the array itself, not a copy.
		Field vertices = FilledImage.class.getDeclaredField("vertices");
		vertices.setAccessible(true);
		return (float[]) vertices.get(image);
	}

	@Test
	void filledImageKeepsItsFillWhenItsTextureChanges() throws ReflectiveOperationException
	{
		FilledImage image = new FilledImage("common/img/btn_blue");
		float[] v = filled(image, FillMethod.Horizontal, 0.5f);
		ImageRegion blue = root.packageItems.get("common/img/btn_blue").texture;
		// With five floats per vertex, index 8 is the fourth float of the second vertex; a
		// horizontal fill of 0.5 puts it at the middle of the region's u range.
		assertEquals(blue.u + (blue.u2 - blue.u) / 2, v[8], 1e-6f);

		image.setTexture("common/img/btn_red");
		image.updateMesh();
		ImageRegion red = root.packageItems.get("common/img/btn_red").texture;
		// v still refers to the array read before the texture changed, so this passes only when
		// updateMesh rewrites that array in place with the red region's coordinates.
		assertEquals(red.u + (red.u2 - red.u) / 2, v[8], 1e-6f);
	}

	@Test
	void radialFillSpansTheImagesSize() throws ReflectiveOperationException
	{
		FilledImage image = new FilledImage("common/img/btn_blue");
		image.setSize(64, 64);
		float[] v = filled(image, FillMethod.Radial360, 1);
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		// Every fifth float from 0 to 75 is the first float of each of 16 vertices; their spread
		// is compared with the 64-unit width scaled by the projection's x factor, so the vertices
		// are already projected.
		for (int i = 0; i < 80; i += 5)
		{
			min = Math.min(min, v[i]);
			max = Math.max(max, v[i]);
		}
		assertEquals(64 * root.renderer.projection.val[Matrix4.M00], max - min, 1e-5f);
	}

	@Test
	void textFieldLaysOutLinesAndFontChanges()
	{
		// a centred title: the second line starts where the first does
		TextField title = (TextField) root.createObject("common/btn_通用").getChild("title");
		title.setText("11\n1");
		float[][] quads = new float[1][];
		// The renderer's mesh records the last batch it is asked to draw instead of drawing it.
		RenderPipeline renderer = new RenderPipeline();
		renderer.mesh = new Mesh()
		{
			@Override
			public void draw(Texture texture, ShaderEntry shader, int src, int dst, float[] vertices, int count)
			{
				quads[0] = Arrays.copyOf(vertices, count);
			}
		};
		title.updateMesh();
		title.draw(renderer);
		// Float 0 and float 40 are compared as the start of the first line and of the glyph after
		// the break.
		assertEquals(quads[0][0], quads[0][40], 0.0001f);

		TextField field = new TextField("Normal_0", "11");
		field.setFont("DIN-Bold_0");
		// After setFont the width matches a field created with that font, so the layout is redone
		// for the new font.
		assertEquals(new TextField("DIN-Bold_0", "11").getWidth(), field.getWidth(), 0.001f);
	}

	@Test
	void listAddsItemComponents()
	{
		ListView list = (ListView) root.createObject("task/任务界面").getChild("taskListView");
		Actor first = list.addItem("task/任务/任务条目");
		Actor second = list.addItem("task/任务/任务条目");
		assertEquals(2, list.children.size);
		assertTrue(first.getChild("progress") instanceof ProgressBar);
		// the record's value (0 in the view) replaces the bar's default of 1
		assertEquals(0, first.getChild("progress").getValue(), 0.001f);
		assertTrue(second.getChild("goBtn") instanceof Button);
		// Items stack down with no gap: the second starts at the first's height.
		assertEquals(first.getHeight(), second.getY(), 0.001f);
	}

	@Test
	void controllerPageAppliesTheDisplayGear()
	{
		Button button = (Button) root.createObject("common/btn_通用");
		Actor down = button.getChild("down");
		assertFalse(down.isVisible());
		// The display gear shows the "down" child only on the controller's down page.
		button.controllers.setPage("button", "down");
		assertTrue(down.isVisible());
		button.controllers.setPage("button", "up");
		assertFalse(down.isVisible());

		// the relations keep the overlay as large as the button
		button.setSize(300, 60);
		// Relations resize the overlay with the button, from 300x60 here.
		assertEquals(300, down.getWidth(), 0.001f);
		assertEquals(60, down.getHeight(), 0.001f);
	}

	@Test
	void transitionMovesItsTargetsAndHidesThem()
	{
		Actor clouds = root.createObject("common/云朵开场动画");
		Actor left = clouds.getChild("left");
		// At 0.35 s the left cloud is partway to -620; by 0.85 s it has arrived and been hidden.
		clouds.act(0.35f);
		assertTrue(left.getX() < 0 && left.getX() > -620);
		clouds.act(0.5f);
		assertEquals(-620, left.getX(), 0.001f);
		assertFalse(left.isVisible());

		clouds.getChild("right").setVisible(true);
		clouds.play();
		// Stopping right after play keeps the transition from hiding the right cloud, so it stays
		// visible after a second of acting.
		clouds.controllers.stop();
		clouds.act(1);
		assertTrue(clouds.getChild("right").isVisible());
	}

	@Test
	void sceneLoadsOneStepPerFrameThenSwitches()
	{
		// Adds one package and one font to the Empty scene, which gives two load steps and
		// progress 0.5 then 1, one step per render.
		root.config.sceneConfigs.get("Empty").fuiFiles.add("res/common.fui");
		root.config.sceneConfigs.get("Empty").fonts.add(new UiRoot.FontConfig("res/Normal.ttf", 30, 1, 0));
		FloatArray progress = new FloatArray();
		boolean[] done = { false };
		root.loadScene("Empty", (p, d) -> {
			progress.add(p);
			done[0] = d;
		});
		root.render();
		assertFalse(done[0]);
		root.render();
		assertTrue(done[0]);
		assertEquals(0.5f, progress.get(0), 0.001f);
		assertEquals(1f, progress.get(1), 0.001f);
		// The font added above, with 1 as its third argument, is registered as Normal_1 and has a
		// stroke.
		assertTrue(root.packageItems.get("Normal_1").font.hasStroke);

		Stage old = root.getScene();
		int[] created = { 0 };
		Stage next = new Stage()
		{
			@Override
			protected void onCreate()
			{
				created[0]++;
			}
		};
		// A 0.1 s switch: halfway through, the old scene's alpha is 0.5; once the root timers pass
		// 0.1 s the new scene is current and its onCreate has run once.
		root.switchScene(() -> next, 0.1f, null);
		old.act(0.05f);
		assertEquals(0.5f, old.getAlpha(), 0.01f);
		root.timers.update(0.1f);
		assertSame(next, root.getScene());
		assertEquals(1, created[0]);
	}
}
