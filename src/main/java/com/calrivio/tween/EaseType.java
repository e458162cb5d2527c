/*
 * Maps linear progress to eased progress with one switch over the constants. In curves start slow
 * and Out curves end slow; InOut curves run the In half for t below 0.5 and the Out half above it,
 * each squeezed into half the range. Elastic and Back curves overshoot outside 0..1 on the way.
 */
package com.calrivio.tween;

import com.badlogic.gdx.math.MathUtils;

/**
 * Easing curves. Packages store the ease as an ordinal, so the order of the constants is fixed.
 * apply maps the linear progress t (0..1) to the eased progress (Penner's formulas).
 */
public enum EaseType
{
    Linear, SineIn, SineOut, SineInOut, QuadIn, QuadOut, QuadInOut, CubicIn, CubicOut, CubicInOut,
    QuartIn, QuartOut, QuartInOut, QuintIn, QuintOut, QuintInOut, ExpoIn, ExpoOut, ExpoInOut,
    CircIn, CircOut, CircInOut, ElasticIn, ElasticOut, ElasticInOut, BackIn, BackOut, BackInOut,
    BounceIn, BounceOut, BounceInOut, Custom;

    /**
     * Overshoot of the Back curves: BackIn at t 0.5 gives 0.25 * (2.70158 * 0.5 - 1.70158), about
     * -0.088, a dip below the start.
     */
    private static final float BACK = 1.70158f;

    public float apply(float t)
    {
        switch (this)
        {
            case SineIn: return 1 - MathUtils.cos(t * MathUtils.HALF_PI);
            case SineOut: return MathUtils.sin(t * MathUtils.HALF_PI);
            case SineInOut: return -0.5f * (MathUtils.cos(MathUtils.PI * t) - 1);
            case QuadIn: return t * t;
            case QuadOut: return -t * (t - 2);
            // Both branches give 0.5 at t 0.5 (2 * 0.25, and -0.5 + 2 - 1), so the curve is
            // continuous where it switches.
            case QuadInOut: return t < 0.5f ? 2 * t * t : -2 * t * t + 4 * t - 1;
            case CubicIn: return t * t * t;
            case CubicOut: return 1 + (t - 1) * (t - 1) * (t - 1);
            case CubicInOut: return t < 0.5f ? 4 * t * t * t : 1 + 4 * (t - 1) * (t - 1) * (t - 1);
            case QuartIn: return t * t * t * t;
            case QuartOut: return 1 - (t - 1) * (t - 1) * (t - 1) * (t - 1);
            case QuartInOut: return t < 0.5f ? 8 * t * t * t * t : 1 - 8 * (t - 1) * (t - 1) * (t - 1) * (t - 1);
            case QuintIn: return t * t * t * t * t;
            case QuintOut: return 1 + (t - 1) * (t - 1) * (t - 1) * (t - 1) * (t - 1);
            case QuintInOut: return t < 0.5f ? 16 * t * t * t * t * t : 1 + 16 * (t - 1) * (t - 1) * (t - 1) * (t - 1) * (t - 1);
            // Pinned to 0 because the formula gives 2^-10, about 0.001, at t 0.
            case ExpoIn: return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
            case ExpoOut: return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
            case ExpoInOut:
                if (t == 0 || t == 1) return t;
                return t < 0.5f ? 0.5f * (float) Math.pow(2, 20 * t - 10) : 1 - 0.5f * (float) Math.pow(2, -20 * t + 10);
            // Expects t in 0..1: above 1, 1 - t * t is negative and Math.sqrt returns NaN.
            case CircIn: return 1 - (float) Math.sqrt(1 - t * t);
            case CircOut: return (float) Math.sqrt(1 - (t - 1) * (t - 1));
            case CircInOut:
                return t < 0.5f ? 0.5f * (1 - (float) Math.sqrt(1 - 4 * t * t))
                        : 0.5f * ((float) Math.sqrt(1 - (2 * t - 2) * (2 * t - 2)) + 1);
            case ElasticIn:
                if (t == 0 || t == 1) return t;
                return -(float) Math.pow(2, 10 * (t - 1)) * MathUtils.sin((t - 1.075f) * MathUtils.PI2 / 0.3f);
            case ElasticOut:
                if (t == 0 || t == 1) return t;
                return (float) Math.pow(2, -10 * t) * MathUtils.sin((t - 0.075f) * MathUtils.PI2 / 0.3f) + 1;
            case ElasticInOut:
                if (t == 0 || t == 1) return t;
                // The halves reuse the In and Out curves on 2t and 2t - 1 and scale them into
                // 0..0.5 and 0.5..1.
                return t < 0.5f ? 0.5f * ElasticIn.apply(2 * t) : 0.5f + 0.5f * ElasticOut.apply(2 * t - 1);
            case BackIn: return t * t * ((BACK + 1) * t - BACK);
            case BackOut: return 1 + (t - 1) * (t - 1) * ((BACK + 1) * (t - 1) + BACK);
            case BackInOut: return t < 0.5f ? 0.5f * BackIn.apply(2 * t) : 0.5f + 0.5f * BackOut.apply(2 * t - 1);
            case BounceIn: return 1 - BounceOut.apply(1 - t);
            case BounceOut:
                // Four parabolas; 7.5625 is 2.75 squared, so the first reaches exactly 1 at t = 1
                // / 2.75, and each later one climbs back to exactly 1 at the end of its range.
                if (t < 1 / 2.75f) return 7.5625f * t * t;
                // The t -= is evaluated before the second t is read, so both factors use the
                // shifted value: t 0.5 gives 7.5625 * 0.0455 squared + 0.75, about 0.766.
                if (t < 2 / 2.75f) return 7.5625f * (t -= 1.5f / 2.75f) * t + 0.75f;
                if (t < 2.5f / 2.75f) return 7.5625f * (t -= 2.25f / 2.75f) * t + 0.9375f;
                return 7.5625f * (t -= 2.625f / 2.75f) * t + 0.984375f;
            case BounceInOut: return t < 0.5f ? 0.5f * BounceIn.apply(2 * t) : 0.5f + 0.5f * BounceOut.apply(2 * t - 1);
            default: return t;   // Linear; Custom curves are not stored, so they run linear
        }
    }
}
