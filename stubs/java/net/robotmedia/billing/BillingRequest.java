// Stand-in for net.robotmedia.billing.BillingRequest (AndroidBillingLibrary): plain stand-in that
// holds only the response codes.
package net.robotmedia.billing;

/** Billing request; here only the namespace of its response codes. */
public final class BillingRequest {

    private BillingRequest() {
    }

    /** Answer of the store to a request. */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
