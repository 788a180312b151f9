/*
 * Lets the user pick stickers from categories bundled under the sticker assets folder and returns
 * the chosen ones to the caller. onCreate wires the views and drawer. An AsyncTask then shows a
 * progress dialog while loadStickers scans the assets into the categories list, after which
 * initNavigation attaches CategoryAdapter to the drawer list and simulates a tap on the first row.
 * Tapping a category puts a fresh StickerAdapter for it in the grid; tapping a sticker flips the
 * selected flag on its StickerItem. Because selection lives on the items, it survives switching
 * categories, and getSelectedStickers gathers it across all categories for the title and the done
 * result.
 */
package com.evlalix.fotocollage.activities;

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
import stickers.StickerCategory;
import stickers.StickerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StrickerListActivity extends AppCompatActivity {

    private RecyclerView navRecyclerView;
    RecyclerView stickerListView;
    private DrawerLayout drawerLayout;
    ImageView backButton;
    ImageView doneButton;
    ImageView drawerToggleButton;
    TextView titleText;

    /**
     * Filled by loadStickers and shared by reference with CategoryAdapter, so the adapter must be
     * created only after loading; nothing here clears the list before a load.
     */
    ArrayList<StickerCategory> categories = new ArrayList<>();

    /**
     * Called from onPostExecute once the list is filled. The first-row tap is posted with a 1 ms
     * delay so the pending layout pass can create the row first; if no row exists yet, nothing
     * opens and the grid stays empty until the user picks a category.
     */
    private void initNavigation() {
        categoryAdapter = new CategoryAdapter(this, categories);

        // устанавливаем адаптер
        navRecyclerView.setAdapter(categoryAdapter);

        // открываем первую категорию
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // null with no category, or none laid out yet
                RecyclerView.ViewHolder first = navRecyclerView.findViewHolderForAdapterPosition(0);
                if (first != null) {
                    first.itemView.performClick();
                }
            }
        },1);

    }
/**
 * Assigned in setupDrawer, which onCreate calls before onPostCreate or a configuration change
 * touches it.
 */
