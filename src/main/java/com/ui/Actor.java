/*
 * Keeps a UI node's place in the tree, its local geometry and its visual state. The world
 * transform and packed colour are derived lazily at render time. Setters only mark state dirty.
 * validateTransform walks up to the root and recomposes a node when it is dirty or its parent's
 * box.version has moved. render then validates colour against the parent's effective alpha, builds
 * the mesh, draws, sorts the children if needed and recurses. onStage flags, set through
 * enterStage and exitStage, track stage membership, and addChildAt and removeChild keep them in
 * step. The empty methods are override points for subclasses.
 */
package com.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.calrivio.tween.Tween;

import java.util.Comparator;
import java.util.function.Consumer;

/**
 * A node of the UI tree. Position, size, pivot, scale and rotation make up the local transform;
 * the world transform (stage space, y down, design pixels) lives in box.transform and its
 * version changes whenever it or the size changes. Children are drawn in sorting order.
 */
public class Actor
{
	/** The running root. Set when the root is created, so constructors may use it. */
	public static UiRoot app;

	public interface NodeListener
	{
		void onNodeDispose(Actor node);
	}

	public interface SizeListener
	{
		void onSizeChange(Actor node);
	}

	public interface LayoutListener
	{
		void onLayoutChange(Actor node);
	}

	/** The layout box: position, size and pivot, plus the world transform and its version. */
	public static class Box extends AnchorBox
	{
		public int version;
		public final Transform2D transform = new Transform2D();
	}

	/** Render value used by effects such as a button's down effect. */
	public static class RenderState
	{
		public float value = 1;
		public int dirty;
		public int version;
	}

	/**
	 * A lower sortingOrder sorts earlier and is therefore drawn first, underneath higher ones.
	 */
	static final Comparator<Actor> childComparator = (a, b) -> Integer.compare(a.sortingOrder, b.sortingOrder);

	public String name;
	public Actor parent;
	/**
	 * A SnapshotArray, so act can iterate a fixed copy while children are added or removed. The
	 * other methods here read items[0..size) directly.
	 */
	public Array<Actor> children = new SnapshotArray<>(true, 4, Actor.class);
	/**
	 * Created lazily and indexes the first child added under each name. A later child with the
	 * same name is reached only through the linear scan in findDirect.
	 */
	public ObjectMap<String, Actor> namedChildren;
	public ControllerGroup controllers;
	public ConstraintSet constraints;

	/** Gears of this actor; create with the element class so items are typed. */
	public Array<GearController> gears;
	public final Box box = new Box();
	public final RenderState renderState = new RenderState();
	public float x, y, width, height;
	public float maxWidth, maxHeight;
	public boolean visible = true, groupVisible = true, enabled = true, grayed;
	public int groupIndex = -1;
	public TouchListener touchListener;
	public Localizations.Localization boundLocalization;

	public ShaderEntry shader, defaultShader;
	/**
	 * Rebuilt by validateColor when the effective alpha changes. colorDirty is raised with each
	 * rebuild and is not cleared anywhere in this class.
	 */
	public int packedColor = 0xfeffffff;
	public boolean colorDirty = true;
	public int lastFrame = -1;

	protected boolean sortDirty;
	private float scaleX = 1, scaleY = 1, rotation, pivotX, pivotY;
	private boolean pivotAsAnchor;
	private float alpha = 1;
	private int color = 0xffffff;
	private boolean touchable = true;
	private int sortingOrder;
	private boolean transformDirty = true;
	/**
	 * The parent's box.version seen at the last recompose. A root compares against 0.
	 */
	private int parentVersion = -1;
	/**
	 * -1 means not yet computed, or invalidated by setColor; worldAlpha() then falls back to the
	 * local alpha.
	 */
	private float worldAlpha = -1;
	private boolean onStage;
	private Array<Tween> tweens;
	private Array<SizeListener> sizeListeners;
	private Array<LayoutListener> layoutListeners;
	private Array<NodeListener> disposeListeners;
	private Consumer<Actor> removedListener;

