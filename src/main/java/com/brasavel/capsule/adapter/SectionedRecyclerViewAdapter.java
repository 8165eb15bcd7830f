/*
 * Flattens a list of sections into a single run of adapter positions. setupIndices asks the
 * subclass for the section count, each section's item count and whether it has a footer, then
 * fills four parallel arrays indexed by adapter position. getItemViewType, onBindViewHolder and
 * the span lookup read those arrays to send each position to the header, item or footer create and
 * bind methods. The arrays are built lazily on the first count or type request, and rebuilt
 * whenever the observer's onChanged fires, as it does for notifyDataSetChanged.
 */
package com.brasavel.capsule.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter for sectioned lists: each section is a header, its items and an optional
 * footer. Adapter positions are mapped to (section, position in section) through index arrays
 * that are rebuilt whenever the data set changes.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All items share one view type, so onCreateItemViewHolder always receives -3 and cannot tell
     * item layouts apart by viewType.
     */
    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    /**
     * Each array has one slot per adapter position; all four stay null until the first
     * setupIndices call, and the getters use that null as the cue to build them.
     */
    private int[] sectionForPosition = null;
    private int[] positionWithinSection = null;
    private boolean[] isHeader = null;
    private boolean[] isFooter = null;
    private int count = 0;

    public SectionedRecyclerViewAdapter() {
        super();
        // Only onChanged is overridden, so range notifications such as notifyItemInserted reach
        // other observer methods and leave the arrays as they were.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setupIndices();
            }
        });
    }

    /**
     * The first pass sums header, items and optional footer per section to size the arrays; the
     * second pass writes the slots. Example: section 0 with 2 items and a footer, and section 1
     * with 0 items and no footer, gives count (1+2+1)+(1+0+0)=5, and positions 0 header s0, 1 and
     * 2 items 0 and 1, 3 footer s0, 4 header s1.
     */
    private void setupIndices() {
        count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // getItemCountForSection and hasFooterInSection are asked again in the second pass,
            // and both passes must get the same answers or the writes will not match the array
            // size.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        isHeader = new boolean[count];
        isFooter = new boolean[count];
        int index = 0;
        for (int s = 0; s < sections; s++) {
            // Header and footer slots store 0 as their position within the section; only item
            // slots carry a real index.
            setIndex(index++, true, false, s, 0);
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                setIndex(index++, false, false, s, i);
            }
            if (hasFooterInSection(s)) {
                setIndex(index++, false, true, s, 0);
            }
        }
    }

    private void setIndex(int index, boolean header, boolean footer, int section, int position) {
        isHeader[index] = header;
        isFooter[index] = footer;
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
    }

    @Override
    public int getItemCount() {
        // Builds the arrays if no data change has been reported yet, so the first count is correct
        // without a notify call.
        if (sectionForPosition == null) {
            setupIndices();
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is no null check here; the arrays are expected to exist from an earlier
        // getItemCount or getItemViewType call.
        int section = sectionForPosition[position];
        int index = positionWithinSection[position];
        if (isHeader[position]) {
            // These casts are unchecked, so each holder must be of the type that the matching
            // create method returned for that view type.
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (isFooter[position]) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionForPosition == null) {
            setupIndices();
        }
        if (isHeader[position]) {
            return TYPE_SECTION_HEADER;
        } else if (isFooter[position]) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    /** Used by SectionedSpanSizeLookup to give headers the whole row. */
    public boolean isSectionHeaderPosition(int position) {
        // This checks isHeader rather than sectionForPosition, which works because setupIndices
        // creates all four arrays together.
        if (isHeader == null) {
            setupIndices();
        }
        return isHeader[position];
    }

    /** Used by SectionedSpanSizeLookup to give footers the whole row. */
    public boolean isSectionFooterPosition(int position) {
        if (isFooter == null) {
            setupIndices();
        }
        return isFooter[position];
    }

    protected abstract int getSectionCount();

    /**
     * This is called twice per section in setupIndices and must give the same answer both times.
     */
    protected abstract int getItemCountForSection(int section);

    /**
     * A footer adds one position after the section's items.
     */
    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    /**
     * The position is the item's index within its section, counted from 0.
     */
    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