private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Both callbacks refresh the selection count in the title and toggle the drawer button: it is
     * hidden while the drawer is open and shown again once it closes. They read categoryAdapter,
     * which initNavigation assigns after loading.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close){

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                drawerToggleButton.setVisibility(View.VISIBLE);
                titleText.setText(String.format(getString(R.string.item_selected),categoryAdapter.getSelectedStickers().size()));
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerToggleButton.setVisibility(View.GONE);
                titleText.setText(String.format(getString(R.string.item_selected), categoryAdapter.getSelectedStickers().size()));
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Enable ActionBarDrawerToggle
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // setDrawerListener replaces any earlier listener rather than adding another one.
        drawerLayout.setDrawerListener(mDrawerToggle);
    }


    /**
     * Each entry directly under sticker is a category folder, and each file in it is a sticker
     * except icon.png, which becomes the category icon. Paths are relative to sticker: a folder
     * animals holding icon.png and cat.png yields icon path animals/icon.png and one sticker
     * animals/cat.png. The adapters later prepend the asset URL. A folder without icon.png leaves
     * the icon path unset. An exception stops the scan but keeps the categories already added.
     */
    public void loadStickers() {
        try {
            final String[] categoryNames = getAssets().list("sticker");

            for (int k = 0; k < categoryNames.length; k++) {


                String[] catalogeItems = getAssets().list("sticker/" + categoryNames[k]);
                StickerCategory category = new StickerCategory();
                category.setName(categoryNames[k]);

                ArrayList<StickerItem> catItems = new ArrayList<>();
                for (int i = 0; i < catalogeItems.length; i++) {
                    if (catalogeItems[i].equals("icon.png")) {
                        category.setIconPath(categoryNames[k] + "/" + catalogeItems[i]);
                    } else {
                        StickerItem stickerItem = new StickerItem();
                        stickerItem.setPath(categoryNames[k] + "/" + catalogeItems[i]);
                        catItems.add(stickerItem);
                    }
                }
                category.setStickers(catItems);
                categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the framework throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.sticker_list_activity);


        ///настройка RecyrlerView на боковой панели навигаци
        navRecyclerView = (RecyclerView) findViewById(R.id.navRecylerView);
        //для ресайклера нужно задать менеджер компоновки LayoutManager, который позиционирует элементы
        // LinearLayoutManager выполняет позициоинирование в виде линейного списка.
        navRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        backButton = (ImageView) findViewById(R.id.imgBack);
        doneButton = (ImageView) findViewById(R.id.imgDone);
        drawerToggleButton = (ImageView) findViewById(R.id.drawerToggle);
        titleText = (TextView) findViewById(R.id.txtTitleText);

        stickerListView = (RecyclerView) findViewById(R.id.stickerList);
        // Four-column grid; it has no adapter until a category is tapped.
        stickerListView.setLayoutManager(new GridLayoutManager(this,4));
        /// настройка слушателей событий
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done needs at least one selection across all categories. The ArrayList goes into
                // the result as a Serializable extra under imgSticker, so the caller reads it back
                // with getSerializableExtra.
                if(categoryAdapter.getSelectedStickers().size()>0){
                    Intent stickerSelectedResult = new Intent();
                    stickerSelectedResult.putExtra("imgSticker", categoryAdapter.getSelectedStickers() );

                   setResult(RESULT_OK, stickerSelectedResult);
                    finish();
                }
                else {
                    Toast.makeText(StrickerListActivity.this, R.string.select_atleast_one_stricker,Toast.LENGTH_SHORT).show();
                }

            }
        });
        drawerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START,true);
            }
        });

        setupDrawer();


        // The dialog is shown before the load and dismissed after it. doInBackground posts
        // loadStickers to the main thread with runOnUiThread, so the scan runs there. The result
        // delivery is queued behind that post on the same thread, so initNavigation sees the
        // filled list.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(StrickerListActivity.this);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadStickers();
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                initNavigation();
            }
        }.execute();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows one category's stickers in the grid. A new instance is made on each category tap, and
     * it reads and writes selection directly on that category's StickerItem objects.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private final LayoutInflater inflater;
        private final StickerCategory category;

        StickerAdapter(Context context, StickerCategory category) {
            this.inflater = LayoutInflater.from(context);
            this.category = category;
        }

        /**
         * Counts selections in every category, not just this one, so the title shows the running
         * total.
         */
        void updateSelectionTitle() {
            if(categoryAdapter!=null){
                titleText.setText(String.format(getString(R.string.item_selected),categoryAdapter.getSelectedStickers().size()));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            final StickerItem item = category.getStickers().get(position);
            Picasso.get().load("file:///android_asset/sticker/" + item.getPath()).into(holder.thumbnailView);
            // Reset from the model on every bind, because a recycled row would otherwise keep the
            // previous sticker's checkbox state.
            holder.checkBox.setChecked(item.isSelected());

            // проверяем нажатие
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flips the model flag and mirrors it on this row's checkbox, so no rebind is
                    // needed, then refreshes the title total.
                    boolean check = !item.isSelected();
                    item.setSelected(check);
                    holder.checkBox.setChecked(check);
                    updateSelectionTitle();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.sticker_list_item, viewGroup, false);
            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return category.getStickers().size();
        }

        // наполнение отдельного элемента
        public class StickerViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnailView;
            final CheckBox checkBox;

            StickerViewHolder(View view) {
                super(view);
                thumbnailView = (ImageView) view.findViewById(R.id.stickerItem);
                checkBox = (CheckBox) view.findViewById(R.id.checkboxSelect);
            }
        }
    }

    /**
     * Null until initNavigation runs after loading; updateSelectionTitle checks for null before
     * using it.
     */
    private CategoryAdapter categoryAdapter;

    /**
     * Drives the drawer list, holding the same categories list the activity filled.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private final LayoutInflater inflater;
        private final ArrayList<StickerCategory> categories;


        CategoryAdapter(Context context, ArrayList<StickerCategory> categories) {
            this.inflater = LayoutInflater.from(context);
            this.categories = categories;
        }


        /**
         * Builds a new list on each call by walking every sticker of every category, in category
         * then sticker order. For example, picking the second sticker of the first category and
         * the first of the second returns those two in that order. An empty result means nothing
         * is selected anywhere.
         */
        public ArrayList<StickerItem> getSelectedStickers() {
            ArrayList<StickerItem> selectedStickers = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                for (int j = 0; j < categories.get(i).getStickers().size(); j++) {
                    if (categories.get(i).getStickers().get(j).isSelected()) {
                        selectedStickers.add(categories.get(i).getStickers().get(j));
                    }
                }

            }
            return selectedStickers;
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            final StickerCategory category = categories.get(position);
            // The icon path is relative to sticker, as set by loadStickers.
            Picasso.get().load("file:///android_asset/sticker/" + category.getIconPath()).into(holder.iconView);
            holder.nameView.setText(category.getName());

            // проверяем нажатие
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap replaces the grid adapter with a new one for this category;
                    // selections made earlier persist because they live on the items.
                    drawerLayout.closeDrawer(Gravity.START, true);
                    stickerListView.setAdapter(new StickerAdapter(StrickerListActivity.this, category));
                }
            });

        }

        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.navigation_list_item, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        // наполнение отдельного элемента
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            final ImageView iconView;
            final TextView nameView;

            CategoryViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.imgCategoriIcon);
                nameView = (TextView) view.findViewById(R.id.textCategoryName);
            }
        }
    }

    /**
     * Runs after onCreate, so setupDrawer has already assigned mDrawerToggle.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

}
