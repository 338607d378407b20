/*
 * Shows one sleep category as a three-column grid of items, and tapping an item opens
 * PlayMusicActivity with that item's id, music URL, name and image URL. initView creates the
 * presenter and takes the RecyclerView from binding.c. loadData then reads the category id from
 * the arguments, sets up the list, shows any cached JSON for that id at once and asks the
 * presenter for a fresh page. The presenter reports back through loadRecListSuccess, showNetError
 * and updateHasMore. Those methods fill the adapter and stop the refresh and load-more indicators.
 * The first non-empty refresh is written back to the cache.
 */
package com.velratia.earjoy.view.main.module.sleep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velratia.earjoy.bean.sleep.SleepListBean;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.net.cache.CacheKeyEnum;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.GsonUtils;
import com.velratia.earjoy.utils.LogUtils;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.widget.LoadingView;
import com.velratia.earjoy.widget.dialog.AddDeviceTipDialog;

import java.util.List;

import unnamed.BaseListView;
import unnamed.DeviceViewModel;
import unnamed.EventTracker;
import unnamed.JsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SleepSortAdapter;
import unnamed.SleepSortListBinding;
import unnamed.SleepSortPresenter;
import unnamed.SleepSortView;

public class SleepSortListFragment extends BaseFragment<SleepSortListBinding> implements SleepSortView, LoadingView.CallBack, BaseListView {


    /**
     * Set and cleared only by showAddDeviceDialog and dismissDeleteDeviceDialog.
     */
    public AddDeviceTipDialog addDeviceTipDialog;
    /**
     * Guards the cache write, so each fragment instance stores at most one refreshed list. Later
     * refreshes still update the adapter but not the cache.
     */
    public boolean cacheSaved = false;

    /**
     * Read from the "sortId" argument, defaulting to -1 when that key is absent. It is also used
     * as the suffix of the cache key and the page name.
     */
    public int sortId;
    public String sortName;
    public SleepSortAdapter adapter;
    public SleepSortPresenter presenter;

    public DeviceViewModel viewModel;
    public RecyclerView recyclerView;
    public SleepSortListBinding binding;

    /**
     * Hides the dialog if it is visible and always drops the reference, so the next show builds a
     * new dialog.
     */
    private void dismissDeleteDeviceDialog() {
        if (addDeviceTipDialog != null) {
            if (addDeviceTipDialog.isShowing()) {
                addDeviceTipDialog.dismiss();
            }
            addDeviceTipDialog = null;
        }
    }

