package com.talderex.online.view.imagezoom.easing;

/**
 * Cubic easing functions for animation.
 *
 */
public class Cubic
{
    /**
     * Easing out.
     */
    public static float easeOut(float currentTime, 
    						     float startValue, 
    						     float change, 
    						     float duration)
    {
        // Shifts time into -1..0: zero gives startValue, duration gives startValue + change.
        currentTime = currentTime / duration - 1;
        return change * ((currentTime * currentTime * currentTime) + 1) + startValue;
    }
}
