/*
 * Moves a target by a fixed offset from a captured start point. captureOrigin must run before
 * setOffset, because the end point is origin plus offset. At percent 0.5, origin (10, 20) and
 * offset (100, -40) give (60, 0).
 */
package com.calrivio.tween;

public class PositionTween extends Tween
{

    float endX = 0;
    float endY = 0;

    float originX = 0;
    float originY = 0;

    float deltaX = 0;
    float deltaY = 0;

    @Override
    public void captureOrigin()
    {
        originX = target.getX();
        originY = target.getY();
    }

    @Override
    public BaseTween setOffset(float offsetX, float offsetY)
    {
        endX = originX + offsetX;
        endY = originY + offsetY;
        deltaX = offsetX;
        deltaY = offsetY;
        return this;
    }

    @Override
    public void resetToOrigin()
    {
        target.setPosition(originX, originY);
        endX = originX + deltaX;
        endY = originY + deltaY;
    }

    @Override
    protected void interpolate(float percent)
    {
        target.setPosition(originX + deltaX * percent, originY + deltaY * percent);
    }
}
