/*
 * Callback that receives loaded show data as a parsed JSON object plus a result code.
 */
package org.ralvevia.app.content;

import org.json.JSONObject;

public interface ResultListener {
    public void onShowsLoaded(JSONObject result, int resultCode);
}
