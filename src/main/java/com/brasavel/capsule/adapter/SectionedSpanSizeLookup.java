/*
 * Reads the adapter's header and footer flags for each position, so that a GridLayoutManager gives
 * every section header and footer a row of its own while each item takes a single span.
 */
package com.brasavel.capsule.adapter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Section headers and footers take the whole grid row; items take one span each.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private SectionedRecyclerViewAdapter<?, ?, ?> adapter;
    private GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) {
            // The span count is read from the layout manager on each call, so a change to the span
            // count takes effect without a new lookup.
            return layoutManager.getSpanCount();
        }
        return 1;
    }
}
