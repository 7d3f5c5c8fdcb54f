package com.brilavan.demo;

import com.brilavan.SdkTestBase;
import com.brilavan.pay.wxapi.WXEntryActivity;
import com.brilavan.pay.wxapi.WXPayEntryActivity;
import com.brilavan.social.wechat.WeChatApi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs GameActivity under Robolectric with the stand-in server and the stand-in WeChat, through
 * the tests' harness (README: mvn -q test -Dtest=ExampleRun). The user's answers in WeChat are
 * played by Intents to the app's two wxapi entry activities. Not a test: it prints, and asserts nothing.
 */
public class ExampleRun extends SdkTestBase {

    @Test
    public void run() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Payments start only once WeChatApi.MCH_ID is filled in; before that, the WeChat payment
        // below would start with it empty.
        await(() -> !WeChatApi.MCH_ID.isEmpty());

        // The Alipay stand-in answers unpaid: the user leaves the Alipay app without paying.
        game.buyWithAlipay(1, 600);
        // finished goes up once per payment result or share result. Each wait here is for the next
        // count: 1, then 2, then 3.
        await(() -> game.finished == 1);

        game.buyWithWeChat(2, 3000);
        System.out.println("to WeChat: request type " + awaitSentToWeChat().getIntExtra("type", 0));
        // This answer goes to the pay entry activity. The share answer further down goes to
        // WXEntryActivity.
        answerFromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, 0, null);
        await(() -> game.finished == 2);

        game.shareText("我在 BrilavanGame 里拿到了月卡！");
        System.out.println("to WeChat: request " + awaitSentToWeChat().getStringExtra("transaction"));
        answerFromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, 0, null);
        await(() -> game.finished == 3);
    }
}
