/*
 * Sells a one-time in-app license through Google Play Billing and restores one the user already
 * owns, tying the result to a Google account email. On creation it connects the billing client and
 * fetches the product details. A purchase needs an email: if none is stored, Google sign-in runs
 * first and its result continues the purchase. Purchase results arrive in onPurchasesUpdated,
 * where each purchase is acknowledged, then recorded locally in PurchaseManager and on the server
 * through RequestLicense. The restore button signs in and searches the server by email. The
 * restorePurchase flag, email, productDetailsLicense and isServiceConnected fields carry state
 * between these asynchronous callbacks.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.server.RequestLicense;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Implementing PurchasesUpdatedListener and passing this to the billing client builder routes
 * every billing flow result to onPurchasesUpdated.
 */
public class ActivityLicensePurchase extends FragmentActivity implements PurchasesUpdatedListener {
    private static final String TAG = "LICENSE_PURCHASE";
    private BillingClient billingClient;
    private DialogLoading dialogLoading;
    /**
     * Stays null until the product query succeeds with a non-empty list, and
     * startGooglePlayPurchase does nothing while it is null.
     */
    private ProductDetails productDetailsLicense = null;
    private PurchaseManager purchaseManager;
    private CustomDialog customDialog;
    private Button buttonPurchase;
    private LinearLayout layoutContentBottom;
    private TextView textOrderId;
    /**
     * Set only by the billing setup and disconnect callbacks, and read by executeServiceRequest to
     * decide whether a new connection is needed.
     */
    private boolean isServiceConnected = false;
    /**
     * Starts as the email stored in PurchaseManager and is replaced by a non-null signed-in email.
     * An empty value makes startPurchase run sign-in first, and the server insert and search
     * requests send this value.
     */
    private String email;
    /**
     * Set just before sign-in and read in the sign-in result: true searches the server for an
     * existing license, false goes on to the Play purchase.
     */
    private boolean restorePurchase = false;

