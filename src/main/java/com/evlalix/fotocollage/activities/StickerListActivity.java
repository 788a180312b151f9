/*
 * Lets the user pick stickers packaged in the app's assets. Each entry under the sticker asset
 * folder becomes a category shown in a navigation drawer. Tapping a category closes the drawer and
 * fills a four-column grid, where a tap toggles a sticker's selected flag and refreshes the count
 * in the title. On create, LoadStickersTask shows a progress dialog, fills the category list, then
 * calls initAdapters, which opens the first category. Selection is stored on the StickerItem
 * objects in the shared list, so it survives switching categories. Done returns every selected
 * sticker as the imgSticker extra with RESULT_OK, or shows a toast if none is selected.
 */
package com.evlalix.fotocollage.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import stickers.StickerCategory;
import stickers.StickerItem;

public class StickerListActivity extends AppCompatActivity {

    /**
     * loadStickers fills this list, and CategoryAdapter holds the same instance, so it sees the
     * loaded categories without any copy.
     */
    private final ArrayList<StickerCategory> stickers = new ArrayList<>();
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView stickerList;
    private RecyclerView navRecyclerView;
    private CategoryAdapter categoryAdapter;
    private TextView titleText;
    private DrawerLayout drawerLayout;
    private ImageView drawerToggleButton;

    /**
     * This runs from onPostExecute, after loading, so the adapter counts the full list on its
     * first layout. Nothing notifies it of later changes to the list.
     */
    private void initAdapters() {
        categoryAdapter = new CategoryAdapter(this, stickers);
        navRecyclerView.setAdapter(categoryAdapter);
        // Deferred so the nav list has laid out and bound position 0 first. With no category, or
        // none bound yet, findViewHolderForAdapterPosition returns null and nothing opens.
        new Handler().postDelayed(this::selectFirstCategory, 1);
    }

