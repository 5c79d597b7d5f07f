/*
 * Backs a list view with any List, delegating each row's view to an OnAdapterListener that also
 * receives the row item. Positions serve as item ids, and the list must not be null because
 * getCount reads its size.
 */
package welvovo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器, 每一行的视图由OnAdapterListener生成
 */
public class MyAdapter extends BaseAdapter {
	private List<?> list;
	private OnAdapterListener listener;

	public interface OnAdapterListener {
		/**
		 * adapterId is always 0 when called from this adapter.
		 */
		View getView(int position, View convertView, ViewGroup parent, Object objItem, int adapterId);
	}

	public MyAdapter(List<?> list, OnAdapterListener listener) {
		this.list = list;
		this.listener = listener;
	}

	/**
	 * Swaps in a new list and refreshes; only the reference is stored, so later changes to that
	 * list show after a plain notifyDataSetChanged.
	 */
	public void notifyDataSetChanged(List<?> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return listener.getView(position, convertView, parent, list.get(position), 0);
	}
}
