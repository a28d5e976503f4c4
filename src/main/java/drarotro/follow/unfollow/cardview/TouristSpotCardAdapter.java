/*
 * An ArrayAdapter of TouristSpot items, which the caller adds. Each card is inflated once, then
 * filled with the name, the username and a picture loaded by Picasso.
 */
package drarotro.follow.unfollow.cardview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import drarotro.follow.unfollow.R;

/**
 * Draws the cards of the card stack, one user each.
 */
public class TouristSpotCardAdapter extends ArrayAdapter<TouristSpot> {

    public TouristSpotCardAdapter(Context context) {
        // Resource id 0, because getView inflates its own card layout and never uses
        // ArrayAdapter's default view.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled card is reused; only an empty slot inflates a new layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tourist_spot_card, parent, false);
        }
        TouristSpot spot = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_tourist_spot_card_name)).setText(spot.name);
        ((TextView) convertView.findViewById(R.id.item_tourist_spot_card_city)).setText(spot.city);
        // Picasso cancels an earlier load into the same ImageView, so a recycled card shows the
        // new user's picture.
        Picasso.with(getContext()).load(spot.url).placeholder(R.drawable.ic_placeholder)
                .into((ImageView) convertView.findViewById(R.id.item_tourist_spot_card_image));
        return convertView;
    }
}
