/*
 * Detects the soft keyboard from layout changes of the window, since no direct event for it is
 * used.
 */
package util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes.
 */
public class ActivityUtil {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown, int height);
    }

    private ActivityUtil() {
    }

    /**
     * Watches the window's visible frame: when it shrinks by more than a sixth of the root view,
     * the keyboard is shown. The listener hears each change once.
     */
    public static void addKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported state, kept per listener; starts hidden, so an open keyboard at the
            // first layout is reported.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                // Example: a 2400 px root with the visible frame ending at 1500 gives 900 px
                // hidden, more than 400, so shown.
                int height = root.getRootView().getHeight() - frame.bottom;
                boolean nowShown = height > root.getRootView().getHeight() / 6;
                if (nowShown != shown) {
                    shown = nowShown;
                    // Height is 0 when the keyboard closes.
                    listener.onKeyboardChanged(shown, nowShown ? height : 0);
                }
            }
        });
    }
}
