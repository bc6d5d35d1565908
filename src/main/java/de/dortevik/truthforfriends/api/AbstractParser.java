/*
 * Turns a server JSON reply into a result object. A reply with an error key gets only a code, plus
 * the message text when that code is CODE_SERVER_MESSAGE; every other reply goes to the subclass's
 * success parsing.
 */
package de.dortevik.truthforfriends.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<ResultT extends RequestResult> {

    private JSONObject json;

    public AbstractParser(JSONObject json) {
        this.json = json;
    }

    public ResultT parse() throws JSONException {
        ResultT result = createNewResult();
        if (json.has("error")) {
            result.setCode(parseErrorCode());
            if (result.getCode() == RequestResult.CODE_SERVER_MESSAGE) {
                result.setServerMessage(parseServerMessage());
            }
        } else {
            result = parseSuccessResult(result, json);
        }
        return result;
    }

    /**
     * Returns 0 when error is not an object, e.g. {"error":"x"}, so isOk is false and there is no
     * server message.
     */
    protected int parseErrorCode() {
        JSONObject error = json.optJSONObject("error");
        if (error == null) {
            return 0;
        } else {
            return error.optInt("id");
        }
    }

    protected String parseServerMessage() {
        JSONObject error = json.optJSONObject("error");
        if (error == null) {
            return "";
        } else {
            return error.optString("msg", "");
        }
    }

    protected abstract ResultT createNewResult();

    protected abstract ResultT parseSuccessResult(ResultT result, JSONObject json) throws JSONException;
}
