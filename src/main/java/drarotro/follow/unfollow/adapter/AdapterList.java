/*
 * Binds a list of InstagramUserSummary entries to RecyclerView rows showing username, full name
 * and profile picture. The caller supplies two listeners, one for the row's remove icon and one
 * for the whole row. Every clickable view is tagged with its position, so both listeners can look
 * the entry up in the same list the adapter holds.
 */
package drarotro.follow.unfollow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public class AdapterList extends
		RecyclerView.Adapter<AdapterList.ViewHolder> {
	/**
	 * This is the caller's list itself, not a copy, so the caller's removals show up after a
	 * notify call on this adapter.
	 */
	private ArrayList<InstagramUserSummary> mUsers;
	private Context context;
	private View.OnClickListener onClickListener;
	private int selectedPos = 0;
	private View.OnClickListener onOpenProfileListener;

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvName,tvNameFull;
		public ImageView ivUser, btnRemove;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.text1);
			tvNameFull = itemView.findViewById(R.id.text2);
			ivUser = itemView.findViewById(R.id.patient_picture);
			btnRemove = itemView.findViewById(R.id.unfollow);
		}
	}

	public AdapterList(Context context,
			ArrayList<InstagramUserSummary> mUsers,
			View.OnClickListener onClickListener,
			View.OnClickListener onOpenProfileListener) {
		this.context = context;
		this.mUsers = mUsers;
		this.onClickListener = onClickListener;
		this.onOpenProfileListener = onOpenProfileListener;

	}

	@Override
	public AdapterList.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// The row is inflated with attach false because RecyclerView adds it to the parent itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.fragment_follower_list_child, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	public long getItemId(int position) {
		return position;

	}

	/**
	 * A recycled holder comes back here for each new position, so tags and listeners are set on
	 * every bind rather than once in the holder.
	 */
	@Override
	public void onBindViewHolder(AdapterList.ViewHolder holder,
			final int position) {
		holder.tvNameFull.setText(mUsers.get(position).full_name);
		holder.tvName.setText(mUsers.get(position).username);
		// The tag holds the position at bind time, so after the list changes the adapter must be
		// notified before the tags match the list again.
		holder.ivUser.setTag(R.string.app_name, position);
		holder.btnRemove.setTag(R.string.app_name, position);
		holder.btnRemove.setOnClickListener(onClickListener);

		holder.itemView.setTag(R.string.app_name, position);
		holder.itemView.setOnClickListener(onOpenProfileListener);

		// The picture is resized to 100 by 100 pixels, and the placeholder stays until the
		// download finishes.
		Picasso.with(context).load(mUsers.get(position).profile_pic_url)
				.resize(100, 100).placeholder(R.drawable.ic_placeholder)
				.into(holder.ivUser);



	}

	@Override
	public int getItemCount() {
		return mUsers.size();
	}
}
