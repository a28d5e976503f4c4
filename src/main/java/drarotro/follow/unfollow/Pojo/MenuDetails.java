package drarotro.follow.unfollow.Pojo;

import android.graphics.drawable.Drawable;

/**
 * One entry of the home grid: its title as a string resource id, the count it shows over the
 * count colour, a description and an image resource.
 */
public class MenuDetails {
    private final Integer title;
    private final String count;
    private final String desc;
    private final Drawable countColor;
    private final int image;

    public MenuDetails(Integer title, String count, String desc, Drawable countColor, int image) {
        this.title = title;
        this.count = count;
        this.desc = desc;
        this.countColor = countColor;
        this.image = image;
    }

    public Integer getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public Drawable getCountColor() {
        return countColor;
    }

    public int getImage() {
        return image;
    }
}
