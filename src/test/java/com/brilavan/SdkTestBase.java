/*
 * Base for the SDK's Robolectric tests. Before each test it clears the SDK's singletons and WeChat
 * config, starts an Activity and hands it to CoreManager, installs WeChat, and starts the server
 * once for the whole run. Its helpers drive the round trip with WeChat: await runs the main looper
 * until a condition holds, awaitSentToWeChat takes the request the SDK started, and
 * answerFromWeChat opens the entry activity with WeChat's answer.
 */
package com.brilavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.order.OrderRequestManager;
import com.brilavan.pay.wechat.WeChatPayApi;
import com.brilavan.social.wechat.WeChatApi;
import com.brilavan.standin.StandInServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * An app's Activity handed to CoreManager, WeChat installed, the stand-in server running, and the
 * SDK's singletons new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    public static final String WX_APPID = "wx5d1c0a7e3b9f2486";
    public static final String WX_SECRET = "6fab18a7146a1aac1bfd82cb49d5a49f";
    /**
     * Given to the installed WeChat as its versionCode; one less than this makes openWxCustomer
     * send nothing.
     */
    public static final int WECHAT_SUPPORT_API = 671090490;

    /**
     * Static, so one server outlives each test instance and is started only the first time.
     */
    protected static StandInServer server;

    protected Activity activity;

    @Before
    public void setUpApp() throws Exception {
        // Nulls each class's static instance field by reflection, so no object left by an earlier
        // test is reused.
        for (Class<?> singleton : new Class<?>[]{WeChatApi.class, WeChatPayApi.class, OrderRequestManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clears the config that an earlier test's init put into these static fields.
        WeChatApi.APP_ID = WeChatApi.API_KEY = WeChatApi.APP_SECRET = WeChatApi.MCH_ID = WeChatApi.NOTIFYURL = "";
        // Payments through PayTask go unpaid unless a test sets it.
        PayTask.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreManager.getInstance().init(activity);
        installWeChat(WECHAT_SUPPORT_API);
        if (server == null) {
            server = new StandInServer(Utils.get_appid(), Utils.get_appkey()).addWxApp(Utils.get_package_name(),
                    WX_APPID, "1900000109", "a30f0c715ed06badf7571f95260d4190", WX_SECRET,
                    "http://127.0.0.1/wxpay/notify");
            // Listens on the port of the SDK's host URL, so the SDK's requests reach this server.
            server.start(URI.create(Utils.getHostUrl("p", "")).getPort());
        }
    }

    protected static void installWeChat(int supportApi) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        wechat.versionCode = supportApi;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // Installing with another versionCode replaces the earlier package, which is how a test
        // lowers WeChat's version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    protected static void uninstallWeChat() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(WXAPIFactory.WECHAT_PACKAGE);
    }

    /** Runs the main looper until the condition holds, while the SDK's threads work. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds; idling the main looper runs what the SDK's threads posted to
        // it, and the 10 ms sleep lets those threads work.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Inits WeChatApi and waits until the config from the config server is cached. */
    protected static void initWeChat() throws InterruptedException {
        WeChatApi.getInstance().init(CoreManager.getInstance().getContext());
        // Init is done once WeChatApi has cached its config under this preferences key.
        await(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("libSocialPrefsFile", 0)
                .getString("WeChatApi", "").isEmpty());
    }

    /** The next request that the SDK handed to WeChat, waited for. */
    protected static Intent awaitSentToWeChat() throws InterruptedException {
        Intent[] sent = new Intent[1];
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each call sees the
        // next one; the array carries it out of the lambda.
        await(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return sent[0];
    }

    /** WeChat's answer, an Intent to the app's entry activity. */
    protected static void answerFromWeChat(Class<? extends Activity> entry, int type, int errCode, String code) {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), entry)
                .putExtra("type", type).putExtra("errCode", errCode).putExtra("code", code);
        // create() runs the entry activity's onCreate with this Intent, as if WeChat had opened
        // it.
        Robolectric.buildActivity(entry, answer).create();
    }
}
