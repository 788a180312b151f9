/*
 * The result screen shown after a collage is saved, which receives the saved file's path in the
 * "imagePath" extra. onCreate sets up the toolbar and navigation, counts visits in shared
 * preferences, and may launch a follow-up screen when ads are enabled. It then starts an AsyncTask
 * that decodes the file in the background and sizes the preview to the picture's aspect ratio
 * before Glide shows it. Share buttons send the file through a FileProvider URI, either to a fixed
 * app package or to any app that accepts images. The banner is shown on resume and hidden on
 * pause.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.asterplay.photocollage.R;
import com.bumptech.glide.Glide;

import java.io.File;

import ads.AdManager;

import util.LogUtil;

import util.BitmapUtils;

public class ImageSavedActivity extends FullscreenActivity {
    private static final String TAG = "ImageSavedActivity";
    /**
     * This is null when the intent has no extras or no "imagePath" key. Sharing then fails inside
     * the try block and shows its toast.
     */
    private String imagePath;
    private ImageView sharedImageView;
    private ImageLoadTask imageLoadTask;

    /**
     * Because the flag is static, every instance shares it. onCreate reads it, and it stays false
     * unless other code sets it.
     */
    public static boolean showAds = false;



    private void onCloseClick(View v) {
        finish();
    }

    private void onHomeClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the back stack
        // instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void onMakeAnotherClick(View v) {
        Intent intent = new Intent(this, FotoSelectImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void shareImage(String imagePath, String packageName, int errorString) {
        // The authority must match the provider declared for this package, and the file must lie
        // under its configured paths. Otherwise getUriForFile throws and the error toast is shown.
        String authority = getPackageName() + ".fileprovider";
        try {
            Uri uri = FileProvider.getUriForFile(this, authority, new File(imagePath));
            Intent sharingIntent = new Intent();
            sharingIntent.setType("image/*");
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without a package, the system resolves any app that handles image ACTION_SEND. With
            // a package, a missing app makes startActivity throw, and the catch below shows the
            // toast.
            if (packageName != null) {
                sharingIntent.setPackage(packageName);
            }
            startActivity(sharingIntent);
        } catch (Exception e) {
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
        }
    }

    private void maybeShowAd(SharedPreferences sp) {
        if (sp.getBoolean("remove_ads_click_removebt", false)) {
            //always hide ads
            return;
        }

        // The count is only read here. With the default of 0 nothing launches, and only the values
        // 3 and 5 open the mask screen with type 6.
        int count = sp.getInt("SavingPhoto_ads_shownum", 0);
        if(count == 3 || count == 5)    {
            Intent it = new Intent(getApplicationContext(), FotoMaskActivity.class);
            it.putExtra("mask_type", 6);
            startActivity(it);
        }
    }

    public void myClickHandler(View v) {

        switch (v.getId()) {
            // Tapping the preview only shows the saved message.
            case R.id.share_imageView:
                Toast.makeText(this, getString(R.string.saved_image_message), Toast.LENGTH_SHORT).show();
                break;
            case R.id.instagram_share:
                shareImage(imagePath, "com.instagram.android", R.string.no_instagram_app);
                break;
            case R.id.whatsapp_share:
                shareImage(imagePath, "com.whatsapp", R.string.no_whatsapp_app);
                break;
            case R.id.facebook_share:
                shareImage(imagePath, "com.facebook.katana", R.string.no_facebook_app);
                break;
            case R.id.more:
                shareImage(imagePath, null, R.string.can_not_find_shareclient);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagesaved);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imagePath");

        }
        sharedImageView = ((ImageView) findViewById(R.id.share_imageView));

        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setTextColor(getResources().getColor(R.color.primary_blue));
        // A null family name gives the default typeface in normal style.
        title.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
        title.setText(R.string.saved);

        ((ImageView)findViewById(R.id.toolbar_left_icon)).setOnClickListener( (v1) -> onCloseClick(v1));
        ImageView iv = ((ImageView)findViewById(R.id.toolbar_right_icon));
        iv.setImageResource(R.mipmap.ic_home);
        iv.setOnClickListener( (v1) -> onHomeClick(v1));
        Button btShare = (Button) findViewById(R.id.bt_share_makeanother);
        btShare.setOnClickListener( (v1) -> onMakeAnotherClick(v1));

        SharedPreferences global_settings = getSharedPreferences("global_config", MODE_PRIVATE);
        int entryCount = global_settings.getInt("entry_count_saveimage", 0);
        // The pre-increment stores and tests the new count. The first visit saves 1, so the
        // main-entry handling runs only on the second visit.
        global_settings.edit().putInt("entry_count_saveimage", ++entryCount).apply();
        if(entryCount == 2) {
            LogUtil.handleMainEntry(this, false);
        }

        if (showAds == true) {
            maybeShowAd(global_settings);
        }

        // A new task is made on each creation, because an AsyncTask instance can execute only
        // once.
        imageLoadTask = new ImageLoadTask();
        imageLoadTask.execute();
      }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task skips onPostExecute, which would load into this destroyed screen.
        imageLoadTask.cancel(true);
    }
    @Override
    public void onPause() {
        super.onPause();
        AdManager.hideBanner(this, "YOUR_AD_UNIT_ID", (CardView) findViewById(R.id.main_ad));
    }
    @Override
    public void onResume() {
        super.onResume();
        AdManager.showBanner(this, "YOUR_AD_UNIT_ID", (CardView) findViewById(R.id.main_ad), "PhotoSavedResult");
    }
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * This is read when the task is constructed on the main thread. The larger of the screen's
         * width and height limits the decoded size.
         */
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(Void...params) {
            try {
                // Any exception while loading yields null, which onPostExecute reports as image
                // not found.
                return BitmapUtils.load(imagePath, Math.max(displayMetrics.widthPixels,
                        displayMetrics.heightPixels));
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap image){
            if (image == null) {
                Toast.makeText(ImageSavedActivity.this, getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                return;
            }

            // if we need to adjust layout params for preview imageview
            int w = image.getWidth();
            int h = image.getHeight();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sharedImageView.getLayoutParams();
            LogUtil.log(0, TAG, "Before width " + lp.width + " height " + lp.height + " bitmap w " + w + " h " + h);
            // The aspect ratio is above 1 for landscape. A square picture matches neither branch
            // and keeps the layout's size.
            float ar = w * 1.0f / h;
            if(w > h) {
                // landscape
                float padstart = getResources().getDimension(R.dimen.collage_save_panel_padstart);
                float padend = getResources().getDimension(R.dimen.collage_save_panel_padend);
                float padtop = getResources().getDimension(R.dimen.collage_save_panel_padtop);
                float padbottom = getResources().getDimension(R.dimen.collage_save_panel_padbottom);
                // In landscape the width stays fixed and the height follows. For example, with
                // lp.width 900, a 1200 by 800 image (ar 1.5) and every padding 30, the top and
                // bottom padding become 20 and the height becomes (900 - 60) / 1.5 + 40 = 600. The
                // formula treats lp.width as pixels, so it needs a fixed width from the layout.
                padbottom = padbottom / ar;
                padtop = padtop / ar;
                lp.height = (int)((lp.width - padstart - padend)/ ar + padtop + padbottom);
                sharedImageView.setPadding((int) padstart, (int) padtop, (int) padend, (int) padbottom);
            } else if (w < h) {
                float padstart = getResources().getDimension(R.dimen.collage_save_panel_padstart);
                float padend = getResources().getDimension(R.dimen.collage_save_panel_padend);
                float padtop = getResources().getDimension(R.dimen.collage_save_panel_padtop);
                float padbottom = getResources().getDimension(R.dimen.collage_save_panel_padbottom);
                // In portrait the height stays fixed and the width follows. For example, with
                // lp.height 900, an 800 by 1200 image and every padding 30, the width becomes (900
                // - 60) * 0.667 + 60, which is about 620.
                lp.width = (int) ((lp.height - padtop - padbottom) * ar + padstart + padend);
            }
            LogUtil.log(0, TAG, "After width " + lp.width + " height " + lp.height);
            // Glide receives the bitmap that has already been decoded.
            Glide.with(ImageSavedActivity.this).load(image).into(sharedImageView);
        }
    }
}
