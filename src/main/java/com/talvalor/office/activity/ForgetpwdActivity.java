/*
 * Runs the forgot-password screen, which resets a password with a phone number, an SMS code and a
 * new password. The flow has two steps. Tapping the get-code text checks the phone number and
 * calls getCode, which stores the code returned by the server in mCode and starts a CountDown on
 * that text. Tapping OK then checks the number, the password length and that the typed code equals
 * mCode, and calls upDatepwd, which posts the reset and closes the screen on success. Each request
 * shows a wait dialog that both of its callbacks dismiss.
 */
package com.talvalor.office.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talvalor.office.R;
import com.talvalor.office.base.BaseActivity;
import com.talvalor.office.constants.EditTextChangeListener;
import com.talvalor.office.utils.CheckEditForButton;
import com.talvalor.office.utils.CountDown;
import com.talvalor.office.utils.SmsUtil;
import com.talvalor.office.utils.StringUtils;
import com.talvalor.office.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ForgetpwdActivity extends BaseActivity {

    @Bind(R.id.rl_back)
    RelativeLayout rlBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.view_phone_line)
    View viewPhoneLine;
    @Bind(R.id.ll_phone)
    LinearLayout llPhone;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.img_seePwd)
    ImageView imgSeePwd;
    @Bind(R.id.ll_pwd)
    LinearLayout llPwd;
    @Bind(R.id.view_pwd_line)
    View viewPwdLine;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.view_code_line)
    View viewCodeLine;
    @Bind(R.id.tv_getCode)
    TextView tvGetCode;
    @Bind(R.id.ll_code)
    LinearLayout llCode;
    @Bind(R.id.btn_ok)
    Button btnOk;
    /**
     * Filled from the phone field on each tap, so getCode and upDatepwd always send the number
     * typed at that moment.
     */
    private String mobile;//电话号码
    /**
     * Stays null until a getCode response with code "200" arrives, so OK cannot pass its code
     * check before a code has been requested.
     */
    private String mCode;//验证码
    private String mpwd;//密码
    /**
     * True while the password is masked, so the first tap on the eye icon reveals it.
     */
    private boolean seePwd = true;
    /**
     * Kept as a field so onDestroy can cancel it; it stays null until the first successful code
     * request.
     */
    private CountDown countDown;//自定义计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("忘记密码");
        initEvent();
    }

    private void initEvent() {
        //对请求参数不为空进行监测
        CheckEditForButton checkEditForButton = new CheckEditForButton(btnOk);
        // All three inputs are watched, and the callback below gets one flag saying whether every
        // one of them has content.
        checkEditForButton.addEditText(etPhone, etCode, etPwd);
        checkEditForButton.setListener(new EditTextChangeListener() {
            @Override
            public void allHasContent(boolean isHasContent) {
                // Only the button's background changes here; taps on OK are still checked field by
                // field in onClick.
                if (isHasContent) {
                    btnOk.setBackgroundResource(R.drawable.login_selector);
                } else {
                    btnOk.setBackgroundResource(R.drawable.substitute_bg_selectless);
                }
            }
        });
        // Each input underlines itself in the theme colour while focused and in gray otherwise;
        // the three listeners differ only in which line they recolour.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    viewPhoneLine.setBackgroundResource(R.color.theme_1);
                } else {
                    viewPhoneLine.setBackgroundResource(R.color.tv_color_gray);
                }
            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    viewPwdLine.setBackgroundResource(R.color.theme_1);
                } else {
                    viewPwdLine.setBackgroundResource(R.color.tv_color_gray);
                }
            }
        });
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    viewCodeLine.setBackgroundResource(R.color.theme_1);
                } else {
                    viewCodeLine.setBackgroundResource(R.color.tv_color_gray);
                }
            }
        });
    }

    @OnClick({R.id.rl_back, R.id.btn_ok, R.id.tv_getCode, R.id.img_seePwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.img_seePwd://查看密码
                // Switching the transformation method redraws the field, so the cursor is put back
                // at the end of the trimmed text so typing can continue.
                if (seePwd) {
                    imgSeePwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_on));
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePwd = false;
                    etPwd.setSelection(etPwd.getText().toString().trim().length());
                } else {
                    imgSeePwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_pwd_off));
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePwd = true;
                    etPwd.setSelection(etPwd.getText().toString().trim().length());
                }
                break;
            case R.id.tv_getCode://获取验证码
                // A blank number and a malformed number get different messages, and neither shows
                // the wait dialog or sends a request.
                mobile = etPhone.getText().toString().trim();
                //验证手机号码
                if (StringUtils.isBlank(mobile)) {
                    ToastUtil.showToast(context, "请输入手机号码", Toast.LENGTH_SHORT);
                    return;
                } else if (!mobile.matches("^[1][34578][0-9]{9}$")) {
                    ToastUtil.showToast(context, "手机号码格式有误", Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is shown before getCode, and both of its callbacks call
                // dismissDialog.
                showWaitDialog("", false, null);
                getCode();
                break;
            case R.id.btn_ok:
                //验证手机号码
                mobile = etPhone.getText().toString().trim();
                // A blank number also fails this pattern, so no separate blank check is needed
                // here.
                if (!mobile.matches("^[1][34578][0-9]{9}$")) {
                    ToastUtil.showToast(context, "手机号码格式有误", Toast.LENGTH_SHORT);
                    return;
                }
                // Rejects a trimmed password shorter than six characters, e.g. "abc12" (5
                // characters) is refused and "abc123" passes.
                if (etPwd.getText().toString().trim().length() < 6) {
                    ToastUtil.showToast(context, "密码长度必须为6-18位字符或数字", Toast.LENGTH_SHORT);
                    return;
                }
                // The typed code must equal the one the last getCode response returned; a later
                // getCode replaces mCode, so only the newest code is accepted.
                if (mCode == null || !mCode.equals(etCode.getText().toString().trim())) {
                    ToastUtil.showToast(context, "验证码不正确", Toast.LENGTH_SHORT);
                    return;
                }
                showWaitDialog("", false, null);
                upDatepwd();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer drives tvGetCode after the screen is gone; it is
        // null if no code was ever sent.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * 忘记密码--获取验证码
     */
    private void getCode() {
        Map<String, String> params = new HashMap<>();
        // Keeps the first 10 digits of the millisecond clock, dropping the last three digits to
        // get whole seconds; the same value is sent and signed.
        String timestamp = (System.currentTimeMillis() + "").substring(0, 10);//秒级时间戳
        params.put("mobile", mobile);
        params.put("flag", "0");
        params.put("type", "6");
        params.put("timestamp", timestamp);
        // The sign is computed from the same timestamp and mobile that go into the params, so both
        // must be set first.
        params.put("sign", new SmsUtil().Sign(timestamp, mobile));
        OkHttpUtils.get().params(params).url("http://app.example/apis/message/send-code03").build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        showLog(response);
                        dismissDialog();
                        // The body is parsed once per field read; "code" is the request status and
                        // "message" is shown to the user when it is not "200".
                        String code = JSONObject.parseObject(response).getString("code");
                        String msg = JSONObject.parseObject(response).getString("message");
                        if (code.equals("200")) {
                            ToastUtil.showToast(context, "信息已发送", Toast.LENGTH_SHORT);
                            // The code sent by SMS is read from result.code and kept in mCode for
                            // the comparison done when OK is tapped.
                            mCode = JSONObject.parseObject(response).getJSONObject("result").getString("code");
                            // A CountDown is created with tvGetCode, 60000L and 1000L and started
                            // only after a successful send; a failed send starts nothing.
                            countDown = new CountDown(tvGetCode, 60000L, 1000L);
                            countDown.start();
                        } else {
                            ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
                        }
                    }
                });

    }

    /**
     * 修改密码
     */
    private void upDatepwd() {
        // Reads all three fields again, so the request carries exactly what onClick just checked;
        // mCode is set to the typed code, which already equals it.
        mobile = etPhone.getText().toString().trim();
        mCode = etCode.getText().toString().trim();
        mpwd = etPwd.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", mpwd);
        params.put("code", mCode);
        OkHttpUtils.get().params(params).url("http://app.example/apis/user/reset-password").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(context, "请检查网络", Toast.LENGTH_SHORT);
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        showLog(response);
                        dismissDialog();
                        String code = JSONObject.parseObject(response).getString("code");
                        String msg = JSONObject.parseObject(response).getString("message");
                        // Only a "200" reply closes the screen; any other reply shows the server's
                        // message and leaves the input in place for another try.
                        if (code.equals("200")) {
                            ToastUtil.showToast(context, "密码修改成功", Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
