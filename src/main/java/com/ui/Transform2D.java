/*
 * Holds a 2D affine transform as six floats: x' = scaleX·x + skewX·y + translateX and y' = skewY·x
 * + scaleY·y + translateY. setTransform builds it from position, pivot, scale and rotation angle,
 * and transformPoint and inverseTransformPoint map points forward and back. The overloads without
 * an out vector return the single static TMP, which the next such call on any instance overwrites.
 * copy and clone return a new instance holding the same six values.
 */
package com.ui;

import com.badlogic.gdx.math.Vector2;

public class Transform2D
{
    /**
     * Field defaults make this the identity, but its fields are public and can be changed.
     */
    public static Transform2D IDENTITY = new Transform2D();
	@Override
public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public float scaleX = 1;
	public float skewY = 0;
	public float skewX = 0;
	public float scaleY = 1;
	public float translateX = 0;
	public float translateY = 0;

	
	/**
	 * Shared by every instance's out-less overloads, so callers must copy the result before the
	 * next call.
	 */
	static Vector2 TMP = new Vector2();

	public Vector2 transformPoint(float x, float y, Vector2 out) {
		out.x = this.scaleX * x + this.skewX * y + this.translateX;
		out.y = this.skewY * x + this.scaleY * y + this.translateY;
		return out;
	}

	public Vector2 transformPoint(float x, float y) {
		TMP.x = this.scaleX * x + this.skewX * y + this.translateX;
		TMP.y = this.skewY * x + this.scaleY * y + this.translateY;
		return TMP;
	}
	
	public Vector2 inverseTransformPoint(float x, float y, Vector2 out) {
		// id is 1 over the determinant scaleX·scaleY − skewX·skewY. A zero determinant gives
		// infinite or NaN results. Example: scale 2, no skew, translateX 10, point (30, 0): id
		// 0.25, and x = 15 − 5 = 10, matching forward 2·10 + 10 = 30.
		float id = 1 / (this.scaleX * this.scaleY + this.skewX * -this.skewY);

		out.x = this.scaleY * id * x + -this.skewX * id * y
				+ (this.translateY * this.skewX - this.translateX * this.scaleY)
				* id;

		out.y = this.scaleX * id * y + -this.skewY * id * x
				+ (-this.translateY * this.scaleX + this.translateX
						* this.skewY)
				* id;

		return out;
	}
	
	
	public Vector2 inverseTransformPoint(float x, float y) 
	{
        float id = 1 / (this.scaleX * this.scaleY - this.skewX * this.skewY);

        TMP.x = this.scaleY * id * x - this.skewX * id * y
            + (this.translateY * this.skewX - this.translateX * this.scaleY)
            * id;

        TMP.y = this.scaleX * id * y - this.skewY * id * x
            + (-this.translateY * this.scaleX + this.translateX
                * this.skewY)
            * id;

        return TMP;
    }

	/**
	 * Translation is chosen so the local pivot lands on (x, y) when originAtPivot is true, or on
	 * (x + pivotX, y + pivotY) otherwise. Example: angle 0, scale 2, pivot (5, 5), x and y 0,
	 * originAtPivot false: translate becomes −5, so the pivot stays at (5, 5) and scaling happens
	 * around it.
	 */
	public Transform2D setTransform(final float x, final float y, boolean originAtPivot,
	final float pivotX, final float pivotY,
    final float scaleX, final float scaleY, 
    final float angle) {
		
		// scaleX scales the x axis and scaleY the y axis, both rotated by angle in radians.
		this.scaleX = (float) (scaleX * Math.cos(angle));
		this.skewY = (float) (scaleX * Math.sin(angle));
		this.skewX = (float) (scaleY * -Math.sin(angle));
		this.scaleY = (float) (scaleY * Math.cos(angle));
		
		this.translateX = x - (this.scaleX * pivotX + this.skewX * pivotY);
		this.translateY = y - (this.skewY * pivotX + this.scaleY * pivotY);

		if(!originAtPivot)
		{
			this.translateX += pivotX;
			this.translateY += pivotY;
		}
		

		return this;
	}

	/**
	 * Each of the six values is copied, so later changes to the copy leave this instance
	 * unchanged.
	 */
	public Transform2D copy() {
		Transform2D mat = new Transform2D();
		mat.scaleX = this.scaleX;
		mat.skewY = this.skewY;
		mat.skewX = this.skewX;
		mat.scaleY = this.scaleY;
		mat.translateX = this.translateX;
		mat.translateY = this.translateY;
		return mat;
	}
}
