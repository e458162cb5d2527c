/*
 * Keeps the component's controllers in a list created on first add, and its transitions in package
 * order. A page change goes through setAt(), which drops bad or unchanged indices, stores the
 * selection, and tells every child to apply its gears for that controller with tweening. It then
 * notifies the listeners. The name-based methods resolve names with indexOf() and pass the work to
 * setAt().
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * The controllers of one component. Each controller has named pages and one selected page; a
 * page change applies the gears of the component's children that follow that controller and is
 * reported to the listeners.
 */
public class ControllerGroup
{
	public interface ChangeListener
	{
		void onControllerChange(Actor source, String controllerName, int controllerIndex, String newPageName,
				int newPageIndex, boolean tween);
	}

	public static class Controller
	{
		public String name;
		public final Array<String> pageIds = new Array<>(String.class);
		public final Array<String> pageNames = new Array<>(String.class);
		/**
		 * Starts at 0, the first page.
		 */
		public int selectedIndex;
	}

	public final Actor owner;
	/** Null while the component has no controllers. */
	public Array<Controller> values;
	/** The component's transitions, in package order. */
	public final Array<Transition> transitions = new Array<>(Transition.class);
	private final ListenerList<ChangeListener> listeners = new ListenerList<>();

	public ControllerGroup(Actor owner)
	{
		this.owner = owner;
	}

	public Controller add(String name)
	{
		if (values == null)
			values = new Array<>(Controller.class);
		Controller c = new Controller();
		c.name = name;
		values.add(c);
		return c;
	}

	public int indexOf(String controllerName)
	{
		// Returns the first match, so with duplicate names the later controllers can't be reached
		// by name.
		if (values != null)
			for (int i = 0; i < values.size; i++)
				if (values.items[i].name.equals(controllerName))
					return i;
		return -1;
	}

	/** Selects the page by name; an unknown controller or page changes nothing. */
	public void setPage(String controllerName, String pageName)
	{
		int c = indexOf(controllerName);
		if (c >= 0)
			setAt(c, values.items[c].pageNames.indexOf(pageName, false));
	}

	public void setPage(String controllerName, int pageIndex)
	{
		int c = indexOf(controllerName);
		if (c >= 0)
			setAt(c, pageIndex);
	}

	/** The selected page's name, or null for an unknown controller. */
	public String get(String controllerName)
	{
		int c = indexOf(controllerName);
		if (c < 0)
			return null;
		Controller ctrl = values.items[c];
		// Guards a controller with no pages, where the selectedIndex of 0 has no name.
		return ctrl.selectedIndex < ctrl.pageNames.size ? ctrl.pageNames.items[ctrl.selectedIndex] : null;
	}

	public void setAt(int controllerIndex, int pageIndex)
	{
		if (values == null || controllerIndex < 0 || controllerIndex >= values.size)
			return;
		Controller ctrl = values.items[controllerIndex];
		// Re-selecting the current page returns early, so gears and listeners run only on a real
		// change.
		if (pageIndex < 0 || pageIndex >= ctrl.pageNames.size || ctrl.selectedIndex == pageIndex)
			return;
		ctrl.selectedIndex = pageIndex;
		// Gears run before listeners, so a listener already sees the children in their new page
		// state.
		applyGears(controllerIndex, true);
		String pageName = ctrl.pageNames.items[pageIndex];
		for (ChangeListener l : listeners)
			l.onControllerChange(owner, ctrl.name, controllerIndex, pageName, pageIndex, true);
	}

	/** Applies the selected page of the controller to the gears of the owner's children. */
	public void applyGears(int controllerIndex, boolean tween)
	{
		// Unlike setAt(), there is no range check here: values must exist and controllerIndex must
		// be valid.
		int page = values.items[controllerIndex].selectedIndex;
		Actor[] children = owner.children.toArray(Actor.class);
		for (Actor child : children)
			child.applyGears(controllerIndex, page, tween);
	}

	public ListenerList.Entry<ChangeListener> addListener(ChangeListener listener)
	{
		return listeners.add(listener);
	}

	public void removeListener(ListenerList.Entry<ChangeListener> entry)
	{
		listeners.remove(entry);
	}

	/** Plays the named transition; an unknown name does nothing. */
	public void play(String transitionName)
	{
		for (Transition t : transitions)
			if (t.name.equals(transitionName))
				t.play();
	}

	public void stop(String transitionName)
	{
		for (Transition t : transitions)
			if (t.name.equals(transitionName))
				t.stop();
	}

	/** Stops every transition. */
	public void stop()
	{
		for (Transition t : transitions)
			t.stop();
	}

	public void stopAll()
	{
		stop();
	}
}
