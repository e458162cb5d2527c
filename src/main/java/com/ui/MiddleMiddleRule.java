/*
 * Gives YDistanceBase the offset between the two vertical centres.
 */
package com.ui;

class MiddleMiddleRule extends YDistanceBase
{
    @Override
    public float distance(AnchorBox target, AnchorBox owner)
    {
        return target.centerY() - owner.centerY();
    }
}
