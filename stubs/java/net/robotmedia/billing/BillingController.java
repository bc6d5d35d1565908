// Stand-in for net.robotmedia.billing.BillingController (AndroidBillingLibrary, a billing
// service): a plain stand-in that answers unpaid. Callbacks are delivered synchronously, on the
// calling thread, before the call returns.
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.model.Transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * In-app billing without a store: billing is always supported, every purchase request ends
 * cancelled, and the only transactions are those a test adds with {@link #addTestTransaction}.
 */
public class BillingController {

    /** Supplies the store's public key and the salt for stored data (kept, not used here). */
    public interface IConfiguration {
        String getPublicKey();

        byte[] getObfuscationSalt();
    }

    private static final List<IBillingObserver> observers = new ArrayList<IBillingObserver>();
    private static final List<Transaction> transactions = new ArrayList<Transaction>();
    private static IConfiguration configuration;

    private BillingController() {
    }

    public static synchronized void setConfiguration(IConfiguration config) {
        configuration = config;
    }

    public static synchronized void registerObserver(IBillingObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static synchronized void unregisterObserver(IBillingObserver observer) {
        observers.remove(observer);
    }

    /** Reports billing as supported: each registered observer gets onBillingChecked(true). */
    public static void checkBillingSupported(Context context) {
        for (IBillingObserver observer : observers()) {
            observer.onBillingChecked(true);
        }
    }

    /** Ends cancelled: onRequestPurchaseResponse(RESULT_USER_CANCELED), then onPurchaseStateChanged(CANCELLED). */
    public static void requestPurchase(Context context, String itemId) {
        for (IBillingObserver observer : observers()) {
            observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
        }
        for (IBillingObserver observer : observers()) {
            observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.CANCELLED);
        }
    }

    /** Nothing to fetch: each registered observer gets onTransactionsRestored(). */
    public static void restoreTransactions(Context context) {
        for (IBillingObserver observer : observers()) {
            observer.onTransactionsRestored();
        }
    }

    /** Removes the held transactions of the item. */
    public static synchronized void confirmNotifications(Context context, String itemId) {
        // Unlike the library, which only confirms pending notices to the store and keeps its
        // stored transactions, this stub deletes them, so getTransactions stops listing them.
        for (Iterator<Transaction> it = transactions.iterator(); it.hasNext();) {
            Transaction t = it.next();
            if (t.productId == null ? itemId == null : t.productId.equals(itemId)) {
                it.remove();
            }
        }
    }

    /** A copy of the held transactions. */
    public static synchronized List<Transaction> getTransactions(Context context) {
        return new ArrayList<Transaction>(transactions);
    }

    /**
     * Tests only: the one way to hold a (for example purchased) transaction. Like the store's
     * notice of a changed purchase, each registered observer then gets onPurchaseStateChanged.
     */
    public static void addTestTransaction(Transaction transaction) {
        synchronized (BillingController.class) {
            transactions.add(transaction);
        }
        for (IBillingObserver observer : observers()) {
            observer.onPurchaseStateChanged(transaction.productId, transaction.purchaseState);
        }
    }

    /** A snapshot, so observers may (un)register while being called. */
    private static synchronized List<IBillingObserver> observers() {
        return new ArrayList<IBillingObserver>(observers);
    }
}
