/*
 * Provides string helpers: a random UUID with or without its dashes, and a query string that joins
 * a map's key=value pairs with "&" in the map's key iteration order.
 */
package drarotro.follow.unfollow.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InstagramGenericUtil {
    public static String generateUuid(boolean keepDashes) {
        String strGenerated = UUID.randomUUID().toString();

        if (keepDashes) {
            return strGenerated;
        }

        return strGenerated.replaceAll("-", "");
    }

    public static String generateQueryParams(Map<String, String>  nameValuePairs) {
        List<String> strList = new ArrayList<>();

        Set<String>  keys = nameValuePairs.keySet();
        for (String key : keys) {
            strList.add(key + "="
                    + nameValuePairs.get(key));
        }

        String params = "";

        // A single pair is returned as is. With two or more pairs, each one gets a trailing "&"
        // and the last one is cut off below, so {a=1, b=2} becomes "a=1&b=2&" and then "a=1&b=2".
        if (strList.size() < 2)
            return strList.get(0);

        for (String str : strList) {
            params = params + str + "&";
        }

        // drop the trailing "&"
        params = params.substring(0, params.length() - 1);

        return params;
    }
    }
