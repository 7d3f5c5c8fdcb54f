/*
 * Tests AliPayAgent through the pay server. Each pay call waits until the result listener gets the
 * params back, then checks the pay result code and the order state that OrderManager records.
 * PayTask.setPaid decides whether Alipay reports the payment as paid.
 */
package com.brilavan.pay.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.brilavan.SdkTestBase;
import com.brilavan.pay.manager.OrderManager;
import com.brilavan.pay.manager.PayParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliPayAgentTest extends SdkTestBase {

    private final List<PayParams> finished = new ArrayList<>();

    private AliPayAgent initedAgent() {
        AliPayAgent agent = new AliPayAgent();
        agent.setPayResultListener(finished::add);
        assertTrue(agent.init(activity));
        return agent;
    }

    /**
     * The trade id is new for each call, so each order's state is looked up on its own; the
     * returned params are the first ones added after the call.
     */
    private PayParams pay(AliPayAgent agent, int payId, int price, String desc, Map<String, Object> map)
            throws InterruptedException {
        PayParams params = new PayParams();
        params.setPayId(payId);
        params.setPayPrice(price);
        params.setPayDesc(desc);
        params.setTradeId("ali-" + System.nanoTime());
        params.setUserdata("role=7");
        params.setMap(map);
        int before = finished.size();
        agent.pay(activity, params);
        await(() -> finished.size() > before);
        return finished.get(before);
    }

    private static int state(PayParams params) {
        return OrderManager.getInstance().getOrderState(params.getTradeId());
    }

    @Test
    public void oneTimePaymentIsSignedByThePayServerAndPaid() throws Exception {
        PayTask.setPaid(true);
        PayParams params = pay(initedAgent(), 1, 600, "60钻石", null);
        assertEquals(0, params.getPayResult());
        assertEquals(2, state(params));
    }

    @Test
    public void oneTimePaymentOutcomesAndErrors() throws Exception {
        AliPayAgent agent = initedAgent();
        PayParams unpaid = pay(agent, 1, 600, "60钻石", null);
        assertEquals(2, unpaid.getPayResult());
        assertEquals(3, state(unpaid));

        PayTask.setPaid(true);
        // With no description, the agent fills it in from the fee data of pay id 2.
        PayParams fromFeeData = pay(agent, 2, 3000, null, null);
        assertEquals("BrilavanGame-月卡", fromFeeData.getPayDesc());
        assertEquals(0, fromFeeData.getPayResult());

        // Pay id 2 at a price of 1 instead of 3000 ends with -3.
        assertEquals(-3, pay(agent, 2, 1, "", null).getPayResult());

        // Without init the agent still calls the listener, with -2.
        AliPayAgent notInited = new AliPayAgent();
        notInited.setPayResultListener(finished::add);
        assertEquals(-2, pay(notInited, 1, 600, "60钻石", null).getPayResult());
    }

    private PayParams cyclePay(String payCycleType) throws InterruptedException {
        PayTask.setPaid(true);
        Map<String, Object> cycle = new HashMap<>();
        // payCycleType and agreementId in the map make this a cycle payment.
        cycle.put("payCycleType", payCycleType);
        cycle.put("agreementId", "agreement-42");
        return pay(initedAgent(), 2, 3000, "月卡", cycle);
    }

    private static boolean trackedPayStatus(String status) {
        // Reads the first TJManager log, which event writes as the name followed by the params
        // map, so payment_status=1 inside the map's text matches.
        return ShadowLog.getLogsForTag("TJManager").get(0).msg.matches("event pay_subs .*payment_status=" + status + ".*");
    }

    @Test
    public void cyclePaymentIsSignedPaidAndTracked() throws Exception {
        PayParams params = cyclePay("1");
        assertEquals(0, params.getPayResult());
        assertEquals(2, state(params));
        assertTrue(trackedPayStatus("1"));
    }

    @Test
    public void cyclePaymentRefusedByThePayServerFails() throws Exception {
        // Unlike type 1, the pay server refuses type 9, and the tracked status changes from 1 to
        // 2.
        PayParams params = cyclePay("9");
        assertEquals(1, params.getPayResult());
        assertEquals(4, state(params));
        assertTrue(trackedPayStatus("2"));
    }
}
