/*
 * Helpers for ripple colors. One turns a possibly null color list into a usable one and, on some
 * platform versions, warns when the default color is transparent while the enabled-and-pressed
 * color is not. The other checks whether a state set is both enabled and active.
 */
package material.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.RestrictTo.Scope;
import androidx.annotation.VisibleForTesting;

/** Class containing useful utilities for dealing with ripple color. */
@RestrictTo(Scope.LIBRARY_GROUP)
public class RippleColorUtils {

  // Private constructor in order to prevent instantiation.
  private RippleColorUtils() {}

  @VisibleForTesting static final String TAG = RippleColorUtils.class.getSimpleName();

  /**
   * Evaluated once, when the class loads.
   */
  public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP;

  private static final int[] enabledPressedStates = {
    android.R.attr.state_enabled, android.R.attr.state_pressed
  };

  /**
   * A null list becomes a fully transparent list. Example: on API 26, a list whose default is
   * transparent but whose pressed color is opaque only logs a warning and is returned unchanged.
   */
  @NonNull
  public static ColorStateList nonNullColorList(@Nullable ColorStateList colorStateList) {
    if (colorStateList != null) {
      if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1
          && Build.VERSION.SDK_INT <= VERSION_CODES.O_MR1
          && Color.alpha(colorStateList.getDefaultColor()) == 0
          && Color.alpha(colorStateList.getColorForState(enabledPressedStates, 0)) != 0) {
        Log.w(
            TAG,
            "Use a non-transparent color for the default color as it will be used to finish"
                + " ripple animations.");
      }
      return colorStateList;
    }
    return ColorStateList.valueOf(Color.TRANSPARENT);
  }

  /** @return Whether the state contains an enabled state and an active state */
  public static boolean hasEnabledActiveState(@NonNull int[] stateSet) {
    boolean enabledStateFound = false;
    boolean activeStateFound = false;
    // Focused, pressed or hovered count as active. Example: {state_enabled, state_pressed} gives
    // true, while {state_pressed} alone or an empty set gives false.
    for (int state : stateSet) {
      switch (state) {
        case android.R.attr.state_enabled:
          enabledStateFound = true;
          break;
        case android.R.attr.state_focused:
        case android.R.attr.state_pressed:
        case android.R.attr.state_hovered:
          activeStateFound = true;
          break;
        default:
          break;
      }
    }
    return enabledStateFound && activeStateFound;
  }
}
