/*
 * Wraps a RecyclerView that it creates itself in a pull-to-refresh layout with a classic header
 * and footer. Callers set the list's adapter through getRecyclerView.
 */
package com.velratia.earjoy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** A list that refreshes when pulled down and loads more at its end. */
public class RefreshListView extends SmartRefreshLayout {
    private final RecyclerView recyclerView;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        setRefreshContent(recyclerView);
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void updateHasMore(boolean hasMore) {
        // Inverted for the layout: updateHasMore(false) marks that there is no more data, so the
        // footer stops loading more.
        setNoMoreData(!hasMore);
    }
}
