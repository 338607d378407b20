/*
 * Settings screen with links to the user agreement and the privacy policy, and buttons to log out
 * or close the account. Login state is read from the stored KEY_TOKEN. Without a token the two
 * account buttons are greyed and get no click handler; with one, they open a confirmation dialog.
 * Both agreement links open StatementActivity and pass which document it is along with the page
 * address. Agreeing in the dialog wipes the stored tokens and mobile number, then greys the
 * buttons the same way initView does.
 */
package com.velratia.earjoy.view.main.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.dialog.LogOutAndLogOffDialog;

import unnamed.SettingBinding;

public class SettingActivity extends BaseActivity<SettingBinding> implements View.OnClickListener {
    @Override
    public void initView() {
        super.initView();

        binding.titleBar.setTitle(R.string.mine_setting);
        binding.titleBar.hideBottomLine();

        binding.tvUserAgreement.setOnClickListener(this);
        binding.privacyAgreement.setOnClickListener(this);

        // An empty or absent token counts as logged out; the disabled buttons get no listener, so
        // onClick never sees their ids in this state.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
            binding.logOut.setEnabled(false);
            binding.logOut.setTextColor(getColor(R.color.gray_8B8B8B));
            binding.logOff.setEnabled(false);
            binding.logOff.setTextColor(getColor(R.color.gray_8B8B8B));
        } else {
            binding.logOut.setOnClickListener(this);
            binding.logOff.setOnClickListener(this);

            // Only written on the logged-in path; the logged-out path leaves the stored flag as it
            // was.
            SPUtils.getInstance().putBoolean("SP_KEY_LOGIN_SKIP", false);
        }

    }

    @Override
    public SettingBinding getViewBinding() {
        return SettingBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy_agreement) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, StatementActivity.class);
            bundle.putBoolean("isUserAgreement", false);
            // StatementActivity appends &lang=... to this address, so the address must already
            // carry a query string.
            bundle.putString("url", "https://app.example/app-about-h5?code=privacy_policy");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_user_agreement) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, StatementActivity.class);
            bundle.putBoolean("isUserAgreement", true);
            bundle.putString("url", "https://app.example/app-about-h5?code=user_agreement");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v.getId() == R.id.log_off) {
            // Log off and log out share showDialog and differ only in the title and message text
            // passed in.
            showDialog(getString(R.string.log_off), getString(R.string.log_off_dialog));
        } else if (v.getId() == R.id.log_out) {
            showDialog(getString(R.string.log_out), getString(R.string.log_out_dialog));
        }
    }

    private void showDialog(String titleStr, String contentStr) {
        LogOutAndLogOffDialog logOutAndLogOffDialog = new LogOutAndLogOffDialog(SettingActivity.this, titleStr, contentStr, new LogOutAndLogOffDialog.OnDialogClickListener() {
            @Override
            public void onAgree() {
                // All three keys are overwritten with empty strings, which the TextUtils.isEmpty
                // check below treats the same as absent.
                SPUtils.getInstance().putString("SP_KEY_REFRESH_TOKEN", "");
                SPUtils.getInstance().putString("KEY_TOKEN", "");
                SPUtils.getInstance().putString("KEY_LOGIN_MOBILE", "");

                // 验证是否退出登录
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
                    binding.logOut.setEnabled(false);
                    binding.logOut.setTextColor(getColor(R.color.gray_8B8B8B));
                    binding.logOff.setEnabled(false);
                    binding.logOff.setTextColor(getColor(R.color.gray_8B8B8B));
                }
            }

            @Override
            public void onDisagree() {

            }
        });

        logOutAndLogOffDialog.show();
    }
}
