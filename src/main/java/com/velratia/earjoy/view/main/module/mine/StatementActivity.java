/*
 * Shows the user agreement or the privacy policy as a web page inside an X5WebView. initVariables
 * reads the document type and address from the launching intent and sets the title. initView
 * creates the web view and adds it to the container. initData checks connectivity before loading
 * the address with the device language appended. A WebChromeClient drives the progress bar until
 * the first full load, and onDestroy tears the web view down and clears the field so later
 * webSetting calls return early.
 */
package com.velratia.earjoy.view.main.module.mine;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.NetworkParser;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.webview.X5WebView;

import java.util.Locale;

import unnamed.StatementBinding;

public class StatementActivity extends BaseActivity<StatementBinding> {
    public X5WebView webView;
    public String url;
    public boolean isUserAgreement;
    /**
     * Latches true at the first 100 percent progress report, after which progress events no longer
     * touch the bar.
     */
    public boolean pageFinished;

    @Override
    public void initVariables() {
        setTitle();
    }

    /**
     * Needs binding ready because it sets the title; a missing extra leaves url null, and a
     * missing flag defaults to the privacy title.
     */
    private void setTitle() {
        Intent intent = getIntent();
        if (intent != null) {
            isUserAgreement = intent.getBooleanExtra("isUserAgreement", false);
            url = intent.getStringExtra("url");

            if (isUserAgreement) {
                binding.titleBar.setTitle(R.string.user_agreement);
            } else {
                binding.titleBar.setTitle(R.string.privacy_agreement);
            }
        }
    }

    @Override
    public void initView() {
        binding.titleBar.hideBottomLine();

        webView = new X5WebView(this, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        binding.webContainer.addView(webView, params);
    }

    @Override
    public StatementBinding getViewBinding() {
        return StatementBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        try {
            binding.loadingView.setVisibility(View.VISIBLE);
            String network = NetworkParser.getInstance().networkType();
            // An empty result and the no_network marker both show the offline view; the retry
            // callback is initData itself, so a tap repeats the whole check.
            if (TextUtils.isEmpty(network) || network.equals("no_network")) {
                binding.loadingView.showNoNetView();
                // 刷新点击回调
                binding.loadingView.setLoadingViewCallBack(this::initData);
            } else {
                binding.loadingView.hideAllView();

                // getLanguage gives a bare code such as zh, so an address ending in
                // ?code=privacy_policy becomes ?code=privacy_policy&lang=zh.
                String language = Locale.getDefault().getLanguage();
                webSetting(Uri.parse(url + "&lang=" + language));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void webSetting(Uri uri) {
        if (webView == null) {
            return;
        }

        // 设置webView
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setDatabaseEnabled(false);

        webSetting.setDomStorageEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setDisplayZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptEnabled(true);
        // CookieManager is a process-wide singleton, so this turns cookie acceptance off for every
        // WebView in the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(false);

        binding.progressBar.setProgress(0);
        webView.loadUrl(uri.toString());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (!pageFinished) {
                    binding.progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        pageFinished = true;
                        binding.progressBar.setVisibility(View.GONE);
                    } else {
                        binding.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The view is detached from its parent before it is destroyed, and nulling the field makes
        // the guard in webSetting skip any later load.
        binding.webContainer.removeAllViews();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
