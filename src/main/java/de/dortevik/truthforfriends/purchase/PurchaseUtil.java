/*
 * Selects billing transactions to send to the server. One method keeps those in the PURCHASED or
 * REFUNDED state for later confirmation; the other turns transactions in those same states into
 * signed-data and signature pairs.
 */
package de.dortevik.truthforfriends.purchase;

import de.dortevik.truthforfriends.api.account.PurchaseParams.DataSignaturePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.model.Transaction.PurchaseState;

public class PurchaseUtil {

	public static List<Transaction> getTransactionsToSubmit(List<Transaction> transactions) {
		List<Transaction> result = new ArrayList<Transaction>();
		for(Transaction t : transactions) {
			if (t.purchaseState == PurchaseState.PURCHASED || t.purchaseState == PurchaseState.REFUNDED) {
				result.add(t);
			}
		}
		return result;
	}

	public static Set<DataSignaturePair> getDataSignaturPairsToSubmit(List<Transaction> transactions) {
		// The pairs go into a set, so pairs that are equal under DataSignaturePair's equality are
		// kept once.
		Set<DataSignaturePair> result = new HashSet<DataSignaturePair>();
		for(Transaction t : transactions) {
			boolean purchasedOrRefunded = t.purchaseState == PurchaseState.PURCHASED || t.purchaseState == PurchaseState.REFUNDED;
			// Both values must be non-null and non-empty. A transaction missing either still
			// appears in getTransactionsToSubmit but contributes no pair.
			boolean signatureAndSignedData = t.signature != null && !t.signature.equals("") && t.signedData != null && !t.signedData.equals("");
			if (purchasedOrRefunded && signatureAndSignedData) {
				result.add(new DataSignaturePair(t.signedData, t.signature));
			}
		}
		return result;
	}

}