    /**
     * Requires productDetailsLicense to be non-null, which startGooglePlayPurchase checks. The
     * purchase outcome is not returned here but delivered later to onPurchasesUpdated.
     */
    private void billingGooglePlayFlow() {
        Log.i(TAG, "billingGooglePlayFlow()");
        Log.i(TAG, "productDetailsLicense: " + productDetailsLicense);

        BillingFlowParams.ProductDetailsParams productDetailsParamsList = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsLicense)
                .build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(productDetailsParamsList))
                .build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Runs when the server search finds no license for the email. If the license package exists
     * and is valid, the register screen opens. If it exists but is not valid, nothing is shown. If
     * it does not exist, the not-found dialog appears.
     */
    private void doSomething(String email) {
        Functions functions = new Functions(this);
        boolean exist = functions.existPackageLicence();
        if (exist) {
            if (functions.isValidLicense()) {
                Intent intent = new Intent(this, ActivityLicenseRegister.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
            }
        } else {
            showDialogNotFound(email);
        }
    }

    /**
     * Runs the request at once when connected, otherwise opens a new connection that runs it only
     * if setup returns OK, so a failed setup drops the request.
     */
    private void executeServiceRequest(Runnable runnable) {
        Log.i(TAG, "executeServiceRequest()");
        if (isServiceConnected) {
            runnable.run();
        } else {
            startGooglePlayConnection(runnable);
        }
    }

    /**
     * Asks for exactly one INAPP product, and the query callback keeps only the first entry of the
     * returned list.
     */
    private QueryProductDetailsParams getQueryParams() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("daily_expenses_license")
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        return QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(product))
                .build();
    }

    /**
     * A null list does nothing. Only PURCHASED entries are acknowledged, so pending ones are
     * skipped. The server insert runs only when acknowledgement returns OK, and any other code is
     * ignored without a message. Each purchased entry gets its own acknowledgement and insert.
     */
    private void handleGooglePlayPurchases(List<Purchase> purchases) {
        if (purchases == null)
            return;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "Purchase successful! (" + purchase + ")");
                        requestInsertLicense(purchase.getOrderId(), purchase.getPurchaseToken());
                    }
                });
            }
        }
    }

    /**
     * The null check covers onPurchasesUpdated arriving before any loading dialog was created.
     */
    private void hideDialogLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    private void openArticle() {
        try {
            String locale = getString(R.string.language);
            String mWebsite = getString(R.string.website);
            String mPath = locale.equals("spanish") ? "license-register-v3/" : "license-register-v3/?lang=en";
            String mLocation = "https://" + mWebsite + "/" +
                    (locale.equals("portuguese") ? "license-register-v3/?lang=pt-br" : mPath);

            Uri uri = Uri.parse(mLocation);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * The query is asynchronous, so a purchase tapped before it finishes only logs and does
     * nothing. A failed or empty result leaves productDetailsLicense null.
     */
    private void queryGooglePlayProducts() {
        Log.i(TAG, "queryGooglePlayProducts()");
        Runnable queryProductDetailsAsync = () -> billingClient.queryProductDetailsAsync(getQueryParams(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!skuDetailsList.isEmpty()) {
                            productDetailsLicense = skuDetailsList.get(0);
                        } else {
                            Log.e(TAG, "queryGooglePlayProducts: skuDetailsList is empty!");
                        }
                    } else {
                        Log.i(TAG, "Failed to access inventory: " + billingResult);
                    }
                });
        executeServiceRequest(queryProductDetailsAsync);
    }

    /**
     * The local license flags and order id are written before the server call, so the license
     * holds even if the insert fails; setSavedOnServer only records whether it succeeded. The
     * callback always dismisses the loading dialog shown here, refreshes the screen and shows the
     * thanks dialog.
     */
    private void requestInsertLicense(String orderId, String purchaseToken) {
        Log.i(TAG, "requestInsertLicense()");
        purchaseManager.setLicense(true);
        purchaseManager.setInAppLicense(true);
        purchaseManager.setBuyLicenseOnce(true);
        purchaseManager.setOrderId(orderId);
        purchaseManager.setStore("1");

        showDialogLoading();

        RequestLicense requestLicense = new RequestLicense(this);
        requestLicense.insert(email, orderId, purchaseToken, (success, message) -> {
            dialogLoading.dismiss();
            purchaseManager.setSavedOnServer(success);
            saveEmailForBackups(email);
            updateMessagePurchased(true);
            showDialogThanks();
        });
    }

    /**
     * Reached when Play reports the item already owned. The license is set locally at once and the
     * owner dialog is scheduled before the server search. The search result is only logged, and
     * the email is saved whatever it returns.
     */
    private void requestRestoreLicense() {
        Log.i(TAG, "requestRestoreLicense()");
        purchaseManager.setInAppLicense(true);
        purchaseManager.setLicense(true);
        showDialogAlreadyOwner();
        RequestLicense requestLicense = new RequestLicense(this);
        requestLicense.search(email, (success, message) -> {
            Log.i(TAG,"found: " + success + ", message: " + message);
            saveEmailForBackups(email);
        });
    }

    /**
     * The loading dialog shown here is dismissed in the callback. A found license updates the
     * screen, shows the owner dialog and saves the email. Otherwise doSomething decides what to
     * show.
     */
    private void requestSearchLicense() {
        Log.i(TAG, "requestSearchLicense(): " + email);
        showDialogLoading();
        RequestLicense requestLicense = new RequestLicense(this);
        requestLicense.search(email, (found, message) -> {
            dialogLoading.dismiss();
            if (found) {
                updateMessagePurchased(true);
                showDialogAlreadyOwner();
                saveEmailForBackups(email);
            } else {
                doSomething(email);
            }
        });
    }

    /**
     * Stores the email under the "backup_email" key; apply writes it asynchronously.
     */
    private void saveEmailForBackups(String email) {
        Functions functions = new Functions(this);
        functions.getSharedPreferences().edit().putString("backup_email", email).apply();
    }

    /**
     * Shown 500 ms later on the main looper. The dialog cannot be cancelled, so only the OK button
     * closes it, and closing it finishes the activity.
     */
    private void showDialogAlreadyOwner() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_information, false);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(dialogInterface -> finish());

            TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
            TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
            Button button = customDialog.setButtonDialog(R.id.buttonOk);

            textLine1.setText(R.string.promo_bought_01);
            textLine2.setText(R.string.promo_bought_02);
            button.setText(R.string.button_ok);
            button.setOnClickListener(v -> dialog.dismiss());
        }, 500);
    }

    /**
     * Keeps the new dialog in dialogLoading so the later dismiss or hideDialogLoading targets it.
     * Each call replaces the previous reference.
     */
    private void showDialogLoading() {
        dialogLoading = DialogLoading.initServer(this, email, R.string.message_progress_07);
        dialogLoading.show(getSupportFragmentManager(), "");
    }

    private void showDialogMessageError(String message) {
        customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
    }

    /**
     * Not cancellable, so only OK closes it. Tapping the article text opens the help page in a
     * browser and leaves this dialog open.
     */
    private void showDialogNotFound(String email) {
        String messageNotFound = getString(R.string.message_not_found_email) + "\n" + email;
        String messageVersion = getString(R.string.message_for_version) + "2";

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_not_found, false);
        dialog.setCancelable(false);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        TextView textLine3 = customDialog.setTextDialog(R.id.textLine3);
        TextView textOpenArticle = dialog.findViewById(R.id.textOpenArticle);
        Button button = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(messageNotFound);
        textLine2.setText(messageVersion);
        textOpenArticle.setOnClickListener(v -> openArticle());
        button.setText(R.string.button_ok);
        button.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Dismissing it finishes the activity. It shows the email stored in PurchaseManager, which the
     * sign-in result has already updated.
     */
    private void showDialogThanks() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dialogInterface -> finish());
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);

        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        textEmail.setText(purchaseManager.getUserEmail());
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The loading dialog shown here is hidden first thing in the sign-in result callback.
     * requestEmail makes the returned account carry the email used for the license.
     */
    private void signInGoogle() {
        Log.i(TAG, "signInWithGoogle()");
        dialogLoading = DialogLoading.initGoogle(this, email);
        dialogLoading.show(getSupportFragmentManager(), "");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);

        requestSignInGoogle.launch(googleSignInClient.getSignInIntent());
    }

    /**
     * Configuration and verification of library Google Play
     *
     * @param runnable to query products when start connection to Google Play
     */
    private void startGooglePlayConnection(Runnable runnable) {
        Log.i(TAG, "startGooglePlayConnection()");
        // A new client is built on every call and replaces the field, with this activity as its
        // purchase listener.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The runnable runs only when setup returns OK. Other codes leave isServiceConnected
        // false, and a disconnect only clears the flag so the next executeServiceRequest
        // reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
                Log.i(TAG, "Try to restart the connection on the next request to Google Play by" +
                        " calling the startConnection() method.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingClientResult) {
                int responseCode = billingClientResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    private void startGooglePlayPurchase() {
        Log.i(TAG, "startGooglePlayPurchase()");
        if (productDetailsLicense != null) {
            billingGooglePlayFlow();
        } else {
            Log.i(TAG, "skuDetails is null.");
        }
    }

    /**
     * With no email, sign-in runs with restorePurchase false so its result continues to the Play
     * purchase. Otherwise the purchase starts at once.
     */
    private void startPurchase() {
        Log.i(TAG, "startPurchase()");
        if (email.isEmpty()) {
            // run the google sign-in flow
            restorePurchase = false;
            signInGoogle();
        } else
            startGooglePlayPurchase();
    }

    /**
     * Purchased hides the buy controls and shows the purchased message, plus the order id only
     * when one is stored. Not purchased reverses this but leaves textOrderId as it was.
     */
    private void updateMessagePurchased(boolean purchased) {
        TextView textMessagePurchased = findViewById(R.id.textMessagePurchased);
        if (purchased) {
            textMessagePurchased.setVisibility(View.VISIBLE);
            layoutContentBottom.setVisibility(View.GONE);
            buttonPurchase.setVisibility(View.GONE);
            if (!purchaseManager.getOrderId().isEmpty()) {
                textOrderId.setVisibility(View.VISIBLE);
                textOrderId.setText(purchaseManager.getOrderId());
            }
        } else {
            textMessagePurchased.setVisibility(View.GONE);
            layoutContentBottom.setVisibility(View.VISIBLE);
            buttonPurchase.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The custom transition runs after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below.
        setContentView(R.layout.activity_license_purchase);
        customDialog = new CustomDialog(this);
        purchaseManager = new PurchaseManager(this);
        email = purchaseManager.getUserEmail();

        Theme theme = new Theme(this, findViewById(android.R.id.content));

        layoutContentBottom = findViewById(R.id.layoutContentBottom);

        theme.setTextView(R.id.text13);
        theme.setTextView(R.id.text14);
        theme.setTextView(R.id.text15);
        theme.setTextView(R.id.text16);
        theme.setTextView(R.id.text17);
        theme.setTextView(R.id.text18);
        theme.setTextView(R.id.text19);
        theme.setTextView(R.id.text20);
        theme.setTextView(R.id.text21);
        theme.setTextView(R.id.text22);
        theme.setTextView(R.id.text23);
        textOrderId = theme.setTextView(R.id.textOrderId);

        buttonPurchase = findViewById(R.id.buttonPurchase);
        buttonPurchase.setOnClickListener(v -> startPurchase());

        Button buttonGoogle = findViewById(R.id.buttonGoogle);
        Button buttonHuawei = findViewById(R.id.buttonHuawei);
        // hide the Huawei option
        buttonHuawei.setVisibility(View.GONE);
        // The restore path: sign in, then search the server for a license under that email.
        buttonGoogle.setOnClickListener(v -> {
            restorePurchase = true;
            signInGoogle();
        });

        // The initial screen state comes from the license flag stored locally, before any billing
        // or server check.
        updateMessagePurchased(purchaseManager.isLicensed());

        // Connects to Play as the screen opens and, once connected, fetches the product details
        // needed by a later purchase.
        startGooglePlayConnection(this::queryGooglePlayProducts);
    }

    /**
     * The back key is sent to onBackPressed for its exit animation. The method always returns
     * false, so no key is marked as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged()");
    }

    /**
     * The loading dialog is hidden first for every response code. OK handles the purchases, a user
     * cancel shows a short toast, already owned restores the license, and any other code opens an
     * error dialog showing the numeric code.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated() -> Google Play");
        hideDialogLoading();
        int responseCode = billingResult.getResponseCode();
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                handleGooglePlayPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                Toast.makeText(this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                requestRestoreLicense();
                break;
            default:
                Log.w(TAG, "responseCode: " + responseCode);
                showDialogMessageError("responseCode: " + responseCode);
        }
    }

    /**
     * Registered as a field initializer so registration happens while the activity is constructed,
     * before it starts, as registerForActivityResult requires. A non-OK result code only shows a
     * toast with the code.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        hideDialogLoading();
                        int resultCode = result.getResultCode();
                        if (resultCode == RESULT_OK) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                            try {
                                GoogleSignInAccount googleSignAccount = task.getResult(ApiException.class);
                                if (googleSignAccount != null) {
                                    String email = googleSignAccount.getEmail();
                                    // The email is saved in PurchaseManager even when null, but
                                    // this.email changes only for a non-null value, so server
                                    // requests keep the previous email.
                                    purchaseManager.setUserEmail(email);
                                    // keep the signed-in email for the license requests
                                    if (email != null)
                                        this.email = email;
                                    // restorePurchase was set by whichever button started the
                                    // sign-in.
                                    if (restorePurchase)
                                        requestSearchLicense();
                                    else
                                        startGooglePlayPurchase();
                                } else {
                                    showDialogMessageError(getString(R.string.message_empty_email));
                                }
                            } catch (ApiException e) {
                                Log.e(TAG, "onActivityResult(): " + e.getMessage());
                                Toast.makeText(this, "onActivityResult(): " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "onActivityResult() -> resultCode: " + resultCode, Toast.LENGTH_SHORT).show();
                        }
                    });
}
