// Stand-in for net.robotmedia.billing.IBillingObserver (AndroidBillingLibrary): plain stand-in.
package net.robotmedia.billing;

import android.app.PendingIntent;

import net.robotmedia.billing.model.Transaction;

/** Receives the billing events of {@link BillingController}. */
public interface IBillingObserver {

    void onBillingChecked(boolean supported);

    void onPurchaseIntent(String itemId, PendingIntent purchaseIntent);

    void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

    void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

    void onTransactionsRestored();
}
