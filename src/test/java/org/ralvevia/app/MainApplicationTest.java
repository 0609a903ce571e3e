/*
 * Checks that Robolectric starts MainApplication as the app's application and that getAppContext
 * returns that same instance. It also checks that its React packages, taken in order, create
 * exactly these three module and view names.
 */
package org.ralvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsAsTheManifestsApplicationAndListsItsReactModulesAndViews() {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(application, MainApplication.getAppContext());

        // A React context built directly on the application is enough for the packages to create
        // their modules and views.
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<String> names = new ArrayList<>();
        // Within each package, module names are added before view manager names, so the expected
        // order depends on both package order and that split.
        for (ReactPackage reactPackage : application.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                names.add(module.getName());
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                names.add(manager.getName());
            }
        }
        assertEquals(List.of("MediaCrypto", "RnInAppUpdate", "VideoPlayer"), names);
    }
}
