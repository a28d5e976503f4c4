package drarotro.follow.unfollow.requests;

import java.util.Map;

/**
 * One call of the Instagram API, sent by Instagram4Android.sendRequest.
 *
 * @param <T> the type that the answer's JSON body is read into
 */
public abstract class InstagramRequest<T> {

    /**
     * The path under the API's base URL, with its query string.
     */
    public abstract String getUrl();

    /**
     * The form fields of a POST; null makes the call a GET.
     */
    public Map<String, String> getPayload() {
        return null;
    }

    public abstract Class<T> getResultType();
}
