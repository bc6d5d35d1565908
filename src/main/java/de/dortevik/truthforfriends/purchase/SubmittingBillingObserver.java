/*
 * Restores past transactions once billing is reported as supported. After each purchase state
 * change, it sends signed purchase data to the server with the current session id. Only an OK
 * server result confirms the transactions with BillingController and clears the application's
 * resubmit flag.
 */
package de.dortevik.truthforfriends.purchase;

import android.app.Activity;
import android.app.PendingIntent;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.account.PurchaseParams;
import de.dortevik.truthforfriends.api.account.PurchaseRequest;
import de.dortevik.truthforfriends.api.account.PurchaseResult;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.controller.AuthManager;

import java.util.List;
import java.util.Set;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public class SubmittingBillingObserver extends MyAbstractBillingObserver {

	private AuthManager auth;

	public SubmittingBillingObserver(Activity context, AuthManager auth) {
		super(context);
		this.auth = auth;
	}

	@Override
	public void onBillingChecked(boolean supported) {
		if (supported && !isTransactionsRestored()) {
			BillingController.restoreTransactions(this.activity);
		}
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		// Every state change resubmits all stored purchased or refunded transactions, not only
		// itemId. Cancelled items are confirmed here because the filters never select them.
		updateOwnedItems();
		if (state == Transaction.PurchaseState.CANCELLED) {
			BillingController.confirmNotifications(this.activity, itemId);
		}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
	}

	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
	}

	public void updateOwnedItems() {
		List<Transaction> transactions = BillingController.getTransactions(this.activity);
		final List<Transaction> transactionsToConfirm = PurchaseUtil.getTransactionsToSubmit(transactions);
		Set<PurchaseParams.DataSignaturePair> dataToSubmit = PurchaseUtil.getDataSignaturPairsToSubmit(transactions);

		// If no transaction has a usable signature pair, nothing is sent and nothing is confirmed,
		// even when transactionsToConfirm is non-empty.
		if (!dataToSubmit.isEmpty()) {
			submitTransactions(dataToSubmit, transactionsToConfirm);
		}
	}

	private void submitTransactions(Set<PurchaseParams.DataSignaturePair> data, final List<Transaction> transactions) {
		((TruthForFriends) this.activity.getApplicationContext()).setShouldReSubmitTransactions(true);
		// The resubmit flag is set just before this request and stays true on failure, because
		// onError does nothing and only an OK result clears it.
		PurchaseRequest request = new PurchaseRequest(this.activity, new RequestListener<PurchaseResult>() {

			@Override
			public void onServerMessage(String serverMessage) {}

			@Override
			public void onResult(PurchaseResult result) {
				if (result.isOk()) {
					for (Transaction t : transactions) {
						// Confirmation goes by product id for every purchased or refunded
						// transaction, including those whose data was left out of the submitted
						// set.
						BillingController.confirmNotifications(SubmittingBillingObserver.this.activity, t.productId);
					}
					((TruthForFriends) SubmittingBillingObserver.this.activity.getApplicationContext()).setShouldReSubmitTransactions(false);
				}
			}

			@Override
			public void onError(Exception exception) {
			}

		});

		PurchaseParams param = new PurchaseParams(auth.getSessionId(), data);
		request.execute(param);
	}

}
