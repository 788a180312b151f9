/*
 * Runs one small full-screen page per launch, chosen by the integer "mask_type" extra: a
 * self-closing toast, a fake save-progress counter that may end in an interstitial ad, a rate-us
 * prompt, a remove-ads offer, and the wait and result pages of purchase and restore. Pages chain
 * by starting a new instance of this same activity with a different type and finishing the current
 * one, so remove-ads leads to type 7, and type 7 leads to type 8 or closes, and restore (9) leads
 * to 10 or 11. Purchase and restore waits share the handler and the finished flag, so whichever
 * comes first, result or 15-second timeout, decides the next page. Back presses are ignored; pages
 * close only through their buttons, timers or ad callbacks.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.asterplay.photocollage.R;

import ads.AdEventListener;
import ads.AdManager;
import ads.AdManager2;
import ads.BaseAd;

import util.LogUtil;

/**
 * Every page reads its input from the launching intent, so each must be started with extras that
 * carry "mask_type" plus any page-specific values.
 */
public class FotoMaskActivity extends Activity {
    private final static String TAG = FotoMaskActivity.class.getSimpleName();

    /**
     * Holds the page selector read in onCreate; values 0, 4 and anything above 11 match no case
     * and set no layout.
     */
    private int maskType = 0;
    /**
     * Counter for the progress page, advanced by one per tick and shown as a percentage until it
     * passes 100.
     */
    private int progress;
    private Handler handler;

    /**
     * Percentage at which the progress page stops counting to show an interstitial, when one is
     * loaded and the user is not ad-free.
     */
    private int targetProgress;
    /**
     * Milliseconds between progress ticks, so the count to 100 takes roughly the requested total
     * time.
     */
    private int progressStep;
    private AdManager2 billingHelper;
    /**
     * Set once a purchase or restore result arrives, so a timeout task still queued on the handler
     * returns without opening a second page.
     */
    private boolean finished;

    private void onRemoveAdsFailOkClicked(View v) {
        finish();
    }

    private void onRemoveAdsFailCloseClicked(View v) {
        finish();
    }

    private void onRestoreFailOkClicked(View v) {
        finish();
    }


    private void onRestoreFailCloseClicked(View v) {
        finish();
    }

    private void onRestoreSuccessOkClicked(View v) {
        finish();
    }


    private void onRestoreSuccessCloseClicked(View v) {
        finish();
    }


    /**
     * Runs 15 seconds after startPurchase unless a result came first; it passes null as the
     * purchase listener, then opens the failure page (type 8) with the time-out text as its
     * message.
     */
    private void onPurchaseTimeout() {
        LogUtil.log(0, TAG, "timeout");
        if (finished) {
            LogUtil.log(0, TAG, "activity has finished");
            return;
        }
        AdManager2.getInstance(this).setPurchaseListener(null);

        Intent intent = new Intent(this, FotoMaskActivity.class);
        intent.putExtra("mask_type", 8);
        String message = getApplication().getResources().getString(R.string.time_out);
        intent.putExtra("toast_message", message);
        startActivity(intent);
        finish();
    }

    /**
     * A response code of 0 closes the page with nothing further; any other code opens the
     * remove-ads failure page with the result string as its message.
     */
    private void onPurchaseResult(int responseCode, String result) {
        finished = true;

        if (responseCode != 0) {
            Intent intent = new Intent(this, FotoMaskActivity.class);
            intent.putExtra("mask_type", 8);
            intent.putExtra("toast_message", result);
            startActivity(intent);

        }
        finish();
    }




    /**
     * Mirrors onPurchaseTimeout for restore: when no result has arrived within 15 seconds, it
     * passes null as the restore listener and opens the restore failure page (type 11) with the
     * time-out text.
     */
    private void onRestoreTimeout() {
        LogUtil.log(0, TAG, "timeout");
        if (finished) {
            LogUtil.log(0, TAG, "activity has finished");
            return;
        }
        AdManager2.getInstance(this).setRestoreListener(null);

        Intent intent = new Intent(this, FotoMaskActivity.class);
        intent.putExtra("mask_type", 11);
        String message = getApplication().getResources().getString(R.string.time_out);
        intent.putExtra("toast_message", message);
        startActivity(intent);
        finish();
    }


    /**
     * Code 0 leads to the restore success page (type 10); any other code leads to the failure page
     * (type 11) carrying the result string.
     */
    private void onRestoreResult(int responseCode, String result) {
        finished = true;

        Intent intent = new Intent(this, FotoMaskActivity.class);
        if (responseCode == 0) {
            intent.putExtra("mask_type", 10);
        } else {
            intent.putExtra("mask_type", 11);
            intent.putExtra("toast_message", result);
        }
        startActivity(intent);

        finish();
    }

