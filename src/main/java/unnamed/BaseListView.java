package unnamed;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/** A page with a pull-to-refresh list that loads more at its end. */
public interface BaseListView extends OnRefreshLoadMoreListener {
}