	public Actor()
	{
		box.width = 0;
		box.height = 0;
	}

	// ---- tree ----

	public void addChild(Actor child)
	{
		addChildAt(child, children.size);
	}

	public void addChildAt(Actor child, int index)
	{
		// An actor moved between two parents on the stage stays entered: no exit, removal or enter.
		boolean moving = onStage && child.onStage;
		if (moving)
			child.parent.detach(child);
		else if (child.parent != null)
			child.removeFromParent();
		// Indices past the end append.
		children.insert(Math.min(index, children.size), child);
		child.parent = this;
		// Forces the child to recompose against its new parent on the next validate.
		child.transformDirty = true;
		if (child.name != null)
		{
			if (namedChildren == null)
				namedChildren = new ObjectMap<>();
			// A later child with a name already in the map does not replace the first one.
			if (!namedChildren.containsKey(child.name))
				namedChildren.put(child.name, child);
		}
		// The child stays at the given index until the next refreshChildren sorts by sortingOrder.
		sortDirty = true;
		child.onChildAdded(this);
		// Only a child that was not already on the stage gets enterStage, which marks its whole
		// subtree.
		if (onStage && !moving)
			child.enterStage();
	}

	public void removeChild(Actor child)
	{
		// Ignores actors that are not direct children of this actor.
		if (child.parent != this)
			return;
		// The steps run in order: leave the stage, call onRemove, call the removed listener, then
		// unlink. The hook and the listener therefore still see the parent.
		if (child.onStage)
			child.exitStage();
		child.onRemove();
		if (child.removedListener != null)
			child.removedListener.accept(child);
		detach(child);
	}

	/**
	 * Unlinks without any stage or removal callbacks. The name entry is dropped only when it
	 * points at this very child.
	 */
	private void detach(Actor child)
	{
		children.removeValue(child, true);
		if (namedChildren != null && child.name != null && namedChildren.get(child.name) == child)
			namedChildren.remove(child.name);
		child.parent = null;
	}

	public void removeFromParent()
	{
		if (parent != null)
			parent.removeChild(this);
	}

	public Actor getParent()
	{
		return parent;
	}

	/** Finds a descendant by a path of names; null when a step is missing. */
	public Actor getChild(String... path)
	{
		// An empty path returns this actor. For example, getChild("a", "b") finds the child named
		// a and then that child's child named b.
		Actor node = this;
		for (String step : path)
		{
			node = node.findDirect(step);
			if (node == null)
				return null;
		}
		return node;
	}

	private Actor findDirect(String childName)
	{
		if (namedChildren != null)
		{
			Actor a = namedChildren.get(childName);
			if (a != null)
				return a;
		}
		for (int i = 0; i < children.size; i++)
			if (childName.equals(children.items[i].name))
				return children.items[i];
		return null;
	}

	/** Marks the root as entered; the stage that is shown is entered by the root context. */
	void enterStage()
	{
		if (onStage)
			return;
		// onEnter runs on the parent before any child enters.
		onStage = true;
		onEnter();
		for (int i = 0; i < children.size; i++)
			children.items[i].enterStage();
	}

	void exitStage()
	{
		if (!onStage)
			return;
		// Only the flags change here: no hook runs. onRemove is called by removeChild, not by this
		// method.
		onStage = false;
		for (int i = 0; i < children.size; i++)
			children.items[i].exitStage();
	}

	/** Attaches this actor on top of the current scene. */
	public void addToRoot()
	{
		Stage scene = app.getScene();
		// Does nothing without a current scene or when already a direct child of it. Otherwise the
		// actor is appended, so it draws on top among equal sortingOrder.
		if (scene != null && parent != scene)
			scene.addChild(this);
	}

	public void refreshChildren()
	{
		// render calls this just before drawing the children, so sorting is deferred until then.
		if (sortDirty)
		{
			sortDirty = false;
			children.sort(childComparator);
		}
	}

	public void setOnRemovedListener(Consumer<Actor> listener)
	{
		this.removedListener = listener;
	}

