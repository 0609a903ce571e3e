package org.ralvevia.app;

import android.app.Activity;

/**
 * The app's launcher activity; the widgets' jmmapp:// links open it.
 */
public class MainActivity extends Activity {
}
