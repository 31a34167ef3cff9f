/*
 * Robolectric tests of the forgot-password screen, driven through view ids against a
 * MockWebServer. setUp routes the JVM HTTP proxy to the mock server; each test enqueues JSON
 * replies, clicks, then checks the latest toast, view state and recorded requests. click waits for
 * any progress dialog to close, so its toast reflects the finished call.
 */
package com.talvalor.office.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.graphics.drawable.*;
import android.text.method.PasswordTransformationMethod;
import android.widget.*;

import com.talvalor.office.R;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okio.ByteString;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ForgetpwdActivityTest {

    final MockWebServer server = new MockWebServer();
    ForgetpwdActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // OkHttp's default proxy selection honours these properties, so requests for the app's
        // host reach the mock server with the absolute URL in the request line.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        activity = Robolectric.buildActivity(ForgetpwdActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        idleMainLooper(); // ButterKnife takes clicks once idle
        // Clearing the host alone turns the proxy off; the next setUp overwrites the port.
        System.clearProperty("http.proxyHost");
        server.shutdown();
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    String click(int id) throws Exception {
        activity.findViewById(id).performClick();
        idleMainLooper();
        // Polls up to 100 times at 50 ms while the newest dialog shows, since replies reach the UI
        // only when the main looper is idled.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        // This is the newest toast of the whole test, so a click that shows none returns an
        // earlier text.
        return ShadowToast.getTextOfLatestToast();
    }

    String getCode(String reply) throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        text(R.id.et_phone).setText("13812345678");
        return click(R.id.tv_getCode);
    }

    void fill(String code, String pwd) {
        text(R.id.et_code).setText(code);
        text(R.id.et_pwd).setText(pwd);
    }

    int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void opensWithTitleAndBackCloses() throws Exception {
        assertEquals("忘记密码", text(R.id.tv_title).getText().toString());
        click(R.id.rl_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okWaitsForAllFieldsAndLinesFollowFocus() {
        // A code of only a space must still count as missing, keeping OK disabled.
        fill(" ", "secret1");
        text(R.id.et_phone).setText("13812345678");
        assertFalse(text(R.id.btn_ok).isEnabled());
        assertEquals(R.drawable.substitute_bg_selectless, resId(text(R.id.btn_ok).getBackground()));
        fill("123456", "secret1");
        assertTrue(text(R.id.btn_ok).isEnabled());
        assertEquals(R.drawable.login_selector, resId(text(R.id.btn_ok).getBackground()));
        // Moving focus from code to password must grey the code underline and give the password
        // one the theme colour.
        text(R.id.et_code).requestFocus();
        text(R.id.et_pwd).requestFocus();
        assertEquals(R.color.tv_color_gray, resId(activity.findViewById(R.id.view_code_line).getBackground()));
        assertEquals(R.color.theme_1, resId(activity.findViewById(R.id.view_pwd_line).getBackground()));
    }

    @Test
    public void eyeShowsThenMasksPassword() throws Exception {
        ImageView eye = activity.findViewById(R.id.img_seePwd);
        fill("", "secret1");
        click(R.id.img_seePwd);
        assertFalse(text(R.id.et_pwd).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.icon_pwd_on, resId(eye.getDrawable()));
        click(R.id.img_seePwd);
        assertTrue(text(R.id.et_pwd).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.icon_pwd_off, resId(eye.getDrawable()));
        // The cursor must end up after the seven characters of secret1, not at the start.
        assertEquals(7, text(R.id.et_pwd).getSelectionStart());
    }

    @Test
    public void getCodeSendsSignedRequestAndCountsDown() throws Exception {
        assertEquals("信息已发送", getCode("{code:'200',result:{code:'123456'}}"));
        // Through the proxy the request line holds the absolute URL, so its second token parses as
        // an HttpUrl.
        HttpUrl url = HttpUrl.get(server.takeRequest().getRequestLine().split(" ")[1]);
        String ts = url.queryParameter("timestamp");
        assertEquals(10, ts.length());
        // The sign is recomputed with Okio's MD5 of timestamp then mobile, matching SmsUtil.Sign,
        // and comparing whole URLs also fixes the parameter order.
        assertEquals("http://app.example/apis/message/send-code03?flag=0&mobile=13812345678&sign="
                + ByteString.encodeUtf8(ts + "13812345678").md5().hex() + "&type=6&timestamp=" + ts, url.toString());
        assertEquals("60s", text(R.id.tv_getCode).getText().toString());
        assertFalse(text(R.id.tv_getCode).isEnabled());
        // Advancing the paused main looper by 60 seconds lets the countdown finish and restore the
        // label.
        idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(R.id.tv_getCode).getText().toString());
        assertTrue(text(R.id.tv_getCode).isEnabled());
    }

    @Test
    public void resetSendsReceivedCodeAndCloses() throws Exception {
        getCode("{code:'200',result:{code:'123456'}}");
        server.enqueue(new MockResponse().setBody("{code:'200'}"));
        fill("123456", "secret1");
        assertEquals("密码修改成功", click(R.id.btn_ok));
        // Discards the send-code request so the next one taken is the reset call.
        server.takeRequest();
        assertEquals("GET http://app.example/apis/user/reset-password?password=secret1&code=123456&mobile=13812345678 HTTP/1.1", server.takeRequest().getRequestLine());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalsAreShown() throws Exception {
        assertEquals("请输入手机号码", click(R.id.tv_getCode));
        text(R.id.et_phone).setText("12345678901");
        // Phone format is checked before the still-empty code and password are.
        assertEquals("手机号码格式有误", click(R.id.btn_ok));
        // The server's own message becomes the toast; getCode also puts back a valid phone for the
        // later steps.
        assertEquals("签名错误", getCode("{code:'401',message:'签名错误'}"));
        fill("123456", "12345");
        assertEquals("密码长度必须为6-18位字符或数字", click(R.id.btn_ok));
        fill("123456", "secret1");
        // The send was refused, so no code is held and this is rejected without a request, as the
        // final count confirms.
        assertEquals("验证码不正确", click(R.id.btn_ok));
        server.shutdown();
        // Shutting the server down makes the connection fail; the error toast must appear and the
        // wait dialog must close.
        assertEquals("请检查网络", click(R.id.tv_getCode));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.getRequestCount());
    }
}
