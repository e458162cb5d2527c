/*
 * Turns a package file into items and builds actor trees from component records. load reads the
 * header, the string table, the item list and the sprite list, registering images and components
 * as "package/name" and sounds with the audio system. create picks an actor class, and build fills
 * it from the record in fixed passes; each child comes from createChild, which recurses into
 * create for nested components. Every reader here resolves strings through its package's string
 * table, so that table is attached before any string is read.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Reads .fui packages (FairyGUI's binary layout, big-endian) into the root's items and sounds,
 * and builds actors from their component records.
 */
class PackageLoader
{
	/** Reads the package at path: its string table, items and sprites. */
	static void load(UiRoot app, String path)
	{
		FileHandle file = Gdx.files.internal(path);
		byte[] bytes = file.readBytes();
		Reader r = new Reader(bytes);
		r.readInt(); // 'FGUI'
		r.readInt(); // version
		r.readBoolean(); // compressed
		PackageItem.Package pkg = new PackageItem.Package();
		pkg.id = readUTF(r);
		readUTF(r); // name
		// The index table starts after 20 skipped bytes, and every block of the package is sought
		// relative to it.
		r.setPosition(r.getPosition() + 20);
		int indexTable = r.getPosition();

		// The string table is read before the items because readString resolves through
		// r.stringTable.
		r.seek(indexTable, 4);
		String[] strings = new String[r.readInt()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = readUTF(r);
		r.stringTable = pkg.strings = strings;
		// The package is registered under its id so that child records naming it by pkgId can find
		// it in createChild.
		app.packages.put(pkg.id, pkg);

		r.seek(indexTable, 1);
		int count = r.readShort();
		for (int i = 0; i < count; i++)
		{
			int len = r.readInt();
			// Records are length-prefixed, so setPosition(next) skips anything left unread, such
			// as a component's raw bytes.
			int next = r.getPosition() + len;
			PackageItem item = new PackageItem();
			item.owner = pkg;
			item.type = r.readByte();
			item.id = r.readString();
			// For example, package "ui" and item "Btn" give "ui/Btn", which create later cuts back
			// to "Btn".
			item.name = pkg.id + "/" + r.readString();
			r.readString(); // path
			item.file = r.readString();
			r.readBoolean(); // exported
			item.width = r.readInt();
			item.height = r.readInt();
			if (item.type == 0)
			{
				// Option 1 reads a nine-slice grid and option 2 marks tiling; any other value
				// leaves a plain image.
				int scaleOption = r.readByte();
				if (scaleOption == 1)
				{
					item.grid = new Region();
					item.grid.x = r.readInt();
					item.grid.y = r.readInt();
					item.grid.width = r.readInt();
					item.grid.height = r.readInt();
				}
				else if (scaleOption == 2)
					item.tiled = true;
				app.packageItems.items.put(item.name, item);
			}
			else if (item.type == 3)
			{
				item.objectType = ObjectType.values()[r.readByte()];
				int rawLen = r.readInt();
				// The bytes are copied without moving the reader past them; the record's length
				// prefix takes care of that.
				item.data = Arrays.copyOfRange(bytes, r.getPosition(), r.getPosition() + rawLen);
				// Only Button components get an extension here, read from the copied record.
				if (item.objectType == ObjectType.Button)
					item.extension = readButtonExtension(component(item));
				app.packageItems.items.put(item.name, item);
			}
			else if (item.type == 2)
				app.audio.sounds.put(item.name, Gdx.audio.newSound(file.sibling(item.file)));
			pkg.items.put(item.id, item);
			r.setPosition(next);
		}

		r.seek(indexTable, 2);
		// Textures are shared per atlas id only within this call, so each atlas file is loaded
		// once per package load.
		ObjectMap<String, Texture> textures = new ObjectMap<>();
		count = r.readShort();
		for (int i = 0; i < count; i++)
		{
			// Sprite records carry short lengths, unlike the int lengths of item records.
			int len = r.readShort();
			int next = r.getPosition() + len;
			PackageItem item = pkg.items.get(r.readString());
			PackageItem atlas = pkg.items.get(r.readString());
			Texture texture = textures.get(atlas.id);
			if (texture == null)
			{
				texture = new Texture(file.sibling(atlas.file));
				textures.put(atlas.id, texture);
			}
			// Java evaluates arguments left to right, so the four ints reach the constructor in
			// their stored order.
			item.texture = new ImageRegion(texture, r.readInt(), r.readInt(), r.readInt(), r.readInt());
			r.setPosition(next);
		}
	}

	private static String readUTF(Reader r)
	{
		// The length is an unsigned 16-bit count, so a string can take up to 65535 bytes.
		byte[] b = new byte[r.readUnsignedShort()];
		for (int i = 0; i < b.length; i++)
			b[i] = r.readByte();
		return new String(b, StandardCharsets.UTF_8);
	}

	/** A reader over a component's record, with its package's string table. */
	private static Reader component(PackageItem item)
	{
		Reader r = new Reader(item.data);
		r.stringTable = item.owner.strings;
		return r;
	}

	/** Block 6 of a Button component: mode, sound, volume, down effect and its value. */
	private static Extensions.ButtonExtension readButtonExtension(Reader r)
	{
		// A Button record without block 6 gets a null extension.
		if (!r.seek(0, 6))
			return null;
		Extensions.ButtonExtension ext = new Extensions.ButtonExtension();
		ext.mode = r.readByte();
		ext.sound = r.readString();
		r.readFloat(); // volume
		ext.downEffect = r.readByte();
		ext.downEffectValue = r.readFloat();
		return ext;
	}

	/** Creates a component: as the class of the factory named like it, else by its extension. */
	static Actor create(UiRoot app, PackageItem item)
	{
		// For example, "ui/Btn" looks up "Btn". A registered factory wins over the object type,
		// and unknown types get a plain Actor.
		String name = item.name.substring(item.name.lastIndexOf('/') + 1);
		Supplier<Actor> factory = app.config.sceneFactories.get(name);
		Actor actor;
		if (factory != null)
			actor = factory.get();
		else if (item.objectType == ObjectType.Button)
			actor = new Button();
		else if (item.objectType == ObjectType.Label)
			actor = new LabelledControl();
		else if (item.objectType == ObjectType.ProgressBar)
			actor = new ProgressBar();
		else
			actor = new Actor();
		// Whichever class is chosen, build fills it from the same record.
		build(app, actor, item);
		return actor;
	}

	/**
	 * Fills the actor from the component: size and pivot, controllers, children, then groups,
	 * gears, relations and the children's hooks, the home pages, onInit and the transitions; last
	 * setup(item).
	 */
	static void build(UiRoot app, Actor actor, PackageItem item)
	{
		Reader r = component(item);
		r.seek(0, 0);
		actor.setSize(r.readInt(), r.readInt());
		r.readBoolean(); // min/max
		if (r.readBoolean())
			actor.setPivot(r.readFloat(), r.readFloat(), r.readBoolean());

		// An existing controller group is kept and new controllers are added to it.
		if (actor.controllers == null)
			actor.controllers = new ControllerGroup(actor);
		ControllerGroup controllers = actor.controllers;
		if (r.seek(0, 1))
		{
			int count = r.readShort();
			for (int i = 0; i < count; i++)
			{
				int len = r.readShort();
				int start = r.getPosition();
				// Each controller record holds sub-blocks: block 0 has its name, and block 1 its
				// pages and home page.
				r.seek(start, 0);
				ControllerGroup.Controller c = controllers.add(r.readString());
				r.seek(start, 1);
				int pages = r.readShort();
				for (int p = 0; p < pages; p++)
				{
					c.pageIds.add(r.readString());
					c.pageNames.add(r.readString());
				}
				if (r.readByte() == 3)
					c.selectedIndex = Math.max(0, c.pageIds.indexOf(r.readString(), false));
				// Jumping by len rather than by what was read keeps the next record aligned.
				r.setPosition(start + len);
			}
		}

		// All children are created and added first; the later passes revisit their records through
		// starts[i].
		int count = r.seek(0, 2) ? r.readShort() : 0;
		int[] starts = new int[count];
		Actor[] children = new Actor[count];
		JsonValue[] json = new JsonValue[count];
		for (int i = 0; i < count; i++)
		{
			int len = r.readShort();
			starts[i] = r.getPosition();
			Setup setup = new Setup();
			children[i] = createChild(app, item.owner, r, starts[i], setup);
			// The JSON is kept per child and handed to onReadData only after every child has its
			// gears and relations.
			json[i] = setup.extra != null ? setup.extra.json : null;
			actor.addChild(children[i]);
			r.setPosition(starts[i] + len);
		}

		for (int i = 0; i < count; i++)
		{
			if (r.seek(starts[i], 1))
			{
				r.readString(); // tooltips
				// The first string of block 1 is skipped, and groupIndex is stored as read.
				children[i].groupIndex = r.readShort();
			}
		}
		for (int i = 0; i < count; i++)
		{
			if (r.seek(starts[i], 2))
			{
				int gears = r.readShort();
				for (int g = 0; g < gears; g++)
				{
					int len = r.readShort();
					int start = r.getPosition();
					GearData data = new GearData();
					data.readGear(r, start);
					GearController.attach(children[i], data);
					r.setPosition(start + len);
				}
			}
		}
		for (int i = 0; i < count; i++)
		{
			if (r.seek(starts[i], 3))
			{
				ConstraintSpec[] specs = readRelations(r);
				if (specs.length > 0)
				{
					// A child gets a ConstraintSet only when it has at least one relation, and the
					// parent actor is passed along with the specs.
					children[i].constraints = new ConstraintSet(children[i]);
					children[i].constraints.addConstraints(actor, specs);
				}
			}
		}
		for (int i = 0; i < count; i++)
		{
			// onReadData and bindListeners run only after every child has its group, gears and
			// relations.
			children[i].onReadData(json[i]);
			children[i].bindListeners();
		}
		// The actor's own relations are read after its children are fully set up.
		if (r.seek(0, 3))
		{
			ConstraintSpec[] specs = readRelations(r);
			if (specs.length > 0)
			{
				actor.constraints = new ConstraintSet(actor);
				actor.constraints.addConstraints(actor, specs);
			}
		}

		// Gears are applied for every controller before onInit, so onInit sees children in the
		// states of the pages chosen while reading controllers.
		if (controllers.values != null)
			for (int i = 0; i < controllers.values.size; i++)
				controllers.applyGears(i, false);
		actor.onInit();

		if (r.seek(0, 5))
		{
			int transitions = r.readShort();
			for (int i = 0; i < transitions; i++)
			{
				int len = r.readShort();
				int start = r.getPosition();
				controllers.transitions.add(new Transition(actor, r, start));
				r.setPosition(start + len);
			}
			// Auto-play starts only after every transition of the actor has been built.
			for (Transition t : controllers.transitions)
				if (t.autoPlay)
					t.play(t.autoPlayTimes, t.autoPlayDelay);
		}

		// setup runs last, once children, controllers and transitions are in place.
		actor.setup(item);
	}

	private static ConstraintSpec[] readRelations(Reader r)
	{
		// One byte gives the relation count; zero yields an empty array, and callers then make no
		// ConstraintSet.
		ConstraintSpec[] specs = new ConstraintSpec[r.readByte()];
		for (int i = 0; i < specs.length; i++)
		{
			specs[i] = new ConstraintSpec();
			specs[i].readFrom(r);
		}
		return specs;
	}

	/**
	 * Creates the child of the record at start: the actor for its type, set up from its item (a
	 * loader from its url), then given its name, position, size, pivot, scale, alpha, rotation,
	 * visibility, touch and grayed state, then its record applied through applyState. The setup
	 * passed in is filled for the caller.
	 */
	private static Actor createChild(UiRoot app, PackageItem.Package pkg, Reader r, int start, Setup setup)
	{
		// The header fields are read in fixed stored order, and optional ones only when their flag
		// is set.
		r.seek(start, 0);
		ObjectType type = ObjectType.values()[r.readByte()];
		String src = r.readString();
		String pkgId = r.readString();
		r.readString(); // id
		String name = r.readString();
		float x = r.readInt(), y = r.readInt();
		boolean hasSize = r.readBoolean();
		float width = hasSize ? r.readInt() : 0, height = hasSize ? r.readInt() : 0;
		r.readBoolean(); // min/max
		boolean hasScale = r.readBoolean();
		float scaleX = hasScale ? r.readFloat() : 1, scaleY = hasScale ? r.readFloat() : 1;
		r.readBoolean(); // skew
		boolean hasPivot = r.readBoolean();
		float pivotX = hasPivot ? r.readFloat() : 0, pivotY = hasPivot ? r.readFloat() : 0;
		// The anchor flag is stored only with a pivot, and && keeps it from being read otherwise.
		boolean asAnchor = hasPivot && r.readBoolean();
		float alpha = r.readFloat(), rotation = r.readFloat();
		boolean visible = r.readBoolean(), touchable = r.readBoolean(), grayed = r.readBoolean();
		r.readByte(); // blend mode
		r.readByte(); // filter
		String data = r.readString();

		// A record naming another package takes its item from that package, which must already be
		// loaded.
		if (pkgId != null)
			pkg = app.packages.get(pkgId);
		PackageItem item = src != null ? pkg.items.get(src) : null;
		Actor child;
		switch (type)
		{
			case Image:
				// An Image needs its item, because item.grid decides between a nine-slice and a
				// filled image.
				child = item.grid != null ? new NineSliceImage() : new FilledImage();
				child.setup(item);
				break;
			case Loader:
				child = new FilledImage();
				if (r.seek(start, 5))
					child.setIcon(r.readString());
				break;
			case Text:
				child = new TextField();
				break;
			case Group:
				child = new LinkedGroup();
				break;
			case List:
				child = new ListView();
				break;
			case Component:
			case Label:
			case Button:
			case ProgressBar:
				// Nested components recurse through create and build, so their whole subtree
				// exists before this child is positioned.
				child = create(app, item);
				break;
			default:
				child = new Actor();
				break;
		}

		child.name = name;
		child.setPosition(x, y);
		// Without a stored size, the child keeps whatever size setup or build gave it.
		if (hasSize)
			child.setSize(width, height);
		child.setScale(scaleX, scaleY);
		if (hasPivot)
			child.setPivot(pivotX, pivotY, asAnchor);
		child.setAlpha(alpha);
		child.setRotation(rotation);
		child.setVisible(visible);
		child.setTouchable(touchable);
		if (grayed)
		{
			// grayed is set before resolveShader so that the shader choice sees it.
			child.grayed = true;
			child.resolveShader();
		}

		// Only data starting with "{" is parsed as JSON; any other string is dropped.
		if (data != null && data.startsWith("{"))
		{
			setup.extra = new Setup.Extra();
			setup.extra.json = new JsonReader().parse(data);
		}
		setup.x = x;
		setup.y = y;
		switch (type)
		{
			case Image:
				ImageData image = new ImageData();
				image.read(r, start);
				setup.data = image;
				break;
			case Text:
				TextFieldData text = new TextFieldData();
				text.read(r, start);
				setup.data = text;
				break;
			case Group:
				GroupData group = new GroupData();
				group.read(r, start);
				setup.data = group;
				break;
			case Button:
				// Button and Label data follow an object-type byte in block 6, and their readers
				// are handed start.
				if (r.seek(start, 6))
				{
					r.readByte(); // object type
					ButtonData button = new ButtonData();
					button.read(r, start);
					setup.data = button;
				}
				break;
			case Label:
				if (r.seek(start, 6))
				{
					r.readByte(); // object type
					LabelData label = new LabelData();
					label.read(r, start);
					setup.data = label;
				}
				break;
		}
		// applyState gets the type-specific data after the common properties are set; for example,
		// an image's flip and colour come from it.
		child.applyState(setup);
		if (type == ObjectType.List && r.seek(start, 8))
		{
			r.readString(); // default item
			int count = r.readShort();
			for (int i = 0; i < count; i++)
			{
				// Each list item's length counts from just after its own short, so next is that
				// length plus the current position.
				int next = r.readShort();
				next += r.getPosition();
				((ListView) child).addItem(r.readString());
				r.setPosition(next);
			}
		}
		if (type == ObjectType.ProgressBar && r.seek(start, 6))
		{
			r.readByte(); // object type
			// A ProgressBar's initial value follows the object-type byte in block 6.
			child.setValue(r.readFloat());
		}
		return child;
	}
}
