/*
 * Builds and shows a page picker next to an anchor view. showPopover fills the list with one
 * thumbnail per MutablePhoto and places the popover under the anchor, or above it, in parentView's
 * coordinates. A row click stores that row's position and the delete-link button stores -1; both
 * then dismiss. Because the index is set before dismissPopover runs, a delegate's
 * popoverViewDidDismiss already reads the new choice.
 */
package com.alvovan.lib.views.popovers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.utils.Utils;

import java.util.List;

/**
 * Lists the game's pages for a shape to link to. Choosing a page, or no link, closes it;
 * selectedPhotoIndex then holds the choice (negative for none).
 */
@SuppressLint("ViewConstructor")
public class LinksPopover extends PopoverView {

	/**
	 * Starts as the caller's current link, which also picks the highlighted row; after a choice it
	 * holds the tapped position, or -1 for no link.
	 */
	int selectedPhotoIndex;

	public LinksPopover(Context context) {
		super(context, R.layout.links_popover_layout);
	}

	public static LinksPopover showPopover(BaseActivity activity, ViewGroup parentView, View anchor,
			final List<MutablePhoto> links, int selectedPhotoIndex) {
		final LinksPopover popover = new LinksPopover(activity);
		popover.selectedPhotoIndex = selectedPhotoIndex;
		// Read once, so every row asks getThumbImage for the same screen density.
		final int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		ListView pages = (ListView) popover.findViewById(R.id.pagesListView);
		pages.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return links.size();
			}

			@Override
			public Object getItem(int position) {
				return links.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is the position, so onItemClick's id always equals its position.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// This adapter only ever returns ImageViews, so a recycled convertView is reused
				// as one.
				ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
				view.setImageBitmap(links.get(position).getThumbImage(densityDpi));
				// the page linked now is marked
				view.setBackgroundColor(position == popover.selectedPhotoIndex ? Color.YELLOW : Color.TRANSPARENT);
				return view;
			}
		});
		pages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting the index before dismissing lets dismiss callbacks see the new choice.
				popover.selectedPhotoIndex = position;
				popover.dissmissPopover(true);
			}
		});
		popover.findViewById(R.id.delete_link_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popover.selectedPhotoIndex = -1;
				popover.dissmissPopover(true);
			}
		});
		Rect frame = new Rect();
		// getDrawingRect gives the anchor's bounds in its own coordinates.
		anchor.getDrawingRect(frame);
		// Converts them to parentView's coordinates, which showPopoverFromRectInViewGroup expects;
		// the anchor must be a descendant of parentView, or Android throws
		// IllegalArgumentException.
		parentView.offsetDescendantRectToMyCoords(anchor, frame);
		// A fixed 120 by 300 dp content size; at a density factor of 2 this is 240 by 600 px.
		popover.setContentSizeForViewInPopover(new Point((int) Utils.convertDpToPixel(120, activity),
				(int) Utils.convertDpToPixel(300, activity)));
		popover.showPopoverFromRectInViewGroup(parentView, frame, 15, true, -1, -1);
		return popover;
	}
}
