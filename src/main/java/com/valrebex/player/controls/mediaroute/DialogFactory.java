package com.valrebex.player.controls.mediaroute;

import android.content.DialogInterface;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class DialogFactory extends MediaRouteDialogFactory {

    /**
     * Built by the private constructor and never given a listener, so its field is always null.
     */
    private static final DialogFactory INSTANCE
            = new DialogFactory();

    /**
     * Holds a reference to an external
     * dismiss listener
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Prevent direct instantiation of
     * {@link DialogFactory}. Instead
     * use {@link DialogFactory#create(DialogInterface.OnDismissListener)}
     */
    private DialogFactory() {
        // prevent direct instantiation
    }

    /**
     * Returns a new {@link DialogFactory} set with an
     * {@link DialogInterface.OnDismissListener} so
     * that instances of this class can forward on
     * events to external classes.
     *
     * @param dismissListener to receive events
     */
    public static DialogFactory create(
            DialogInterface.OnDismissListener dismissListener) {
        // Each call makes a new factory; INSTANCE is neither reused nor changed.
        DialogFactory factory = new DialogFactory();
        factory.dismissListener = dismissListener;
        return factory;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        ControllerDialog dialog = new ControllerDialog();
        // Each dialog copies the listener as it stands now; a null listener means dismissals
        // notify no one.
        dialog.setDismissListener(dismissListener);
        return dialog;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        ChooserDialog chooserDialog = new ChooserDialog();
        chooserDialog.setDismissListener(dismissListener);
        return chooserDialog;
    }

}
