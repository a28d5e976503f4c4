/*
 * Builds the login call, a POST to accounts/login/ whose form fields carry the username, the
 * password and the uuid, and whose answer is read as an InstagramLoginResult.
 */
package drarotro.follow.unfollow.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;

/**
 * Logs in; a good password opens the session that the client keeps as cookies.
 */
public class InstagramLoginRequest extends InstagramRequest<InstagramLoginResult> {

    private final String username;
    private final String password;
    private final String uuid;

    public InstagramLoginRequest(String username, String password, String uuid) {
        this.username = username;
        this.password = password;
        this.uuid = uuid;
    }

    @Override
    public String getUrl() {
        return "accounts/login/";
    }

    /**
     * Returning a map rather than the base class's null makes this call a POST.
     */
    @Override
    public Map<String, String> getPayload() {
        // A LinkedHashMap keeps the fields in the order they are put here.
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("username", username);
        payload.put("password", password);
        // The uuid goes out under the field name guid.
        payload.put("guid", uuid);
        return payload;
    }

    @Override
    public Class<InstagramLoginResult> getResultType() {
        return InstagramLoginResult.class;
    }
}
