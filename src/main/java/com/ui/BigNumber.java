/*
 * Holds one double for game amounts and wraps it: every arithmetic and comparison method reads the
 * raw value, and results come back through of(), which builds an instance without parsing. Text
 * passes through parse() and format(). Both use the same unit table, kept in unitName() and
 * unitStep(), so text printed by format() reads back to about the same value.
 */
package com.ui;

/**
 * The game's large-number value (gold, prices, incomes). Arithmetic returns a new instance and
 * leaves this one unchanged; only {@link #set(long)} changes it in place.
 * <p>
 * Text form, as {@link #format()} prints it and {@link #BigNumber(String)} reads it: below 1000 the
 * whole part ("250"); above, the value in steps of 1000 with up to two decimals and a unit
 * suffix: a = 1000, b = 1000^2, ... z = 1000^26, then aa, ab, ... ("1.5a" = 1500, "100s" =
 * 100 * 1000^19).
 * <p>
 * Saved with fastjson, which writes the bean properties {@code value} (from {@link #getValue()})
 * and {@code zero} (from {@link #isZero()}), and read back by {@link JsonObjectReader}, which
 * fills the declared field of the same name, {@code value}; {@code zero} follows from it.
 */
public class BigNumber
{
    /**
     * Each suffix step multiplies by this, so unit step k means 1000^k.
     */
    private static final double UNIT = 1000;

    /**
     * As a double, an amount keeps only about 15 significant digits, so small additions to very
     * large totals can be lost.
     */
    private double value;

    public BigNumber()
    {
    }

    public BigNumber(String text)
    {
        // Null text throws NullPointerException at trim(), and text whose part before the suffix
        // is not a decimal throws NumberFormatException.
        value = parse(text);
    }

    public BigNumber(int value)
    {
        this.value = value;
    }

    public BigNumber(long value)
    {
        this.value = value;
    }

    private static BigNumber of(double value)
    {
        BigNumber n = new BigNumber();
        // Sets the field directly, so results skip parsing and keep the full double.
        n.value = value;
        return n;
    }

    public BigNumber add(BigNumber other)
    {
        return of(value + other.value);
    }

    public BigNumber subtract(BigNumber other)
    {
        return of(value - other.value);
    }

    public BigNumber multiply(int factor)
    {
        return of(value * factor);
    }

    public BigNumber multiply(float factor)
    {
        // The float factor is widened as its float value, so 1.07f enters slightly off 1.07;
        // format() absorbs that error.
        return of(value * factor);
    }

    /**
     * This times base to the power exp, e.g. 100.multiplyPow(2, 3) = 800; a negative exp divides.
     */
    public BigNumber multiplyPow(double base, int exp)
    {
        return of(value * Math.pow(base, exp));
    }

    public BigNumber divide(BigNumber divisor)
    {
        // A zero divisor gives infinity, or NaN when this value is zero too, as double division
        // does.
        return of(value / divisor.value);
    }

    public boolean greaterThan(int n)
    {
        return value > n;
    }

    public boolean greaterOrEqual(BigNumber other)
    {
        return value >= other.value;
    }

    public boolean isLessThan(BigNumber other)
    {
        return value < other.value;
    }

    public boolean isZero()
    {
        return value == 0;
    }

    /**
     * x divided by this: price.ratio(gold) is how many times the gold covers the price.
     */
    public float ratio(BigNumber x)
    {
        // When this value is zero the result is float infinity, or NaN when x is also zero.
        return (float) (x.value / value);
    }

    public void set(long value)
    {
        // Other arithmetic returns new instances, so this is the one change that everyone holding
        // this instance sees.
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }

    public String format()
    {
        // Float config factors (a price coefficient of 1.07f) leave errors near 1e-7 of the value;
        // the relative tolerance absorbs them, so 232 - 107.0000052 prints 125.
        double shown = value * (1 + 1e-6);
        double abs = Math.abs(shown);
        if (abs < UNIT)
        {
            // The cast truncates toward zero, so 999.9 prints 999 and -0.5 prints 0 with no sign.
            return Long.toString((long) shown);
        }
        // The small tolerances absorb the error of the repeated division, so 1000^k read from
        // "1aa" or 100 * 1000^19 read from "100s" print back as "1aa" and "100s".
        int step = 0;
        double mantissa = abs;
        while (mantissa * (1 + 1e-9) >= UNIT)
        {
            mantissa /= UNIT;
            // Example: 1500 leaves the loop with mantissa 1.5 at step 1, and 2,000,000 leaves it
            // with mantissa 2 at step 2.
            step++;
        }
        // Two decimals, cut rather than rounded so the text never shows more than the value
        // (beyond the tolerance).
        long hundredths = (long) Math.floor(mantissa * 100 + 1e-6);
        String digits;
        // Trailing zero decimals are dropped: 100 hundredths prints "1", 150 prints "1.5" and 123
        // prints "1.23".
        if (hundredths % 100 == 0)
        {
            digits = Long.toString(hundredths / 100);
        }
        else if (hundredths % 10 == 0)
        {
            digits = (hundredths / 100) + "." + ((hundredths / 10) % 10);
        }
        else
        {
            digits = (hundredths / 100) + "." + String.format("%02d", hundredths % 100);
        }
        // The sign comes from value because abs dropped it; step is at least 1 here because abs
        // reached 1000.
        return (value < 0 ? "-" : "") + digits + unitName(step);
    }

    @Override
    public String toString()
    {
        return format();
    }

    private static String unitName(int step)
    {
        // Steps 1 to 26 map to a to z; from 27 on, two letters are used: 27 is "aa", 52 is "az"
        // and 53 is "ba".
        if (step <= 26)
        {
            return String.valueOf((char) ('a' + step - 1));
        }
        int i = step - 27;
        return "" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
    }

    private static int unitStep(String unit)
    {
        if (unit.length() == 1)
        {
            return unit.charAt(0) - 'a' + 1;
        }
        // Inverse of unitName(): "aa" gives 27 and "ba" gives 53.
        return 27 + (unit.charAt(0) - 'a') * 26 + (unit.charAt(1) - 'a');
    }

    private static double parse(String text)
    {
        String s = text.trim();
        if (s.isEmpty())
        {
            return 0;
        }
        int end = s.length();
        // Walks back over the trailing letters: "1.5a" stops at end 3, and "250" leaves end at the
        // full length.
        while (end > 0 && Character.isLetter(s.charAt(end - 1)))
        {
            end--;
        }
        // The trailing letters, if any, are the unit suffix; the rest is a plain decimal.
        double number = Double.parseDouble(s.substring(0, end));
        if (end == s.length())
        {
            return number;
        }
        String unit = s.substring(end).toLowerCase();
        // Example: "100s" becomes 100 * 1000^19. Suffixes past "cx" (step 102) overflow the double
        // range to infinity.
        return number * Math.pow(UNIT, unitStep(unit));
    }
}
