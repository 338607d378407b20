/*
 * Shows a product promotion in a full-screen InterstitialAdFullDialog each time this page resumes,
 * but only when Utils.requestAd allows it for slot 3. The gate reads three SharedPreferences keys,
 * and setDataSuccess updates those same keys after each successful load. This gives a count, a
 * date and a timestamp that feed the next decision. The status bar is set to its non-dark style in
 * initView, onCreateView and onFragmentResume.
 */
package com.velratia.earjoy.view.main.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;

import unnamed.AdConfigPresenter;
import unnamed.AdView;
import unnamed.DateUtils;
import unnamed.ProductBinding;

public class ProductFragment extends BaseFragment<ProductBinding> implements AdView {
    public AdConfigPresenter presenter;

    @Override
    public void initView() {
        super.initView();
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        presenter = new AdConfigPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        // The three key names passed here are the same ones written in setDataSuccess, so the two
        // must stay in step.
        if (Utils.requestAd(3, "SP_PRODUCT_TIME", "SP_PRODUCT_CLICK_COUNT", "SP_PRODUCT_REQUEST_INTERVAL")) {
            presenter.refreshData(3);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public ProductBinding provideViewBinding(ViewGroup container) {
        return ProductBinding.inflate(getLayoutInflater(), container, false);
    }

    @Override
    public String getPageName() {
        return "product";
    }

    public static ProductFragment newInstance() {
        return new ProductFragment();
    }

    @Override
    public void setDataSuccess(AdConfigInfoBean infoBean, boolean isFromCache, boolean hasMore) {
        // A null bean changes nothing, so neither the count nor the timestamps move.
        if (infoBean != null) {
            new InterstitialAdFullDialog(getActivity()).loadProduct(infoBean);
            // The count starts from 0 when absent. A stored 2 becomes 3.
            int clickCount = SPUtils.getInstance().getInt("SP_PRODUCT_CLICK_COUNT", 0) + 1;
            SPUtils.getInstance().putInt("SP_PRODUCT_CLICK_COUNT", clickCount);
            // These record today's date string and the current time in milliseconds for the next
            // requestAd check.
            SPUtils.getInstance().putString("SP_PRODUCT_TIME", DateUtils.getToDayStr());
            SPUtils.getInstance().putLong("SP_PRODUCT_REQUEST_INTERVAL", System.currentTimeMillis());
        }
    }

    /**
     * A failed load leaves all three preferences unchanged, so the next resume runs the gate with
     * the same stored values.
     */
    @Override
    public void loadFail() {
    }

}
