/*
 * Runs one API call and routes its outcome to callers. execute turns typed parameters into
 * name-value pairs. doExecute puts the endpoint first, appends the default pairs and starts a
 * RequestTask with this object as handler. The reply comes back through onTaskSuccess, which
 * parses it with the subclass's parser, or through onTaskFailed. Callers supply either a single
 * RequestListener or a success listener paired with an error handler, and every outcome checks
 * both paths.
 */
package de.dortevik.truthforfriends.api;

import android.content.Context;
import android.util.Log;

import com.github.ignition.core.tasks.IgnitedAsyncTaskHandler;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest<RequestParamT extends RequestParams, RequestResultT extends RequestResult>
        implements IgnitedAsyncTaskHandler<Context, Void, JSONObject> {

    public static boolean DEBUG = false;

    private Context context;

    private RequestListener<RequestResultT> listener;

    private RequestSuccessListener<RequestResultT> successListener;

    private RequestErrorHandler errorHandler;

    private RequestTask task;

    public AbstractRequest(Context context, RequestErrorHandler errorHandler, RequestSuccessListener<RequestResultT> successListener) {
        // Keeps the application context rather than the one passed in, so a request in flight does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.successListener = successListener;
        this.errorHandler = errorHandler;
    }

    public AbstractRequest(Context context, RequestListener<RequestResultT> listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    protected RequestResultT parseResult(JSONObject json) throws JSONException {
        AbstractParser<RequestResultT> parser = createParser(json);
        return parser.parse();
    }

    public void execute(RequestParamT params) {
        doExecute(params.toBasicNameValuePairs());
    }

    protected void doExecute(BasicNameValuePair[] params) {
        // task is replaced on each call, so disconnect acts only on the task created most
        // recently.
        task = new RequestTask(getHttpHost() + getEndPoint());
        task.connect(this);

        if (params == null) {
            throw new IllegalArgumentException("params can not be null, did you forget to implement toBasicNameValuePairs?");
        }

        BasicNameValuePair[] defaultParams = getDefaultParams();
        // The extra slot holds the endPoint pair. For example, two caller pairs plus the two API
        // defaults give five entries, in the order endPoint, caller pairs, version, os.
        BasicNameValuePair[] requestParams = new BasicNameValuePair[params.length + defaultParams.length + 1];
        int index = 0;

        requestParams[index++] = new BasicNameValuePair("endPoint", getEndPoint());
        for (BasicNameValuePair param : params) {
            requestParams[index++] = param;
        }
        for (BasicNameValuePair param : defaultParams) {
            requestParams[index++] = param;
        }

        if (DEBUG) {
            String msg = "";
            for (int i = 0, count = requestParams.length; i < count; ++i) {
                msg += "request " + requestParams[i].getName() + ":" + requestParams[i].getValue() + "\n";
            }
            Log.d(getClass().getCanonicalName(), msg);
        }

        task.execute(requestParams);
    }

    protected BasicNameValuePair[] getDefaultParams() {
        return new BasicNameValuePair[0];
    }

    /**
     * Does nothing before the first execute, because task is only created in doExecute.
     */
    public void disconnect() {
        if (task != null) {
            task.disconnect();
        }
    }

    protected void setListener(RequestListener<RequestResultT> listener) {
        this.listener = listener;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean onTaskCompleted(Context context, JSONObject json) {
        return false;
    }

    @Override
    public boolean onTaskProgress(Context context, Void... progress) {
        return false;
    }

    @Override
    public boolean onTaskStarted(Context context) {
        return false;
    }

    /**
     * Both the listener and the error handler are told, whichever of them were supplied.
     */
    @Override
    public boolean onTaskFailed(Context context, Exception exception) {
        if (listener != null) {
            listener.onError(exception);
        }
        if (errorHandler != null) {
            errorHandler.handleException(exception);
        }
        return false;
    }

    @Override
    public boolean onTaskSuccess(Context context, JSONObject json) {
        RequestResultT result = null;
        try {
            result = parseResult(json);
        } catch (JSONException exception) {
            onTaskFailed(context, exception);
            return false;
        }
        if (result == null) {
            throw new NullPointerException("parseResult returned null, did you forget to implement it?");
        }
        // The listener receives every parsed result that has no server message, including failed
        // codes, so it must check isOk itself.
        if (listener != null) {
            if (result.hasServerMessage()) {
                listener.onServerMessage(result.getServerMessage());
            } else {
                listener.onResult(result);
            }
        }
        // Non-ok results reach the error handler only here. Code 150 becomes a
        // ServerMessageException, and any other failure code is passed on as the result itself.
        if (successListener != null) {
            if (result.isOk()) {
                successListener.onSuccess(result);
            } else {
                if (errorHandler != null) {
                    if (result.hasServerMessage()) {
                        errorHandler.handleException(new ServerMessageException(result.getServerMessage()));
                    } else {
                        errorHandler.handleResult(result);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract String getEndPoint();

    protected abstract String getHttpHost();

    /**
     * Called once per reply with the parsed JSON. The result its parser returns must not be null,
     * or onTaskSuccess throws.
     */
    protected abstract AbstractParser<RequestResultT> createParser(JSONObject json);

}
