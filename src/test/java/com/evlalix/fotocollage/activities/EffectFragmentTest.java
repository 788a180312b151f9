package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFragmentTest {

    /** Hosts the panel; its buttons reach the fragment through myClickHandler, as in the editors. */
    public static class Host extends FragmentActivity {
        EffectFragment fragment;

        public void myClickHandler(View view) {
            fragment.onButtonClicked(view.getId());
        }
    }

    @Test
    public void tabsThumbnailsAndResetReachTheProvider() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CollageEffectView provider = new CollageEffectView(host, CollageProviderTest.photo(64, 48), 200, 200);
        Bitmap original = provider.createPreview(200, 200);
        host.fragment = new EffectFragment(host, provider);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host.fragment).commitNow();
        View root = host.fragment.requireView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.button_filter_reset).getVisibility());

        int[] tabs = {R.id.button_fx, R.id.button_frame, R.id.button_light, R.id.button_texture};
        int[] lists = {R.id.filter_RecyclerView, R.id.border_RecyclerView, R.id.overlay_RecyclerView, R.id.texture_RecyclerView};
        for (int tab = 0; tab < tabs.length; tab++) {
            root.findViewById(tabs[tab]).performClick();
            assertEquals(tab + 1, host.fragment.getDisplayedTab());
            assertEquals(View.GONE, root.findViewById(R.id.button_filter_reset).getVisibility());
            RecyclerView list = root.findViewById(lists[tab]);
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 200);
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
        }
        assertEquals(2, provider.getCurrentParameter().filter);
        assertEquals(2, provider.getCurrentFrameIndex());
        assertEquals(2, provider.getCurrentParameter().overlay);
        assertEquals(2, provider.getCurrentParameter().texture);
        assertFalse(provider.createPreview(200, 200).sameAs(original));

        root.findViewById(R.id.button_blur).performClick();
        assertEquals(5, host.fragment.getDisplayedTab());
        SeekBar seekBar = root.findViewById(R.id.seek_bar_adjustment);
        seekBar.setProgress(6);
        host.fragment.seekListener.onStopTrackingTouch(seekBar);
        assertEquals(6, provider.getCurrentParameter().blur);
        root.findViewById(R.id.button_blur_reset).performClick();
        assertEquals(0, provider.getCurrentParameter().blur);

        // the open tab's button closes the panel, then reset clears every effect
        root.findViewById(R.id.button_blur).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.button_filter_reset).getVisibility());
        root.findViewById(R.id.button_filter_reset).performClick();
        assertEquals(0, provider.getCurrentParameter().filter);
        assertEquals(0, provider.getCurrentFrameIndex());
        assertTrue(provider.createPreview(200, 200).sameAs(original));
        RecyclerView filters = root.findViewById(R.id.filter_RecyclerView);
        assertEquals(0, ((EffectThumbAdapter) filters.getAdapter()).getSelectedPosition());
    }
}
