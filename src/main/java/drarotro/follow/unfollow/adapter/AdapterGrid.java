/*
 * Turns a list of MenuDetails into recycled grid cells showing title, description, a count badge
 * with its own background and a Picasso thumbnail. All cells share the one click listener given to
 * the constructor, and each cell is tagged with its position so that listener can find the entry
 * that was tapped.
 */
package drarotro.follow.unfollow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import drarotro.follow.unfollow.Pojo.MenuDetails;
import drarotro.follow.unfollow.R;

public class AdapterGrid extends BaseAdapter {
	private ArrayList<MenuDetails> menu;
	private Context context;
	private View.OnClickListener onClickListener;

	public AdapterGrid(Context context, ArrayList<MenuDetails> menu,
			View.OnClickListener onClickListener) {
		this.context = context;
		this.menu = menu;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		// The adapter keeps the caller's list itself, not a copy, so the size is read at call
		// time.
		return menu.size();
	}

	@Override
	public Object getItem(int position) {
		return menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate the layout
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.extra_home_screen_options,
					parent, false);
		}

		// R.string.app_name serves only as a unique tag key, and the shared listener reads the
		// position back under the same key.
		convertView.setTag(R.string.app_name, position);

		MenuDetails m = (MenuDetails) getItem(position);

		// set value into textview
		TextView text1 = convertView.findViewById(R.id.text1);
		TextView text2 = convertView.findViewById(R.id.text2);
		TextView count = convertView.findViewById(R.id.count);
		ImageView image = convertView.findViewById(R.id.thumb);

		text1.setText(m.getTitle());
		count.setText(m.getCount());
		text2.setText(m.getDesc());
		count.setBackground(m.getCountColor());

		if (m.getTitle().equals(R.string.copy_followers)) {
			count.setVisibility(View.GONE);
		} else if (m.getTitle().equals(R.string.fans)) {
			convertView.setVisibility(View.GONE);
		} else if (m.getTitle().equals(R.string.mutual_followers)) {
			convertView.setVisibility(View.GONE);
		}

		// Picasso scales the image to 100 by 100 pixels and shows the placeholder until loading
		// ends.
		Picasso.with(context).load(m.getImage()).resize(100, 100)
				.placeholder(R.drawable.ic_nonfollowers).into(image);

		convertView.setOnClickListener(onClickListener);

		return convertView;
	}

}
