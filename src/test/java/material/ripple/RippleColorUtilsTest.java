/*
 * Checks two RippleColorUtils helpers: one replaces a missing ColorStateList, and the other tests
 * a state set for enabled plus an active state.
 */
package material.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RippleColorUtilsTest {

    @Test
    public void nullListBecomesTransparentAndAGivenListIsKept() {
        ColorStateList none = RippleColorUtils.nonNullColorList(null);
        // A null list becomes one whose default colour is fully transparent.
        assertEquals(Color.TRANSPARENT, none.getDefaultColor());
        ColorStateList red = ColorStateList.valueOf(Color.RED);
        // assertSame requires a non-null list to come back as the same instance, not a copy.
        assertSame(red, RippleColorUtils.nonNullColorList(red));
    }

    @Test
    public void enabledActiveStateNeedsBothAnEnabledAndAnActiveState() {
        int enabled = android.R.attr.state_enabled;
        // Pressed, hovered and focused each count as active alongside enabled, in either order.
        assertTrue(RippleColorUtils.hasEnabledActiveState(new int[] {enabled, android.R.attr.state_pressed}));
        assertTrue(RippleColorUtils.hasEnabledActiveState(new int[] {android.R.attr.state_hovered, enabled}));
        assertTrue(RippleColorUtils.hasEnabledActiveState(new int[] {enabled, android.R.attr.state_focused}));
        // Enabled alone, active alone, or enabled with checked are all rejected, so checked is not
        // an active state.
        assertFalse(RippleColorUtils.hasEnabledActiveState(new int[] {enabled}));
        assertFalse(RippleColorUtils.hasEnabledActiveState(new int[] {android.R.attr.state_pressed}));
        assertFalse(RippleColorUtils.hasEnabledActiveState(new int[] {enabled, android.R.attr.state_checked}));
    }
}
