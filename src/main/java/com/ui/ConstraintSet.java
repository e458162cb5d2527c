/*
 * Owns all constraints of one owner node and runs them together. Batches of specs are appended
 * with addConstraints, and applyAll relayouts every constraint not already in a pass. beginUpdate
 * and endUpdate suspend applyAll, then take the node's current box as the new baseline.
 */
package com.ui;

public class ConstraintSet
{
	private Constraint[] constraints;
	private Actor owner;
	private boolean updating;
	
	public ConstraintSet(Actor owner)
	{
		this.owner = owner;
	}
	
	public void addConstraints(Actor parent, ConstraintSpec[] specs)
	{
		int startIndex;
		
		if (constraints == null)
		{
			startIndex = 0;
			constraints = new Constraint[specs.length];
		}
		else
		{
			startIndex = constraints.length;

			// Grows by copying, so existing constraints keep their indices and listeners.
			Constraint[] newArray = new Constraint[constraints.length + specs.length];
			for (int i = 0; i < constraints.length; i++)
				newArray[i] = constraints[i];
			constraints = newArray;
		}
		
		for (int i = 0; i < specs.length; i++)
		{
			ConstraintSpec spec = specs[i];
			constraints[startIndex + i] = new Constraint(owner, parent, spec);
		}
	}
	
	public void applyAll()
	{
		if (constraints == null)
			return;
		
		// Also set by beginUpdate, so applyAll is skipped between beginUpdate and endUpdate, and a
		// nested call from a relayout returns at once.
		if (updating)
			return;
		updating = true;

		for (int i = 0; i < constraints.length; i++)
		{
			Constraint constraint = constraints[i];
			if (!constraint.inLayout)
			{
				constraint.inLayout = true;
				// Starts resultBox from the owner's current box, so rules begin from the node's
				// present state rather than the last result.
				constraint.resultBox.setFromNode(constraint.owner);
				constraint.relayout();
				constraint.inLayout = false;
			}
		}
		
		updating = false;
	}
	
	public void dispose()
	{
		if (constraints != null)
		{
			for (Constraint constraint : constraints)
				constraint.release();
			constraints = null;
		}
		
		owner = null;
	}
	
	public void onNodeChange(Actor node)
	{
		applyAll();
	}

	public void beginUpdate()
	{
		updating = true;		
	}
	
	public void endUpdate()
	{
		updating = false;
		// sync the cached boxes with the node's current box
		if (constraints != null)
		{
			for (Constraint constraint : constraints)
			{
				// Without this, the next relayout would compare against boxes from before the
				// update.
				constraint.lastBox.setFromNode(constraint.owner);
				constraint.resultBox.setFromNode(constraint.owner);
			}
		}
	}
}
