/*
 * Wraps the media-route chooser dialog fragment so that an outside listener learns when it is
 * dismissed. onDismiss first runs the fragment's own handling, then calls the listener stored by
 * setDismissListener if one is set. onCreateChooserDialog defers to the superclass. A listener set
 * after the dismissal has happened does not receive that dismissal.
 */
package com.valrebex.player.controls.mediaroute;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

public class ChooserDialog extends MediaRouteChooserDialogFragment {

    /**
     * Holds a reference to an external
     * dismiss listener
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Sets a dismissListener for notifying
     * external classes when this dialog is
     * dismissed
     */
    public void setDismissListener(
            DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return super.onCreateChooserDialog(context, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass handling runs before the listener is called, so a listener that throws
        // cannot stop it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

}
