package com.galdara.boltahai;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.levelupstudio.recyclerview.ExpandableRecyclerView;
import com.galdara.boltahai.utils.OfferData;
import com.galdara.boltahai.utils.PageState;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The offers list of TaskFragment: one group row per campaign (AppPrefs.campaignList) and, under
 * the open group, the app offers of its section (AppPrefs.sectionItems, keyed by the group's index
 * in campaignList, each an ArrayList of OfferData). Both lists are the shared ones, so
 * notifyDataSetChanged shows what ResponseParser.parseOffers put in them. One group is open at a
 * time.
 */
public class TaskListAdapter extends ExpandableRecyclerView.ExpandableAdapter {

	/**
	 * The open group, or -1 when none is; TaskFragment adds its child count to find the rows after
	 * the campaigns.
	 */
	public int clickedPosition = -1;
	private TaskFragment fragment;
	private ArrayList<PageState> campaigns;
	private LinkedHashMap<Integer, ArrayList<?>> sections;

	public TaskListAdapter(TaskFragment fragment, ArrayList<PageState> campaigns,
			LinkedHashMap<Integer, ArrayList<?>> sections) {
		this.fragment = fragment;
		this.campaigns = campaigns;
		this.sections = sections;
	}

	/**
	 * Closes the open group, so only the group rows show.
	 */
	public void reset() {
		// -1 is not a group index, so collapseGroup runs only when a group is open.
		if (clickedPosition >= 0)
			collapseGroup(clickedPosition);
		clickedPosition = -1;
	}

	@Override
	public int getGroupCount() {
		return campaigns.size();
	}

	@Override
	public int getChildCount(int group) {
		// Keys are group indexes. A missing key counts as no children, which makes the group an
		// offer in its own right.
		ArrayList<?> items = sections.get(group);
		return items == null ? 0 : items.size();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<OfferData> getChildren(int group) {
		// The cast is unchecked: an element that is not an OfferData fails with ClassCastException
		// only when it is read at bind or click time.
		return (ArrayList<OfferData>) sections.get(group);
	}

	@Override
	public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
		// attachToRoot is false because RecyclerView attaches the row itself; parent is passed
		// only so the row gets its layout params.
		return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_row, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_row, parent, false);
		// Child rows are indented under their group.
		row.setPadding(row.getPaddingLeft() * 3, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
		return new RowHolder(row);
	}

	@Override
	public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int group) {
		PageState campaign = campaigns.get(group);
		((RowHolder) holder).bind(campaign.title, campaign.getSubtitle());
	}

	@Override
	public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int group, int child) {
		OfferData offer = getChildren(group).get(child);
		((RowHolder) holder).bind(offer.appName, offer.reward);
	}

	/**
	 * A group with offers opens (closing the one open before) or closes; a group without offers
	 * is itself an offer source and opens through TaskFragment.openOffer.
	 */
	@Override
	public void onGroupClick(int group) {
		// Checked before the open-group test, so a group without offers never becomes
		// clickedPosition.
		if (getChildCount(group) == 0) {
			fragment.openOffer(campaigns, group);
		} else if (clickedPosition == group) {
			// Tapping the open group closes it and leaves no group open.
			reset();
		} else {
			// The previous group must collapse before clickedPosition moves to the new one.
			reset();
			clickedPosition = group;
			expandGroup(group);
		}
	}

	// An app offer row opens the offer's screen (OfferDescFragment), as the deals lists do.
	@Override
	public void onChildClick(int group, int child) {
		OfferDescFragment desc = new OfferDescFragment();
		// The offer is set before the screen is shown.
		desc.offer = getChildren(group).get(child);
		((MainFragmentActivity) fragment.getActivity()).showFragment(desc, true);
	}

	static class RowHolder extends RecyclerView.ViewHolder {
		TextView title, subtitle;

		RowHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.taskTitleTV);
			subtitle = (TextView) row.findViewById(R.id.taskSubtitleTV);
		}

		void bind(String titleText, String subtitleText) {
			title.setText(titleText);
			subtitle.setText(subtitleText);
			// Both branches set visibility, so a recycled row that was hidden shows again when it
			// is bound with text.
			subtitle.setVisibility(subtitleText.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
