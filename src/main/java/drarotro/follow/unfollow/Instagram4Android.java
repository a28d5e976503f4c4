package drarotro.follow.unfollow;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.follow.unfollow.requests.InstagramLoginRequest;
import drarotro.follow.unfollow.requests.InstagramRequest;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.util.InstagramGenericUtil;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the Instagram private API. The session cookies that login sets are kept in memory and
 * sent with every later request of the same client.
 */
public class Instagram4Android {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String username;
    private final String password;
    private String uuid;
    private OkHttpClient client;

    private Instagram4Android(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Makes the HTTP client, with a cookie store of its own, and the device id sent at login.
     */
    public void setup() {
        uuid = InstagramGenericUtil.generateUuid(true);
        final Map<String, Map<String, Cookie>> cookies = new HashMap<>();
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
                if (!cookies.containsKey(url.host())) {
                    cookies.put(url.host(), new HashMap<String, Cookie>());
                }
                for (Cookie cookie : list) {
                    cookies.get(url.host()).put(cookie.name(), cookie);
                }
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                Map<String, Cookie> forHost = cookies.get(url.host());
                return forHost == null ? new ArrayList<Cookie>() : new ArrayList<>(forHost.values());
            }
        }).build();
    }

    /**
     * Logs in and keeps the session; a refused login (a wrong password) throws.
     */
    public InstagramLoginResult login() throws IOException {
        InstagramLoginResult result = sendRequest(new InstagramLoginRequest(username, password, uuid));
        if (result.getLogged_in_user() == null) {
            throw new IOException("Login failed: " + result.message);
        }
        return result;
    }

    /**
     * Sends the request and maps the answer's JSON body onto the request's result type. A body
     * that does not map (an empty one, as a refused call gets) throws JsonMappingException.
     */
    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        Request.Builder http = new Request.Builder().url(InstagramConstants.apiUrl() + request.getUrl());
        Map<String, String> payload = request.getPayload();
        if (payload != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : payload.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            http.post(form.build());
        }
        try (Response response = client.newCall(http.build()).execute()) {
            return MAPPER.readValue(response.body().string(), request.getResultType());
        }
    }

    public static class Builder {
        private String username;
        private String password;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Instagram4Android build() {
            return new Instagram4Android(username, password);
        }
    }
}
