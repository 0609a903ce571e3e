/*
 * Inflates the two layout ids ResourceIds exposes, the player layout and the ad overlay layout,
 * with the application's inflater, so a wrong or missing id makes the test fail.
 */
package app.player;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void playerAndAdOverlayLayoutsInflate() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        assertNotNull(inflater.inflate(ResourceIds.playerLayoutId, null));
        assertNotNull(inflater.inflate(ResourceIds.adOverlayLayoutId, null));
    }
}
