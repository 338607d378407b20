/*
 * Shows the app's about screen: the title bar and the app-name label both use the app name string,
 * and the version label is built from Utils.getVersion.
 */
package com.velratia.earjoy.view.main.module.mine;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseActivity;

import unnamed.AboutBinding;

public class AboutActivity extends BaseActivity<AboutBinding> {
    @Override
    public void initView() {
        super.initView();

        binding.titleBar.setTitle(R.string.app_name);
        binding.titleBar.hideBottomLine();

        binding.tvAppName.setText(getString(R.string.app_name));
        // The prefix is literal, so a version of 2.3.1 is shown as V 2.3.1.
        binding.tvVersion.setText("V " + Utils.getVersion(this));
    }

    @Override
    public AboutBinding getViewBinding() {
        return AboutBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        super.initData();
    }
}
