/*
 * Checks that a started MainActivity registers the GtMedia plugin on its bridge and that a "state"
 * call sent the web way reaches it and succeeds with a "tocando" field.
 */
package com.dalvelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheBridgeWithGtMediaThatTheWebLayerReaches() throws Exception {
        MainActivity activity = WebLayer.start();
        assertNotNull(activity.getBridge().getPlugin("GtMedia"));

        // The answer's pluginId shows the call was routed to GtMedia.
        JSONObject answer = WebLayer.call(activity, "state", new JSONObject());
        assertEquals("GtMedia", answer.getString("pluginId"));
        assertTrue(answer.getBoolean("success"));
        assertTrue(answer.getJSONObject("data").has("tocando"));
    }
}
