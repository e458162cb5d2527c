/*
 * Drives Button and LabelledControl directly, without a running app, by sending touches through a
 * UiRoot whose scene holds the control under test.
 */
package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The button's "button" controller shows the press: page "down" while held in mode 0, or flipped
 * on each release in mode 1.
 */
class ButtonTest
{
	/** A button on a scene, sized 100x50 at the origin, in the given mode. */
	private Button button(UiRoot root, int mode, int[] clicks)
	{
		// The controller with its up and down pages is added before setup, which reads the
		// extension's mode; the 100x50 size puts (10, 10) inside the button and (150, 10) outside
		// it.
		Stage scene = new Stage();
		Button b = new Button();
		b.controllers = new ControllerGroup(b);
		ControllerGroup.Controller c = b.controllers.add("button");
		c.pageNames.add("up");
		c.pageNames.add("down");
		PackageItem item = new PackageItem();
		Extensions.ButtonExtension ext = new Extensions.ButtonExtension();
		ext.mode = mode;
		item.extension = ext;
		b.setup(item);
		b.setSize(100, 50);
		b.addClickListener(btn -> clicks[0]++);
		scene.addChild(b);
		root.setScene(scene);
		return b;
	}

	@Test
	void clickFiresOnReleaseNotOnCancel()
	{
		UiRoot root = new UiRoot();
		int[] clicks = {0};
		Button b = button(root, 0, clicks);

		root.touchDown(10, 10, 0);
		assertEquals("down", b.controllers.get("button"));
		assertEquals(0, clicks[0]);
		root.touchUp(10, 10, 0);
		assertEquals(1, clicks[0]);
		assertEquals("up", b.controllers.get("button"));

		root.touchDown(10, 10, 0);
		// Cancelling the touch before release returns the page to up and drops the click, even
		// though the release lands inside.
		root.cancelTouch(b);
		root.touchUp(10, 10, 0);
		assertEquals(1, clicks[0]);
		assertEquals("up", b.controllers.get("button"));

		// A press outside the 100-wide button never reaches it, so no click.
		root.touchDown(150, 10, 0);
		root.touchUp(150, 10, 0);
		assertEquals(1, clicks[0]);
	}

	@Test
	void labelWithoutTitleTakesARecordWithTextColourAndFontSize()
	{
		// The label's only child is "icon", so applying a record with a title colour and font size
		// leaves no title and must not throw.
		LabelledControl label = new LabelledControl();
		Actor icon = new Actor();
		icon.name = "icon";
		label.addChild(icon);
		label.setup(new PackageItem());
		LabelData data = new LabelData();
		data.text = "x";
		data.hasTitleColor = true;
		data.titleColor = 0xff0000ff;
		data.titleFontSize = 30;
		Setup setup = new Setup();
		setup.data = data;

		label.applyState(setup);
		assertNull(label.getTitle());
	}

	@Test
	void toggleModeFlipsOnRelease()
	{
		UiRoot root = new UiRoot();
		int[] clicks = {0};
		Button b = button(root, 1, clicks);

		// In mode 1 the press leaves the page alone; each release flips it and counts a click.
		root.touchDown(10, 10, 0);
		assertEquals("up", b.controllers.get("button"));
		root.touchUp(10, 10, 0);
		assertEquals("down", b.controllers.get("button"));
		root.touchDown(10, 10, 0);
		root.touchUp(10, 10, 0);
		assertEquals("up", b.controllers.get("button"));
		assertEquals(2, clicks[0]);
	}
}
