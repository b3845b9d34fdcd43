/*
 * Robolectric shadow that sends AbsSpinner.setSelection(int) back to the framework's own code
 * instead of the shadow's override.
 */
package com.talderex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls its listener on every setSelection, even for the item already
 * selected; Android calls it only when the selection changes, on layout. This keeps Android's way.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {
    /**
     * Robolectric injects the spinner that this shadow is attached to.
     */
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    protected void setSelection(int position) {
        // The @Direct reflector calls the real AbsSpinner method. Calling realSpinner.setSelection
        // here would enter this shadow again and loop.
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
