/*
 * Shows each of the two dialogs the factory creates in a fresh activity, dismisses it, and counts
 * how many dismissals reached the listener given to create. With a null listener, dismissal must
 * still work and nothing is recorded.
 */
package com.valrebex.player.controls.mediaroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /**
     * Filled through dismissed::add, so it stays empty in the null-listener case.
     */
    private final List<DialogInterface> dismissed = new ArrayList<>();

    private void showAndDismiss(DialogFragment dialog) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "route");
        // Makes show take effect at once, so getDialog below is not null.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().dismiss();
        // Runs the callbacks posted to the main looper by dismiss before the caller counts
        // dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooserAndControllerDialogsTellTheListenerOfTheirDismissal() {
        DialogFactory factory = DialogFactory.create(dismissed::add);

        showAndDismiss(factory.onCreateChooserDialogFragment());
        showAndDismiss(factory.onCreateControllerDialogFragment());

        // One entry for the chooser and one for the controller dialog.
        assertEquals(2, dismissed.size());
    }

    @Test
    public void dialogsWithoutListenerDismissQuietly() {
        DialogFactory factory = DialogFactory.create(null);

        showAndDismiss(factory.onCreateChooserDialogFragment());
        showAndDismiss(factory.onCreateControllerDialogFragment());

        assertEquals(0, dismissed.size());
    }
}
