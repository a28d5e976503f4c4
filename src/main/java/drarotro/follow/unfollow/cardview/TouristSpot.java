package drarotro.follow.unfollow.cardview;

/**
 * One card of the card stack: a user's full name, username and picture URL.
 */
public class TouristSpot {
    public final String name;
    public final String city;
    public final String url;

    public TouristSpot(String name, String city, String url) {
        this.name = name;
        this.city = city;
        this.url = url;
    }
}
