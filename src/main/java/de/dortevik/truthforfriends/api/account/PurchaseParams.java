/*
 * Builds the form fields for submitting a batch of signed purchase records in a session. The
 * caller's pairs are copied into this object's own hash set, so duplicates collapse.
 * toBasicNameValuePairs then emits the session id followed by one indexed data field and one
 * indexed signature field per pair.
 */
package de.dortevik.truthforfriends.api.account;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class PurchaseParams extends SessionRequestParams {
    /**
     * Pairs that are equal by data and signature are stored once, and the iteration order is
     * unspecified.
     */
    private Set<DataSignaturePair> pairs = new HashSet<>();

    public PurchaseParams(String sid, Set<DataSignaturePair> transactionsToSubmit) {
        super(sid);
        this.pairs.addAll(transactionsToSubmit);
    }

    @Override
    public BasicNameValuePair[] toBasicNameValuePairs() {
        List<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
        result.add(new BasicNameValuePair("sid", this.getSid()));
        // The shared index keeps each data entry matched with its signature: two pairs give sid,
        // data[0], signature[0], data[1], signature[1], and set order decides which pair gets
        // index 0.
        int counter =0;
        for (DataSignaturePair pair : pairs) {
            result.add(new BasicNameValuePair("data["+counter+"]", pair.data));
            result.add(new BasicNameValuePair("signature["+counter+"]", pair.signature));
            counter++;
        }
        return result.toArray(new BasicNameValuePair[result.size()]);
    }

    /**
     * Both fields must be non-null, because equals and hashCode call methods on them; equal pairs
     * give equal hash products, as HashSet requires.
     */
    public static class DataSignaturePair {
        public final String data;
        public final String signature;

        public DataSignaturePair(String data, String signature) {
            this.data = data;
            this.signature = signature;
        }

        @Override
        public boolean equals(final Object O) {
            boolean result = false;
            if (O instanceof DataSignaturePair){
                DataSignaturePair pair = (DataSignaturePair) O;

                result = pair.signature.equals(this.signature) &&
                        pair.data.equals(this.data);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return this.data.hashCode() * this.signature.hashCode();
        }
    }
}
