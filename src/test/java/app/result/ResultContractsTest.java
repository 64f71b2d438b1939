/*
 * Tests two activity-result contracts directly against the Robolectric application, with no
 * activity launched. PermissionsContract is checked on three paths: answering at once from the
 * grants the app already holds, building the request Intent, and turning a returned Intent into a
 * map of names to grants. PassThroughContract is checked for handing back the Intent it is given
 * and wrapping the raw code and data. The tests share only the application and one
 * PermissionsContract instance, so grants made in one test stay on that application.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultContractsTest {

    private static final String CAMERA = Manifest.permission.CAMERA, AUDIO = Manifest.permission.RECORD_AUDIO;
    /**
     * This extra key is where the request Intent carries the names, and parseResult reads the
     * names back from the same key.
     */
    private static final String PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PermissionsContract permissions = new PermissionsContract();

    @Test
    public void permissionsAnswerAtOnceOnlyWhenNothingIsLeftToAsk() {
        // An empty request has nothing left to ask, so it answers at once, and the answer is an
        // empty map rather than null.
        assertTrue(((Map) permissions.getSynchronousResult(app, new String[0]).getValue()).isEmpty());
        shadowOf(app).grantPermissions(AUDIO);
        // AUDIO is held but CAMERA is not, so the result is null, which means the contract must
        // launch a request.
        assertNull(permissions.getSynchronousResult(app, new String[]{AUDIO, CAMERA}));
        shadowOf(app).grantPermissions(CAMERA);
        Map granted = (Map) permissions.getSynchronousResult(app, new String[]{CAMERA, AUDIO}).getValue();
        // The keys are copied into a list so the check also covers their order: the map follows
        // the order of the request, CAMERA before AUDIO.
        assertEquals(List.of(CAMERA, AUDIO), new ArrayList<>(granted.keySet()));
        assertEquals(List.of(true, true), new ArrayList<>(granted.values()));
    }

    @Test
    public void permissionsRequestIntentCarriesTheArray() {
        String[] asked = {CAMERA, AUDIO};
        Intent intent = permissions.createIntent(app, asked);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", intent.getAction());
        // assertSame checks that the Intent holds the very array passed in.
        assertSame(asked, intent.getStringArrayExtra(PERMISSIONS));
    }

    @Test
    public void permissionsResultPairsNamesWithGrants() {
        // Grants come back as an int array parallel to the names, so CAMERA pairs with GRANTED and
        // AUDIO with DENIED.
        Intent data = new Intent().putExtra(PERMISSIONS, new String[]{CAMERA, AUDIO})
            .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Map equality ignores order, so this checks only the pairing of each name with its grant.
        assertEquals(Map.of(CAMERA, true, AUDIO, false), permissions.parseResult(Activity.RESULT_OK, data));
    }

    @Test
    public void permissionsResultIsEmptyWithoutAnOkAndBothArrays() {
        Intent names = new Intent().putExtra(PERMISSIONS, new String[]{CAMERA});
        // A cancelled result gives an empty map even though names are present.
        assertTrue(permissions.parseResult(Activity.RESULT_CANCELED, names).isEmpty());
        // With RESULT_OK but no data Intent, the map is still empty.
        assertTrue(permissions.parseResult(Activity.RESULT_OK, null).isEmpty());
        // Names without the grant array also give an empty map.
        assertTrue(permissions.parseResult(Activity.RESULT_OK, names).isEmpty());
    }

    @Test
    public void passThroughLaunchesTheIntentGivenAndWrapsTheRawResult() {
        PassThroughContract contract = new PassThroughContract();
        Intent intent = new Intent(Intent.ACTION_PICK);
        assertSame(intent, contract.createIntent(app, intent));
        ActivityResult result = contract.parseResult(Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertNull(result.getData());
        // With RESULT_OK, the data Intent is passed through as the same object.
        assertSame(intent, contract.parseResult(Activity.RESULT_OK, intent).getData());
    }

    @Test
    public void resultContractLaunchesByDefault() {
        // Null means there is no answer at once, so this contract always launches.
        assertNull(new PassThroughContract().getSynchronousResult(app, new Intent()));
    }
}
