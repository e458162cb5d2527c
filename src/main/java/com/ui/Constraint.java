/*
 * Keeps an owner node placed relative to a target node, which is either a sibling picked by index
 * or the parent. It listens to the target's size, layout and dispose events. On each change,
 * relayout snapshots the target, runs the side rules with the previous and current target boxes,
 * lets the owner's gears adjust the result, and writes position and size to the owner. lastBox and
 * lastTargetBox hold the previous pass so rules can compare against it, and inLayout stops a pass
 * from restarting itself.
 */
package com.ui;

/** Lays out the owner node against a target node by a set of side rules. */
class Constraint implements Actor.NodeListener, Actor.SizeListener, Actor.LayoutListener 
{
	Actor owner;
	Actor target;	
	AnchorBox resultBox, lastBox, targetBox, lastTargetBox;
	boolean sameTarget, isSelf;
	boolean inLayout;
	boolean pending;
	boolean changed;
	
	SideRule[] rules;
	
	/**
	 * Maps each SideType to its rule object and stores the percent flag on it.
	 */
	static SideRule createRule(SideType side, boolean percent)
	{
		SideRule rule;
		switch (side)
		{
			case left_left: rule = new LeftLeftRule(); break;
			case left_center: rule = new LeftCenterRule(); break;
			case left_right: rule = new LeftRightRule(); break;
			case center_center: rule = new CenterCenterRule(); break;
			case right_left: rule = new RightLeftRule(); break;
			case right_center: rule = new RightCenterRule(); break;
			case right_right: rule = new RightRightRule(); break;
			case top_top: rule = new TopTopRule(); break;
			case top_middle: rule = new TopMiddleRule(); break;
			case top_bottom: rule = new TopBottomRule(); break;
			case middle_middle: rule = new MiddleMiddleRule(); break;
			case bottom_top: rule = new BottomTopRule(); break;
			case bottom_middle: rule = new BottomMiddleRule(); break;
			case bottom_bottom: rule = new BottomBottomRule(); break;
			case width_width: rule = new WidthWidthRule(); break;
			case height_height: rule = new HeightHeightRule(); break;
			case leftext_left: rule = new LeftExtLeftRule(); break;
			case leftext_right: rule = new LeftExtRightRule(); break;
			case rightext_left: rule = new RightExtLeftRule(); break;
			case rightext_right: rule = new RightExtRightRule(); break;
			case topext_top: rule = new TopExtTopRule(); break;
			case topext_bottom: rule = new TopExtBottomRule(); break;
			case bottomext_top: rule = new BottomExtTopRule(); break;
			case bottomext_bottom: rule = new BottomExtBottomRule(); break;
			default: rule = null; break;
		}
		
		rule.percent = percent;
		return rule;
	}
	
	public Constraint(Actor owner, Actor parent, ConstraintSpec spec)
	{
		this.owner = owner;
		// A targetIndex of -1 selects the parent; any other value indexes the parent's children.
		this.target = spec.targetIndex != -1 ? parent.children.items[spec.targetIndex] : parent;
		
		this.resultBox = new AnchorBox().setFromNode(owner);
		this.lastBox = new AnchorBox().setFromNode(owner);
		this.targetBox = new AnchorBox().setFromNode(target);
		this.lastTargetBox = new AnchorBox().setFromNode(target);
		this.sameTarget = parent == target;
		this.isSelf = owner == parent;
		// When the target is the parent, position and anchor are zeroed and only its size is kept,
		// so the rules see the parent at (0,0).
		if (sameTarget)
		{
			targetBox.reset();
			lastTargetBox.reset();
		}
		this.inLayout = false;
		this.pending = false;
		
		// A null sides array leaves rules null, and relayout then does nothing.
		if (spec.sides != null)
		{
			this.rules = new SideRule[spec.sides.length];
			int cidx = 0;
			
			// size rules first, the position rules depend on the size
			for (int i = 0; i < spec.sides.length; i++)
			{
				if (spec.sides[i] == SideType.width_width || spec.sides[i] == SideType.height_height)
				{
					rules[cidx] = createRule(spec.sides[i], spec.percents[i]);
					cidx++;
				}
			}
				
			for (int i = 0; i < spec.sides.length; i++)
			{
				if (spec.sides[i] != SideType.width_width && spec.sides[i] != SideType.height_height)
				{
					rules[cidx] = createRule(spec.sides[i], spec.percents[i]);
					cidx++;
				}
			}
		}
		
		// These listeners are removed by release, or partly by onNodeDispose.
		target.addSizeListener(this);
		target.addLayoutListener(this);
		target.addDisposeListener(this);
	}
	
	public void release()
	{
		if (target != null)
		{
			target.removeSizeListener(this);
			target.removeLayoutListener(this);
			target.removeDisposeListener(this);
		}
		
		target = null;
		owner = null;
		rules = null;
	}
	
	public void relayout()
	{
		if (rules == null)
			return;
		
		// Redoes the parent zeroing, because setFromNode copies the parent's position again.
		targetBox.setFromNode(target);
		if (sameTarget)
			targetBox.reset();
		
		// Each rule reads and writes resultBox in turn, so later rules see what earlier ones set.
		for (SideRule rule : rules)
			rule.apply(lastBox, resultBox, lastTargetBox, targetBox);
		
		// Cleared before the gears run; if it is set when they return, or pending is set, the
		// position is left alone and only the size below is written.
		changed = false;
		// the owner's XY gear adjusts its page positions (only XYGearController overrides
		// applyConstraint)
		if (this.owner.gears != null)
			for (int i = 0; i < this.owner.gears.size; i++)
				this.owner.gears.get(i).applyConstraint(this);
		
		// When the owner is the parent itself, only its size is ever written.
		if (!pending && !changed && !isSelf)
			owner.setPosition(resultBox.x, resultBox.y);
		
		// Negative sizes from the rules are clamped to zero.
		owner.setSize(Math.max(resultBox.width, 0), Math.max(resultBox.height, 0));

		// Saved after writing, so the next pass compares against this one.
		lastBox.copyFrom(resultBox);
		lastTargetBox.copyFrom(targetBox);
	}

	/**
	 * Runs the rules into caller-supplied boxes against the current target boxes without touching
	 * the owner; rules must not be null.
	 */
	public AnchorBox applyRules(AnchorBox last, AnchorBox result)
	{
		for (int i = 0; i < rules.length; i++)
			rules[i].apply(last, result, lastTargetBox, targetBox);
		return result;
	}
	
	@Override
	public void onSizeChange(Actor node)
	{
		// inLayout breaks the cycle when setSize or setPosition on the owner leads back to this
		// listener.
		if (!inLayout)
		{
			inLayout = true;
			relayout();
			inLayout = false;
		}
	}

	@Override
	public void onLayoutChange(Actor node)
	{
		if (!inLayout)
		{
			inLayout = true;
			relayout();
			inLayout = false;
		}
	}

	@Override
	public void onNodeDispose(Actor node)
	{
		// Only the size and layout listeners are removed here; clearing rules makes later relayout
		// calls return at once, while owner stays set.
		if (this.target != null)
		{
			this.target.removeSizeListener(this);
			this.target.removeLayoutListener(this);
		}
		this.target = null;
		this.rules = null;
	}
	
}
