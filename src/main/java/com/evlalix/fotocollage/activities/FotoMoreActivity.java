/*
 * Toolbar back closes the page; restore purchase starts FotoMaskActivity on its restore page.
 */
package com.evlalix.fotocollage.activities;

import android.content.Intent;
import android.os.Bundle;

import com.asterplay.photocollage.R;

/**
 * The home screen's "more" page: back, and restore purchase, which opens the restore page
 * (mask_type 9) of FotoMaskActivity.
 */
public class FotoMoreActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.toolbar_left_icon).setOnClickListener(v -> finish());
        findViewById(R.id.more_restore_purchase).setOnClickListener(v -> {
            Intent intent = new Intent(this, FotoMaskActivity.class);
            // mask_type chooses the page FotoMaskActivity shows; 9 is the restore page.
            intent.putExtra("mask_type", 9);
            startActivity(intent);
        });
    }
}
