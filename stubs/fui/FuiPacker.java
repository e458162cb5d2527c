/*
 * Stand-in for the UI editor's publish step: reads the view descriptions (one JSON file per
 * package, src/main/fui/<pkg>.json) and writes what the editor would publish into the build
 * output: <pkg>.fui in FairyGUI's binary package layout (as the com.ui record readers read it),
 * a placeholder atlas <pkg>_atlas0.png (one plain single-colour rectangle per image) and a short
 * silent clip <pkg>_sound_<n>.wav per sound. Names in the JSON (items, controllers, pages,
 * children, eases, sides) are resolved to the ids and indices the format stores; an unknown name
 * stops the build. Usage: FuiPacker <folder of view JSON> <output folder>.
 */
package fui;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FuiPacker {
    private static final List<String> GEAR_TYPES = List.of("display", "xy", "size", "look", "color", "animation", "text", "icon");
    private static final List<String> ALIGN = List.of("left", "center", "right");
    private static final List<String> VALIGN = List.of("top", "middle", "bottom");
    private static final List<String> AUTO_SIZE = List.of("none", "both", "height", "shrink");
    /** ObjectType ordinals. */
    private static final Map<String, Integer> EXTENSIONS = Map.of("Component", 9, "Label", 11, "Button", 12, "ProgressBar", 14);
    private static final Map<String, Integer> CHILD_TYPES = Map.of("image", 0, "graph", 3, "loader", 4, "group", 5, "text", 6, "list", 10);
    /** Transition action types. */
    private static final Map<String, Integer> ACTIONS = Map.of("xy", 0, "size", 1, "scale", 2, "alpha", 4, "rotation", 5, "color", 6, "visible", 8);

    /** A named item of a package: kind 0 image, 2 sound, 3 component; number = index among its kind. */
    static class Item {
        int kind, width, height, extension, number;
        String id, name, pkg;
        JsonValue json;
    }

    static class Pkg {
        String id, file;
        final Map<String, Item> images = new LinkedHashMap<>(), sounds = new LinkedHashMap<>(), components = new LinkedHashMap<>();
    }

    /** A fault in the view JSON; stops the build with its message. */
    static class PackException extends RuntimeException {
        PackException(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        File[] files = new File(args[0]).listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        Map<String, Pkg> pkgs = new LinkedHashMap<>();
        for (File f : files) {
            try {
                Pkg p = read(f);
                pkgs.put(p.id, p);
            } catch (PackException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new PackException(f.getName() + ": " + e);
            }
        }
        File out = new File(args[1]);
        out.mkdirs();
        for (Pkg p : pkgs.values()) {
            FuiPacker packer = new FuiPacker(pkgs, p);
            try {
                packer.write(out);
            } catch (PackException e) {
                throw e;
            } catch (RuntimeException e) {
                throw packer.error(e.toString());
            }
        }
    }

    /** Reads a package's JSON and gives its items the ids i0, i1, ... (images, sounds, components). */
    private static Pkg read(File f) throws IOException {
        Pkg p = new Pkg();
        p.file = f.getName();
        JsonValue root;
        try {
            root = new JsonReader().parse(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new PackException(p.file + ": not valid JSON: " + e.getMessage());
        }
        String base = p.file.substring(0, p.file.length() - 5);
        p.id = root.getString("id", base);
        if (!p.id.equals(base))
            throw new PackException(p.file + ": id '" + p.id + "' is not the file name");
        for (JsonValue v : array(root, "images"))
            add(p, p.images, v.getString("name"), 0, v.getInt("width", 64), v.getInt("height", 64), v);
        for (JsonValue v : array(root, "sounds"))
            add(p, p.sounds, v.asString(), 2, 0, 0, v);
        for (JsonValue v : array(root, "components")) {
            String ext = v.getString("extension", "Component");
            if (!EXTENSIONS.containsKey(ext))
                throw new PackException(p.file + ": component '" + v.getString("name") + "': unknown extension '" + ext + "'");
            add(p, p.components, v.getString("name"), 3, v.getInt("width", 0), v.getInt("height", 0), v).extension = EXTENSIONS.get(ext);
        }
        return p;
    }

    private static Item add(Pkg p, Map<String, Item> map, String name, int kind, int w, int h, JsonValue json) {
        if (map.containsKey(name))
            throw new PackException(p.file + ": item '" + name + "' is declared twice");
        Item item = new Item();
        item.kind = kind;
        item.id = "i" + (p.images.size() + p.sounds.size() + p.components.size());
        item.name = name;
        item.pkg = p.id;
        item.width = w;
        item.height = h;
        item.json = json;
        item.number = map.size();
        map.put(name, item);
        return item;
    }

    private static JsonValue array(JsonValue v, String key) {
        JsonValue a = v.get(key);
        return a == null || a.isNull() ? new JsonValue(JsonValue.ValueType.array) : a;
    }

    // ---- one package ----

    private final Map<String, Pkg> pkgs;
    private final Pkg pkg;
    private final Strings strings = new Strings();
    private final Set<String> dependencies = new LinkedHashSet<>();
    /** Where an error is: file, component, child or transition. */
    private String where;
    /** The controllers and children of the component being written. */
    private List<JsonValue> controllers, children;

    private FuiPacker(Map<String, Pkg> pkgs, Pkg pkg) {
        this.pkgs = pkgs;
        this.pkg = pkg;
        where = pkg.file;
    }

    private void write(File out) throws IOException {
        String atlasId = "i" + (pkg.images.size() + pkg.sounds.size() + pkg.components.size());
        int[][] rects = new int[pkg.images.size()][];
        BufferedImage atlas = pack(rects);

        Buf items = new Buf(strings);
        for (Item i : pkg.images.values()) {
            int len = items.mark32();
            item(items, i, null);
            JsonValue grid = i.json.get("grid");
            if (grid != null) {  // scaleOption 1: nine-slice rect, tileGridIndice 0
                items.u8(1);
                items.i32(grid.getInt(0), grid.getInt(1), grid.getInt(2), grid.getInt(3), 0);
            } else
                items.u8(i.json.getBoolean("tile", false) ? 2 : 0);
            // Every image is published with smoothing on, and no JSON key changes that. The
            // FairyGUI editor, by contrast, writes each image's own smoothing setting.
            items.bool(true);  // smoothing
            items.close32(len);
        }
        for (Item i : pkg.sounds.values()) {
            String file = pkg.id + "_sound_" + i.number + ".wav";
            int len = items.mark32();
            item(items, i, file);
            items.close32(len);
            writeWav(new File(out, file));
        }
        for (Item i : pkg.components.values()) {
            byte[] raw = component(i);
            int len = items.mark32();
            item(items, i, null);
            items.u8(i.extension);
            items.i32(raw.length);
            items.bytes(raw);
            items.close32(len);
        }
        if (atlas != null) {
            int len = items.mark32();
            items.u8(4);
            items.s(atlasId, "atlas0", null, pkg.id + "_atlas0.png");
            items.bool(false);
            items.i32(atlas.getWidth(), atlas.getHeight());
            items.close32(len);
            ImageIO.write(atlas, "png", new File(out, pkg.id + "_atlas0.png"));
        }

        Buf f = new Buf(strings);
        f.i32(0x46475549, 2);
        f.bool(false);
        f.utf(pkg.id);
        f.utf(pkg.id);
        f.bytes(new byte[20]);
        int p0 = f.n;  // index table: 6 blocks, i32 offsets
        f.u8(6);
        f.u8(0);
        f.i32(0, 0, 0, 0, 0, 0);
        f.block32(p0, 0);
        f.i16(dependencies.size());
        for (String d : dependencies)
            f.s(d, d);
        f.block32(p0, 1);
        f.i16(pkg.images.size() + pkg.sounds.size() + pkg.components.size() + (atlas != null ? 1 : 0));
        f.bytes(Arrays.copyOf(items.b, items.n));
        f.block32(p0, 2);
        f.i16(rects.length);
        int k = 0;
        for (Item i : pkg.images.values()) {
            int len = f.mark();
            f.s(i.id, atlasId);
            f.i32(rects[k++]);
            // Sprites are never rotated or trimmed in this stub, so both flags are always false.
            // The FairyGUI editor's atlas packing can rotate sprites and trim their transparent
            // edges, and then sets these flags.
            f.bool(false, false);  // rotated, hasOffset
            f.close(len);
        }
        f.block32(p0, 3);
        f.i16(0);
        f.block32(p0, 5);
        f.i32(0);
        f.block32(p0, 4);  // string table last: it is complete now
        f.i32(strings.list.size());
        for (String s : strings.list)
            f.utf(s);
        Files.write(new File(out, pkg.id + ".fui").toPath(), Arrays.copyOf(f.b, f.n));
    }

    /** Item head: type, id, name, path, file, exported, width, height. */
    private void item(Buf b, Item i, String file) {
        b.u8(i.kind);
        b.s(i.id, i.name, null, file);
        // Every item is marked exported in this stub, whatever the JSON says. The FairyGUI editor
        // writes each resource's own export setting instead.
        b.bool(true);
        b.i32(i.width, i.height);
    }

    /** Shelf packing, tallest first, 1 px gaps; fills rects[image index] = x, y, w, h. */
    private BufferedImage pack(int[][] rects) {
        if (rects.length == 0)
            return null;
        List<Item> list = new ArrayList<>(pkg.images.values()), sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> b.height - a.height);
        int maxWidth = 1024, x = 0, y = 0, shelf = 0, used = 1;
        for (Item i : list)
            maxWidth = Math.max(maxWidth, i.width);
        for (Item i : sorted) {
            if (x > 0 && x + i.width > maxWidth) {
                y += shelf + 1;
                x = 0;
                shelf = 0;
            }
            rects[list.indexOf(i)] = new int[] { x, y, i.width, i.height };
            used = Math.max(used, x + i.width);
            x += i.width + 1;
            shelf = Math.max(shelf, i.height);
        }
        BufferedImage img = new BufferedImage(used, Math.max(1, y + shelf), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int k = 0; k < list.size(); k++) {
            Item i = list.get(k);
            where = pkg.file + ": image '" + i.name + "'";
            String c = i.json.getString("color", null);
            g.setColor(new Color(c != null ? color(c) : (i.name.hashCode() & 0xbfbfbf) | 0x404040));
            g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
        }
        g.dispose();
        return img;
    }

    /** 0.1 s of silence, 16-bit mono PCM at 22050 Hz. */
    private static void writeWav(File file) throws IOException {
        int data = 2205 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(22050).putInt(22050 * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        Files.write(file.toPath(), b.array());
    }

    // ---- component raw data ----

    private byte[] component(Item item) {
        JsonValue c = item.json;
        String at = pkg.file + ": component '" + item.name + "'";
        where = at;
        Buf b = new Buf(strings);
        int t = b.table(7);
        b.block(t, 0);
        b.i32(item.width, item.height);
        b.bool(false);  // hasMinMax
        pivot(b, c.get("pivot"));
        b.bool(false);  // hasMargin
        b.u8(0);        // overflow
        b.bool(false);  // clipSoftness

        controllers = new ArrayList<>();
        for (JsonValue ctrl : array(c, "controllers"))
            controllers.add(ctrl);
        b.block(t, 1);
        b.i16(controllers.size());
        for (JsonValue ctrl : controllers) {
            int len = b.mark();
            int r = b.table(2);
            b.block(r, 0);
            b.s(ctrl.getString("name"));
            b.bool(false);  // autoRadioGroupDepth
            b.block(r, 1);
            JsonValue pages = array(ctrl, "pages");
            b.i16(pages.size);
            for (int i = 0; i < pages.size; i++)
                b.s(String.valueOf(i), pages.get(i).asString());
            JsonValue selected = ctrl.get("selected");
            if (selected == null)
                b.u8(0);
            else {
                b.u8(3);
                b.s(pageId(ctrl, selected));
            }
            b.close(len);
        }

        children = new ArrayList<>();
        for (JsonValue ch : array(c, "children"))
            children.add(ch);
        b.block(t, 2);
        b.i16(children.size());
        for (int i = 0; i < children.size(); i++) {
            int len = b.mark();
            child(b, children.get(i), i, at);
            b.close(len);
        }
        where = at;
        b.block(t, 3);
        relations(b, c);
        b.block(t, 4);
        b.i16(0);
        b.bool(false);  // opaque
        b.i16(-1);      // mask

        b.block(t, 5);
        JsonValue transitions = array(c, "transitions");
        b.i16(transitions.size);
        for (JsonValue tr : transitions) {
            where = at + ", transition '" + tr.getString("name", "") + "'";
            int len = b.mark();
            transition(b, tr);
            b.close(len);
        }
        where = at;

        if (item.extension == 12) {
            JsonValue btn = c.has("button") ? c.get("button") : new JsonValue(JsonValue.ValueType.object);
            b.block(t, 6);
            b.u8(btn.getInt("mode", 0));
            b.s(url(btn.getString("sound", null)));
            b.f32(1);  // volume
            b.u8(btn.getInt("downEffect", 0));
            b.f32(btn.getFloat("downEffectValue", 0.8f));
            b.bool(false);  // downScaled
        }
        return Arrays.copyOf(b.b, b.n);
    }

    private void child(Buf b, JsonValue ch, int index, String at) {
        String name = ch.getString("name", "n" + index);
        where = at + ", child '" + name + "'";
        String type = ch.getString("type", null), pkgId = null, url = null;
        Item src = null;
        int objectType;
        if ("image".equals(type) || "component".equals(type)) {
            src = source(ch, type);
            pkgId = src.pkg.equals(pkg.id) ? null : src.pkg;
            objectType = type.equals("image") ? 0 : src.extension;
        } else if (CHILD_TYPES.containsKey(type))
            objectType = CHILD_TYPES.get(type);
        else
            throw error("unknown child type '" + type + "'");
        Item sized = src;
        if (type.equals("loader")) {
            url = url(ch.getString("src", null));
            sized = url == null || url.isEmpty() ? null : urlItem(url);
        }

        int r = b.table(type.equals("list") ? 9 : 7);
        b.block(r, 0);
        b.u8(objectType);
        b.s(src != null ? src.id : null, pkgId, "n" + index, name);
        b.i32(ch.getInt("x", 0), ch.getInt("y", 0));
        boolean hasSize = sized != null || ch.has("width") || ch.has("height");
        b.bool(hasSize);
        if (hasSize)
            b.i32(ch.getInt("width", sized != null ? sized.width : 0), ch.getInt("height", sized != null ? sized.height : 0));
        b.bool(false);  // hasMinMax
        JsonValue scale = ch.get("scale");
        b.bool(scale != null);
        if (scale != null)
            b.f32(scale.getFloat(0), scale.getFloat(1));
        b.bool(false);  // hasSkew
        pivot(b, ch.get("pivot"));
        b.f32(ch.getFloat("alpha", 1), ch.getFloat("rotation", 0));
        b.bool(ch.getBoolean("visible", true), ch.getBoolean("touchable", true), ch.getBoolean("grayed", false));
        b.u8(0);  // blendMode
        b.u8(0);  // filter
        b.s(ch.getString("data", null));

        b.block(r, 1);
        b.s((String) null);  // tooltips
        String group = ch.getString("group", null);
        int groupIndex = group == null ? -1 : childIndex(group);
        if (groupIndex >= 0 && !"group".equals(children.get(groupIndex).getString("type", null)))
            throw error("'" + group + "' is not a group");
        b.i16(groupIndex);

        b.block(r, 2);
        JsonValue gears = array(ch, "gears");
        b.i16(gears.size);
        for (JsonValue g : gears) {
            int len = b.mark();
            gear(b, g);
            b.close(len);
        }
        b.block(r, 3);
        relations(b, ch);
        if (type.equals("component")) {
            b.block(r, 4);
            b.i16(-1);  // pageController
            b.i16(0);
        }

        String color = ch.getString("color", null);
        switch (type) {
            case "image":  // ImageData: hasColor [colour], flip, fillMethod
                b.block(r, 5);
                optionalColor(b, color);
                b.u8(0);
                b.u8(0);
                break;
            case "loader":  // url, align, valign, fill (scale), shrinkOnly, autoSize, showErrorSign, playing, frame, hasColor, fillMethod
                b.block(r, 5);
                b.s(url);
                b.u8(0);
                b.u8(0);
                b.u8(1);
                b.bool(false, false, false, true);
                b.i32(0);
                optionalColor(b, color);
                b.u8(0);
                break;
            case "group":  // GroupData: layout, lineGap, columnGap
                b.block(r, 5);
                b.u8(0);
                b.i32(0, 0);
                break;
            case "list":  // block 8 as FairyGUI's: default item, count, per item: url, title, selectedTitle, icon, selectedIcon, name
                b.block(r, 5);
                b.i16(0);
                JsonValue items = array(ch, "items");
                if (items.size == 0)
                    break;
                b.block(r, 8);
                b.s((String) null);
                b.i16(items.size);
                for (JsonValue it : items) {
                    Item item = source(it, "component");
                    int len = b.mark();
                    b.s(item.pkg + "/" + item.name, null, null, null, null, null);
                    b.close(len);
                }
                break;
            case "text":  // TextFieldData block 5, then the text in block 6
                b.block(r, 5);
                b.s(ch.getString("font", null));
                b.i16(ch.getInt("fontSize", 24));
                b.i32(rgba(color != null ? color : "#000000"));
                b.u8(choice(ALIGN, ch.getString("align", "left"), "align"));
                b.u8(choice(VALIGN, ch.getString("valign", "top"), "valign"));
                b.i16(3);  // lineSpacing
                b.i16(0);  // letterSpacing
                b.bool(false);  // ubb
                b.u8(choice(AUTO_SIZE, ch.getString("autoSize", "both"), "autoSize"));
                b.bool(false, false, false);  // underline, italic, bold
                b.bool(ch.getBoolean("singleLine", false));
                b.bool(false, false, false);  // hasOutline, hasShadow, templateVars
                b.block(r, 6);
                b.s(ch.getString("text", ""));
                break;
            case "component":
                if (objectType == 9)
                    break;
                b.block(r, 6);
                b.u8(objectType);
                if (objectType == 12) {  // ButtonData
                    b.s(ch.getString("title", null), null, url(ch.getString("icon", null)), null);
                    b.bool(false);  // hasTitleColor
                    b.i32(0);       // titleFontSize
                    String related = ch.getString("relatedController", null);
                    JsonValue page = ch.get("relatedPage");
                    if (page != null && related == null)
                        throw error("relatedPage without relatedController");
                    b.i16(related == null ? -1 : controllerIndex(related));
                    b.s(page == null ? null : pageId(controllers.get(controllerIndex(related)), page), null);
                    b.bool(false, ch.getBoolean("selected", false));  // hasVolume, selected
                } else if (objectType == 11) {  // LabelData
                    b.s(ch.getString("title", null), url(ch.getString("icon", null)));
                    b.bool(false);
                    b.i32(0);
                } else
                    b.f32(ch.getFloat("value", 0));
                break;
        }
    }

    /** What GearData.readGear reads: type, controller, pages with values, default, tween. */
    private void gear(Buf b, JsonValue g) {
        int type = choice(GEAR_TYPES, g.getString("type", null), "gear type");
        int ctrl = controllerIndex(g.getString("controller", null));
        b.u8(type);
        b.i16(ctrl);
        JsonValue pages = g.get("pages");
        if (pages == null || !pages.isObject())
            throw error("gear on '" + g.getString("controller") + "': 'pages' must be an object");
        List<JsonValue> listed = new ArrayList<>();
        for (JsonValue v : pages)
            if (type != 0 || !v.isBoolean() || v.asBoolean())  // display: a page set to false is left out
                listed.add(v);
        // One entry per page of the controller (the gear controllers index their values by page);
        // a page without a value has a null id.
        int pageCount = array(controllers.get(ctrl), "pages").size;
        b.i16(pageCount);
        for (int pi = 0; pi < pageCount; pi++) {
            JsonValue found = null;
            for (JsonValue v : listed)
                if (pageId(controllers.get(ctrl), new JsonValue(v.name)).equals(String.valueOf(pi)))
                    found = v;
            b.s(found == null ? null : String.valueOf(pi));
            if (found != null)
                gearValue(b, type, found);
        }
        if (listed.isEmpty())
            return;
        if (type != 0) {
            JsonValue d = g.get("default");
            b.bool(d != null);
            if (d != null)
                gearValue(b, type, d);
        }
        JsonValue tween = g.get("tween");
        b.bool(tween != null);
        if (tween != null) {
            b.u8(ease(tween.getString("ease", "QuadOut")));
            b.f32(tween.getFloat("duration", 0.3f), tween.getFloat("delay", 0));
        }
    }

    private void gearValue(Buf b, int type, JsonValue v) {
        switch (type) {
            case 1:  // xy
                b.i32(v.getInt(0), v.getInt(1));
                break;
            case 2:  // size: w, h, scaleX, scaleY
                b.i32(v.getInt(0), v.getInt(1));
                b.f32(v.size > 2 ? v.getFloat(2) : 1, v.size > 3 ? v.getFloat(3) : 1);
                break;
            case 3:  // look: alpha, rotation, grayed, touchable
                b.f32(v.getFloat(0), v.size > 1 ? v.getFloat(1) : 0);
                b.bool(v.size > 2 && v.getBoolean(2), v.size <= 3 || v.getBoolean(3));
                break;
            case 4:  // colour, outline colour
                b.i32(rgba(v.asString()), 0xff);
                break;
            case 5:  // animation: playing, frame
                b.bool(v.getBoolean(0));
                b.i32(v.size > 1 ? v.getInt(1) : 0);
                break;
            case 6:
                b.s(v.asString());
                break;
            case 7:
                b.s(url(v.asString()));
                break;
        }
    }

    /** u8 count, then per relation what ConstraintSpec.readFrom reads: i16 target (-1 = parent), u8 n, n x (u8 side, bool percent). */
    private void relations(Buf b, JsonValue owner) {
        JsonValue relations = array(owner, "relations");
        b.u8(relations.size);
        for (JsonValue rel : relations) {
            String target = rel.getString("target", "");
            b.i16(target.isEmpty() ? -1 : childIndex(target));
            JsonValue sides = array(rel, "sides");
            b.u8(sides.size);
            for (JsonValue side : sides) {
                b.u8(ordinal("com.ui.SideType", side.asString(), "side"));
                b.bool(rel.getBoolean("percent", false));
            }
        }
    }

    private void transition(Buf b, JsonValue tr) {
        int r = b.table(2);
        b.block(r, 0);
        b.s(tr.getString("name"));
        b.i32(0);  // options
        b.bool(tr.getBoolean("autoPlay", false));
        b.i32(tr.getInt("autoPlayTimes", 1));
        b.f32(tr.getFloat("autoPlayDelay", 0));
        b.block(r, 1);
        JsonValue items = array(tr, "items");
        b.i16(items.size);
        for (JsonValue it : items) {
            String type = it.getString("type", null), target = it.getString("target", "");
            JsonValue start = it.get("start"), end = it.get("end");
            if (!ACTIONS.containsKey(type))
                throw error("unknown transition item type '" + type + "'");
            if (start == null)
                throw error("transition item without 'start'");
            int len = b.mark();
            int ir = b.table(4);
            b.block(ir, 0);
            b.u8(ACTIONS.get(type));
            b.f32(it.getFloat("time", 0));
            b.i16(target.isEmpty() ? -1 : childIndex(target));
            // Transition items always get a null label in this stub. The FairyGUI editor writes
            // any label set on the item.
            b.s((String) null);  // label
            b.bool(end != null);  // hasTween
            if (end != null) {
                b.block(ir, 1);
                b.u8(ease(it.getString("ease", "QuadOut")));
                b.i32(it.getInt("repeat", 0));
                b.bool(it.getBoolean("yoyo", false));
                b.s((String) null);  // endLabel
                b.f32(it.getFloat("duration", 0));
            }
            b.block(ir, 2);
            actionValue(b, type, start);
            if (end != null) {
                b.block(ir, 3);
                actionValue(b, type, end);
            }
            b.close(len);
        }
    }

    private void actionValue(Buf b, String type, JsonValue v) {
        switch (type) {
            case "xy":
            case "size":
                b.bool(true, true);
                b.f32(v.getFloat(0), v.getFloat(1));
                break;
            case "scale":
                b.f32(v.getFloat(0), v.getFloat(1));
                break;
            case "alpha":
            case "rotation":
                b.f32(v.asFloat());
                break;
            case "color":
                b.i32(rgba(v.asString()));
                break;
            case "visible":
                b.bool(v.asBoolean());
                break;
        }
    }

    private void pivot(Buf b, JsonValue pivot) {
        b.bool(pivot != null);
        if (pivot != null) {
            b.f32(pivot.getFloat(0), pivot.getFloat(1));
            b.bool(pivot.size > 2 && pivot.getBoolean(2));
        }
    }

    private void optionalColor(Buf b, String color) {
        b.bool(color != null);
        if (color != null)
            b.i32(rgba(color));
    }

    // ---- name resolution ----

    /** The image or component named by "src" in the package "pkg" (default: this package). */
    private Item source(JsonValue o, String kind) {
        Pkg p = pkgs.get(o.getString("pkg", pkg.id));
        if (p == null)
            throw error("unknown package '" + o.getString("pkg") + "'");
        Item item = (kind.equals("image") ? p.images : p.components).get(o.getString("src", null));
        if (item == null)
            throw error("unknown " + kind + " '" + o.getString("src", null) + "' in package '" + p.id + "'");
        if (p != pkg)
            dependencies.add(p.id);
        return item;
    }

    /** The first child of the current component with that name. */
    private int childIndex(String name) {
        for (int i = 0; i < children.size(); i++)
            if (name.equals(children.get(i).getString("name", "n" + i)))
                return i;
        throw error("unknown child '" + name + "'");
    }

    private int controllerIndex(String name) {
        for (int i = 0; i < controllers.size(); i++)
            if (controllers.get(i).getString("name").equals(name))
                return i;
        throw error("unknown controller '" + name + "'");
    }

    /** A page name of the controller, else a page index in range, gives the page id (its index). */
    private String pageId(JsonValue ctrl, JsonValue page) {
        String key = page.isString() ? page.asString() : String.valueOf(page.asLong());
        JsonValue pages = array(ctrl, "pages");
        int byName = -1, byIndex = key.matches("\\d{1,4}") && Integer.parseInt(key) < pages.size ? Integer.parseInt(key) : -1;
        for (int i = 0; i < pages.size && byName < 0; i++)
            if (pages.get(i).asString().equals(key))
                byName = i;
        if (byName >= 0 && byIndex >= 0 && byName != byIndex)
            throw error("page '" + key + "' of controller '" + ctrl.getString("name") + "' is both the name of page " + byName + " and an index");
        if (byName < 0 && byIndex < 0)
            throw error("unknown page '" + key + "' of controller '" + ctrl.getString("name") + "'");
        return String.valueOf(byName >= 0 ? byName : byIndex);
    }

    /** A "pkg/name" url must name an item declared in that package; null and "" pass as they are. */
    private String url(String url) {
        if (url != null && !url.isEmpty())
            urlItem(url);
        return url;
    }

    private Item urlItem(String url) {
        int slash = url.indexOf('/');
        Pkg p = slash < 0 ? null : pkgs.get(url.substring(0, slash));
        Item item = null;
        if (p != null)
            for (Map<String, Item> map : List.of(p.images, p.sounds, p.components))
                if (item == null)
                    item = map.get(url.substring(slash + 1));
        if (item == null)
            throw error("unknown url '" + url + "'");
        if (p != pkg)
            dependencies.add(p.id);
        return item;
    }

    private int ease(String name) {
        return ordinal("com.calrivio.tween.EaseType", name, "ease");
    }

    /** The ordinal of the runtime's enum constant of that exact name. */
    private int ordinal(String enumClass, String name, String what) {
        try {
            for (Object e : Class.forName(enumClass).getEnumConstants())
                if (((Enum<?>) e).name().equals(name))
                    return ((Enum<?>) e).ordinal();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw error("unknown " + what + " '" + name + "'");
    }

    private int choice(List<String> names, String name, String what) {
        int i = names.indexOf(name);
        if (i < 0)
            throw error("unknown " + what + " '" + name + "'");
        return i;
    }

    private int color(String s) {
        if (!s.matches("#[0-9a-fA-F]{6}"))
            throw error("colour '" + s + "' is not #rrggbb");
        return Integer.parseInt(s.substring(1), 16);
    }

    /** Colours are stored RRGGBBAA (the readers shift the alpha out). */
    private int rgba(String s) {
        return color(s) << 8 | 0xff;
    }

    private PackException error(String message) {
        return new PackException(where + ": " + message);
    }

    // ---- bytes ----

    /** The package's string table: null is 65534, "" is 65533. */
    static class Strings {
        final List<String> list = new ArrayList<>();
        final Map<String, Integer> index = new HashMap<>();

        int of(String s) {
            if (s == null)
                return 65534;
            if (s.isEmpty())
                return 65533;
            return index.computeIfAbsent(s, k -> {
                list.add(k);
                return list.size() - 1;
            });
        }
    }

    /** Big-endian byte writer with FairyGUI's block tables and length prefixes. */
    static class Buf {
        byte[] b = new byte[256];
        int n;
        final Strings strings;

        Buf(Strings strings) {
            this.strings = strings;
        }

        void u8(int v) {
            if (n == b.length)
                b = Arrays.copyOf(b, n * 2);
            b[n++] = (byte) v;
        }

        void i16(int v) {
            u8(v >> 8);
            u8(v);
        }

        void i32(int... vs) {
            for (int v : vs) {
                i16(v >> 16);
                i16(v);
            }
        }

        void f32(float... vs) {
            for (float v : vs)
                i32(Float.floatToIntBits(v));
        }

        void bool(boolean... vs) {
            for (boolean v : vs)
                u8(v ? 1 : 0);
        }

        void s(String... vs) {
            for (String v : vs)
                i16(strings.of(v));
        }

        void bytes(byte[] vs) {
            for (byte v : vs)
                u8(v);
        }

        void utf(String v) {
            byte[] u = v.getBytes(StandardCharsets.UTF_8);
            i16(u.length);
            bytes(u);
        }

        private void put(int at, int v, int size) {
            for (int i = size - 1; i >= 0; i--, v >>= 8)
                b[at + i] = (byte) v;
        }

        /** A block table of count i16 offsets here; returns its start. */
        int table(int count) {
            int start = n;
            u8(count);
            u8(1);
            for (int i = 0; i < count; i++)
                i16(0);
            return start;
        }

        /** Block index of the table at start begins here. */
        void block(int table, int index) {
            put(table + 2 + 2 * index, check(n - table), 2);
        }

        void block32(int table, int index) {
            put(table + 2 + 4 * index, n - table, 4);
        }

        /** An i16 length placeholder, filled by close. */
        int mark() {
            i16(0);
            return n - 2;
        }

        void close(int mark) {
            put(mark, check(n - mark - 2), 2);
        }

        int mark32() {
            i32(0);
            return n - 4;
        }

        void close32(int mark) {
            put(mark, n - mark - 4, 4);
        }

        private static int check(int offset) {
            if (offset > Short.MAX_VALUE)
                throw new IllegalStateException("record over 32 KB");
            return offset;
        }
    }
}