    private void selectFirstCategory() {
        RecyclerView.ViewHolder viewHolder = navRecyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder != null) {
            viewHolder.itemView.performClick();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * getSelectedStickers rebuilds its list on each call by scanning all categories, so the two
     * calls here build two equal lists.
     */
    private void onDoneClicked(View view) {

        if (categoryAdapter.getSelectedStickers().size() > 0) {
            Intent data = new Intent();
            // The ArrayList goes in as a Serializable extra, so every StickerItem in it must be
            // serializable when the intent is delivered.
            data.putExtra("imgSticker", categoryAdapter.getSelectedStickers());
            setResult(Activity.RESULT_OK,data);
            finish();
        } else {
            Toast.makeText(this,R.string.select_atleast_one_stricker,Toast.LENGTH_SHORT).show();
        }

    }

    private void onDrawerButtonClicked(View view) {
        // Opens the drawer from the start edge with animation. The drawer toggle's callbacks then
        // hide this button.
        drawerLayout.openDrawer(Gravity.START, true);
    }

    private void setupDrawerToggle() {
        // Opening the drawer hides the custom toggle button, and closing it shows the button
        // again. Both callbacks redraw the title with the current selection count.
        drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        drawerToggleButton.setVisibility(View.VISIBLE);
                        titleText.setText(String.format(getString(R.string.item_selected), categoryAdapter.getSelectedStickers().size()));
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        drawerToggleButton.setVisibility(View.GONE);
                        titleText.setText(String.format(getString(R.string.item_selected), categoryAdapter.getSelectedStickers().size()));
                        invalidateOptionsMenu();
                    }
                };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its indicator can adjust.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sticker_list_activity);
        navRecyclerView = findViewById(R.id.navRecylerView);
        navRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawerLayout = findViewById(R.id.drawer_layout);
        titleText = findViewById(R.id.txtTitleText);
        stickerList = findViewById(R.id.stickerList);
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(this::onBackClicked);
        ((ImageView) findViewById(R.id.imgDone)).setOnClickListener(this::onDoneClicked);
        drawerToggleButton = findViewById(R.id.drawerToggle);
        drawerToggleButton.setOnClickListener(this::onDrawerButtonClicked);
        // The toggle must exist before onPostCreate calls syncState and before any configuration
        // change reaches onConfigurationChanged.
        setupDrawerToggle();
        // doInBackground posts loadStickers back to the main thread, and onPostExecute is also
        // delivered there afterward. Both are queued on the main thread in that order, so the list
        // is filled before initAdapters runs.
        new LoadStickersTask( this).execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer state once the activity has restored its
        // state.
        drawerToggle.syncState();
    }

    public void loadStickers() {
        try {
            // Each entry under assets/sticker is taken as a category folder. For example, files
            // sticker/animals/icon.png and sticker/animals/cat.png give a category named animals,
            // with icon path animals/icon.png and one sticker at animals/cat.png. These paths are
            // relative to sticker/.
            String[] categories = getAssets().list("sticker");
            for (String category : categories) {

                StickerCategory stickerCategory = new StickerCategory();
                stickerCategory.setName(category);

                ArrayList<StickerItem> stickerItems = new ArrayList<>();
                for (String sticker : getAssets().list("sticker/" + category)) {
                    // icon.png is the category icon, every other file is a sticker
                    if (sticker.equals("icon.png")) {
                        stickerCategory.setIconPath(category + "/" + sticker);
                    } else {
                        StickerItem stickerItem = new StickerItem();
                        stickerItem.setPath(category + "/" + sticker);
                        stickerItems.add(stickerItem);
                    }
                }
                stickerCategory.setStickers(stickerItems);
                // A category is added even when it has no sticker files.
                stickers.add(stickerCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private final ArrayList<StickerCategory> categories;
        private final LayoutInflater inflater;

        CategoryAdapter(Context context, ArrayList<StickerCategory> items) {
            inflater = LayoutInflater.from(context);
            categories = items;
        }

        /**
         * A new StickerAdapter is made on every tap. Checked states come back because they are
         * stored on the items themselves.
         */
        private void onCategoryClicked(StickerCategory category, View v) {
            drawerLayout.closeDrawer(Gravity.START, true);
            stickerList.setAdapter(new StickerAdapter(StickerListActivity.this, category));
        }

        /**
         * Scans the activity's stickers field, the same list this adapter holds. The result is in
         * category order, then in asset listing order within each category.
         */
        public ArrayList<StickerItem> getSelectedStickers() {
            ArrayList<StickerItem> selected = new ArrayList<>();
            for (int i = 0; i < stickers.size(); i++) {
                for (int j = 0; j < stickers.get(i).getStickers().size(); j++) {
                    if (stickers.get(i).getStickers().get(j).isSelected()) {
                        selected.add(stickers.get(i).getStickers().get(j));
                    }
                }
            }

            return selected;
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder,  int i) {
            StickerCategory category = categories.get(i);
            Picasso.get().load("file:///android_asset/sticker/" + category.getIconPath()).into(holder.icon);
            holder.name.setText(category.getName());
            // The listener is set again on each bind, so a recycled row opens the category it is
            // now showing.
            holder.itemView.setOnClickListener((v) -> onCategoryClicked(category, v));
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView name;

            CategoryViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imgCategoriIcon);
                name = itemView.findViewById(R.id.textCategoryName);
            }

        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent,  int viewType) {
            View view = inflater.inflate(R.layout.navigation_list_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

    }

    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {


        private final LayoutInflater inflater;
        private final StickerCategory category;

        StickerAdapter(Context context, StickerCategory category) {
            inflater = LayoutInflater.from(context);
            this.category = category;
        }

        /**
         * The item's flag is the real state. The checkbox is updated directly here, with no
         * adapter notify.
         */
        private void onStickerClicked(StickerItem stickerItem, StickerViewHolder holder, View view) {
            final boolean selected = !stickerItem.isSelected();
            stickerItem.setSelected(selected);
            holder.checkBox.setChecked(selected);
            updateTitle();
        }

        void updateTitle() {
            // The title is only updated once the category adapter exists, because it does the
            // counting.
            if (categoryAdapter != null) {
                titleText.setText(String.format(getString(R.string.item_selected), categoryAdapter.getSelectedStickers().size()));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder,  int i) {
            StickerItem stickerItem = category.getStickers().get(i);
            Picasso.get().load("file:///android_asset/sticker/" + stickerItem.getPath()).into(holder.image);
            // Recycled rows would keep another sticker's check mark, so the checkbox is reset from
            // the item on every bind.
            holder.checkBox.setChecked(stickerItem.isSelected());
            holder.itemView.setOnClickListener((v) -> onStickerClicked(stickerItem, holder, v));

        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,  int viewType) {
            View view = inflater.inflate(R.layout.sticker_list_item, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return category.getStickers().size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            CheckBox checkBox;

            StickerViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.stickerItem);
                checkBox = itemView.findViewById(R.id.checkboxSelect);
            }

        }

    }

    /**
     * Static, and holds only a weak reference, so a running task does not keep the activity in
     * memory. Each step checks that the activity still exists.
     */
    static class LoadStickersTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<StickerListActivity> activityRef;
        private ProgressDialog progressDialog;

        public LoadStickersTask(StickerListActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StickerListActivity stickerListActivity = activityRef.get();
            if (stickerListActivity != null) {
                // Loading reads assets and fills the activity's list, and it is run on the UI
                // thread rather than in this background method.
                stickerListActivity.runOnUiThread(stickerListActivity::loadStickers);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // progressDialog is null if the activity was already gone in onPreExecute.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            StickerListActivity stickerListActivity = activityRef.get();
            if (stickerListActivity != null) {
                stickerListActivity.initAdapters();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StickerListActivity context = activityRef.get();
            if (context == null) return;

            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        }
    }

}
