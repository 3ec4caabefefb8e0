// Stand-in for levelupstudio's ExpandableRecyclerView: a RecyclerView showing group rows and, under each opened group, its child rows.
package com.levelupstudio.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView (set up with a LayoutManager as usual) that shows an ExpandableAdapter's rows:
 * every group row, followed by the child rows of each opened group.
 */
public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the adapter's group and child rows.
    public void setExpandableAdapter(ExpandableAdapter adapter) {
        setAdapter(adapter);
    }

    // Moves the list to the given row; the app calls a(0) to return to the top.
    public void a(int position) {
        scrollToPosition(position);
    }

    /**
     * Adapter of groups and their children. Subclasses give the counts, make and bind the rows, and
     * may react to taps; a group tap opens or closes the group unless onGroupClick is overridden.
     */
    public static abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_GROUP = 0;
        private static final int TYPE_CHILD = 1;
        private final SparseBooleanArray expanded = new SparseBooleanArray();

        public abstract int getGroupCount();

        public abstract int getChildCount(int group);

        public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

        public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

        public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int group);

        public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int group, int child);

        // A tap on a group row: opens the group, or closes it when it is open.
        public void onGroupClick(int group) {
            if (isGroupExpanded(group)) {
                collapseGroup(group);
            } else {
                expandGroup(group);
            }
        }

        // A tap on a child row; nothing by default.
        public void onChildClick(int group, int child) {
        }

        public boolean isGroupExpanded(int group) {
            return expanded.get(group);
        }

        // Shows the group's child rows under it.
        public void expandGroup(int group) {
            expanded.put(group, true);
            notifyDataSetChanged();
        }

        // Hides the group's child rows.
        public void collapseGroup(int group) {
            expanded.delete(group);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int group = 0; group < getGroupCount(); group++) {
                count += 1 + (isGroupExpanded(group) ? getChildCount(group) : 0);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = viewType == TYPE_GROUP
                    ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    int[] row = locate(position);
                    if (row[1] < 0) onGroupClick(row[0]);
                    else onChildClick(row[0], row[1]);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] row = locate(position);
            if (row[1] < 0) onBindGroupViewHolder(holder, row[0]);
            else onBindChildViewHolder(holder, row[0], row[1]);
        }

        // Returns {group, child} for a list row; child is -1 for a group row.
        private int[] locate(int position) {
            for (int group = 0; group < getGroupCount(); group++) {
                if (position == 0) return new int[]{group, -1};
                position--;
                int children = isGroupExpanded(group) ? getChildCount(group) : 0;
                if (position < children) return new int[]{group, position};
                position -= children;
            }
            throw new IndexOutOfBoundsException("no row " + position);
        }
    }
}