    /**
     * Needs recyclerView, which initView assigns, so initView must run before loadData calls this.
     */
    private void initListView() {
        binding.b.setLoadingViewCallBack(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        adapter = new SleepSortAdapter(getActivity());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Passes the same column count, 3, that the layout manager uses.
        Utils.addUnifyItemDecoration(recyclerView, 3);
        // Registers this fragment for both gestures, which arrive at onRefresh and onLoadMore.
        binding.c.setOnRefreshLoadMoreListener(this);
        adapter.setOnItemClickListener(new SleepSortAdapter.OnItemClickListener() {
            @Override
            public void click(SleepListBean data) {
                PlayMusicActivity.actionStart(getActivity(), String.valueOf(data.getId()), data.getMusicUrl(), data.getName(), data.getImageUrl());
            }
        });
    }

    /**
     * Copies the caller's arguments first, then writes "sortId" and "sortName", so these two
     * always override any same-named keys in args.
     */
    public static SleepSortListFragment newInstance(int sortId, String title, Bundle args) {
        SleepSortListFragment fragment = new SleepSortListFragment();
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.putInt("sortId", sortId);
        bundle.putString("sortName", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setAdapterData(List<SleepListBean> data, boolean isRefresh) {
        adapter.setData(sortId, data, isRefresh);
        adapter.notifyDataSetChanged();
        if (binding != null) {
            if (isRefresh) {
                binding.c.finishRefresh();
            } else {
                binding.c.finishLoadMore();
            }
        }
    }

    private void showAddDeviceDialog() {
        // Any existing dialog is dismissed and nulled first, so the null check below always builds
        // a fresh dialog.
        dismissDeleteDeviceDialog();
        if (addDeviceTipDialog == null) {
            addDeviceTipDialog = new AddDeviceTipDialog(getActivity(), new AddDeviceTipDialog.OnClickListListener() {
                @Override
                public void onOk() {
                    Intent it = new Intent(getActivity(), AddDeviceActivity.class);
                    startActivity(it);
                    EventTracker.getInstance().onEvent(getActivity(), "add_device_click");
                }
            });
        }
        if (!addDeviceTipDialog.isShowing()) {
            addDeviceTipDialog.show();
        }
    }

    @Override
    public void hideLoadingView() {
        if (binding != null) {
            binding.b.hide();
            binding.b.hideAllView();
        }
    }

    public void initVariables() {
        Bundle args = getArguments();
        if (args != null) {
            sortId = args.getInt("sortId", -1);
            sortName = args.getString("sortName");
        }
        LogUtils.d("SleepSortListFragment", "[initVariables] mId=" + sortId + " mSortName:" + sortName);
    }

    @Override
    public void initView() {
        super.initView();
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        presenter = new SleepSortPresenter(this);
        recyclerView = binding.c.getRecyclerView();
    }

    @Override
    public void loadData() {
        initVariables();
        initListView();
        // The cache key is the enum key followed by the category id, so sortId 5 reads the enum
        // key with "5" appended.
        String json = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_LIST_CACHE_KEY.getKey() + sortId);
        if (!TextUtils.isEmpty(json)) {
            binding.b.setVisibility(View.GONE);
            List<SleepListBean> cacheList = JsonUtils.parseArray(json, SleepListBean.class);
            // Cached data goes in with isRefresh false, so this step calls finishLoadMore rather
            // than finishRefresh.
            setAdapterData(cacheList, false);
        }
        // Runs even when cached data was shown, so a fresh network page can replace the cached
        // one.
        presenter.refreshData(sortId);
    }

    @Override
    public void loadRecListSuccess(List<SleepListBean> list, boolean isFromCache, boolean hasMore, boolean isRefresh) {
        // An empty result returns before any indicator is finished, and the adapter keeps its
        // current contents.
        if (CommonUtils.isEmpty(list)) {
            return;
        }
        // Only refresh results are cached, never load-more pages, and only until the first
        // successful save.
        if (isRefresh && !cacheSaved) {
            String cache = GsonUtils.toJson(list);
            BaseCacheUtils.putToCache(CacheKeyEnum.SLEEP_LIST_CACHE_KEY.getKey() + sortId, cache);
            cacheSaved = true;
        }
        setAdapterData(list, isRefresh);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (presenter != null) {
            presenter.loadMore();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (presenter != null) {
            presenter.refreshData(sortId);
        }
    }

    @Override
    public void onRetry() {
        if (presenter != null) {
            presenter.refreshData(sortId);
        }
    }

    @Override
    public void showNetError(int code) {
        binding.c.finishRefresh();
        binding.c.finishLoadMore();
        // The views on b are switched only when the adapter reports exactly one item. Error code
        // 1007 selects showNoDataView, and every other code selects showNoNetView.
        if (adapter.getItemCount() == 1) {
            if (code == 1007) {
                binding.b.showNoDataView();
            } else {
                binding.b.showNoNetView();
            }
        }
    }

    @Override
    public void updateHasMore(boolean hasMore) {
        if (binding != null) {
            binding.c.updateHasMore(hasMore);
            binding.c.finishLoadMore();
        }
    }

    @Override
    public SleepSortListBinding provideViewBinding(ViewGroup container) {
        binding = SleepSortListBinding.inflate(getLayoutInflater(), container, false);
        return binding;
    }

    @Override
    public String getPageName() {
        // For example, sortId 12 gives "sleep_sort_12". Before initVariables runs, the name uses
        // the field's current value.
        return "sleep_sort_" + sortId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void showEmpty() {
        binding.b.showNoDataView();
    }

    @Override
    public void showLoading() {
        binding.b.showLoadingView();
    }
}
