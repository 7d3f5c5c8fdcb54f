/*
 * Runs Alipay app payments in one of two modes, chosen from the PayParams map: a one-off payment
 * or a cycle payment tied to an agreement id. Both modes show a progress dialog and call the
 * server on a background AsyncTask, passing a JSON value that is Base64-encoded and then
 * URL-encoded. They pass the returned order string to the Alipay PayTask and map resultStatus onto
 * the AliPayCallback in onPostExecute. Only the cycle path signs its request through signParams
 * and reports outcomes through trackPayStatus.
 */
package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.TJManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayModuleApp extends AliPayModuleBase {

    @Override
    public boolean init() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pay(final Activity activity, final PayParams params, final AliPayCallback callback) {
        // A null params returns without calling the callback, so the caller gets no result at all.
        if (params == null) {
            return;
        }
        String agreementId = "";
        String signScene = "";
        String payCycleType = "";
        if (params.getMap()!=null){
            payCycleType = (String) params.getMap().get("payCycleType");
        }

        LogUtil.d("AliPayApp","payCycleType = " + payCycleType);
        // An empty or missing payCycleType selects the one-off payment. Any non-empty value, such
        // as "1" or "2", goes to the cycle flow and is sent as the request type.
        if(TextUtils.isEmpty(payCycleType)){
            payWithSignedOrder(activity, params, callback);
        }else {
            if(params.getMap()!=null){
                agreementId = (String) params.getMap().get("agreementId");
            }
            if(params.getMap()!=null){
                signScene = (String) params.getMap().get("signScene");
            }

            // When the map gives no agreementId, the Android id is used instead. Only if that is
            // empty too does the payment fail, tracked with status "2".
            if(TextUtils.isEmpty(agreementId)){
                LogUtil.d("AliPayApp","payCycleType reset by androidid");
                agreementId = Utils.get_androidid();
            }

            if(TextUtils.isEmpty(agreementId)){
                trackPayStatus(params, payCycleType, "2");
                callback.onPayFail("支付失败，商户签约标识不能为空");
                return;
            }

            startCyclePay(activity, params, agreementId, signScene, payCycleType, callback);
        }
    }

    /**
     * Cycle payment: a background request to the cycle endpoint, then payV2 on the returned data,
     * then result mapping in onPostExecute. Each outcome is tracked as "1" for success, "2" for
     * failure or "3" for cancel.
     */
    private void startCyclePay(final Activity activity, final PayParams params, final String agreementId, final String signScene, final String payCycleType, final AliPayCallback callback) {

        AsyncTask<Void, Void, CycleQueryResult> task = new AsyncTask<Void, Void, CycleQueryResult>() {
            ProgressDialog progressDialog = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog text is Chinese when the default locale language is zh and English
                // otherwise; onPostExecute dismisses it before any callback runs.
                progressDialog = Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? ProgressDialog.show(activity, "提示", "正在支付...") : ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
            }

            @Override
            protected void onPostExecute(CycleQueryResult cycleQueryResult) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Error results built in doInBackground carry no result map, so they fall through
                // to the fixed failure message below instead of their own error text.
                if (cycleQueryResult != null) {
                    Map<String, String> result = cycleQueryResult.getResult();
                    if(result != null){
                        String resultStatus = null;
                        for (String key : result.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = result.get(key);
                            }
                        }
                        LogUtil.d("AliPayApp","cyclepay result code = "+resultStatus);
                        // "9000" is treated as success and "6001" as cancel; any other status,
                        // including a missing one, counts as failure.
                        if ("9000".equals(resultStatus)) {
                            trackPayStatus(params, payCycleType, "1");
                            callback.onPaySuccess("支付成功");
                        }else if ("6001".equals(resultStatus)){
                            trackPayStatus(params, payCycleType, "3");
                            callback.onPayCancel("支付取消");
                        }else {
                            trackPayStatus(params, payCycleType, "2");
                            callback.onPayFail("支付失败");
                        }
                        return;
                    }
                }
                trackPayStatus(params, payCycleType, "2");
                callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
            }

            @Override
            protected CycleQueryResult doInBackground(Void... voids) {
                String paySignRequestUrl;
                String orderInfo;
                String payData;
                int responseCode;
                CycleQueryResult queryResult = null;
                LogUtil.d("AliPayApp","begin reques pay key");
                paySignRequestUrl = Utils.getHostUrl("p", "/alipay/cycle/v2/pay");

                // The JSON is Base64-encoded and then URL-encoded so that it travels as the single
                // value query parameter.
                String requestParams = buildRequestJson(params, agreementId, signScene, payCycleType);
                LogUtil.d("AliPayApp", "requestParams json =" + requestParams);
                String requestJson = Base64Util.encode(requestParams);
                try {
                    requestJson = URLEncoder.encode(requestJson, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d("AliPayApp", "reqeust params error = "+e.toString());
                    return new CycleQueryResult.Builder()
                            .setErroMsg("支付失败，编码转换异常")
                            .setCode(-1).build();
                }

                paySignRequestUrl = paySignRequestUrl + "?value=" + requestJson;
                LogUtil.d("AliPayApp", "pay begin paySignRequestUrl =" + paySignRequestUrl);
                orderInfo = new HttpClient()
                        .get(paySignRequestUrl).getBody();
                LogUtil.d("AliPayApp", "pay begin orderInfo =" + orderInfo);
                if(TextUtils.isEmpty(orderInfo)){
                    return new CycleQueryResult.Builder()
                            .setErroMsg("支付失败，支付签名数据异常")
                            .setCode(-1).build();
                }
                try {
                    JSONObject orderResponse = new JSONObject(orderInfo);
                    LogUtil.d("AliPayApp", "pay orderResponse = " + orderResponse);
                    // getInt throws JSONException if code is missing or not numeric, which lands
                    // in the empty catch and returns the parse-error result below.
                    responseCode = orderResponse.getInt("code");
                    if (responseCode != 200) {
                        String errMsg = orderResponse.getString("message");
                        queryResult = new CycleQueryResult.Builder()
                                .setErroMsg(errMsg)
                                .setCode(-1).build();
                        return queryResult;
                    }
                    if (responseCode == 200) {
                        payData = orderResponse.getString("data");
                        PayTask alipay = new PayTask(activity);
                        LogUtil.d("AliPayApp", "pay payData = " + payData);
                        // payV2 runs here in doInBackground, and the map it returns is what
                        // onPostExecute reads resultStatus from.
                        Map<String, String> result = alipay.payV2(payData, false);
                        queryResult = new CycleQueryResult.Builder()
                                .setCode(responseCode).setResult(result)
                                .build();
                    }
                    return queryResult;
                } catch (JSONException e) {
                }
                return  new CycleQueryResult.Builder()
                        .setErroMsg("支付失败，支付签名数据解析异常")
                        .setCode(-1).build();
            }

        };
        // Each call creates its own cached thread pool to run the task.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Builds the signed cycle request. The subject gets the app name prefixed unless it already
     * contains it, so "VIP" in app "Demo" becomes "Demo-VIP". sign_scene is added only when
     * non-empty. The signature is computed over the map before sign itself is added to the JSON.
     */
    private String buildRequestJson(PayParams params, String agreementId, String signScene, String payCycleType) {

        String rootAppName = Utils.get_appname();
        String subject = params.getPayDesc();
        if (subject != null && !subject.contains(rootAppName)) {
            subject = rootAppName + "-" + subject;
        }

        HashMap<String, String> reqMap = new HashMap<>();

        reqMap.put("appid", Utils.get_appid());
        reqMap.put("timestamp", "" + System.currentTimeMillis());
        reqMap.put("paySubject", subject);
        reqMap.put("type", payCycleType);
        reqMap.put("tradeId", params.getTradeId());
        reqMap.put("userdata", params.getUserdata());
        reqMap.put("pid", Utils.get_prjid());
        reqMap.put("imei", Utils.get_dnid());
        reqMap.put("chaid", Utils.getChannel());
        reqMap.put("agreement_id", agreementId);

        if(!TextUtils.isEmpty(signScene)){
            reqMap.put("sign_scene", signScene);
        }

        String sign = signParams(reqMap);

        JSONObject jsonObject = new JSONObject(reqMap);
        try {
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * TreeMap sorts the keys in ascending order. Entries with null or empty values and any sign
     * key are skipped, and the rest are joined as key=value& and ended with key= plus the app key.
     * The whole string is then MD5-hashed and upper-cased. For example, {type=1, appid=a,
     * userdata=} signs "appid=a&type=1&key=" followed by the app key.
     */
    private String signParams(HashMap<String, String> params) {
        TreeMap<String, String> treeMap = new TreeMap<>(params);
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (entry.getValue() != null && (entry.getValue().length() > 0) && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        sb.append("key=").append(Utils.get_appkey());
        return MD5Util.MD5Encode(sb.toString()).toUpperCase();
    }


    /**
     * One-off payment: an unsigned request to the sign endpoint carrying payPrice, then payV2 on
     * the returned data. Unlike the cycle flow, it sends imei from get_imei, sends no agreement
     * fields and does no tracking.
     */
    private void payWithSignedOrder(final Activity activity, final PayParams params, final AliPayCallback callback) {

        AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {
            ProgressDialog progressDialog = null;

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? ProgressDialog.show(activity, "提示", "正在支付...") : ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A null result covers an empty server response, a non-200 code and a JSON parse
                // error, and all three are reported with the same message.
                if (result == null) {
                    callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }
                String resultStatus = null;
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    }
                }
                LogUtil.d("AliPayApp", "nomal result code = " + resultStatus);
                if ("9000".equals(resultStatus)) {
                    callback.onPaySuccess("支付成功");
                } else if ("6001".equals(resultStatus)) {
                    callback.onPayCancel("支付取消");
                } else {
                    callback.onPayFail("支付失败");
                }
            }

            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                String orderInfo;

                String rootAppName = Utils.get_appname();
                String subject = params.getPayDesc();
                if (subject != null && !subject.contains(rootAppName)) {
                    subject = rootAppName + "-" + subject;
                }
                String paySignRequestUrl = Utils.getHostUrl("p", "/alipay/v3/sign");
                JSONObject requestParams = new JSONObject();
                try {
                    requestParams.put("appid", Utils.get_appid());
                    requestParams.put("timestamp", "" + System.currentTimeMillis());
                    requestParams.put("payPrice", params.getPayPrice());
                    requestParams.put("paySubject", subject);
                    requestParams.put("tradeId", params.getTradeId());
                    requestParams.put("userdata", params.getUserdata());
                    requestParams.put("pid", Utils.get_prjid());
                    requestParams.put("imei", Utils.get_imei());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtil.d("AliPayApp", "params json =" + requestParams.toString());
                String requestJson = Base64Util.encode(requestParams.toString());
                // An encoding failure only prints the stack trace, so the request goes on with the
                // Base64 text as it is.
                try {
                    requestJson = URLEncoder.encode(requestJson, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                paySignRequestUrl = paySignRequestUrl + "?value=" + requestJson;
                orderInfo = new HttpClient()
                        .get(paySignRequestUrl).getBody();
                Map<String, String> result = null;

                LogUtil.d("AliPayApp", "pay begin orderInfo =" + orderInfo);
                if (!TextUtils.isEmpty(orderInfo)) {
                    JSONObject orderResponse;
                    int responseCode;
                    String payData;
                    try {
                        orderResponse = new JSONObject(orderInfo);
                        LogUtil.d("AliPayApp", "pay orderResponse = " + orderResponse);
                        responseCode = orderResponse.getInt("code");
                        if (responseCode == 200) {
                            payData = orderResponse.getString("data");
                            PayTask alipay = new PayTask(activity);
                            LogUtil.d("AliPayApp", "pay payData = " + payData);
                            result = alipay.payV2(payData, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }
                LogUtil.d("AliPayApp", "pay result = " + result);
                return result;
            }
        };
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Sends a pay_subs event with the cycle type as payname, the trade id and price (empty strings
     * when params is null), the current time and the given status. The currency is always CNY.
     */
    private void trackPayStatus(PayParams params, String payCycleType, String payStatus){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("payname", payCycleType);
        map.put("order_id", params != null ? params.getTradeId() : "");
        map.put("charge_money", params != null ? (params.getPayPrice() + "") : "");
        map.put("order_timestamp", System.currentTimeMillis() + "");
        map.put("currency_type", "CNY");
        map.put("payment_status", payStatus);
        LogUtil.d("AliPayApp","-track  pay_subs");
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_subs", map);
    }

}
