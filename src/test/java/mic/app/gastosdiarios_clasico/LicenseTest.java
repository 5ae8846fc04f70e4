/*
 * Tests the licence purchase, restore and register flows, the icon store and the location lookup.
 * Each test gets a fresh HTTP server on ServerStandIn.PORT, which is stopped afterwards. A test
 * drives ActivityMain through the Run helpers and follows each launched intent into the next
 * activity with open. It answers the sign-in request with a fixed email through signIn. It then
 * checks toasts, dialog texts, PurchaseManager state and the shared preferences reached through
 * Functions.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.server.RequestLicense;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * This email comes back as the sign-in result, and the tests expect it in the dialogs and in
     * the stored user email.
     */
    private static final String EMAIL = "ana@example.com";
    /**
     * The location test replaces this field after restarting the server, so down always stops
     * whichever server is current.
     */
    private HttpServer server;

    @Before
    public void up() throws Exception {
        // A new server for each test means a test that stops it, as the server-down tests do,
        // cannot leave the next test without one.
        server = ServerStandIn.start(ServerStandIn.PORT);
    }

    @After
    public void down() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static SharedPreferences prefs() {
        return new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so repeated calls check
     * successive launches in order. The target is then built from that same intent and taken
     * through setup, which runs create, start and resume.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The intent taken here is the sign-in request the activity started for a result. Answering
     * RESULT_OK with EXTRA_EMAIL set to EMAIL plays the signed-in user, and idle lets the activity
     * handle the result.
     */
    private static void signIn(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, EMAIL));
        Run.idle();
    }

    /**
     * The check polls the latest dialog, which is null until one is created. It uses contains, so
     * the expected text may sit inside a longer line.
     */
    private static void waitForDialogText(int id, String text) {
        Run.waitFor(() -> {
            TextView view = Run.dialog() == null ? null : Run.dialog().findViewById(id);
            return view != null && view.getText().toString().contains(text);
        });
    }

    /**
     * No purchase is queued with BillingClient.setNextPurchase here, so the test expects the
     * purchase to end with the message_purchase_01 toast and no licence.
     */
    @Test
    public void buyLicenceEndsUnpaid() {
        ActivityMain main = Run.start().get();
        Run.click(main, R.id.buttonGetPro);
        ActivityLicensePurchase buy = open(main, ActivityLicensePurchase.class);
        Run.click(buy, R.id.buttonPurchase);
        signIn(buy);
        assertEquals(buy.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        assertFalse(new PurchaseManager(buy).isLicensed());
    }

    @Test
    public void restoreNotFoundShowsEmailAndArticle() {
        ActivityMain main = Run.start().get();
        Run.click(main, R.id.buttonGetPro);
        ActivityLicensePurchase buy = open(main, ActivityLicensePurchase.class);
        Run.click(buy, R.id.buttonGoogle);
        signIn(buy);
        waitForDialogText(R.id.textLine1, EMAIL);
        Run.clickInDialog(R.id.textOpenArticle);
        // The expected link carries lang=en because the test runs under Robolectric's default
        // English locale.
        assertEquals("https://localhost/license-register-v3/?lang=en",
                shadowOf(buy).getNextStartedActivity().getDataString());
        assertFalse(new PurchaseManager(buy).isLicensed());
    }

    @Test
    public void purchaseStoresLicenceWhenServerRefuses() {
        // The email is stored before start, and this test never calls signIn: the purchase is
        // expected to go ahead without asking for a sign-in.
        new PurchaseManager(RuntimeEnvironment.getApplication()).setUserEmail(EMAIL);
        ActivityController<ActivityMain> controller = Run.start();
        Run.click(controller.get(), R.id.buttonGetPro);
        ActivityLicensePurchase buy = open(controller.get(), ActivityLicensePurchase.class);
        BillingClient.setNextPurchase("GPA.1");
        Run.click(buy, R.id.buttonPurchase);
        waitForDialogText(R.id.textEmail, EMAIL);
        // The default of true makes this pass only if the flow actually wrote false for
        // saved_on_server.
        assertFalse(prefs().getBoolean("saved_on_server", true));
        assertEquals("GPA.1", new PurchaseManager(buy).getOrderId());
        Run.clickInDialog(R.id.buttonClose);
        // Pausing and resuming makes ActivityMain run its resume path again; after that the Pro
        // button is expected to be GONE.
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.buttonGetPro).getVisibility());
    }

    @Test
    public void registerShowsRefusal() {
        // Installing a package with this name and versionCode 2 in the shadow PackageManager sets
        // up the register flow reached from layoutMyBanner.
        PackageInfo licence = new PackageInfo();
        licence.packageName = "mic.app.gastosdiarios_licencia";
        licence.versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(licence);
        ActivityMain main = Run.start().get();
        Run.click(main, R.id.layoutMyBanner);
        ActivityLicenseRegister register = open(main, ActivityLicenseRegister.class);
        Run.click(register, R.id.buttonSignIn);
        signIn(register);
        waitForDialogText(R.id.textBody, "licence not found");
        assertFalse(prefs().getBoolean("saved_on_server", false));
    }

    @Test
    public void iconStoreBuysPack() {
        ActivityMain main = Run.start().get();
        Run.click(main, R.id.imageStore);
        ActivityStore store = open(main, ActivityStore.class);
        assertEquals("icon pack streaming", ((TextView) store.findViewById(R.id.textProduct)).getText());
        Run.click(store, R.id.buttonBuy);
        // The first buy has no queued purchase, so it is expected to fail with the toast and leave
        // has_icons false. The second buy, with GPA.2 queued, sets has_icons.
        assertEquals(store.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("has_icons", false));
        BillingClient.setNextPurchase("GPA.2");
        Run.click(store, R.id.buttonBuy);
        assertTrue(prefs().getBoolean("has_icons", false));
        // On the next start a dialog is expected; closing it must launch ActivityStore from the
        // new main activity.
        main = Run.start().get();
        Run.clickInDialog(R.id.buttonClose);
        open(main, ActivityStore.class);
        Run.start();
        // If the third start shows no new dialog, the latest dialog is the one closed above, so
        // the assertion expects no dialog showing.
        assertFalse(Run.dialog().isShowing());
    }

    @Test
    public void locationIsStoredAndAskedAgainAfterFailure() throws Exception {
        // With the server down, the first start is expected to store an empty user_country_code
        // instead of leaving the key absent.
        server.stop(0);
        Run.start();
        Run.waitFor(() -> prefs().contains("user_country_code"));
        assertEquals("", prefs().getString("user_country_code", null));
        // The new server goes into the field so down stops this one. Because the stored code is
        // empty, the second start is expected to ask for the location again.
        server = ServerStandIn.start(ServerStandIn.PORT);
        Run.start();
        Run.waitFor(() -> !prefs().getString("user_country_code", "").isEmpty());
        String zone = TimeZone.getDefault().getID();
        // The city is the last part of the default time zone ID with underscores turned into
        // spaces, e.g. America/New_York gives New York.
        assertEquals(zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' '), prefs().getString("user_city", ""));
        assertEquals(Locale.getDefault().getCountry(), prefs().getString("user_country_code", ""));
    }

    @Test
    public void licenceClientAnswersFailureWhenServerIsDown() {
        server.stop(0);
        // The one-element array lets the callback lambda write a result that the test thread can
        // read.
        String[] got = new String[1];
        new RequestLicense(RuntimeEnvironment.getApplication()).search(EMAIL, (found, message) -> got[0] = found + " " + message);
        Run.waitFor(() -> got[0] != null);
        // The callback joins found and the message, so a refused connection gives false followed
        // by the error text.
        assertEquals("false Connection refused", got[0]);
    }
}
