/*
 * Sells one in-app product through the Play Billing client. onCreate connects the client, and once
 * setup finishes it queries the product's details; an OK, non-empty answer is kept in iconPack and
 * its name is shown. The buy button launches the purchase flow only after iconPack is set. The
 * result arrives in onPurchasesUpdated because this activity is the client's listener. Each
 * purchase in the PURCHASED state is acknowledged, and only an acknowledged one sets the
 * "has_icons" preference.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.common.collect.ImmutableList;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * The icon store: the streaming icon pack through the billing client (query, buy, acknowledge); a
 * purchase stores "has_icons".
 */
public class ActivityStore extends FragmentActivity implements PurchasesUpdatedListener {
    /**
     * Shared by the connection, the purchase flow and the acknowledgement, so all three go through
     * the same connected client.
     */
    private BillingClient billingClient;
    /**
     * Stays null until the details query succeeds; until then buy() does nothing.
     */
    private ProductDetails iconPack;
    private Functions functions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        functions = new Functions(this);
        TextView textProduct = findViewById(R.id.textProduct);
        findViewById(R.id.buttonBuy).setOnClickListener(v -> buy());

        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("icon_pack_streaming")
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(product))
                .build();
        // setListener(this) sends every purchase result to onPurchasesUpdated. With pending
        // purchases enabled, a pending one can arrive there, but it is not in the PURCHASED state
        // and is skipped.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                // The query is issued inside the setup callback because the client can only serve
                // requests once it is connected.
                billingClient.queryProductDetailsAsync(params, (queryResult, list) -> {
                    // An error code or an empty list leaves iconPack null, so the buy button stays
                    // inert.
                    if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                        iconPack = list.get(0);
                        textProduct.setText(iconPack.getName());
                    }
                });
            }
        });
    }

    private void buy() {
        if (iconPack != null) {
            BillingFlowParams.ProductDetailsParams details = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(iconPack)
                    .build();
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(details))
                    .build());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        // Any non-OK code, a user cancel included, shows the same toast and stores nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            functions.toast(R.string.message_purchase_01);
            return;
        }
        // Google Play refunds purchases that are not acknowledged, so each completed purchase is
        // acknowledged before the app grants it.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(ack, ackResult -> {
                    if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The flag is written only after a successful acknowledgement; a failed
                        // one leaves it unset and shows nothing.
                        functions.getSharedPreferences().edit().putBoolean("has_icons", true).apply();
                        functions.toast(R.string.message_icons_purchased);
                    }
                });
            }
        }
    }
}
