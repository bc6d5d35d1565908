// Stand-in for net.robotmedia.billing.model.Transaction (AndroidBillingLibrary): plain stand-in.
package net.robotmedia.billing.model;

/** A purchase record: item, state and the store's signed data with its signature. */
public class Transaction {

    /** State of a purchase. */
    public enum PurchaseState {
        PURCHASED, CANCELLED, REFUNDED
    }

    public String productId;
    public PurchaseState purchaseState;
    public String signature;
    public String signedData;

    public Transaction() {
    }

    public Transaction(String productId, PurchaseState purchaseState, String signature, String signedData) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.signature = signature;
        this.signedData = signedData;
    }
}
