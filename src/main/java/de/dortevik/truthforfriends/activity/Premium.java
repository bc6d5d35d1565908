package de.dortevik.truthforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import de.dortevik.truthforfriends.ads.AbstractAdActivity;
import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.account.PurchaseParams;
import de.dortevik.truthforfriends.api.account.PurchaseRequest;
import de.dortevik.truthforfriends.api.account.PurchaseResult;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.purchase.MyAbstractBillingObserver;
import de.dortevik.truthforfriends.purchase.PurchaseUtil;
import de.dortevik.truthforfriends.utils.TypefaceUtil;
import de.dortevik.truthforfriends.widgets.CountDownButton;

import java.util.List;
import java.util.Set;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Premium screen.<br>
 * Shows as Interstitial or as upgrade screen directly.
 */
public class Premium extends AbstractAdActivity {

    /** Product identifier of the premium item. */
    private static final String IDENTIFIER = "de.dortevik.questionsforfriends.premiumone";

    /** Intent extra: interstitial is passed as extra. */
    public static final String INTENT_INTERSTITIAL = "interstitial";

    /** Countdown duration in seconds. */
    private static final int DURATION_SECONDS = 5;

    /** Purchase button. */
    private Button btnBuy;

    /**
     * "No thanks" button with countdown: <br>
     * Start countdown when activity shows for the first time.
     */
    private CountDownButton btnCountDown;

    /** Field showing whether activity is displayed as Interstitial. */
    private boolean isInterstitial;

    /** Whether the countdown has been started, on the first display. */
    private boolean isCountDownStarted;

    /** Abstract Billing Observer implementation. */
    private MyAbstractBillingObserver billingObserver;

    /** Default constructor initializing isInterstitial as false. */
    public Premium() {
        this.isInterstitial = false;
    }

