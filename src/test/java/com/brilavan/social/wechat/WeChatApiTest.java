/*
 * Tests WeChatApi's login, user info, sharing and customer service against the server and a WeChat
 * installed in Robolectric. Each flow waits for the Intent the SDK sends to WeChat, answers it
 * through WXEntryActivity and checks what reaches the callback. Calls made before init or without
 * WeChat are checked to answer at once with a failure.
 */
package com.brilavan.social.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.brilavan.SdkTestBase;
import com.brilavan.pay.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WeChatApiTest extends SdkTestBase {

    private final List<WeChatLoginResult> logins = new ArrayList<>();
    private final List<WeChatShareResult> shares = new ArrayList<>();

    private WeChatApi api() {
        return WeChatApi.getInstance();
    }

    /** login, then WeChat's answer to the SendAuth request it sent. */
    private WeChatLoginResult loginAnswered(boolean forced, int errCode, String code) throws InterruptedException {
        // forced is passed to login's two-argument form; the sent request must be SendAuth, and
        // the answer carries errCode and code.
        int before = logins.size();
        api().login(forced, logins::add);
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, awaitSentToWeChat().getIntExtra("type", 0));
        answerFromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH, errCode, code);
        await(() -> logins.size() > before);
        return logins.get(before);
    }

    /**
     * Null means the SDK started no activity, that is, sent nothing to WeChat.
     */
    private static Intent nothingSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginTradesWeChatsCodeForATokenThenAnswersFromItAndRefreshesIt() throws Exception {
        initWeChat();
        WeChatLoginResult login = loginAnswered(false, 0, "code-login");
        WeChatLoginAccessTokenResult token = login.getWeChatLoginAccessTokenResult();
        assertEquals(1, login.getRetCode());
        assertTrue(token.accessToken.length() > 0 && token.openid.startsWith("o"));
        assertTrue(api().isLogined());
        assertSame(login, api().getLoginResult());

        // A valid login is answered from the held result, with the same object and nothing sent.
        api().login(logins::add);
        assertSame(login, logins.get(1));
        assertNull(nothingSent());

        String expiredToken = token.accessToken;
        // Moves the login time back past expiry: with expiresIn 7200 it goes back 7,201,000 ms, so
        // isLogined turns false.
        token.loginTimeMillis -= (token.expiresIn + 1) * 1000L;
        assertFalse(api().isLogined());
        // An expired token is renewed without asking WeChat again, and the new token is written
        // into the same token object.
        api().login(logins::add);
        assertNull(nothingSent());
        await(() -> logins.size() == 3);
        assertEquals(1, logins.get(2).getRetCode());
        assertNotEquals(expiredToken, token.accessToken);
        assertTrue(api().isLogined());
    }

    @Test
    public void loginErrors() throws Exception {
        api().login(logins::add);
        // Before init, login answers at once, with no wait.
        assertEquals("登录微信失败，尚未初始化完成，请稍后再试！", logins.get(0).getReason());

        initWeChat();
        assertEquals(2, loginAnswered(false, -2, null).getRetCode());
        assertEquals(1, loginAnswered(true, 0, "code-once").getRetCode());
        // The same code a second time is refused by the server, which parseFrom records as
        // ERR_SERVER, and the reason names it.
        WeChatLoginResult reused = loginAnswered(true, 0, "code-once");
        assertEquals(0, reused.getRetCode());
        assertEquals("登录微信失败，原因ERR_SERVER", reused.getReason());

        uninstallWeChat();
        api().login(true, logins::add);
        // Without WeChat the forced login fails at once, before any request.
        assertEquals("微信登录授权失败，尚未安装微信！", logins.get(logins.size() - 1).getReason());
    }

    @Test
    public void updateUserInfoLogsInFirstAndReadsTheProfile() throws Exception {
        initWeChat();
        List<WeChatUserInfo> infos = new ArrayList<>();
        // With no login yet, updateUserInfo first sends a SendAuth request to WeChat.
        api().updateUserInfo(infos::add);
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, awaitSentToWeChat().getIntExtra("type", 0));
        answerFromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH, 0, "code-userinfo");
        await(() -> infos.size() == 1);

        WeChatUserInfo info = infos.get(0);
        assertEquals(1, info.getRetCode());
        // The profile belongs to the account the login just got a token for.
        assertEquals(api().getLoginResult().getWeChatLoginAccessTokenResult().openid, info.getOpenid());
        assertTrue(info.getNickname().startsWith("微信用户"));
        assertSame(info, api().getUserInfo());
    }


    /**
     * One call for each share kind, all reporting to shares; sixShares is run both before and
     * after init.
     */
    private Runnable[] sixShares() {
        WeChatApi.ShareCallback callback = shares::add;
        return new Runnable[]{
                () -> api().shareText("标题", "内容", 0, callback),
                () -> api().shareImage("标题", "描述", 0, bitmap(), callback),
                () -> api().shareWebpage("https://example.com/a", "标题", "描述", 1, bitmap(), callback),
                () -> api().shareVideo("https://example.com/v.mp4", "", "标题", "描述", 0, bitmap(), callback),
                () -> api().shareGif("标题", "描述", 0, "/sdcard/a.gif", bitmap(), callback),
                () -> api().shareMiniProgram("https://example.com", "gh_123", "pages/index", "标题", "描述", 0,
                        bitmap(), callback)};
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void eachShareSendsItsMediaTypeAndWeChatsAnswerReachesTheCallback() throws Exception {
        initWeChat();
        Runnable[] six = sixShares();
        int[] types = {IMediaObject.TYPE_TEXT, IMediaObject.TYPE_IMAGE, IMediaObject.TYPE_URL,
                IMediaObject.TYPE_VIDEO, IMediaObject.TYPE_EMOJI, IMediaObject.TYPE_MINIPROGRAM};
        // WeChat errCodes per share and the retCodes they must give: 0 shares (1), -2 cancels (2),
        // and -4 denied and -1 failed both give 0.
        int[] answers = {0, -2, -4, -1, 0, 0};
        int[] results = {1, 2, 0, 0, 1, 1};
        for (int i = 0; i < six.length; i++) {
            six[i].run();
            Intent sent = awaitSentToWeChat();
            assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, sent.getIntExtra("type", 0));
            // The transaction id starts with the media type and an underscore, for example
            // TYPE_IMAGE for the image share.
            assertTrue(sent.getStringExtra("transaction").startsWith(types[i] + "_"));
            answerFromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, answers[i], null);
            // Checked without a wait, since the answer reaches the callback while the entry
            // activity is being created.
            assertEquals(results[i], shares.get(i).getRetCode());
        }
    }

    @Test
    public void sharesBeforeInitAnswerAtOnceWithFailure() {
        for (Runnable share : sixShares()) {
            share.run();
        }
        // Each share answered with 0 before returning, and no Intent went to WeChat.
        assertEquals(6, shares.size());
        for (WeChatShareResult result : shares) {
            assertEquals(0, result.getRetCode());
        }
        assertNull(nothingSent());
    }

    @Test
    public void customerServiceAndChecks() throws Exception {
        initWeChat();
        assertTrue(api().isInstallWx());
        assertTrue(api().isSupportPay());
        assertTrue(api().isSupportCommon());
        assertEquals(WX_APPID, api().getAppid());

        api().openWxCustomer("ww1234", "https://work.weixin.qq.com/kfid/kf1");
        assertEquals(ConstantsAPI.COMMAND_OPEN_CUSTOMER_SERVICE_CHAT, awaitSentToWeChat().getIntExtra("type", 0));
        // An empty corp id sends nothing.
        api().openWxCustomer("", "https://work.weixin.qq.com/kfid/kf1");
        assertNull(nothingSent());

        // Reinstalls WeChat one version below what customer service needs; the request is then not
        // sent.
        installWeChat(WECHAT_SUPPORT_API - 1);
        api().openWxCustomer("ww1234", "https://work.weixin.qq.com/kfid/kf1");
        assertNull(nothingSent());

        uninstallWeChat();
        assertFalse(api().isInstallWx());
    }
}
