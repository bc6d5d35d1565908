/*
 * Called only for parsed results whose code is CODE_OK.
 */
package de.dortevik.truthforfriends.api;

public interface RequestSuccessListener<RequestResultT> {

    void onSuccess(RequestResultT requestResult);

}
