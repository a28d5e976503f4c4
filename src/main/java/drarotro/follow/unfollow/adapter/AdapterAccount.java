/*
 * Binds a list of MyAccount objects to rows that show the username, the full name and a picture
 * loaded by Picasso. Click handling stays with the caller: the adapter only tags each clickable
 * view with its position and attaches the caller's listeners. The owner then decides what select
 * and remove do, and uses the tag as an index into its own list.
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

import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.R;

/**
 * Rows of the saved accounts. A tap on a row goes to the select listener and the remove icon to
 * the remove listener; both read the row index from the app_name tag.
 */
public class AdapterAccount extends RecyclerView.Adapter<AdapterAccount.ViewHolder> {
	/**
	 * The caller's own list is kept, not a copy. The row tags index into it, so the owner has to
	 * notify the adapter after changing it.
	 */
	private ArrayList<MyAccount> mAccounts;
	private Context context;
	private View.OnClickListener onRemoveListener;
	private View.OnClickListener onSelectListener;

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvName, tvNameFull;
		public ImageView ivUser, btnRemove;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.text1);
			tvNameFull = itemView.findViewById(R.id.text2);
			ivUser = itemView.findViewById(R.id.patient_picture);
			btnRemove = itemView.findViewById(R.id.remove);
		}
	}

	public AdapterAccount(Context context, ArrayList<MyAccount> mAccounts,
			View.OnClickListener onRemoveListener,
			View.OnClickListener onSelectListener) {
		this.context = context;
		this.mAccounts = mAccounts;
		this.onRemoveListener = onRemoveListener;
		this.onSelectListener = onSelectListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.extra_account_child, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		MyAccount account = mAccounts.get(position);
		holder.tvName.setText(account.getMyUserName());
		holder.tvNameFull.setText(account.getMyFullName());
		// The tag holds the position at bind time, so it matches the list only while the rows are
		// rebound after each change.
		holder.btnRemove.setTag(R.string.app_name, position);
		holder.btnRemove.setOnClickListener(onRemoveListener);
		holder.itemView.setTag(R.string.app_name, position);
		holder.itemView.setOnClickListener(onSelectListener);

		// Scaled to 100 by 100 pixels; the placeholder shows until the account's picture has
		// loaded.
		Picasso.with(context).load(account.getMyPicUrl())
				.resize(100, 100).placeholder(R.drawable.ic_placeholder)
				.into(holder.ivUser);
	}

	@Override
	public int getItemCount() {
		return mAccounts.size();
	}
}