    /*
     * (non-Javadoc)
     * @see de.dortevik.truthforfriends.ads.AbstractAdActivity#shouldPreloadInterstitial()
     */
    @Override
    protected boolean shouldPreloadInterstitial() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // call super method
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium);

        btnBuy = (Button) findViewById(R.id.btnBuy);

        // retrieve price and add to button text:
        String price = getApplicationContext().getPurchasePrice(IDENTIFIER);
        // An empty price leaves the button text unchanged.
        if (!"".equals(price)) {
            btnBuy.setText(btnBuy.getText() + " ("+price+")");
        }

        // Stays disabled until onBillingChecked reports billing as supported.
        btnBuy.setEnabled(false);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.trackPremiumTryUpgrade();
                BillingController.requestPurchase(Premium.this, IDENTIFIER);
            }
        });
        btnCountDown = (CountDownButton) findViewById(R.id.btnNoThanks);
        btnCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flurry no thanks premium
                Flurry.trackPremiumCancel();
                next();
            }
        });

        billingObserver = new MyAbstractBillingObserver(this) {

            @Override
            public void onBillingChecked(boolean supported) {
                Premium.this.onBillingChecked(supported);
            }

            @Override
            public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
                Premium.this.onPurchaseStateChanged(itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
                // callback not needed
            }
        };

        Typeface vollkornTypeface = TypefaceUtil.getVollkornTypeface(this);
        ((TextView) findViewById(R.id.tvPremiumHeadline)).setTypeface(vollkornTypeface, Typeface.BOLD_ITALIC);
        ((TextView) findViewById(R.id.tvPremiumNoAds)).setTypeface(vollkornTypeface, Typeface.BOLD_ITALIC);
        ((TextView) findViewById(R.id.tvPremiumMoreQuestions)).setTypeface(vollkornTypeface,
                Typeface.BOLD_ITALIC);
        ((TextView) findViewById(R.id.tvPremiumChat)).setTypeface(vollkornTypeface, Typeface.BOLD_ITALIC);

        // The extra defaults to true, so starting without it shows the screen as an interstitial.
        if (getIntent().getBooleanExtra(INTENT_INTERSTITIAL, true)) {
            // premium screen shown as interstitial
            isInterstitial = true;
        }

        // pause the game list's billing observer while this screen is active:
        GameList.pauseBillingObserver();
        BillingController.registerObserver(billingObserver);
        // this triggers onBillingChecked()
        BillingController.checkBillingSupported(this);
    }

    /**
     * Callback from BillingObserver.<br>
     * Enables the buy button if billing is supported, otherwise shows an error.
     * 
     * @see net.robotmedia.billing.AbstractBillingObserver#onBillingChecked(boolean)
     */
    protected void onBillingChecked(boolean supported) {
        if (!supported) {
            errorHandler.showDialog(R.string.purchaseNotSupported);
            // disable buy button
            btnBuy.setEnabled(false);
            // Ends the countdown at once so the user can leave when buying is impossible.
            btnCountDown.finishCountDown();
        } else {
            // enable buy button
            btnBuy.setEnabled(true);
        }

    }

    /**
     * Purchase state callback.<br>
     * Updates owned items and confirms the notification of cancelled purchases.
     * 
     * @see net.robotmedia.billing.AbstractBillingObserver#onPurchaseStateChanged(java.lang.String,
     *      net.robotmedia.billing.model.Transaction.PurchaseState)
     */
    protected void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        // update premium list of purchased items
        updateOwnedItems();

        // check state
        switch (state) {
            case CANCELLED:
                Toast.makeText(this, R.string.purchaseCanceled, Toast.LENGTH_LONG).show();
                // confirm notification
                BillingController.confirmNotifications(this, itemId);
                break;
        }
    }

    /**
     * Submit pending purchases to the server and confirm them on success.
     */
    private void updateOwnedItems() {
        final List<Transaction> transactions = BillingController.getTransactions(this);
        final List<Transaction> transactionsToConfirm = PurchaseUtil.getTransactionsToSubmit(transactions);
        final Set<PurchaseParams.DataSignaturePair> dataToSubmit = PurchaseUtil.getDataSignaturPairsToSubmit(transactions);

        // Nothing pending: no indicator, no request, and the resubmit flag keeps its value.
        if (dataToSubmit.isEmpty()) {
            return;
        }// else: submit new purchases

        showIndicator(R.string.registeringPremium);
        // Set before the request and cleared only on success, so a failed or interrupted
        // submission can be resent later.
        getApplicationContext().setShouldReSubmitTransactions(true);
        PurchaseRequest request = new PurchaseRequest(this, new RequestListener<PurchaseResult>() {
            @Override
            public void onResult(PurchaseResult result) {
                hideIndicator();
                if (result.isOk()) {
                    // register
                    for (Transaction t : transactionsToConfirm) {
                        // confirm notification to stop receiving purchase broadcast intents:
                        BillingController.confirmNotifications(Premium.this, t.productId);
                    }

                    // stop re-submitting it
                    getApplicationContext().setShouldReSubmitTransactions(false);

                    // register premium level
                    getApplicationContext().setPremiumLevel(1);

                    // show confirmation
                    new AlertDialog.Builder(Premium.this).setMessage(R.string.registerPremiumConfirmed)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // proceed to next page:
                                    dialog.dismiss();
                                    next();
                                }
                            }).show();
                } else {
                    errorHandler.handleFailedResult(result);
                }
            }

            @Override
            public void onError(Exception exception) {
                hideIndicator();
                showFailedPurchase();
            }

            @Override
            public void onServerMessage(String serverMessage) {
                hideIndicator();
                showFailedPurchase();
            }
        });
        PurchaseParams param = new PurchaseParams(auth.getSessionId(), dataToSubmit);
        request.execute(param);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The countdown and ad run on the first resume only, and only when interstitial.
        if (isInterstitial && !isCountDownStarted) {
            isCountDownStarted = true;
            // show ad
            showAd();
            // start countdown
            btnCountDown.startCountDown(DURATION_SECONDS);
            Flurry.trackPremiumView();
        }
    }

    @Override
    protected boolean isBackButtonEnabled() {
        // As an interstitial the user must leave via the countdown button or the purchase flow.
        return !isInterstitial;
    }

    @Override
    protected void onDestroy() {
        // re-allow observer to update premium infos:
        GameList.resumeBillingObserver();
        BillingController.unregisterObserver(billingObserver);
        super.onDestroy();
    }

    /** Show failed purchase dialog. */
    private void showFailedPurchase() {
        if (isInterstitial) {
            // show error alert and back off
            errorHandler.showErrorDialogAndBackOff(R.string.registerPremiumFailed);
        } else {
            // proceed to next activity on ok-click
            new AlertDialog.Builder(this).setMessage(R.string.registerPremiumFailed)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // proceed to next page:
                            dialog.dismiss();
                            next();
                        }
                    }).show();
        }
    }

    /**
     * Go to main screen (interstitial), or simply dismiss if activity has been started as normal activity.
     */
    protected void next() {
        // The interstitial returns to GameList; otherwise it just closes back to the caller.
        if (isInterstitial) {
            Intent intent = new Intent(this, GameList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

}
