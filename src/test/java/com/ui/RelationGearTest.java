/*
 * Drives relations and gears from the bytes their readers take. Each test hand-writes a
 * ConstraintSpec or GearData record through reader and attaches it to a child. It then resizes the
 * parent, disposes a sibling or switches a controller page, and checks where the child ends up.
 * The anchored-box test calls LeftExtRightRule directly, with no record.
 */
package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class RelationGearTest
{
	/** A reader over the bytes written by fill, with the string table "0", "1". */
	private interface Fill
	{
		void write(DataOutputStream out) throws IOException;
	}

	/**
	 * Writes through DataOutputStream, so every short and int in a record is big-endian. The
	 * string table is set after the Reader is built, so string indices 0 and 1 in the records name
	 * "0" and "1".
	 */
	private static Reader reader(Fill fill) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fill.write(new DataOutputStream(bytes));
		Reader reader = new Reader(bytes.toByteArray());
		reader.stringTable = new String[] { "0", "1" };
		return reader;
	}

	@Test
	void relationsKeepTheChildAtTheParentsRightAndBottom() throws IOException
	{
		Actor parent = new Actor();
		parent.setSize(100, 100);
		Actor child = new Actor();
		child.setPosition(70, 70);
		child.setSize(20, 20);
		parent.addChild(child);

		// target -1 (the parent), two sides: right_right and bottom_bottom, no percent
		ConstraintSpec spec = new ConstraintSpec();
		spec.readFrom(reader(out -> {
			out.writeShort(-1);
			out.writeByte(2);
			out.writeByte(SideType.right_right.ordinal());
			out.writeBoolean(false);
			out.writeByte(SideType.bottom_bottom.ordinal());
			out.writeBoolean(false);
		}));
		child.constraints = new ConstraintSet(child);
		child.constraints.addConstraints(parent, new ConstraintSpec[] { spec });

		// The child starts with 10 px gaps to the parent's right and bottom edges (100 - 70 - 20).
		// Keeping those gaps after the resize gives x = 200 - 10 - 20 = 170 and y = 300 - 10 - 20
		// = 270.
		parent.setSize(200, 300);

		assertEquals(170, child.getX(), 0.001f);
		assertEquals(270, child.getY(), 0.001f);
	}

	@Test
	void relationToADisposedSiblingNoLongerRuns() throws IOException
	{
		Actor parent = new Actor();
		Actor target = new Actor();
		parent.addChild(target);
		Actor child = new Actor();
		child.setPosition(30, 0);
		parent.addChild(child);

		// target 0 (the sibling), one side: left_left
		ConstraintSpec spec = new ConstraintSpec();
		spec.readFrom(reader(out -> {
			out.writeShort(0);
			out.writeByte(1);
			out.writeByte(SideType.left_left.ordinal());
			out.writeBoolean(false);
		}));
		child.constraints = new ConstraintSet(child);
		child.constraints.addConstraints(parent, new ConstraintSpec[] { spec });

		target.dispose();
		// applyLayout runs after the dispose, so the assert covers a full layout pass and not only
		// the dispose itself. The child keeping x 30 shows the relation to the gone sibling did
		// nothing.
		parent.applyLayout();

		assertEquals(30, child.getX(), 0.001f);
	}

	@Test
	void leftExtRightMovesOnlyTheLeftEdgeOfAnAnchoredBox()
	{
		AnchorBox owner = new AnchorBox();
		owner.x = 50;
		owner.width = 40;
		owner.anchorX = 0.5f;
		owner.useAnchor = true;
		AnchorBox result = new AnchorBox().copyFrom(owner);
		AnchorBox oldTarget = new AnchorBox();
		oldTarget.width = 100;
		AnchorBox newTarget = new AnchorBox();
		newTarget.width = 120;

		// The asserts read the owner as spanning 30 to 70, since x 50 is its middle at anchorX
		// 0.5. The target growing from 100 to 120 moves the left edge by 20, to 50, while the
		// right edge stays at 70.
		new LeftExtRightRule().apply(owner, result, oldTarget, newTarget);

		assertEquals(50, result.left(), 0.001f);
		assertEquals(70, result.right(), 0.001f);
	}

	@Test
	void xyGearMovesTheChildWhenItsControllerChangesPage() throws IOException
	{
		Actor parent = new Actor();
		parent.controllers = new ControllerGroup(parent);
		ControllerGroup.Controller c = parent.controllers.add("c");
		c.pageIds.add("0");
		c.pageIds.add("1");
		c.pageNames.add("0");
		c.pageNames.add("1");
		Actor child = new Actor();
		parent.addChild(child);

		// XY gear on controller 0: page "0" -> (10, 20), an entry without page, page "1" -> (-30, 40)
		GearData data = new GearData();
		data.readGear(reader(out -> {
			out.writeByte(GearType.XY.ordinal());
			out.writeShort(0);
			// Three entries for a two-page controller. The middle one has a null page id and no
			// values follow it, so the test needs the reader to take no values for it and still
			// pair page "1" with (-30, 40).
			out.writeShort(3);
			out.writeShort(0);
			out.writeInt(10);
			out.writeInt(20);
			out.writeShort(Reader.NULL_STRING);
			out.writeShort(1);
			out.writeInt(-30);
			out.writeInt(40);
			// These two flags give no default value and no tween. So each setPage below moves the
			// child at once, and the asserts can check it directly.
			out.writeBoolean(false);
			out.writeBoolean(false);
		}), 0);
		GearController.attach(child, data);

		parent.controllers.setPage("c", "1");
		assertEquals(-30, child.getX(), 0.001f);
		assertEquals(40, child.getY(), 0.001f);

		parent.controllers.setPage("c", "0");
		assertEquals(10, child.getX(), 0.001f);
		assertEquals(20, child.getY(), 0.001f);
	}
}
