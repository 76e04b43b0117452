/*
 * Stand-in for the camera maker's adapter of cameras found on the local network: it keeps
 * each camera once and shows its name.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private final Context context;
	private final List<String[]> cameras = new ArrayList<String[]>();

	public SearchListAdapter(Context context) {
		this.context = context;
	}

	public void AddCamera(String mac, String name, String did) {
		for (String[] camera : cameras) {
			if (camera[2].equals(did)) {
				return;
			}
		}
		cameras.add(new String[] {mac, name, did});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setText(cameras.get(position)[1]);
		return view;
	}
}