    /**
     * Builds the counter from the total time in milliseconds, e.g. a total of 3000 gives a step of
     * 30 ms and about 3 seconds to reach 100; a total below 100 gives a step of 0, so ticks follow
     * each other with no delay.
     */
    private void showProgressPage(int total) {
        setContentView(R.layout.activity_fotomask);
        // With no positive total the base layout stays as it is, with no counter and no timer.
        if (total <= 0) return;

        TextView message = (TextView) findViewById(R.id.toast_message);
        message.setVisibility(View.GONE);

        LinearLayout waitLayout = (LinearLayout) findViewById(R.id.wait_progress_layout);
        waitLayout.setVisibility(View.VISIBLE);
        final TextView waitText = (TextView)findViewById(R.id.wait_progress_message);

        // the interstitial is shown once the progress reaches a random point between 30% and 100%
        targetProgress = (int) (Math.random() * 70 + 30);

        // Integer division.
        progressStep = total / 100;
        progress = 0;

        // Each tick either closes the page after 100, stops to show a ready interstitial, or
        // updates the percentage and schedules the next tick; after the interstitial is shown no
        // further tick is posted, so closing is left to the ad callbacks.
        final Runnable refresh = new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                progress++;
                // Past 100 the page closes on its own, and the log line is queued half a second
                // later on the same handler.
                if (progress > 100)  {
                    finish();
                    handler.postDelayed(()->LogUtil.log(0, TAG, "progress " + progress + " finished"),500);
                }else{

                    if(!billingHelper.isAdFree() && progress >= targetProgress
                            && AdManager.isInterstitialReady(FotoMaskActivity.this,"YOUR_INTERSTITIAL_AD_UNIT_ID")){
                        LogUtil.log(0, TAG,"get interstitial ad, show and finish");
                        AdManager.showInterstitial(FotoMaskActivity.this,"YOUR_INTERSTITIAL_AD_UNIT_ID","SavingPhoto");
                    }else{
                        waitText.setText(progress+"%");
                        handler.postDelayed(this, progressStep);
                    }
                }
            }
        };

        // The first tick is queued before the ad load starts, so the counter runs whether or not
        // an ad ever loads.
        handler.postDelayed(refresh, progressStep);

        // Ad-free users get the counter alone; no interstitial is requested.
        if (billingHelper.isAdFree()) return;

        AdManager.loadInterstitial(this,"YOUR_INTERSTITIAL_AD_UNIT_ID","SavingPhoto",new AdEventListener() {
            @Override
            public void onAdLoaded(BaseAd ad, int adFormat, String adUnitId) {

            }

            @Override
            public void onAdShown(BaseAd ad, int adFormat, String adUnitId) {
                SharedPreferences prefs = getSharedPreferences("global_config", MODE_PRIVATE);
                int show_times = prefs.getInt("SavingPhoto_ads_shownum", 0);
                show_times++;
                prefs.edit().putInt("SavingPhoto_ads_shownum", show_times).apply();
                LogUtil.log(0, TAG, "SavingPhoto onShow times " + show_times);
                ImageSavedActivity.showAds = true;
                FotoMaskActivity.this.finish();
            }

            @Override
            public void onAdClicked(BaseAd ad, int adFormat, String adUnitId) {

            }

            @Override
            public void onAdFinished(BaseAd ad, int adFormat, String adUnitId) {

            }

            @Override
            public void onAdError(BaseAd ad, int adFormat, String adUnitId, String errorMessage) {
                // The interstitial failed to display after the counter stopped for it: the page
                // closes as after a shown one.
                FotoMaskActivity.this.finish();
            }
        });
    }

    /**
     * The cancel count is read once when the page is built, so close and "negative" both store
     * that value plus one, e.g. 2 becomes 3, however many times they are tapped.
     */
    private void showRateUs() {
        setContentView(R.layout.activity_rateus);

        final SharedPreferences prefs = getSharedPreferences("global_config", MODE_PRIVATE);
        final int rate_cancel = prefs.getInt("rate_cancel", 0);

        final ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(v->onRateCloseClicked(rate_cancel,prefs,v));

        final Button negativeButton = (Button) findViewById(R.id.negative);
        negativeButton.setOnClickListener(v->onRateNegativeClicked(rate_cancel,prefs,v));

        final Button positiveButton = (Button) findViewById(R.id.positive);
        positiveButton.setOnClickListener(v->onRatePositiveClicked(prefs,v));
    }

    /**
     * Shows the remove-ads offer; the price field is filled only when the billing helper returns
     * details for the product id, otherwise it keeps the text from the layout.
     */
    private void showRemoveAds(boolean rate_later) {
        setContentView(R.layout.activity_removeads);

        SkuDetails sku = AdManager2.getInstance(this).getSkuDetails("xpc.android.remove.ads");
        if (sku != null) {
            TextView priceTv = (TextView)findViewById(R.id.price_tv);
            String price = sku.getPrice();
            priceTv.setText(price);
        }

        TextView messageView = (TextView)findViewById(R.id.message_1_tv);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);

        final ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(v->onRemoveAdsCloseClicked(v));

        Button removeButton = (Button) findViewById(R.id.remove_bt);
        removeButton.setOnClickListener(v->onRemoveAdsClicked(rate_later,v));
    }

    /**
     * Reuses the remove-ads layout as an error page: the warning icon, failure title, the reported
     * message formatted into the failure text, with the second message and the price hidden, and
     * the remove button turned into an OK button.
     */
    private void showRemoveAdsFailed() {
        setContentView(R.layout.activity_removeads);

        ImageView iconView = (ImageView)findViewById(R.id.icon_iv);
        iconView.setImageResource(R.mipmap.ic_dialog_warning);

        TextView titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText(R.string.removeads_fail_title);

        // A message that was not passed falls back to "Unknown" before formatting; the extras
        // bundle itself must be present.
        String message =getIntent().getExtras().getString("toast_message");
        if (message == null) message = "Unknown";
        String formatStr = getResources().getString(R.string.removeads_fail_message);
        String text = String.format(formatStr, message);

        TextView messageView = (TextView)findViewById(R.id.message_1_tv);
        messageView.setText(text);

        TextView messageView2 = (TextView)findViewById(R.id.message_2_tv);
        messageView2.setVisibility(View.GONE);

        TextView priceTv = (TextView)findViewById(R.id.price_tv);
        priceTv.setVisibility(View.GONE);

        Button buttonOk = (Button) findViewById(R.id.remove_bt);
        buttonOk.setText(R.string.okay_text);
        buttonOk.setBackgroundResource(R.drawable.shape_dialog_rateus_negativebutton);
        buttonOk.setTextColor(0xFF1B1B1B);
        buttonOk.setOnClickListener(v->onRemoveAdsFailOkClicked(v));

        ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(v->onRemoveAdsFailCloseClicked(v));
    }

    /**
     * Same error layout as showRemoveAdsFailed, with the restore title and message text; both OK
     * and close simply finish.
     */
    private void showRestoreFailed() {
        setContentView(R.layout.activity_removeads);

        ImageView iconView = (ImageView)findViewById(R.id.icon_iv);
        iconView.setImageResource(R.mipmap.ic_dialog_warning);

        TextView titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText(R.string.restore_fail_title);

        String message =getIntent().getExtras().getString("toast_message");
        if (message == null) message = "Unknown";
        String formatStr = getResources().getString(R.string.restore_fail_message);
        String text = String.format(formatStr, message);

        TextView messageView = (TextView)findViewById(R.id.message_1_tv);
        messageView.setText(text);

        TextView messageView2 = (TextView)findViewById(R.id.message_2_tv);
        messageView2.setVisibility(View.GONE);

        TextView priceTv = (TextView)findViewById(R.id.price_tv);
        priceTv.setVisibility(View.GONE);

        Button buttonOk = (Button) findViewById(R.id.remove_bt);
        buttonOk.setText(R.string.okay_text);
        buttonOk.setBackgroundResource(R.drawable.shape_dialog_rateus_negativebutton);
        buttonOk.setTextColor(0xFF1B1B1B);
        buttonOk.setOnClickListener(v->onRestoreFailOkClicked(v));

        ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(v->onRestoreFailCloseClicked(v));
    }

    /**
     * Success variant of the same layout: done icon, fixed success text, and OK and close both
     * finish.
     */
    private void showRestoreSuccess() {
        setContentView(R.layout.activity_removeads);

        ImageView iconView = (ImageView)findViewById(R.id.icon_iv);
        iconView.setImageResource(R.mipmap.ic_dialog_done);

        TextView titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText(R.string.restore_success_title);

        TextView messageView = (TextView)findViewById(R.id.message_1_tv);
        messageView.setText(R.string.restore_success_message);

        TextView messageView2 = (TextView)findViewById(R.id.message_2_tv);
        messageView2.setVisibility(View.GONE);

        TextView priceTv = (TextView)findViewById(R.id.price_tv);
        priceTv.setVisibility(View.GONE);

        Button buttonOk = (Button) findViewById(R.id.remove_bt);
        buttonOk.setText(R.string.okay_text);
        buttonOk.setOnClickListener(v->onRestoreSuccessOkClicked(v));

        ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(v->onRestoreSuccessCloseClicked(v));
    }

    /**
     * Shows the waiting text, registers the purchase result listener and arms a 15-second timeout;
     * the timeout is not cancelled when a result arrives, which is why onPurchaseTimeout checks
     * finished first.
     */
    private void startPurchase() {
        String waitMessage = getResources().getString(R.string.removeads_waiting_message);
        showWaitMessage(waitMessage);

        final long TIME_OUT = 15000;

        final Runnable timeoutTask = ()->onPurchaseTimeout();
        AdManager2.getInstance(this).setPurchaseListener((responseCode, message)->onPurchaseResult(responseCode, message));
        handler.postDelayed(timeoutTask, TIME_OUT);
    }

    /**
     * Restore counterpart of startPurchase, with the same 15-second timeout and the same reliance
     * on finished to ignore a timeout that fires after the result.
     */
    private void startRestore() {
        String waitMessage = getResources().getString(R.string.restore_purchase_wait_info);
        showWaitMessage(waitMessage);

        final long TIME_OUT = 15000;

        Runnable timeoutTask = ()->onRestoreTimeout();
        AdManager2.getInstance(this).setRestoreListener((responseCode, message)->onRestoreResult(responseCode, message));
        handler.postDelayed(timeoutTask, TIME_OUT);
    }

    /**
     * Only a non-null message schedules the close after 2 seconds.
     */
    private void showToastMessage(String message) {
        setContentView(R.layout.activity_fotomask);
        if (message != null) {
            TextView toast = (TextView)findViewById(R.id.toast_message);
            toast.setText(message);

            handler.postDelayed(this::finish, 2000);
        }
    }

    /**
     * Uses the progress page layout but hides the percentage, leaving only the waiting text.
     */
    private void showWaitMessage(String message) {
        setContentView(R.layout.activity_fotomask);

        TextView toast = (TextView)findViewById(R.id.toast_message);
        toast.setVisibility(View.GONE);

        LinearLayout waitLayout = (LinearLayout) findViewById(R.id.wait_progress_layout);
        waitLayout.setVisibility(View.VISIBLE);
        TextView progressMessage = (TextView)findViewById(R.id.wait_progress_message);
        progressMessage.setVisibility(View.GONE);

        TextView waitInfo = (TextView)findViewById(R.id.wait_progress_info);
        waitInfo.setText(message);
    }

    private void onRateCloseClicked(int rate_cancel, SharedPreferences prefs,View v) {
        prefs.edit().putInt("rate_cancel", rate_cancel + 1).apply();
        finish();
    }

    private void onRateNegativeClicked(int rate_cancel, SharedPreferences prefs,View v) {
        prefs.edit().putInt("rate_cancel", rate_cancel + 1).apply();
        finish();
    }

    /**
     * Marks the app as rated, then opens the store page for this package through a view intent.
     */
    private void onRatePositiveClicked(SharedPreferences prefs, View v) {
        prefs.edit().putBoolean("rated", true).apply();

        String packageName = getPackageName();
        String https = "https://play.google.com/store/apps/details?id=";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(https + packageName));
        startActivity(intent);
        finish();
    }

    private void onRemoveAdsCloseClicked(View v) {
        finish();
    }

    /**
     * Only the variant opened with rate_later set (type 6) records in "global_config" that its
     * remove button was tapped; both variants then open the purchase wait page (type 7).
     */
    private void onRemoveAdsClicked(boolean rate_later,View v) {
        if (rate_later) {
            SharedPreferences prefs = getSharedPreferences("global_config", MODE_PRIVATE);
            prefs.edit().putBoolean("remove_ads_click_removebt",true).apply();
        }

        Intent intent = new Intent(this, FotoMaskActivity.class);
        intent.putExtra("mask_type", 7);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The handler is bound to the looper of the thread running onCreate, so all timers and
        // progress ticks run on that thread.
        handler = new Handler(Looper.myLooper());
        billingHelper = AdManager2.getInstance(this);

        Intent intent = getIntent();
        // getExtras() is used without a null check, so every launch must carry extras.
        maskType = intent.getExtras().getInt("mask_type");

        switch (maskType) {
            case 1:
                showToastMessage(intent.getExtras().getString("toast_message"));
                break;

            case 2:
                showProgressPage(intent.getExtras().getInt("waitprogress_total_time"));
                break;

            case 3:
                showRateUs();
                break;

            case 5:
                showRemoveAds(false);
                break;

            case 6:
                showRemoveAds(true);
                break;

            case 7:
                startPurchase();
                break;

            case 8:
                showRemoveAdsFailed();
                break;

            case 9:
                startRestore();
                break;

            case 10:
                showRestoreSuccess();
                break;

            case 11:
                showRestoreFailed();
                break;
        }
    }

    @Override
    public void onBackPressed() {

    }
}
