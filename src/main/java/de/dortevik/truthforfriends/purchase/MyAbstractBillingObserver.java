package de.dortevik.truthforfriends.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

/**
 * Base of the app's billing observers (after robotmedia's AbstractBillingObserver): keeps the
 * activity, remembers in the default preferences that the transactions have been restored once, and
 * starts the purchase screen that the billing service hands over.
 */
public abstract class MyAbstractBillingObserver implements IBillingObserver {

	private static final String TAG = "BillingObserver";
	/**
	 * Kept in the default preferences of the app, so every observer and activity shares it.
	 */
	private static final String KEY_TRANSACTIONS_RESTORED = "net.robotmedia.billing.transactionsRestored";

	protected Activity activity;

	public MyAbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public boolean isTransactionsRestored() {
		return preferences().getBoolean(KEY_TRANSACTIONS_RESTORED, false);
	}

	@Override
	public void onTransactionsRestored() {
		// Committed at once. From then on isTransactionsRestored is true for every observer, and
		// nothing here sets it back.
		preferences().edit().putBoolean(KEY_TRANSACTIONS_RESTORED, true).commit();
	}

	@Override
	public abstract void onBillingChecked(boolean supported);

	@Override
	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	@Override
	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	/** Starts the billing service's purchase screen; a failure is only logged. */
	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		// Without a pending intent there is nothing to start, so the call is skipped silently.
		if (purchaseIntent == null) {
			return;
		}
		try {
			// No fill-in intent and no flags, so the pending intent is sent just as the billing
			// service built it.
			activity.startIntentSender(purchaseIntent.getIntentSender(), null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.w(TAG, "could not start the purchase of " + itemId, e);
		}
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
