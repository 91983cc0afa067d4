/*
 * Feeds a spinner with image rows built from an int array of drawable resource ids, each row
 * tagged with its id. Every mutator replaces the array with a modified copy from ArrayUtils and
 * then notifies the spinner so it redraws.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.xm.csee.R;

import org.apache.commons.lang3.ArrayUtils;

public class SpinnerAdapter extends BaseAdapter {

	private Activity mActivity;
	int ids[];

	public SpinnerAdapter(Activity activity, int[] ids) {
		super();
		this.mActivity = activity;
		this.ids = ids;
	}

	public void refresh(int ids[]) {

		this.ids = ids;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (ids == null) ? 0 : ids.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be an ImageView, since it is cast and given the drawable
		// directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.monitor_spinner_item, null);
		}
		((ImageView) convertView).setImageResource(ids[position]);
		convertView.setTag(ids[position]);
		return convertView;
	}

	public void deleteElement(int element) {
		// Removes by index: {a,b,c} with 1 gives {a,c}. An index at or past the end leaves the
		// array as it is but still notifies, and a negative index throws.
		if (element < ids.length) {
			ids = ArrayUtils.remove(ids, element);
		}
		this.notifyDataSetChanged();
	}

	public void removeElement(int element) {
		// Removes by value, and only the first match; a missing value leaves the contents
		// unchanged.
		ids = ArrayUtils.removeElement(ids, element);
		this.notifyDataSetChanged();
	}

	public void insertElement(int element, int index) {
		// Refusing ids already present keeps each id unique; an index outside 0 to the current
		// length makes ArrayUtils.add throw IndexOutOfBoundsException.
		if (ids == null || ArrayUtils.contains(ids, element)) {
			// nothing to insert: no array yet, or the element is already present
		} else {
			ids = ArrayUtils.add(ids, index, element);
		}
		this.notifyDataSetChanged();
	}

	public int getElement(int index) {

		// -1 signals no array or an index past the end; a negative index still throws.
		if (ids == null || index >= ids.length)
			return - 1;
		return ids[index];
	}

}
