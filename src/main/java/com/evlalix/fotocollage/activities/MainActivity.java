/*
 * Runs the home screen. It sizes the header, banner, button row and ad slot to the screen, and
 * wires four feature tiles that each open the image-selection screen with a select type from 0 to
 * 3. On Android 6.0 and later a tile first checks write-storage permission; if it is missing, the
 * request code carries the tile's choice into onRequestPermissionsResult, which opens the same
 * selection once the permission is granted. Camera capture writes to a timestamped file under the
 * public Pictures folder; its URI is kept in fileUri across recreation and read back in
 * onActivityResult. A banner ad is shown on resume and hidden on pause, and a toolbar icon follows
 * the ad-free state.
 */
package com.evlalix.fotocollage.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.utils.ImagePicker;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ads.AdManager;
import ads.AdManager2;

import util.LogUtil;

/**
 * Acts as its own click listener for the four tiles and tells them apart by reference in onClick.
 */
public class MainActivity extends FullscreenActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * The four home tiles are found in setupLayout, so they stay null until onCreate has run it.
	 */
	private FotoMainFunctionLayout collageLayout;
	private FotoMainFunctionLayout singleEditorLayout;
	private FotoMainFunctionLayout mirrorLayout;
	private FotoMainFunctionLayout scrapbookLayout;

	/**
	 * Content URI of the file the camera app is asked to write. It is set just before the capture
	 * intent goes out and read when request code 100 returns, so it is saved and restored with
	 * instance state in case the activity is recreated in between.
	 */
	private Uri fileUri;
	/**
	 * Created in onCreate; its prepared listener calls onPrepared, which forwards the picker's
	 * selectedImagePath to the mirror editor.
	 */
	private ImagePicker imagePicker;

	// Flag variable for press exit button
	private boolean exitPressed = false;

	/**
	 * Shared instance fetched in onCreate; its state listener drives onAdStateChanged.
	 */
	private AdManager2 adManager;

	/**
	 * Bound to the looper of the thread that constructs the activity; here it only clears
	 * exitPressed after the first back press.
	 */
	private final Handler handler = new Handler();

	/**
	 * Returns true when write-storage is already granted. Otherwise it asks for the permission and
	 * returns false, and the answer arrives later in onRequestPermissionsResult with the same
	 * requestCode, which is how the caller's tile choice survives the dialog.
	 */
	private boolean checkStoragePermission(final int requestCode) {
		int storePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<String> requestPermissions = new ArrayList<>();
		if (storePermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if(requestPermissions.isEmpty())
			return true;
		ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[0]), requestCode);
		return false;
	}

	/**
	 * By the time this fires, imagePicker.selectedImagePath holds the chosen image, which
	 * openMirrorActivity passes on.
	 */
	private void onPrepared() {
		this.openMirrorActivity();
	}

	/**
	 * Must run after setContentView, because every view here is looked up in activity_main, and it
	 * also binds the tile fields that onClick compares against. Layout params are edited in place;
	 * since this runs from onCreate, before the first layout pass, the new sizes apply when the
	 * screen is first laid out.
	 */
	private void setupLayout() {
		//================ View Find
		final TextView mainBannerSubText = (TextView) findViewById(R.id.main_banner_text_sub);
		final ImageView mainLogoImage = (ImageView) findViewById(R.id.main_logo);
		final LinearLayout.LayoutParams mainLogoParams = (LinearLayout.LayoutParams) mainLogoImage.getLayoutParams();
		final LinearLayout mainTextBanner = (LinearLayout) findViewById(R.id.main_banner_text);
		final LinearLayout.LayoutParams mainTextBannerParams = (LinearLayout.LayoutParams) mainTextBanner.getLayoutParams();
		final TextView mainWelcome = (TextView) findViewById(R.id.main_welcome);
		final LinearLayout.LayoutParams mainWelcomeParmas = (LinearLayout.LayoutParams) mainWelcome.getLayoutParams();
		final LinearLayout mainBanner = (LinearLayout) findViewById(R.id.main_banner);
		final LinearLayout.LayoutParams mainBannerParam = (LinearLayout.LayoutParams) mainBanner.getLayoutParams();
		final LinearLayout mainButton = (LinearLayout) findViewById(R.id.main_secondbutton);
		final LinearLayout.LayoutParams mainButtonParam = (LinearLayout.LayoutParams) mainButton.getLayoutParams();
		final FrameLayout mainAdView = (FrameLayout) findViewById(R.id.main_ad);
		final LinearLayout.LayoutParams mainAdViewParam = (LinearLayout.LayoutParams) mainAdView.getLayoutParams();

		float marginTopWelcome;
		float marginTopBanner;
		float heightBanner;
		float marginTopButton;
		float marginBottomAds;
		//================ Get ScreenSize
		int screenH = LogUtil.getScreenHeight(this);
		int screenW = LogUtil.getScreenWidth(this);
		LogUtil.log(0, TAG, "ScreenH " + screenH + " screenWidth " + screenW);
		this.collageLayout = findViewById(R.id.layout_college);
		this.singleEditorLayout = findViewById(R.id.layout_single_editor);
		this.scrapbookLayout = findViewById(R.id.layout_scrapbook);
		this.mirrorLayout = findViewById(R.id.layout_mirror);

		// A width below 400, in the units LogUtil.getScreenWidth returns, gets the smaller logo, a
		// smaller banner-text end margin and the plain tile images. Wider screens get the larger
		// logo, an 18 sp subtitle and the images with the l suffix.
		if (screenW < 400) {
			//================ Main Logo
			int minMainLogoWidth = (int) this.getResources().getDimension(R.dimen.collage_mainlogo_minwidth);
			int minMarginEnd = (int) this.getResources().getDimension(R.dimen.collage_mainbannertext_minmarginend);
			mainLogoParams.width = minMainLogoWidth;
			mainLogoParams.height = minMainLogoWidth;
			//================ Main Banner Text
			mainTextBannerParams.setMarginEnd(minMarginEnd);
			// Each configure call receives the title string, the normal and pressed backgrounds,
			// then the normal and pressed icons.
			this.collageLayout.configure(R.string.collage, R.mipmap.bg_collage_1_normal,
					R.mipmap.bg_collage_1_press, R.mipmap.img_collage_1, R.mipmap.img_collage_1_press);
			this.singleEditorLayout.configure(R.string.single_editor, R.mipmap.bg_singleeditor_2_normal,
					R.mipmap.bg_singleeditor_2_press, R.mipmap.img_singleeditor_2, R.mipmap.img_singleeditor_2_press);
			this.scrapbookLayout.configure(R.string.scrapbook, R.mipmap.bg_scrapbook_3_normal,
					R.mipmap.bg_scrapbook_3_press, R.mipmap.img_scrpbook_3, R.mipmap.img_scrpbook_3_press);
			this.mirrorLayout.configure(R.string.mirror, R.mipmap.bg_mirror_4_normal,
					R.mipmap.bg_mirror_4_press, R.mipmap.img_mirror_4, R.mipmap.img_mirror_4_press);

		} else { //MAX width
			//================ Main Logo
			int maxMainLogoWidth = (int) this.getResources().getDimension(R.dimen.collage_mainlogo_maxwidth);
			int maxMarginEnd = (int) this.getResources().getDimension(R.dimen.collage_mainbannertext_maxmarginend);
			mainLogoParams.width = maxMainLogoWidth;
			mainLogoParams.height = maxMainLogoWidth;
			//================ Main Banner Text
			mainTextBannerParams.setMarginEnd(maxMarginEnd);
			mainBannerSubText.setTextSize(18);
			this.collageLayout.configure(R.string.collage, R.mipmap.bg_collage_1l_normal,
					R.mipmap.bg_collage_1l_press, R.mipmap.img_collage_1l, R.mipmap.img_collage_1l_press);
			this.singleEditorLayout.configure(R.string.single_editor, R.mipmap.bg_singleeditor_2l_normal,
					R.mipmap.bg_singleeditor_2l_press, R.mipmap.img_singleeditor_2l, R.mipmap.img_singleeditor_2l_press);
			this.scrapbookLayout.configure(R.string.scrapbook, R.mipmap.bg_scrapbook_3l_normal,
					R.mipmap.bg_scrapbook_3l_press, R.mipmap.img_scrpbook_3l, R.mipmap.img_scrpbook_3l_press);
			this.mirrorLayout.configure(R.string.mirror, R.mipmap.bg_mirror_4l_normal,
					R.mipmap.bg_mirror_4l_press, R.mipmap.img_mirror_4l, R.mipmap.img_mirror_4l_press);

		}
		// Listeners are attached after both branches, so every tile routes to onClick whichever
		// image set was chosen.
		this.singleEditorLayout.setOnClickListener(this);
		this.collageLayout.setOnClickListener(this);
		this.mirrorLayout.setOnClickListener(this);
		this.scrapbookLayout.setOnClickListener(this);
		//================ Change Size of Layout in main
		if (screenH < 640) {
			marginTopWelcome = this.getResources().getDimension(R.dimen.collage_main_welcome_margintop_592);
			marginTopBanner = this.getResources().getDimension(R.dimen.collage_main_banner_margintop_592);
			heightBanner = this.getResources().getDimension(R.dimen.collage_main_banner_height_592);
			marginTopButton = this.getResources().getDimension(R.dimen.collage_main_button_margintop_592);
			marginBottomAds = this.getResources().getDimension(R.dimen.collage_main_ad_marginbottom_592);
		}
		else if (screenH < 731) {
			marginTopWelcome = this.getResources().getDimension(R.dimen.collage_main_welcome_margintop_640);
			marginTopBanner = this.getResources().getDimension(R.dimen.collage_main_banner_margintop_640);
			heightBanner = this.getResources().getDimension(R.dimen.collage_main_banner_height_640);
			marginTopButton = this.getResources().getDimension(R.dimen.collage_main_button_margintop_640);
			marginBottomAds = this.getResources().getDimension(R.dimen.collage_main_ad_marginbottom_640);
		}
		else if (screenH < 822) {
			marginTopWelcome = this.getResources().getDimension(R.dimen.collage_main_welcome_margintop_731);
			marginTopBanner = this.getResources().getDimension(R.dimen.collage_main_banner_margintop_731);
			heightBanner = this.getResources().getDimension(R.dimen.collage_main_banner_height_731);
			marginTopButton = this.getResources().getDimension(R.dimen.collage_main_button_margintop_731);
			marginBottomAds = this.getResources().getDimension(R.dimen.collage_main_ad_marginbottom_731);
		}
		else {
			marginTopWelcome = this.getResources().getDimension(R.dimen.collage_main_welcome_margintop_822);
			marginTopBanner = this.getResources().getDimension(R.dimen.collage_main_banner_margintop_822);
			heightBanner = this.getResources().getDimension(R.dimen.collage_main_banner_height_822);
			marginTopButton = this.getResources().getDimension(R.dimen.collage_main_button_margintop_822);
			marginBottomAds = this.getResources().getDimension(R.dimen.collage_main_ad_marginbottom_822);
		}

		// getDimension returns pixels as a float and the int casts truncate, so 12.9 px becomes
		// 12.
		mainWelcomeParmas.topMargin = (int) marginTopWelcome;
		mainBannerParam.topMargin = (int) marginTopBanner;
		mainBannerParam.height = (int) heightBanner;
		mainButtonParam.topMargin = (int) marginTopButton;
		mainAdViewParam.bottomMargin = (int) marginBottomAds;

	}

	/**
	 * Create a File for saving an image
	 */
	public static File createOutputFile(int type) {
		// To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Collage");

		// This location works best if you want the created images to be shared between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// If the folder is missing and cannot be created, the method returns null, and
			// getOutputUri passes that null on to its caller.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Photo Collage", "Oops! Failed create " + "Photo Collage" + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// The timestamp has one-second resolution, so two calls in the same second produce the
		// same name. Any type other than MEDIA_TYPE_IMAGE yields null.
		if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			return new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}

		return null;
	}

	/**
	 * Posted by onBackPressed, so a second back press only exits if it comes inside the two-second
	 * window.
	 */
	private void resetExitFlag() {
		exitPressed = false;
	}

	/**
	 * Takes the clicked View so it fits View.OnClickListener and can be passed as
	 * this::openMoreActivity.
	 */
	private void openMoreActivity(View v) {
		Intent intent = new Intent(getApplicationContext(), FotoMoreActivity.class);
		MainActivity.startActivityWithLog(this, intent);
	}

	/**
	 * AdManager2 state 0 is treated as ad-free, which hides the toolbar icon and also hides the
	 * banner; any other state shows the icon.
	 */
	private void onAdStateChanged(int state, String desc) {
		this.setAdIconHidden(state == 0);
		if (state == 0) {
			AdManager.hideBanner(this, "YOUR_AD_UNIT_ID", (CardView) this.findViewById(R.id.main_ad));
		}
	}

	/**
	 * Opened from the toolbar icon, which is shown only while ads are active; it passes mask_type
	 * 5 to FotoMaskActivity.
	 */
	private void openMaskActivity(View v) {
		Intent intent = new Intent(getApplicationContext(), FotoMaskActivity.class);
		intent.putExtra("mask_type", 5);
		MainActivity.startActivityWithLog(this, intent);
	}

	/**
	 * Target of the delayed retry in showBannerAd; it may schedule yet another retry.
	 */
	private void retryBannerAd(ViewGroup adLayout) {
		this.showBannerAd(adLayout);
	}

	/**
	 * When adFree is true the icon becomes INVISIBLE, which, unlike GONE, keeps its space in the
	 * toolbar. When it is false the icon gets its image and click target and is made visible.
	 */
	private void setAdIconHidden(boolean adFree) {
		final ImageView remove_ads = (ImageView) findViewById(R.id.toolbar_left_icon);
		if (!adFree) {
			remove_ads.setImageResource(R.mipmap.ic_no_ads);
			remove_ads.setOnClickListener(this::openMaskActivity);
			remove_ads.setVisibility(View.VISIBLE);
		} else
			remove_ads.setVisibility(View.INVISIBLE);
	}

	/**
	 * While AdManager.isInitialized("MAX") is false, this reposts itself on adLayout every 3000
	 * ms. Once it turns true, it shows the banner with placement Main.
	 */
	private void showBannerAd(ViewGroup adLayout) {

		if (AdManager.isInitialized("MAX")) {
			AdManager.showBanner(this, "YOUR_AD_UNIT_ID", adLayout, "Main");
		} else {
			LogUtil.log(0, TAG, "AppLovin not init, we wait 3 secs");
			adLayout.postDelayed(() -> this.retryBannerAd(adLayout), 3000);
		}
	}

	/**
	 * Passes isSession false and a max_size computed by LogUtil.getMaxSize;
	 * LogUtil.beforeOpenEditor runs before the launch.
	 */
	private void openMirrorActivity() {
		Intent intent = new Intent(getApplicationContext(), MirrorActivity.class);
		intent.putExtra("selectedImagePath", this.imagePicker.selectedImagePath);
		intent.putExtra("isSession", false);
		intent.putExtra("max_size", LogUtil.getMaxSize(this, 1, 1500f));
		LogUtil.beforeOpenEditor(this);
		MainActivity.startActivityWithLog(this, intent);
	}

	/**
	 * Wraps the file from createOutputFile in a content URI, returning null when no file was made.
	 * The authority is the package name plus .fileprovider, which must match the app's declared
	 * FileProvider, or getUriForFile throws IllegalArgumentException.
	 */
	public Uri getOutputUri(int type) {
		final File file = createOutputFile(type);
		if (file == null)
			return null;
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Holds a string resource id to toast after the switch; 0 means nothing to show.
		int errorMess = 0;
		try {
			switch (requestCode) {
				// Request code 100 is the camera capture started from onRequestPermissionsResult.
				// On success, the path of fileUri goes to CollageActivity as selected_image_path;
				// a cancel and a failure each pick their own message.
				case 100:
					if (resultCode == RESULT_OK) {
						// image capture succeed
						Intent captureIntent = new Intent(this, CollageActivity.class);

						System.out.println("CAMERA IMAGE PATH" + fileUri.getPath());
						captureIntent.putExtra("selected_image_path", fileUri.getPath());
						MainActivity.startActivityWithLog(this, captureIntent);
					} else if (resultCode == RESULT_CANCELED) {
						// user cancel capture image
						errorMess = R.string.user_cancel_capture;
					} else {
						// capture image fail
						errorMess = R.string.fail_capture;
					}
					break;
				// Request code 3 hands the returned data to the image picker, whose prepared
				// listener set in onCreate leads to openMirrorActivity.
				case 3:
					// hand the picked image to the image picker; the error stays only if it throws
					if (resultCode == RESULT_OK) {
						errorMess = R.string.error_img_not_found;
						this.imagePicker.handleActivityResult(data, this);
						errorMess = 0;
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// A caught exception only prints its stack trace; whatever errorMess holds at that
			// point is still toasted below.
			e.printStackTrace();
		}

		// Show message if has errors
		if (errorMess != 0)
			Toast.makeText(getApplicationContext(), errorMess, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Override onBackPressed for press 2 times to quit
	 */
	@Override
	public void onBackPressed() {
		// The first press arms exitPressed, shows a hint and schedules the reset after 2000 ms; a
		// second press before then finishes the activity.
		if (exitPressed) {
			finish();
		} else {
			exitPressed = true;
			Toast.makeText(this, R.string.press_exit, Toast.LENGTH_SHORT).show();
			this.handler.postDelayed(this::resetExitFlag, 2000);
		}

	}

	/**
	 * OnClick for MainActivity
	 *
	 * @param view Layout button
	 */
	@Override
	public void onClick(View view) {
		// Below Android 6.0 the selection opens at once. Otherwise it opens only if storage is
		// already granted; if not, the tile's request code (11, 22, 33 or 55 for types 0 to 3) is
		// sent and handled in onRequestPermissionsResult.
		if (view == this.collageLayout) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkStoragePermission(11))
				openSelectImageActivity(0);
		} else if (view == this.singleEditorLayout) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkStoragePermission(22))
				openSelectImageActivity(1);
		} else if (view == this.scrapbookLayout) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkStoragePermission(33))
				openSelectImageActivity(2);
		} else if (view == this.mirrorLayout) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkStoragePermission(55))
				openSelectImageActivity(3);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before setupLayout and every findViewById below.
		setContentView(R.layout.activity_main);

		final ImageView more = (ImageView) findViewById(R.id.toolbar_right_icon);
		more.setImageResource(R.mipmap.ic_more);
		more.setOnClickListener(this::openMoreActivity);
		setupLayout();

		// Init image picker
		this.imagePicker = new ImagePicker(this);
		this.imagePicker.setOnPreparedListener(this::onPrepared);

		// get enter from
		String fromMain = null;
		final Bundle actData = this.getIntent().getExtras();
		if (actData != null) {
			fromMain = actData.getString("from");
		}
		// Only launches carrying from=splash are counted. The count in global_config persists
		// across runs, and handleMainEntry fires only on exactly the third counted entry, so later
		// entries skip it.
		if (fromMain != null && fromMain.equals("splash")) {
			// Count entries from splash
			final SharedPreferences globalConfig = this.getSharedPreferences("global_config", Activity.MODE_PRIVATE);
			// getInt defaults to 0, so the first counted entry stores 1.
			int nextEntryNumber = globalConfig.getInt("entry_count_main", 0) + 1;
			globalConfig.edit().putInt("entry_count_main", nextEntryNumber).apply();
			LogUtil.log(0, TAG, "Enter from Splash, num " + nextEntryNumber);

			if (nextEntryNumber == 3) {
				LogUtil.handleMainEntry(this, false);
			}
		}

		// The listener stays registered for the activity's life, so ad-state changes update the
		// icon and banner at any time.
		this.adManager = AdManager2.getInstance(this);
		this.adManager.setStateListener(this::onAdStateChanged);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with showBannerAd in onResume, so the banner is hidden whenever this screen
		// leaves the foreground.
		AdManager.hideBanner(this, "YOUR_AD_UNIT_ID", (CardView) this.findViewById(R.id.main_ad));
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int openType;

		// An empty permissions array, as when the request is interrupted, is treated as a denial.
		if (permissions.length <= 0) {
			LogUtil.log(0, TAG, "onRequestPermissionsResult get permission length <= 0");
			Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
			return;
		}

		// Maps the request code back to the tile's select type; 44 means camera capture (-1), and
		// any unknown code returns silently.
		switch (requestCode) {
			case 11:
				openType = 0;
				break;
			case 22:
				openType = 1;
				break;
			case 33:
				openType = 2;
				break;
			case 55:
				openType = 3;
				break;
			case 44:
				openType = -1;
				break;
			default:
				return;
		}

		// Only the first permission is rechecked, which matches checkStoragePermission asking for
		// a single permission.
		if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			// show a toast when permission has not been granted
			Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
			return;
		}

		// fileUri is set before the capture intent is sent, so the result under request code 100
		// can read it.
		if (openType == -1) {    // open camera
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = getOutputUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			MainActivity.startActivityForResultWithLog(this, intent, 100);
		} else openSelectImageActivity(openType);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		// The file_uri key must match the one written in onSaveInstanceState; if it is absent,
		// fileUri becomes null.
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the fileUri
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the ad-free state on every resume, so the icon is current when returning from
		// other screens.
		this.setAdIconHidden(AdManager2.getInstance(this).isAdFree());
		this.showBannerAd((CardView) this.findViewById(R.id.main_ad));
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save our own state now
		outState.putParcelable("file_uri", fileUri);
	}

	/**
	 * num goes out as SELECT_TYPE: 0 for the collage tile, 1 for single editor, 2 for scrapbook
	 * and 3 for mirror, as onClick and onRequestPermissionsResult assign them.
	 */
	public void openSelectImageActivity(int num) {
		Intent intent = new Intent(this, FotoSelectImageActivity.class);
		intent.putExtra("SELECT_TYPE", num);
		MainActivity.startActivityWithLog(this, intent);
	}

	/**
	 * Writes a debug log line before the launch; a null intent is logged but not started.
	 */
	public static void startActivityWithLog(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	/**
	 * Same as startActivityWithLog, but the launched screen's result comes back to
	 * onActivityResult under requestCode.
	 */
	public static void startActivityForResultWithLog(ComponentActivity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
