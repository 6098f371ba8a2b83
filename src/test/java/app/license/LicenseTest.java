/*
 * Covers the licence side of the app: the demo feature sets used when no licence is loaded, and
 * LicenseLoader turning down licences that fail verification. It also covers a License whose JSON
 * lacks a feature list, the application and activity holders, and how ProductType is taken from a
 * context. Licences are built as JSON strings by one helper that varies platform, app identifier
 * and whether features are listed.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.StateHandlerProvider;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    // License.finalize() ends the process: licences made here stay referenced.
    private static final List<License> kept = new ArrayList<>();

    // A signature of the right length that the built-in key does not verify.
    private static final String SIGNATURE = Base64.getEncoder().encodeToString(new byte[512]);

    /**
     * The features key is left out entirely when withFeatures is false, and products always lists
     * both pesdk and vesdk.
     */
    private static String licence(String platform, String appId, boolean withFeatures) {
        return "{\"domains\":[\"https://example.org\"],\"owner\":\"Test\",\"platform\":\"" + platform + "\","
                + "\"api_token\":\"token\",\"enterprise_license\":false,\"app_identifiers\":[\"" + appId + "\"],"
                + (withFeatures ? "\"features\":[\"filter\",\"trim\",\"white_label\"]," : "")
                + "\"products\":[\"pesdk\",\"vesdk\"],\"signature\":\"" + SIGNATURE + "\"}";
    }

    @Test
    public void withoutLicenceTheDemoLicenceOfEachProductApplies() {
        // No licence has been loaded, so each product answers from its demo licence: PESDK has
        // filter but not trim or white label, VESDK has trim, and UNKNOWN has no filter.
        assertTrue(ProductType.PESDK.hasFeature(Feature.FILTER));
        assertFalse(ProductType.PESDK.hasFeature(Feature.TRIM));
        assertFalse(ProductType.PESDK.hasFeature(Feature.WHITE_LABEL));
        assertTrue(ProductType.VESDK.hasFeature(Feature.TRIM));
        assertFalse(ProductType.UNKNOWN.hasFeature(Feature.FILTER));
    }

    @Test
    public void aLicenceThatIsNotVerifiedDeniesEveryFeature() {
        // The running package name is used as the app identifier so that it matches. The first log
        // entry under the License tag must then name the signature.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        assertNull(LicenseLoader.load(Product.PESDK, licence("android", packageName, true)));
        assertTrue(ShadowLog.getLogsForTag("License").get(0).msg.contains("signature"));

        // An ios platform, and separately a foreign app identifier, also make load return null.
        assertNull(LicenseLoader.load(Product.VESDK, licence("ios", packageName, true)));
        assertNull(LicenseLoader.load(Product.PESDK, licence("android", "com.example.other", true)));
    }

    @Test
    public void aLicenceWithoutFeaturesThrowsFromTheCheck() throws LicenseException {
        // Built directly rather than through LicenseLoader. The test expects hasFeature, not the
        // constructor, to throw LicenseVersionException when the features key is missing.
        License license = new License(licence("android", "jp.forkiz.app", false));
        kept.add(license);
        assertThrows(LicenseVersionException.class, () -> license.hasFeature(Feature.FILTER));
    }

    @Test
    public void theApplicationFillsTheHoldersAndFollowsTheActivity() {
        // The Robolectric application is expected to have filled both holders before any test code
        // runs.
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getContext());
        assertSame(RuntimeEnvironment.getApplication().getResources(), ApplicationHolder.getResources());

        // After setup the activity is expected to be the current one in ApplicationHolder, and
        // after destroy AppContextHolder is expected to report no activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(controller.get(), ApplicationHolder.activity());
        controller.destroy();
        assertNull(AppContextHolder.activity());
    }

    /**
     * A context that is also a StateHandlerProvider with a VESDK state handler, as an editor
     * activity would be.
     */
    private static final class EditorContext extends ContextWrapper implements StateHandlerProvider {
        private final StateHandler stateHandler;

        EditorContext(Context base) {
            super(base);
            stateHandler = new StateHandler(base, ProductType.VESDK, null);
        }

        @Override
        public StateHandler getStateHandler() {
            return stateHandler;
        }
    }

    @Test
    public void theProductOfAContextIsItsEditorsOrUnknown() {
        Context app = RuntimeEnvironment.getApplication();
        // The editor context is wrapped once more, so fromContext is expected to look past the
        // outer ContextWrapper; the bare application provides no state handler and gives UNKNOWN.
        assertEquals(ProductType.VESDK, ProductType.fromContext(new ContextWrapper(new EditorContext(app))));
        assertEquals(ProductType.UNKNOWN, ProductType.fromContext(app));
    }
}
