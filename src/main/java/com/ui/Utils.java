/*
 * Static helpers shared by the UI code: logging through Gdx or standard output, template, time and
 * number formatting, colour packing, reflective construction and pivot-based placement.
 */
package com.ui;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Small shared helpers: logging, text formatting, colours and reflection.
 */
public class Utils
{
    /** Debug switch, on with the Java system property {@code -Ddebug=true}. */
    public static boolean DEBUG = Boolean.getBoolean("debug");

    /**
     * Logs the arguments joined by spaces; the first one is the tag.
     */
    public static void log(Object... args)
    {
        // With no arguments both tag and message are empty. E.g. log("Net", "ok", 3) logs "ok 3"
        // under the tag Net.
        String tag = args.length > 0 ? String.valueOf(args[0]) : "";
        StringBuilder message = new StringBuilder();
        for (int i = 1; i < args.length; i++)
        {
            if (i > 1)
                message.append(' ');
            // Object arrays print their elements; primitive arrays are not Object[] and print as
            // plain objects.
            message.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : args[i]);
        }
        // Before Gdx.app exists, lines go to standard output.
        if (Gdx.app != null)
            Gdx.app.log(tag, message.toString());
        else
            System.out.println(tag + ": " + message);
    }

    /**
     * Replaces each {@code {i}} in the template by the i-th argument, e.g.
     * {@code formatTemplate("Normal_{0}_{1}", 45, 2)} gives {@code "Normal_45_2"}.
     */
    public static String formatTemplate(String template, Object... args)
    {
        String result = template;
        for (int i = 0; i < args.length; i++)
        {
            // Each index replaces all its placeholders in turn, so text put in by an earlier
            // argument can be replaced by a later one. Placeholders with no argument stay.
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /** Formats seconds as {@code hh:mm:ss}. */
    public static String formatTime(int seconds)
    {
        return formatTime(seconds, "h:m:s");
    }

    /**
     * Formats seconds by a pattern of {@code h}, {@code m} and {@code s} (two digits each) and
     * literal characters. The largest unit in the pattern takes the whole remainder, e.g. 3725
     * seconds with "m:s" give "62:05".
     */
    public static String formatTime(int seconds, String pattern)
    {
        // E.g. 3725 with h:m:s gives hours 1, rest 125, minutes 2 and seconds 5, so the result is
        // 01:02:05. Without h, hours stay 0 and minutes take everything.
        int hours = pattern.indexOf('h') >= 0 ? seconds / 3600 : 0;
        int rest = seconds - hours * 3600;
        int minutes = pattern.indexOf('m') >= 0 ? rest / 60 : 0;
        int secs = rest - minutes * 60;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == 'h')
                appendTwoDigits(sb, hours);
            else if (c == 'm')
                appendTwoDigits(sb, minutes);
            else if (c == 's')
                appendTwoDigits(sb, secs);
            else
                sb.append(c);
        }
        return sb.toString();
    }

    private static void appendTwoDigits(StringBuilder sb, int value)
    {
        // Pads a single digit only; 100 or more prints in full.
        if (value < 10)
            sb.append('0');
        sb.append(value);
    }

    /** Formats a number by a {@link DecimalFormat} pattern such as "0.00". */
    public static String format(String pattern, double value)
    {
        // Locale.ROOT keeps '.' as the decimal separator whatever the device locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    /** Packs channels {r, g, b} (0..255) into 0xRRGGBB. */
    public static int toRgb(short[] rgb)
    {
        // E.g. {255, 128, 0} gives 0xFF8000.
        return (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }

    /** Creates an object through its no-arg constructor, which need not be public. */
    public static <T> T newInstance(Class<T> type)
    {
        try
        {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Allows private and package-private constructors. Any reflective failure becomes a
            // RuntimeException naming the type.
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException("cannot create " + type.getName(), e);
        }
    }

    /** Places the actor so that its pivot stands at (x, y). */
    public static void setPosition(Actor actor, float x, float y)
    {
        Actor.Box box = actor.box;
        // With useAnchor the point is passed on unchanged. Otherwise the anchor share of the size
        // is taken off, e.g. anchorX 0.5, width 100 and x 300 give 250.
        if (box.useAnchor)
            actor.setPosition(x, y);
        else
            actor.setPosition(x - box.anchorX * actor.width, y - box.anchorY * actor.height);
    }
}
