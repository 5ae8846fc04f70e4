/*
 * Ties the order id that PurchaseManager holds to a Google account on the licence server. The
 * sign-in button starts Google sign-in, and the result returns to onSignIn, which reads the
 * account email and passes it with the order id to RequestLicense.insert. A successful insert
 * records in PurchaseManager that the licence is on the server and under which email, then closes
 * the screen. A refused insert or a failed sign-in shows an error dialog and leaves the screen
 * open for another try.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.server.RequestLicense;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

/**
 * Registers the licence on the licence server: sign in with Google, then the stored order id is
 * inserted with that email.
 */
public class ActivityLicenseRegister extends FragmentActivity {
    private PurchaseManager purchaseManager;

    /**
     * Registered as a field so registration happens while the activity is constructed, because the
     * result API requires it before the activity is started; every sign-in result is routed to
     * onSignIn.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSignIn);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_register);
        // Created before the button can be tapped, since onSignIn reads the order id from it and
        // writes the outcome back.
        purchaseManager = new PurchaseManager(this);
        // The email is requested because the account carries it only when asked for, and the
        // insert is keyed by it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        findViewById(R.id.buttonSignIn).setOnClickListener(v ->
                requestSignInGoogle.launch(GoogleSignIn.getClient(this, gso).getSignInIntent()));
    }

    /**
     * A cancelled sign-in has no email, so it fails with its message like a refused insert.
     */
    private void onSignIn(ActivityResult result) {
        try {
            String email = GoogleSignIn.getSignedInAccountFromIntent(result.getData())
                    .getResult(ApiException.class).getEmail();
            // The callback reports success plus a message, and the message is what the error
            // dialog shows on failure.
            new RequestLicense(this).insert(email, purchaseManager.getOrderId(), "", (success, message) -> {
                if (success) {
                    purchaseManager.setSavedOnServer(true);
                    purchaseManager.setUserEmail(email);
                    new Functions(this).toast(R.string.message_license_registered);
                    finish();
                } else {
                    showDialogError(message);
                }
            });
        } catch (ApiException e) {
            showDialogError(e.getMessage());
        }
    }

    private void showDialogError(String message) {
        new CustomDialog(this).showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
    }
}
