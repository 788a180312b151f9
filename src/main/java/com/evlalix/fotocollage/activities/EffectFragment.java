/*
 * Builds the effects panel: four horizontal preview lists (filter, frame, light overlay, texture)
 * and a blur seek bar, switched by five bottom tab buttons through a ViewFlipper. Taps and drags
 * go to the CollageProvider callback as setEffectParameter(type, value), with type 1, 2, 4 or 8
 * for the lists and 16 for blur. refreshParameters does the reverse and pulls the provider's
 * current values back into the widgets. onCreateView must run first: initLists in
 * onActivityCreated reads getView(), and showTab needs the tab controller. A callback that arrives
 * later through setCallback triggers the same resync.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

import model.EffectParams;

import util.LogUtil;

public class EffectFragment extends Fragment {
    private static final String TAG = EffectFragment.class.getSimpleName();
    private Button resetButton;
    private SeekBar seekBar;
    private RecyclerView filterList;
    private RecyclerView borderList;
    private RecyclerView overlayList;
    private RecyclerView textureList;
    private TextView hintView;
    private ViewFlipper controlContainer;
    private Context context;
    private CollageProvider callback;
    /**
     * Tab shown by onActivityCreated; setCurrentTab stores only 0 to 4, so this starting value
     * stays until a valid tab is set.
     */
    private int currentTab = 10;
    private BottomButtonController tabController;
    /**
     * The hint text follows every step of the blur slider, but the provider gets one value per
     * drag, sent as type 16 when the touch ends.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            EffectFragment.this.hintView.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (EffectFragment.this.callback != null) {
                EffectFragment.this.callback.setEffectParameter(16, progress);
            }
        }
    };

    /**
     * The context may be null here when the no-argument constructor is used; onAttach replaces it
     * before the lists are built.
     */
    public EffectFragment(Context context, CollageProvider callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * For the framework, which recreates the panel after a restart; it is attached to its editor
     * without a callback until setCallback.
     */
    public EffectFragment() {
        this(null, null);
    }

    /**
     * Each list gets its own effect type and its own sample image as the preview source.
     * refreshParameters then marks the current selections; it returns early on its own if the
     * widgets or callback are missing.
     */
    private void initLists() {
        View v = getView();
        if (v != null) {
            this.filterList = v.findViewById(R.id.filter_RecyclerView);
            setupList(this.filterList, 1, R.mipmap.img_fx_01);
            this.borderList = v.findViewById(R.id.border_RecyclerView);
            setupList(this.borderList, 2, R.mipmap.img_frame_02);
            this.overlayList = v.findViewById(R.id.overlay_RecyclerView);
            setupList(this.overlayList, 4, R.mipmap.img_light_02);
            this.textureList = v.findViewById(R.id.texture_RecyclerView);
            setupList(this.textureList, 8, R.mipmap.img_texture_02);
        }
        refreshParameters();
    }

    /**
     * setProgress(0) updates the hint through onProgressChanged, but it does not reach
     * onStopTrackingTouch, so the provider is told directly.
     */
    private void onResetClicked(View view) {
        this.seekBar.setProgress(0);
        if (this.callback != null) {
            this.callback.setEffectParameter(16, 0);
        }
    }

    /**
     * The old adapter's cache is dropped before the adapter is replaced.
     */
    private void setupList(RecyclerView list, final int effectType, int id) {
        EffectThumbAdapter old = (EffectThumbAdapter) list.getAdapter();
        if (old != null) {
            old.clearCache();
        }
        // The constructor takes focus colour before normal colour, so the pressed colour frames
        // the selected preview and the flipper background colour frames the others.
        EffectThumbAdapter adapter = new EffectThumbAdapter(this.context, id, effectType, R.color.collage_press_color, R.color.collage_bottom_flipper_background_color);
        adapter.setClickListener(new EffectThumbAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (callback != null) {
                    // The list position is the effect value, so tapping the third filter sends
                    // setEffectParameter(1, 2).
                    callback.setEffectParameter(effectType, position);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(adapter);
        list.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Drops the preview caches of all four lists; each preview is rebuilt the next time its row is
     * bound. The lists must already exist, which means initLists has run.
     */
    public void clearCaches() {
        RecyclerView[] views = new RecyclerView[]{this.filterList, this.borderList, this.overlayList, this.textureList};
        for (RecyclerView list : views) {
            EffectThumbAdapter adapter = (EffectThumbAdapter) list.getAdapter();
            if (adapter != null) {
                adapter.clearCache();
            }
        }
    }

    /**
     * Returns the flipper page index, or -1 before onCreateView has found the flipper.
     */
    public int getDisplayedTab() {
        return this.controlContainer != null ? this.controlContainer.getDisplayedChild() : -1;
    }

    /**
     * Tab buttons map to flipper pages 0 to 4, in the same order the buttons are passed to
     * BottomButtonController. Reset asks the provider to clear every effect and then reloads all
     * widgets from it.
     */
    public void onButtonClicked(int id) {
        if (id == R.id.button_fx) {
            showTab(0);
        } else if (id == R.id.button_frame) {
            showTab(1);
        } else if (id == R.id.button_light) {
            showTab(2);
        } else if (id == R.id.button_texture) {
            showTab(3);
        } else if (id == R.id.button_filter_reset) {
            if (this.callback != null) {
                this.callback.resetEffects();
            }
            refreshParameters();
        } else if (id == R.id.button_blur) {
            showTab(4);
            // The hint otherwise changes only when the progress changes, so it is written here
            // from the current value.
            this.hintView.setText(String.valueOf(this.seekBar.getProgress()));
        }
    }

    public void setCallback(CollageProvider callback) {
        this.callback = callback;
        refreshParameters();
    }

    /**
     * Returns early until onCreateView has created the seek bar, and while there is no callback.
     */
    public void refreshParameters() {
        if (this.seekBar == null || this.callback == null) {
            LogUtil.log(2, TAG, "setParameters widget not init");
            return;
        }
        EffectParams params = this.callback.getCurrentParameter();
        // The frame position is read from getCurrentFrameIndex rather than EffectParams;
        // EffectProcessor.setParam stores nothing for type 2.
        int frameIndex = this.callback.getCurrentFrameIndex();
        this.seekBar.setProgress(params.blur);
        int index = 0;
        RecyclerView[] views = new RecyclerView[]{this.filterList, this.borderList, this.overlayList, this.textureList};
        int[] paramsArray = new int[]{params.filter, frameIndex, params.overlay, params.texture};
        // index advances only past lists that have an adapter, so paramsArray lines up with views
        // only while every list has one.
        for (RecyclerView recyclerView : views) {
            EffectThumbAdapter adapter = (EffectThumbAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setSelectedPosition(paramsArray[index]);
                index++;
            }
        }
    }

    /**
     * Does nothing before onCreateView. When tabController.selectButton returns a value of 0 or
     * more the effects reset button is hidden; otherwise it is shown.
     */
    void showTab(int tab) {
        if (this.controlContainer != null) {
            LogUtil.log(0, TAG, "setSelectedTab index " + tab);
            if (this.tabController.selectButton(tab) >= 0) {
                this.resetButton.setVisibility(View.GONE);
            } else {
                this.resetButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Values outside 0 to 4 are ignored. A valid tab is kept for onActivityCreated and is also
     * shown at once if the view already exists.
     */
    public void setCurrentTab(int tab) {
        if (tab >= 0 && tab < 5) {
            this.currentTab = tab;
            if (getView() != null) {
                showTab(tab);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.log(0, TAG, "startEffect onActivityCreated");
        // The lists are built before the stored tab is shown, so the tab page opens with its
        // adapters in place.
        initLists();
        showTab(this.currentTab);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces any context given to the constructor, so the adapters built later receive the
        // attached context.
        this.context = context;
        LogUtil.log(0, TAG, "startEffect onAttach");
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        LogUtil.log(0, TAG, "startEffect onAttachFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log(0, TAG, "startEffect onCreateView");
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        this.hintView = view.findViewById(R.id.seekbar_hint);
        this.resetButton = view.findViewById(R.id.button_filter_reset);
        ((ImageButton) view.findViewById(R.id.button_blur_reset)).setOnClickListener(clicked -> onResetClicked(clicked));
        this.seekBar = view.findViewById(R.id.seek_bar_adjustment);
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);
        this.controlContainer = view.findViewById(R.id.control_container);
        // The button order fixes the tab indices: fx 0, frame 1, light 2, texture 3, blur 4.
        this.tabController = new BottomButtonController(this.context, new FotoBottomButton[]{view.findViewById(R.id.button_fx), view.findViewById(R.id.button_frame), view.findViewById(R.id.button_light), view.findViewById(R.id.button_texture), view.findViewById(R.id.button_blur)}, this.controlContainer);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(0, TAG, "startEffect onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.log(0, TAG, "startEffect onStart");
    }
}
