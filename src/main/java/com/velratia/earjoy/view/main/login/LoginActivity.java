/*
 * Runs a sign-in screen that logs in with a mobile number and an SMS code. The text watcher and
 * the focus listener re-check both inputs. The watcher sets whether the submit view is enabled,
 * and the focus listener marks badly formatted entries. Sending a code calls the SMS presenter and
 * starts a 60-second CountDownTimer. Its ticks go through showSmsCounterUI, which keeps the latest
 * SmsCountState so that repeat sends are refused while op is nonzero. A non-null token result
 * stores the credentials in SPUtils, then opens MainActivity or only finishes, depending on the
 * isOtherLogin extra.
 */
package com.velratia.earjoy.view.main.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velratia.earjoy.R;
import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.bean.login.UserTokenVO;
import com.velratia.earjoy.utils.FormatUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StringUtils;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.module.mine.StatementActivity;
import com.velratia.earjoy.widget.CustomTextWatcher;
import com.velratia.earjoy.widget.dialog.WaitingDialog;

import unnamed.LoginBinding;
import unnamed.LoginPresenter;
import unnamed.LoginView;
import unnamed.SmsCodePresenter;
import unnamed.SmsCodeView;
import unnamed.SmsCountState;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity<LoginBinding> implements SmsCodeView, LoginView {

    /**
     * Copied from the isOtherLogin extra. With value 1, both success and skip only finish this
     * screen. Any other value, including the default 0 when the extra is absent, starts
     * MainActivity.
     */
    public int otherLogin;

    public WaitingDialog waitingDialog;
    public SmsCodePresenter smsCodePresenter;
    public LoginPresenter loginPresenter;

    /**
     * Holds the last state passed to showSmsCounterUI. It is null until the first send, and any op
     * other than 0 blocks handleSendSmsCodeClick.
     */
    public SmsCountState smsCountState;

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // finish() only schedules the close, so the return is what stops getIntExtra from being
        // called on a null intent.
        if (intent == null) {
            finish();
            return;
        }
        otherLogin = intent.getIntExtra("isOtherLogin", 0);
    }

    @Override
    public void initView() {
        super.initView();
        // Reads the flag saved under THEME_DARK. The bound view f is visible only when that flag
        // is false or missing.
        boolean isDark = SPUtils.getInstance().getBoolean("THEME_DARK", false);
        if (!isDark) {
            binding.f.setVisibility(View.VISIBLE);
        } else {
            binding.f.setVisibility(View.GONE);
        }
        loginPresenter = new LoginPresenter(this);
        smsCodePresenter = new SmsCodePresenter(this);
        initUserServiceView();
        binding.j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip preference is written before either branch runs, so it is stored even
                // when the screen only finishes.
                SPUtils.getInstance().putBoolean("SP_KEY_LOGIN_SKIP", true);
                if (otherLogin != 1) {
                    toHomeActivity();
                } else {
                    finish();
                }
            }
        });
        // Both inputs share one watcher and one focus listener. Each callback re-reads both texts
        // rather than using the edited one.
        binding.d.addTextChangedListener(inputWatcher);
        binding.d.setOnFocusChangeListener(focusListener);
        binding.e.addTextChangedListener(inputWatcher);
        binding.e.setOnFocusChangeListener(focusListener);
        binding.m.setOnClickListener(view -> {
            handleSendSmsCodeClick();
        });

        binding.b.setOnClickListener(view -> {
            String mobile = binding.d.getText().toString().trim();
            String smsCode = binding.e.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(getString(R.string.hint_input_phone_number));
                return;
            }
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show(getString(R.string.sms_code_tips_empty));
                return;
            }
            // The request starts before the dialog is shown. The dialog is later closed by
            // loadFail(String), by SMS states 3 and 4, or by a non-null token result.
            loginPresenter.refreshData(mobile, smsCode);
            if (waitingDialog == null) {
                waitingDialog = new WaitingDialog(this);
            }
            waitingDialog.show();
        });
    }

    /*****************************************
     * inputWatcher 输入监听
     *****************************************/
    public CountDownTimer countDownTimer;

    /**
     * Submit is enabled only when the trimmed mobile and SMS code both pass FormatUtil. For
     * example, a well-formed code next to a half-typed number leaves it disabled.
     */
    public TextWatcher inputWatcher = new CustomTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            String mobile = binding.d.getText().toString().trim();
            String smsCode = binding.e.getText().toString().trim();
            boolean enable = FormatUtil.checkPhoneNumber(mobile) && FormatUtil.checkSmsCode(smsCode);
            binding.b.setEnabled(enable);
        }
    };

    /*****************************************
     * focusListener Edit焦点监听
     *****************************************/
    public final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Checks run only when a field loses focus. An empty field gets no error, so fields
            // the user never filled are not flagged.
            if (hasFocus) {
                return;
            }
            if (v == binding.d) {
                String mobile = binding.d.getText().toString().trim();
                if (!FormatUtil.checkPhoneNumber(mobile)) {
                    if (StringUtils.isEmpty(binding.d.getText().toString().trim())) {
                        return;
                    }
                    showEditError(binding.d, getString(R.string.phone_tips_format_err));
                }
            } else if (v == binding.e) {
                String smsCode = binding.e.getText().toString().trim();
                if (!FormatUtil.checkSmsCode(smsCode)) {
                    if (StringUtils.isEmpty(binding.e.getText().toString().trim())) {
                        return;
                    }
                    showEditError(binding.e, getString(R.string.sms_code_tips_format_err));
                }
            }
        }
    };

    private void showEditError(EditText editText, String msg) {
        if (editText == null) {
            return;
        }
        editText.setError(msg);
    }

    /*****************************************
     * 点击发送验证码
     *****************************************/
    private void handleSendSmsCodeClick() {
        String mobile = binding.d.getText().toString().trim();
        boolean isPhone = FormatUtil.checkPhoneNumber(mobile);
        boolean isEmail = FormatUtil.checkEmail(mobile);
        // Either a phone number or an email passes here. Anything else only shows the format toast
        // and sends nothing.
        if (!(isPhone || isEmail)) {
            ToastUtil.show(R.string.phone_tips_format_err);
            return;
        }
        // 倒计时
        if (smsCountState != null && smsCountState.getOp() != 0) {
            // A nonzero op, such as 1 while counting down or 2 while waiting, ignores the click so
            // that no second code is requested.
            return;
        }
        String account = binding.d.getText().toString().trim();
        smsCodePresenter.refreshData(account);

        // The countdown starts as soon as the request is made, not after it succeeds, so the send
        // view is locked while the request is pending.
        startCountDownActual();
    }

    /*****************************************
     * 用户服务点击事件：用户协议，隐私政策
     *****************************************/
    private void initUserServiceView() {
        String userAgreement = getString(R.string.privacy_tip_content);
        String mUserAgreementStr = getString(R.string.user_service_name);
        // Both link names must occur inside privacy_tip_content. Otherwise indexOf gives -1 and
        // setSpan throws. For example, a name found at 5 with length 6 spans 5 to 11, end
        // exclusive.
        int mUserAgreementStart = userAgreement.indexOf(mUserAgreementStr);
        int mUserAgreementOff = mUserAgreementStart + mUserAgreementStr.length();

        SpannableString spanStr = new SpannableString(userAgreement);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Runs each time the span is drawn, replacing the default link color and dropping
                // the underline.
                ds.setColor(getResources().getColor(R.color.app_base_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                onUserService(LoginActivity.this);
            }
        };

        spanStr.setSpan(userAgreementSpan, mUserAgreementStart, mUserAgreementOff, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        String mPrivacyPolicyStr = getString(R.string.privacy_policy_name);
        int mPrivacyPolicyStart = userAgreement.indexOf(mPrivacyPolicyStr);
        int mPrivacyPolicyOff = mPrivacyPolicyStart + mPrivacyPolicyStr.length();


        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.app_base_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                onPrivacyPolicy(LoginActivity.this);
            }
        };
        spanStr.setSpan(privacyPolicySpan, mPrivacyPolicyStart, mPrivacyPolicyOff, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the view already has. LinkMovementMethod is needed for the
        // ClickableSpans to receive taps.
        binding.l.append(spanStr);
        binding.l.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 显示隐私政策
     */
    private void onPrivacyPolicy(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, StatementActivity.class);
        // StatementActivity gets the page address in the url extra, along with isUserAgreement set
        // to false. The user-service method below sends true.
        bundle.putBoolean("isUserAgreement", false);
        bundle.putString("url", "https://about.example/app-about-h5?code=privacy_policy");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 用户服务
     */
    private void onUserService(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, StatementActivity.class);
        bundle.putBoolean("isUserAgreement", true);
        bundle.putString("url", "https://about.example/app-about-h5?code=user_agreement");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void showSmsCounterUI(SmsCountState state) {
        // The state is stored before the switch, so the send-click check sees it even for ops the
        // switch does not handle.
        smsCountState = state;

        int op = state.getOp();
        switch (op) {
            case 0:
                // 可发送验证码
                binding.m.setText(getString(R.string.send_sms_code));
                binding.m.setEnabled(true);
                break;
            case 1:
                // 更新倒计时
                binding.m.setTextColor(getResources().getColor(R.color.base_purple));
                binding.m.setEnabled(false);
                // The time is rounded and suffixed. For example, a state time of 59 becomes "59s",
                // which is passed as the argument of resend_sms_code.
                String format = Math.round(state.getTime()) + "s";
                Log.d("sms", "-onCountDown- timeFormat = " + format);
                String txt = getString(R.string.resend_sms_code, format);
                binding.m.setText(txt);
                break;
            case 3:
                // 请求成功
            case 4:
                // 请求失败
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                smsCountState = new SmsCountState(0, 0);
                break;
            case 2:
                // 显示等待对话框
                if (waitingDialog == null) {
                    waitingDialog = new WaitingDialog(LoginActivity.this);
                }
                waitingDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountDownActual() {
        // Shows 60 before the timer runs, then onTick reports whole seconds remaining.
        showSmsCounterUI(new SmsCountState(1, 60));
        countDownTimer = new CountDownTimer(60000, 1000L) {
            @Override
            public void onFinish() {
                Log.i("sms", "-onFinish- ");
                SmsCountState state = new SmsCountState(0, 0);
                // Clearing the field marks the timer as finished, so onDestroy has nothing to
                // cancel.
                countDownTimer = null;
                showSmsCounterUI(state);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left becomes 59.
                int time = (int) (millisUntilFinished / 1000L);
                SmsCountState state = new SmsCountState(1, time);
                showSmsCounterUI(state);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // A countdown still running must not outlive the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public LoginBinding getViewBinding() {
        return LoginBinding.inflate(getLayoutInflater());
    }

    @Override
    public void loadFail(String err) {
        // The dialog may never have been created, so it is dismissed only if present before the
        // error text is shown as a toast.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        ToastUtil.show(err);
    }

    @Override
    public void setDataSuccess(String data, boolean isMoreData, boolean hasMoreData) {
        // Maps this result to op 3. That closes the dialog and resets the state, but it does not
        // cancel the timer, whose next tick sets op back to 1.
        showSmsCounterUI(new SmsCountState(3, 0));
    }

    @Override
    public void loadFail() {
        // Maps this failure to op 4, which takes the same reset path as success.
        showSmsCounterUI(new SmsCountState(4, 0));
    }

    @Override
    public void setDataSuccess(UserTokenVO data, boolean isMoreData, boolean hasMoreData) {
        // Only a non-null result closes the dialog, stores the credentials and navigates away.
        if (data != null) {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            // The mobile is re-read from the input at success time. The access and refresh tokens
            // go under separate keys.
            SPUtils.getInstance().putString("KEY_LOGIN_MOBILE", binding.d.getText().toString().trim());
            SPUtils.getInstance().putString("KEY_TOKEN", data.getAccessToken());
            SPUtils.getInstance().putString("SP_KEY_REFRESH_TOKEN", data.getRefreshToken());
            if (otherLogin != 1) {
                toHomeActivity();
            } else {
                finish();
            }
        }
    }

    private void toHomeActivity() {
        // The flag is set before MainActivity starts. This screen is not finished here, unlike the
        // path where otherLogin is 1.
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
        startActivity(new Intent(this, MainActivity.class));
    }
}
