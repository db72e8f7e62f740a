/*
 * Immutable result of one HTTP request: the status code (-1 when no response came), the body text,
 * and the status message or the exception text. It counts as API success only with HTTP 200 and a
 * body that parses as a JSON object.
 */
package proxyapp.abnervpn.vpn.network;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseWrapper {
    private final int responseCode;
    private final String responseBody;
    private final String errorMessage;

    HttpResponseWrapper(int responseCode, String responseBody, String errorMessage) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.errorMessage = errorMessage;
    }

    public boolean isAPIResponseSuccess() {
        if (responseCode != 200 || responseBody == null) {
            return false;
        }
        try {
            new JSONObject(responseBody);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getHTTPResponse() {
        // Falls back to the message when the body is empty, then to the code: a 204 with no body
        // and no message gives "HTTP 204".
        if (responseBody == null || responseBody.isEmpty()) {
            if (errorMessage != null) {
                return errorMessage;
            }
            return "HTTP " + responseCode;
        }
        return responseBody;
    }

    public JSONObject getJSONResponse() throws JSONException {
        // A null body becomes "", which JSONObject rejects with a JSONException.
        return new JSONObject(responseBody == null ? "" : responseBody);
    }
}
