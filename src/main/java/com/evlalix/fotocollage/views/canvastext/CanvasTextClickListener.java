/*
 * A dialog button listener that ignores every click, because onClick has no body.
 */
package com.evlalix.fotocollage.views.canvastext;

import android.content.DialogInterface;

class CanvasTextClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
