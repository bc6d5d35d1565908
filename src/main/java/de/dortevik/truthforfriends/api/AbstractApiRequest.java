/*
 * Supplies the host and default parameters shared by every API request: the URL prefix comes from
 * a static host setting, and each call also sends the app version and the platform.
 */
package de.dortevik.truthforfriends.api;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractApiRequest<ParamsT extends RequestParams, ResultT extends RequestResult>
        extends AbstractRequest<ParamsT, ResultT> {

    /**
     * Must be assigned before any request executes, because doExecute uses it as the prefix joined
     * with the endpoint.
     */
    public static String HTTP_HOST = null;

    public static String APP_VERSION = null;

    public AbstractApiRequest(Context context, RequestErrorHandler errorHandler, RequestSuccessListener<ResultT> successListener) {
        super(context, errorHandler, successListener);
    }

    public AbstractApiRequest(Context context, RequestListener<ResultT> listener) {
        super(context, listener);
    }

    @Override
    protected String getHttpHost() {
        return HTTP_HOST;
    }

    @Override
    protected BasicNameValuePair[] getDefaultParams() {
        return new BasicNameValuePair[] {
                new BasicNameValuePair("version", APP_VERSION),
                new BasicNameValuePair("os", "android")
        };
    }

}
