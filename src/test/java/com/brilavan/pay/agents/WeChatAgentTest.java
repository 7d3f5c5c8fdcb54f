/*
 * Tests WeChatAgent end to end: the agent gets an order from the pay server behind an
 * OrderProgressDialog and hands it to WeChat, and the answer opened in WXPayEntryActivity sets the
 * pay result and the order state. It also checks OrderRequestManager on its own, and how WeChatApi
 * loads its config from the cache or the config server. Results arrive through the listener into
 * finished, which the tests wait on.
 */
package com.brilavan.pay.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;

import com.brilavan.SdkTestBase;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.R;
import com.brilavan.pay.manager.OrderManager;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.pay.order.OrderProgressDialog;
import com.brilavan.pay.order.OrderRequestListener;
import com.brilavan.pay.order.OrderRequestManager;
import com.brilavan.pay.wechat.WeChatPayApi;
import com.brilavan.pay.wxapi.WXPayEntryActivity;
import com.brilavan.social.wechat.WeChatApi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeChatAgentTest extends SdkTestBase {

    /**
     * A CopyOnWriteArrayList, so await can read it while another thread may be appending.
     */
    private final List<PayParams> finished = new CopyOnWriteArrayList<>();

    private WeChatAgent initedAgent() throws InterruptedException {
        WeChatAgent agent = new WeChatAgent();
        agent.setPayResultListener(finished::add);
        agent.init(activity);
        // isInited is checked only after the config is cached.
        initWeChat();
        assertTrue(agent.isInited());
        return agent;
    }

    /**
     * Returns at once; the outcome is read later from finished.
     */
    private PayParams startPay(WeChatAgent agent, int price) {
        PayParams params = new PayParams();
        params.setPayId(1);
        params.setPayPrice(price);
        params.setPayDesc("60钻石");
        params.setTradeId("wx-" + System.nanoTime());
        agent.pay(activity, params);
        return params;
    }

    /**
     * Waits for the pay request to reach WeChat before answering with errCode.
     */
    private PayParams payAnsweredBy(WeChatAgent agent, int errCode) throws InterruptedException {
        PayParams params = startPay(agent, 600);
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, awaitSentToWeChat().getIntExtra("type", 0));
        answerFromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, errCode, null);
        await(() -> finished.contains(params));
        return params;
    }

    private PayParams awaitFinished(PayParams params) throws InterruptedException {
        await(() -> finished.contains(params));
        return params;
    }

    private static int state(PayParams params) {
        return OrderManager.getInstance().getOrderState(params.getTradeId());
    }

    @Test
    public void paymentGetsOrderFromWeChatPayAndIsPaidInWeChat() throws Exception {
        WeChatAgent agent = initedAgent();
        PayParams params = startPay(agent, 600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows while the order is fetched, and closes once the request has gone to
        // WeChat.
        assertTrue(dialog instanceof OrderProgressDialog && dialog.isShowing());

        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, awaitSentToWeChat().getIntExtra("type", 0));
        await(() -> !dialog.isShowing());
        answerFromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, 0, null);

        assertEquals(0, awaitFinished(params).getPayResult());
        assertEquals(2, state(params));
    }

    @Test
    public void paymentOutcomesAndErrors() throws Exception {
        WeChatAgent agent = new WeChatAgent();
        // With no context in CoreManager, init fails and a pay on that agent finishes at once with
        // -2, before the real context is put back.
        CoreManager.getInstance().init(null);
        assertFalse(agent.init(activity));
        assertEquals(-2, finishedAt(agent).getPayResult());
        CoreManager.getInstance().init(activity);
        assertTrue(agent.init(activity));
        initWeChat();

        // WeChat's errCode maps to results: -2, a user cancel, gives 2 and state 3; -1, a common
        // error, gives 1 and state 4.
        PayParams cancelled = payAnsweredBy(agent, -2);
        assertEquals(2, cancelled.getPayResult());
        assertEquals(3, state(cancelled));

        PayParams failed = payAnsweredBy(agent, -1);
        assertEquals(1, failed.getPayResult());
        assertEquals(4, state(failed));

        // A price of 0 gets no order from the server, and the payment fails with 1.
        PayParams refused = awaitFinished(startPay(agent, 0));
        assertEquals(1, refused.getPayResult());
        assertEquals("支付失败，获取订单信息失败，请稍后再试", refused.getReason());

        // Paid through WeChatPayApi with no callback, then answered; the test goes on only if that
        // answer is handled without one.
        WeChatPayApi.getInstance().pay(600, "60钻石", "", "wx-no-callback", null);
        awaitSentToWeChat();
        answerFromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, 0, null);

        // Kept last, since removing WeChat affects every later call in this test.
        uninstallWeChat();
        PayParams notInstalled = awaitFinished(startPay(agent, 600));
        assertEquals(1, notInstalled.getPayResult());
        assertEquals("微信尚未安装，无法支付！", notInstalled.getReason());
    }

    /**
     * Listener calls made during pay happen before pay returns here, since no wait comes before
     * the check.
     */
    private PayParams finishedAt(WeChatAgent agent) {
        agent.setPayResultListener(finished::add);
        PayParams params = startPay(agent, 600);
        assertTrue(finished.contains(params));
        return params;
    }

    @Test
    public void orderDialogCancelledBeforeTheOrderComesFailsThePayment() throws Exception {
        WeChatAgent agent = initedAgent();
        PayParams params = startPay(agent, 600);
        // Cancelling the dialog before the server answers ends the payment as failed, with order
        // state 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        assertEquals(1, awaitFinished(params).getPayResult());
        assertEquals("支付失败，取消获取订单信息", params.getReason());
        assertEquals(4, state(params));
    }

    /**
     * Records each callback's name, so a test can check which callbacks ran and in what order.
     */
    private static OrderRequestListener recordedIn(List<String> events) {
        return new OrderRequestListener() {
            public void onCancel() { events.add("cancel"); }
            public void onSuccess(String response) { events.add("success"); }
            public void onFailued() { events.add("failed"); }
            public void onComplete() { events.add("complete"); }
        };
    }

    @Test
    public void eachOrderRequestAnswersItsOwnCallerWithADialogOnItsOwnScreen() throws Exception {
        List<String> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>(),
                third = new CopyOnWriteArrayList<>();
        // Two requests from the same activity, with a body the server cannot take, both fail, and
        // the second gets complete before failed.
        OrderRequestManager.getInstance().requestOrder(activity, "<xml/>", recordedIn(first));
        OrderRequestManager.getInstance().requestOrder(activity, "<xml/>", recordedIn(second));
        await(() -> first.contains("failed") && second.contains("failed"));
        assertEquals(List.of("complete", "failed"), second);
        // Runs what the failed requests left on the main looper before the next request starts.
        shadowOf(Looper.getMainLooper()).idle();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        OrderRequestManager.getInstance().requestOrder(next, "<xml/>", recordedIn(third));
        // The dialog's context wraps next and not the first activity, so each request shows its
        // dialog on its caller's screen; the cast is needed because Dialog wraps its context in a
        // theme wrapper.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        await(() -> third.contains("failed"));
    }

    /** A WeChat config cached for this project, as the last init left it. */
    private void cacheWeChatConfig(String fields) {
        // commit() writes at once, so the init that follows already finds both the project id and
        // the config.
        activity.getSharedPreferences("mmkv_default", 0).edit().putString("dn_prjid_on_wx", "p2001").commit();
        activity.getSharedPreferences("libSocialPrefsFile", 0).edit()
                .putString("WeChatApi", "<xml><resultCode>0</resultCode>" + fields + "</xml>").commit();
    }

    @Test
    public void weChatConfigThatCannotBeHadIsAskedForAgain() throws Exception {
        // Only appid is cached, and with the server down init can fetch nothing more.
        cacheWeChatConfig("<appid>wxcached</appid>");
        server.stop();
        try {
            WeChatApi.getInstance().init(activity);
            // Waits for the pay-wechat log line remote content loaded, plus 100 ms, while the
            // server is still down.
            await(() -> ShadowLog.getLogsForTag("pay-wechat").stream().anyMatch(l -> l.msg.equals("remote content loaded")));
            Thread.sleep(100);
        } finally {
            // Restarted in finally, so a failing wait does not leave later tests without a server.
            server.start(URI.create(Utils.getHostUrl("c", "")).getPort());
        }
        boolean[] got = new boolean[1];
        // Asking again once the server is back fills MCH_ID with the merchant id that SdkTestBase
        // registered.
        WeChatApi.getInstance().initGetWXInfo(ok -> got[0] = ok);
        await(() -> got[0]);
        assertEquals("1900000109", WeChatApi.MCH_ID);
    }

    @Test
    public void weChatConfigIsReadFromTheCacheOnceCached() throws Exception {
        cacheWeChatConfig("<appid>wxcached</appid><mchid>1</mchid><apikey>k</apikey><appsecret>s</appsecret>"
                + "<notifyurl>n</notifyurl>");
        // With every field cached, init gives the cached appid at once, with no wait.
        WeChatApi.getInstance().init(activity);
        assertEquals("wxcached", WeChatApi.getInstance().getAppid());
    }
}
