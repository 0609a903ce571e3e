package com.valrebex.player.controls.mediaroute;

import android.content.DialogInterface;

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

public class ControllerDialog extends MediaRouteControllerDialogFragment {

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
        // A plain field, not saved state, so a fragment the system recreates starts with no
        // listener.
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismissal runs first; a null listener is skipped.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

}