	// ---- lifecycle hooks ----

	public void onChildAdded(Actor parent) {}

	public void onReadData(JsonValue json) {}

	public void updateLinks() {}

	public void bindListeners() {}

	protected void onCreate() {}

	protected void onInit() {}

	protected void onEnter() {}

	protected void onRemove() {}

	protected void onShow() {}

	protected void onHide() {}

	protected void onDestroy() {}

	protected void refresh() {}

	public void dispose()
	{
		// Detaches first, then disposes children from last to first, so each removal leaves the
		// lower indices in place.
		removeFromParent();
		for (int i = children.size - 1; i >= 0; i--)
			children.items[i].dispose();
		stopTweens();
		if (constraints != null)
			constraints.dispose();
		if (disposeListeners != null)
		{
			// Copies the listeners so one may unregister during its callback; the list is dropped
			// afterwards so a second dispose notifies no one.
			Object[] items = disposeListeners.toArray();
			for (Object l : items)
				((NodeListener) l).onNodeDispose(this);
			disposeListeners = null;
		}
		onDestroy();
	}

	public void addDisposeListener(NodeListener listener)
	{
		if (disposeListeners == null)
			disposeListeners = new Array<>(NodeListener.class);
		disposeListeners.add(listener);
	}

	public void removeDisposeListener(NodeListener listener)
	{
		if (disposeListeners != null)
			disposeListeners.removeValue(listener, true);
	}

	public void addSizeListener(SizeListener listener)
	{
		if (sizeListeners == null)
			sizeListeners = new Array<>(SizeListener.class);
		sizeListeners.add(listener);
	}

	public void removeSizeListener(SizeListener listener)
	{
		if (sizeListeners != null)
			sizeListeners.removeValue(listener, true);
	}

	public void addLayoutListener(LayoutListener listener)
	{
		if (layoutListeners == null)
			layoutListeners = new Array<>(LayoutListener.class);
		layoutListeners.add(listener);
	}

	public void removeLayoutListener(LayoutListener listener)
	{
		if (layoutListeners != null)
			layoutListeners.removeValue(listener, true);
	}

	// ---- frame ----

	/** Per-frame hook. */
	public void update(float dt) {}

	/** The frame step the root runs: tweens, then the update hook, then the children. */
	public void act(float dt)
	{
		if (tweens != null && tweens.size > 0)
		{
			// Iterates a copy. The contains check skips a tween already removed in this pass, and
			// an update returning true removes that tween.
			Tween[] items = tweens.toArray(Tween.class);
			for (Tween t : items)
			{
				if (tweens.contains(t, true) && t.update(dt))
					tweens.removeValue(t, true);
			}
		}
		update(dt);
		// Children may be added or removed while they act: walk a snapshot.
		SnapshotArray<Actor> list = (SnapshotArray<Actor>) children;
		Actor[] items = list.begin();
		for (int i = 0, n = list.size; i < n; i++)
			if (items[i].parent == this)
				items[i].act(dt);
		list.end();
	}

	public Tween addTween(Tween tween)
	{
		if (tweens == null)
			tweens = new Array<>(Tween.class);
		// Adding a tween that is already present restarts it and moves it to the end instead of
		// holding it twice.
		tweens.removeValue(tween, true);
		tween.start(this);
		tweens.add(tween);
		return tween;
	}

	public void removeTween(Tween tween)
	{
		if (tweens != null)
			tweens.removeValue(tween, true);
	}

	public void stopTweens()
	{
		if (tweens != null)
			tweens.clear();
	}

	// ---- geometry ----

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void setX(float x)
	{
		setPosition(x, this.y);
	}

	public void setY(float y)
	{
		setPosition(this.x, y);
	}

	public void setPosition(Vector2 pos)
	{
		setPosition(pos.x, pos.y);
	}

	public void setPosition(float x, float y)
	{
		// Equal coordinates return early, so neither updateLinks nor any layout listener runs.
		if (this.x == x && this.y == y)
			return;
		this.x = x;
		this.y = y;
		box.x = x;
		box.y = y;
		transformDirty = true;
		updateLinks();
		if (layoutListeners != null)
			for (LayoutListener l : layoutListeners.toArray())
				l.onLayoutChange(this);
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		setSize(width, height);
	}

	public void setSize(float width, float height)
	{
		// Like setPosition this returns early on equal values. Only size listeners are told, not
		// layout listeners.
		if (this.width == width && this.height == height)
			return;
		this.width = width;
		this.height = height;
		box.width = width;
		box.height = height;
		transformDirty = true;
		if (sizeListeners != null)
			for (SizeListener l : sizeListeners.toArray())
				l.onSizeChange(this);
	}

	/** Runs the relations now. */
	public void applyLayout()
	{
		if (constraints != null)
			constraints.applyAll();
		for (int i = 0; i < children.size; i++)
			children.items[i].applyLayout();
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScale(float s)
	{
		setScale(s, s);
	}

	public void setScale(float sx, float sy)
	{
		// There is no equality check: every call marks the transform dirty.
		scaleX = sx;
		scaleY = sy;
		transformDirty = true;
	}

	public float getRotation()
	{
		return rotation;
	}

	/** Degrees. */
	public void setRotation(float degrees)
	{
		rotation = degrees;
		transformDirty = true;
	}

	public void setPivot(float px, float py)
	{
		setPivot(px, py, false);
	}

	/** Pivot in 0..1 of the size; as an anchor, the position is where the pivot stands. */
	public void setPivot(float px, float py, boolean asAnchor)
	{
		pivotX = px;
		pivotY = py;
		pivotAsAnchor = asAnchor;
		box.anchorX = px;
		box.anchorY = py;
		box.useAnchor = asAnchor;
		transformDirty = true;
	}

	public Vector2 getCenter()
	{
		return localToStage(0.5f, 0.5f);
	}

	public void setCenter(float cx, float cy)
	{
		// Example: with no anchor pivot, a size of 100x40 and setCenter(200, 100), the position
		// becomes (150, 80). With an anchor pivot at 0.5 it becomes (200, 100).
		float ax = pivotAsAnchor ? pivotX : 0, ay = pivotAsAnchor ? pivotY : 0;
		setPosition(cx + (ax - 0.5f) * width, cy + (ay - 0.5f) * height);
	}

	/** Places the actor so its position point is at the given stage point. */
	public void setStagePosition(float sx, float sy)
	{
		Vector2 p = new Vector2(sx, sy);
		// Converts through the parent's inverse world transform. Without a parent, stage and local
		// coordinates are the same.
		if (parent != null)
			parent.worldTransform().inverseTransformPoint(sx, sy, p);
		setPosition(p.x, p.y);
	}

	/** The point at fraction (fx, fy) of this actor, in stage space. */
	public Vector2 localToStage(float fx, float fy)
	{
		// With y down, localToStage(1, 1) is the bottom-right corner and (0, 0) the top-left.
		return worldTransform().transformPoint(fx * width, fy * height, new Vector2());
	}

	/** The point at fraction (fx, fy) of the target, in this actor's local space. */
	public Vector2 localPointOf(Actor target, float fx, float fy)
	{
		Vector2 p = target.localToStage(fx, fy);
		return worldTransform().inverseTransformPoint(p.x, p.y, p);
	}

	/** Stage-space point test. */
	public boolean hitTest(float sx, float sy)
	{
		Vector2 p = worldTransform().inverseTransformPoint(sx, sy, new Vector2());
		// A half-open test in local space: x in [0, width) and y in [0, height). A zero width or
		// height never hits.
		return p.x >= 0 && p.y >= 0 && p.x < width && p.y < height;
	}

	/** The world transform, brought up to date through the ancestors. */
	public Transform2D worldTransform()
	{
		validateTransform();
		return box.transform;
	}

	void validateTransform()
	{
		int pv = 0;
		if (parent != null)
		{
			// Recurses to the root first, so every ancestor is current before this node compares
			// versions.
			parent.validateTransform();
			pv = parent.box.version;
		}
		// A clean node is skipped only if its parent has not recomposed since. This is how parent
		// changes reach descendants without walking down.
		if (!transformDirty && pv == parentVersion)
			return;
		transformDirty = false;
		parentVersion = pv;
		Transform2D t = box.transform;
		t.setTransform(x, y, pivotAsAnchor, pivotX * width, pivotY * height, scaleX, scaleY,
				(float) Math.toRadians(rotation));
		if (parent != null)
		{
			Transform2D p = parent.box.transform;
			// Composes parent times local as 2x3 affine matrices. Example: a parent with scale 2
			// at (10, 0) and a child at (5, 5) with scale 1 give the child a world scale of 2 at
			// (2*5+10, 2*5+0) = (20, 10).
			float a = p.scaleX * t.scaleX + p.skewX * t.skewY;
			float b = p.skewY * t.scaleX + p.scaleY * t.skewY;
			float c = p.scaleX * t.skewX + p.skewX * t.scaleY;
			float d = p.skewY * t.skewX + p.scaleY * t.scaleY;
			float tx = p.scaleX * t.translateX + p.skewX * t.translateY + p.translateX;
			float ty = p.skewY * t.translateX + p.scaleY * t.translateY + p.translateY;
			t.scaleX = a;
			t.skewY = b;
			t.skewX = c;
			t.scaleY = d;
			t.translateX = tx;
			t.translateY = ty;
		}
		// Bumping the version is what makes children recompose on their next validate.
		box.version++;
	}

	// ---- visual state ----

	public float getAlpha()
	{
		return alpha;
	}

	public void setAlpha(float alpha)
	{
		// Needs no invalidation, because validateColor compares the new alpha product with the
		// cached one.
		this.alpha = alpha;
	}

	/** Tint colour 0xRRGGBB. */
	public void setColor(int rgb)
	{
		color = rgb & 0xffffff;
		// Resetting worldAlpha makes the next validateColor rebuild packedColor with the new tint.
		worldAlpha = -1;
	}

	public int getColor()
	{
		return color;
	}

	/** Brings packedColor (ABGR float bits, alpha masked below 1) up to date with the alpha chain. */
	void validateColor(float parentAlpha)
	{
		// Example: a parentAlpha of 0.5 times an alpha of 0.5 gives 0.25, stored as the alpha byte
		// (int)(0.25*255) = 63. Alphas above 1 clamp to 255.
		float a = parentAlpha * alpha;
		if (a == worldAlpha)
			return;
		worldAlpha = a;
		packedColor = Color.toIntBits((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff,
				(int) (Math.max(0, Math.min(1, a)) * 255)) & 0xfeffffff;
		colorDirty = true;
	}

	float worldAlpha()
	{
		return worldAlpha < 0 ? alpha : worldAlpha;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setTouchable(boolean touchable)
	{
		this.touchable = touchable;
	}

	public boolean isTouchable()
	{
		return touchable;
	}

	public void enableTouch()
	{
		setTouchable(true);
	}

	public void setEnabled(boolean value)
	{
		onEnabledChange(value);
	}

	/** Applies the enabled state: a disabled actor is grayed and takes no touch. */
	public void onEnabledChange(boolean value)
	{
		// resolveShader lets subclasses pick a gray shader. Disabling also cancels any touch this
		// actor holds.
		enabled = value;
		grayed = !value;
		resolveShader();
		if (!value && app != null)
			app.cancelTouch(this);
	}

	public int getSortingOrder()
	{
		return sortingOrder;
	}

	public void setSortingOrder(int order)
	{
		sortingOrder = order;
		// Marks only the parent; the new order takes effect at the parent's next refreshChildren.
		if (parent != null)
			parent.sortDirty = true;
	}

	/** Named shader effect; "null" or null goes back to the plain shader. */
	public void setEffect(String effect)
	{
		defaultShader = effect == null || effect.equals("null") ? null : app.renderer.getShader(effect);
		resolveShader();
	}

	public float getValue()
	{
		return 0;
	}

	public void setValue(float value) {}

	/** Shows the text in the "title" child (a text field, or a component with its own title). */
	public void setTitle(String title)
	{
		Actor child = getChild("title");
		// A title child that is not a TextField gets setTitle in turn, so each nested component
		// looks for its own "title" child.
		if (child instanceof TextField)
			((TextField) child).setText(title);
		else if (child != null)
			child.setTitle(title);
	}

	public String getTitle()
	{
		Actor child = getChild("title");
		if (child instanceof TextField)
			return ((TextField) child).getText();
		return child != null ? child.getTitle() : null;
	}

	public void setIcon(String icon) {}

	public String getIcon()
	{
		return null;
	}

	public boolean applyLocalization(Localizations.Localization localization, boolean store)
	{
		return false;
	}

	/** A bound localization; the language is set once at the start, so nothing re-applies it. */
	public void registerLocalization()
	{
	}

	// ---- touch ----

	public void addTouchListener(TouchListener listener)
	{
		addTouchListener(listener, false);
	}

	/** With enable set, touch is turned on as well. */
	public void addTouchListener(TouchListener listener, boolean enable)
	{
		// Replaces any earlier listener, since only one is held.
		touchListener = listener;
		if (enable)
			setTouchable(true);
	}

	// ---- construction hooks ----

	void setup(PackageItem item) {}

	void applyState(Setup setup)
	{
		if (setup == null)
			return;
		setPosition(setup.x, setup.y);
	}

	// ---- render hooks: the root calls updateMesh then draw for every visible actor ----

	public void updateMesh() {}

	public void draw(RenderPipeline pipeline) {}

	protected void resolveShader() {}

	public void setBlendMode(BlendMode mode) {}

	/** Brings transform and colour up to date and draws this actor and its children. */
	void render(RenderPipeline pipeline, float parentAlpha)
	{
		// A hidden node skips its whole subtree, including validation.
		if (!visible || !groupVisible)
			return;
		validateTransform();
		validateColor(parentAlpha);
		updateMesh();
		draw(pipeline);
		// Sorting happens after this actor draws and before its children draw.
		refreshChildren();
		// Children receive this node's effective alpha, so alpha multiplies down the tree: 0.5
		// under 0.5 renders at 0.25.
		float a = worldAlpha();
		for (int i = 0; i < children.size; i++)
			children.items[i].render(pipeline, a);
	}

	/** Counts this actor and its descendants. */
	int countNodes()
	{
		// Example: an actor with two leaf children and one grandchild counts 4.
		int n = 1;
		for (int i = 0; i < children.size; i++)
			n += children.items[i].countNodes();
		return n;
	}

	/** Applies the gears that follow the given controller of the parent component. */
	void applyGears(int controllerIndex, int pageIndex, boolean tween)
	{
		if (gears == null)
			return;
		// Only gears bound to the given controller index run; the others are left as they are.
		for (int i = 0; i < gears.size; i++)
		{
			GearController g = gears.items[i];
			if (g.controllerIndex == controllerIndex)
				g.apply(this, parent, pageIndex, tween);
		}
	}

	/** Natural size of the image before scaling (FilledImage, NineSliceImage). */
	public float baseWidth, baseHeight;

	/** Builds this actor's content from the package component at url ("pkg/name"). */
	public void loadComponent(String url)
	{
		PackageLoader.build(app, this, app.packageItems.get(url));
	}

	/** Creates the component at url and adds it as a child. */
	public Actor createChild(String url)
	{
		Actor child = app.createObject(url);
		addChild(child);
		return child;
	}

	/** Plays the component's first transition. */
	public void play()
	{
		// Does nothing when there are no controllers or no transitions.
		if (controllers != null && controllers.transitions.size > 0)
			controllers.transitions.first().play();
	}

	/** Shifts the position by (dx, dy). */
	public void moveBy(float dx, float dy)
	{
		setPosition(x + dx, y + dy);
	}
}
