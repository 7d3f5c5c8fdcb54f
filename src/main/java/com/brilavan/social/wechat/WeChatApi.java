/*
 * Wraps the WeChat open SDK for login, sharing, mini-program launch and customer-service chat in
 * one lazily created shared instance whose config lives in static fields. init takes an appid and
 * secret from asset XML matching the package and registers the IWXAPI, while initGetWXInfo loads
 * the full config from a local cache or the config server and releases queued callbacks once it
 * parses. Login sends an auth request whose reply, via onResp_SendAuth, is exchanged for an access
 * token on a worker thread, and a stored token is reused or refreshed. Each share checks
 * readiness, starts a task thread and hears back through onResp_SendMessage.
 */
package com.brilavan.social.wechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.BitmapUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.common.utils.XMLUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A class represent WeChat Api.
 */
final public class WeChatApi {
    /**
     * Config read by every SDK registration and token URL: init fills APP_ID and APP_SECRET from
     * assets and parseWxConfig overwrites all five, so init must run before any request.
     */
    public static String APP_ID = "";
    public static String API_KEY = "";
    public static String APP_SECRET = "";
    public static String MCH_ID="";
    public static String NOTIFYURL = "";

    /**
     * Last login result whose token exchange or refresh succeeded; login reuses this object and
     * can overwrite its codes when a check fails.
     */
    private WeChatLoginResult loginResult = null;
    private WeChatUserInfo userInfo = null;
    private LoginCallback loginCallback = null;
    /**
     * Single slot filled by each share runnable just before sending; onResp_SendMessage reports to
     * it and never clears it, so overlapping shares leave only the last callback.
     */
    ShareCallback shareCallback = null;
    private boolean inited = false;
    /**
     * 0 = config not loaded or last fetch failed, 1 = load in progress, 2 = config parsed; changed
     * only under the instance lock.
     */
    private int wxInfoState = 0;
    /**
     * Callbacks waiting for the config; added in initGetWXInfo while the state is 0 or 1, then
     * each called with true and removed on the UI thread by parseWxConfig.
     */
    private List<InitGetWXInfoCallback> initCallbacks = new ArrayList<>();
    /**
     * Set once initWXInfo has registered APP_ID; login and the install and API checks report
     * failure until then.
     */
    private boolean registered = false;

    /**
     * Guards requestWxConfig against a second fetch; stays true after a successful fetch and is
     * reset only by wxConfigFailed or a project id change.
     */
    private boolean configRequested=false;

    public interface LoginCallback {
        public void onResult(WeChatLoginResult result);
    }

    public interface InitGetWXInfoCallback {
        public void onInitFinish(boolean isOk);
    }

    public interface InitCallback{
        public void onInitFinish(boolean isOk);
    }

    public interface ShareCallback {
        public void onResult(WeChatShareResult result);
    }

    public interface UpdateUserInfoCallback {
        public void onResult(WeChatUserInfo result);
    }

    private static WeChatApi instance;

    /**
     * Lazily creates the instance without locking; the share and login checks below go through
     * this same instance.
     */
    public static WeChatApi getInstance() {
        if(instance==null){
            instance=new WeChatApi();
        }
        return instance;
    }
    public WeChatApi(){
    }

    /**
     * Checks inited, then installed, then API support, keeping the first failure's reason; on
     * failure it reports retCode 0 to callback (if non-null) synchronously on the caller's thread
     * and returns false, so the share method starts no thread.
     */
    private boolean checkShareAvailable(ShareCallback callback) {
        boolean available = false;
        WeChatShareResult result = new WeChatShareResult();
        result.setRetCode(0);
        if (!this.inited) {
            LogUtil.d("pay-wechat", "分享失败，未初始化");
            result.setReason("微信分享失败，尚未初始化完成，请稍后再试！");
        } else if (!getInstance().isWXAppInstalled()) {
            LogUtil.d("pay-wechat", "分享失败，未安装");
            result.setReason("微信尚未安装，无法分享！");
        } else if (!getInstance().isWXAppSupportAPI()) {
            LogUtil.d("pay-wechat", "分享失败，版本过低");
            result.setReason("微信版本过低，无法分享，请升级微信版本！");
        } else {
            available = true;
        }

        if (!available && callback != null)
            callback.onResult(result);
        return available;
    }


    /**
     * Init callback,Ignore the result.
     *
     */
    public void init(Context context) {
        init(context, null);
    }

    /**
     * Init callback.
     *
     */
    public void init(Context context, InitCallback callback) {
        this.init(context, callback, false);
    }

    /**
     * Init callback.
     *
     */
    public void init(Context context, InitCallback callback, boolean forceinit) {
        // Does the work of both overloads above. A new IWXAPI is created from the CoreManager
        // context on every call, while context is used only to read assets, and the asset scan
        // below runs only until registration has happened.
        LogUtil.i("pay-wechat", " init registered = " + this.registered);

        this.api= WXAPIFactory.createWXAPI(CoreManager.getInstance().getContext(), null);

        boolean success = false;
        if (!this.registered) {
            try {
                // Scans assets/wxids for .xml files whose package element equals the app package
                // ignoring case, e.g. COM.EXAMPLE.APP matches com.example.app; a matching file
                // with an appid sets APP_ID, its optional appkey sets APP_SECRET, and success is
                // set. The loop does not stop, so the last matching file in listing order wins.
                String pkg = Utils.get_package_name();
                String[] fns = context.getAssets().list("wxids");
                if (fns != null && fns.length > 0) {
                    for (String fn : fns) {
                        if (fn.endsWith(".xml")) {
                            InputStream xml_is = context.getAssets().open("wxids/" + fn);
                            Document doc;
                            try {
                                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml_is);
                            } finally {
                                xml_is.close();
                            }
                            Element root = doc.getDocumentElement();
                            if (root != null) {
                                // get package
                                Element packageE = (Element) root.getElementsByTagName("package").item(0);
                                if (packageE == null || !packageE.getTextContent().equalsIgnoreCase(pkg))
                                    continue;
                                // get appid
                                Element appidE = (Element) root.getElementsByTagName("appid").item(0);
                                if (appidE != null) {
                                    APP_ID = appidE.getTextContent();

                                    // get appkey
                                    Element appkeyE = (Element) root.getElementsByTagName("appkey").item(0);
                                    if (appkeyE != null) {
                                        APP_SECRET = appkeyE.getTextContent();
                                    }
                                    success = true;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        LogUtil.i("pay-wechat", " init    inited = " + inited);
        if (!this.inited) {
            // Fast path: with an asset appid the SDK is registered at once (initWXInfo always
            // returns true) and the caller hears true before the server config arrives.
            if (success && initWXInfo()) {
                this.inited = true;
                if (callback != null) {
                    callback.onInitFinish(true);
                }
            }
            // The waiter always asks for the server config; when it arrives it marks inited, and
            // only if the asset scan failed does it call initWXInfo with the server APP_ID and
            // tell the caller, so per init call the caller hears true at most once. parseWxConfig
            // only passes true, and after a failed fetch the waiter stays queued until a later
            // fetch succeeds.
            final boolean localSuccess = success;
            this.initGetWXInfo(new InitGetWXInfoCallback() {
                @Override
                public void onInitFinish(boolean isOk) {
                    if (!isOk)
                        return;
                    inited = true;
                    if (!localSuccess && initWXInfo()) {
                        if (callback != null) {
                            callback.onInitFinish(true);
                        }
                    }
                }
            });
        } else {
            // Already inited: reports true at once on the caller's thread.
            if (callback != null) {
                callback.onInitFinish(true);
            }
        }

    }

    /**
     * 根据接口返回初始化微信参数,挂在微信初始化框架上
     *
     * @param callback 外部初始化回调
     */
    public void initGetWXInfo(InitGetWXInfoCallback callback) {
        // Callback timing depends on wxInfoState: at 2 it runs at once on the caller's thread; at
        // 1 it is queued behind the load in progress; at 0 it is queued and this call moves the
        // state to 1 and does the load. The lock covers only the state change, so the load itself
        // runs unlocked.
        LogUtil.i("pay-wechat", " initGetWXInfo = " + wxInfoState);
        boolean doInit = false;
        synchronized (this) {
            if (wxInfoState == 2) {
                callback.onInitFinish(true);
            } else if (wxInfoState == 1) {
                doInit = false;
                initCallbacks.add(callback);
            } else if (wxInfoState == 0) {
                doInit = true;
                wxInfoState = 1;
                initCallbacks.add(callback);
            }
        }
        LogUtil.i("pay-wechat", " initGetWXInfo  doInit = " + doInit + " , wxInfoState = " + wxInfoState);

        if (doInit) {
            // A project id that differs from the one stored in MMKV, or none stored, means the
            // cached config may belong to another project: the new id is stored, the fetch guard
            // reset and the server asked, skipping the SharedPreferences cache. With a matching id
            // the cached text is tried first and the server asked only if it is empty or fails to
            // parse.
            String prjid=MMKVUtils.getString("dn_prjid_on_wx","");
            String curPrjid=Utils.get_prjid();
            LogUtil.d("pay-wechat", "cachePrjid = "+prjid+" curPrjid = "+curPrjid);
            if(TextUtils.isEmpty(prjid) || !curPrjid.equals(prjid)) {
                LogUtil.d("pay-wechat", "prjid not equal cache or empty , reload conf");
                configRequested=false;
                MMKVUtils.putString("dn_prjid_on_wx",curPrjid);
                requestWxConfig();
                return;
            }
            String content = getCachedConfig(CoreManager.getInstance().getContext());
            if (!TextUtils.isEmpty(content)) {
                Log.d("pay-wechat", "read success");
                Log.d("pay-wechat", "cache content loaded");
                if (this.parseWxConfig(content)) {
                    return;
                }else{
                    Log.d("pay-wechat", "read local success,but error,re request");
                }
            } else {
                Log.d("pay-wechat", "content empty reload conf");
            }
            requestWxConfig();
        }
    }

    /**
     * Starts one background fetch of the config unless configRequested is already set. The query
     * below is Base64-encoded as a whole and appended to the host URL. An empty body or failed
     * parse calls wxConfigFailed so the next initGetWXInfo retries; on success parseWxConfig has
     * already set state 2 and released waiters, and the raw text is then cached on the main
     * handler for the next start.
     */
    private void requestWxConfig(){
        if(configRequested){
            LogUtil.d("pay-wechat", "already get wx config");
            return;
        }
        LogUtil.d("pay-wechat", "get wx config");
        configRequested=true;

        final String params="pid="+Utils.get_prjid()+"&lsn="+Utils.get_lsn()+"&imsi="+Utils.get_imsi()+"&chlid="+Utils.get_mmid()+"&appid="+Utils.get_appid()+"&imei="+Utils.get_imei()+"&package="+Utils.get_package_name();
        new Thread() {
            @Override
            public void run() {
                String url = Utils.getHostUrl("c","/getWxApp/v3?value=");
                String base64Param = Base64Util.encode(params);
                url = url + base64Param;
                Log.d("pay-wechat", url);
                String content = new HttpClient().get(url).getBody();
                Log.d("pay-wechat", "remote content loaded");
                if(TextUtils.isEmpty(content)) {
                    wxConfigFailed();
                    return;
                }
                boolean isOk = parseWxConfig(content);
                LogUtil.d("pay-wechat", "isOk = "+isOk);
                if(!isOk) {
                    wxConfigFailed();
                    return;
                }
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("pay-wechat", "save conf");
                        saveCachedConfig(CoreManager.getInstance().getContext(),content);
                    }
                });
            }
        }.start();
    }

    /**
     * The config could not be had: the next initGetWXInfo asks the config server again.
     */
    private synchronized void wxConfigFailed() {
        // Synchronized to match the locked state changes in initGetWXInfo and parseWxConfig;
        // queued callbacks are kept and are called if a later fetch succeeds.
        wxInfoState = 0;
        configRequested = false;
    }

    private void startLoginAuth() {
        // Sends the SDK auth request for the user-info scope: after a 100 ms pause on a new thread
        // it re-registers APP_ID and sends on the UI thread. The reply arrives at onResp_SendAuth,
        // which acts only while loginCallback is set by login.
        LogUtil.d("pay-wechat", "loginAuth");
            // 授权登录，用于获取用户信息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo"; // 授权登录时，需要传入用户信息
                                req.state = "wechat_sdk_demo_test";
                                api.registerApp(APP_ID);
                                api.sendReq(req);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    /**
     * Accepts the config only if the decoded map exists, resultCode parses to 0, appid is
     * non-empty and the mchid, apikey, appsecret and notifyurl keys are all present (they may be
     * empty). On success it stores all five statics and state 2 under the lock, then on the UI
     * thread calls each queued waiter. A map with resultCode 0 and an appid but no notifyurl
     * returns false and changes nothing; a non-numeric resultCode throws NumberFormatException out
     * of this method.
     */
    private boolean parseWxConfig(String content){
        Map<String,String> map=XMLUtils.decodeXml(content);
        if(map==null){
            return false;
        }
        String resultCodeStr = map.get("resultCode");
        if(resultCodeStr!=null) {
            int resultCode = Integer.parseInt(resultCodeStr);
            if (resultCode == 0) {
                String appid = map.get("appid");
                String mchid = map.get("mchid");
                String apikey = map.get("apikey");
                String appsecret = map.get("appsecret");
                String notifyurl = map.get("notifyurl");
                LogUtil.d("pay-wechat", "appid parseParam = " + appid);
                if (TextUtils.isEmpty(appid)){
                    return false;
                }
                else if (appid != null && mchid != null && apikey != null && appsecret != null && notifyurl != null) {
                    synchronized (this) {
                        APP_ID = appid;
                        MCH_ID = mchid;
                        API_KEY = apikey;
                        APP_SECRET = appsecret;
                        NOTIFYURL = notifyurl;

                        wxInfoState = 2;
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing through the iterator lets each waiter run once; callers
                            // arriving after state 2 is set are called directly by initGetWXInfo
                            // instead of being queued.
                            for (Iterator<InitGetWXInfoCallback> it = initCallbacks.iterator(); it.hasNext(); ) {
                                InitGetWXInfoCallback cb = it.next();
                                if (cb != null)
                                    cb.onInitFinish(true);
                                it.remove();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers APP_ID with the SDK only on the first call; every call returns true, so init's
     * fast path depends only on the asset scan.
     */
    public boolean initWXInfo() {
        LogUtil.i("pay-wechat", " initWXInfo ");
        if (!this.registered) {
            api.registerApp(APP_ID);
        }
        this.registered = true;
        return true;
    }


    /**
     * Builds the message from the media object, title and description, encodes a compressed
     * thumbnail when bitmap is present and not recycled, then recycles the caller's bitmap, so it
     * must not be used after a share. The transaction is the media type, an underscore and the
     * current millis, e.g. type 5 at 12345 gives "5_12345", or the millis alone with no media
     * object. APP_ID is registered again before sending so a config loaded after init is used.
     */
    final void shareMediaMessage(String title, String description, int scene, Bitmap bitmap,
                                 WXMediaMessage.IMediaObject mediaObject) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);

        msg.title = title;
        msg.description = description;
        LogUtil.d("pay-wechat", "share bitmap = " + bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap thumbBitmap = BitmapUtils.bmpCompress(bitmap);
            msg.thumbData = BitmapUtils.bmpToByteArray(thumbBitmap, true);
            Log.d("pay-wechat", "msg.thumbData.length = " + msg.thumbData.length);
            bitmap.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        if (mediaObject == null) {
            req.transaction = String.valueOf(System.currentTimeMillis());
        } else {
            req.transaction = mediaObject.type() + "_" + System.currentTimeMillis();
        }
        api.registerApp(APP_ID);
        api.sendReq(req);
    }

    /**
     * Check login state
     *
     * @return if logined return true else return false
     */
    public boolean isLogined() {
        // True only when the stored result's token retCode is 1 and fewer than expiresIn seconds
        // have passed since loginTimeMillis; e.g. expiresIn 7200 gives a 7,200,000 ms window.
        boolean result = false;
        WeChatLoginResult wlr = loginResult;
        if (wlr != null) {
            WeChatLoginAccessTokenResult wr = wlr.getWeChatLoginAccessTokenResult();
            if (wr.getRetCode() == 1) {
                long cur = System.currentTimeMillis();
                if (cur - wr.loginTimeMillis < wr.expiresIn * 1000) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Get WeChat accessToken,open id and union id
     *
     * @return Api login result
     */
    public WeChatLoginResult getLoginResult() {
        // Returns null once the token has expired, even though the field still holds the result.
        return isLogined() ? loginResult : null;
    }

    public WeChatUserInfo getUserInfo() {
        return userInfo;
    }

    public IWXAPI getIWXAPI() {
        return this.api;
    }

    /**
     * WeChat login
     *
     * @param callback Login callback
     */
    public void login(LoginCallback callback) {
        Log.i("pay-wechat", "Wxlogin");
        login(false, callback);
    }

    /**
     * WeChat login
     *
     * @param forced   if true,don't use cached information
     * @param callback Login callback
     */
    public void login(boolean forced, LoginCallback callback) {
        // Clears WeChatActivityHandler's static callback and makes callback the one every login
        // path reports to. The stored result is worked on when there is one, so a failed check
        // below rewrites its retCode to 0 and its reason. The checks need registration rather than
        // inited, and on failure the callback hears synchronously.
        WeChatActivityHandler.mWeChatActivityHandlerCallback = null;
        this.loginCallback = callback;

        WeChatLoginResult loginResult;
        boolean available = false;
        if (this.loginResult == null)
            loginResult = new WeChatLoginResult();
        else {
            loginResult = this.loginResult;
        }
        if (!this.registered) {
            LogUtil.d("pay-wechat", "login fail 未初始化");
            loginResult.setRetCode(0);
            loginResult.setReason("登录微信失败，尚未初始化完成，请稍后再试！");
        } else if (!getInstance().isWXAppInstalled()) {
            LogUtil.d("pay-wechat", "login fail 未授权");
            loginResult.setRetCode(0);
            loginResult.setReason("微信登录授权失败，尚未安装微信！");
        } else if (!getInstance().isWXAppSupportAPI()) {
            loginResult.setRetCode(0);
            LogUtil.d("pay-wechat", "login fail 版本过低");
            loginResult.setReason("微信登录授权失败，版本过低，请升级微信版本！");
        } else {
            available = true;
        }

        if (!available) {
            if (callback != null)
                callback.onResult(loginResult);
            return;
        }

        // Unless forced, a valid token answers at once; an expired token whose login is under 30
        // days old (30L*24*60*60*1000 = 2,592,000,000 ms, computed in long since it passes the int
        // limit) is refreshed in the background, and anything else starts a new auth. E.g.
        // expiresIn 7200 with a login 3 hours ago: 10,800,000 ms is past 7,200,000 but under
        // 2,592,000,000, so refresh.
        if (!forced) {
            WeChatLoginAccessTokenResult wr = loginResult.getWeChatLoginAccessTokenResult();
            if (wr.getRetCode() == 1) {
                long cur = System.currentTimeMillis();
                long loginTime = wr.loginTimeMillis;
                int expiresIn = wr.expiresIn;
                if (cur - loginTime < expiresIn * 1000) {
                    // 直接返回用户信息，也可以再次刷新access token，将过期时间往后推。
                    Log.i("pay-wechat", "快速登陆 code = " + loginResult.getRetCode() + " result = " + loginResult.toStr());
                    callback.onResult(loginResult);
                    return;
                } else if (cur - loginTime < 30L * 24 * 60 * 60 * 1000) {
                    // 在登录超时之后的一段时间内，需要刷新token
                    LogUtil.d("pay-wechat", "正在更新微信登录信息");
                    loginResult.setRetCode(0);
                    loginResult.setReason("正在更新微信登录信息...");
                    // Constructing the task starts its dialog and worker thread; the instance is
                    // not kept, and it reports to loginCallback.
                    new RefreshLoginTask(loginResult);
                    return;
                }
            }
        }
        // 强制登录或不满足快速登录条件时，发起授权登录
        startLoginAuth();
    }

    protected void launchMiniProgram(String userName, String path) {
        // Opens a mini-program with type 0, the same type the mini-program share uses, registering
        // APP_ID first.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = 0;
        api.registerApp(APP_ID);
        api.sendReq(req);
    }

    /**
     * Set by each init call; every SDK call below needs init to have run first.
     */
    private IWXAPI api;

    /**
     * Handles the SDK auth reply only while a login is pending, building a fresh result rather
     * than reusing the stored one. Return codes follow 1 success, 2 cancelled, 0 failed. On
     * success the code is exchanged for a token by GetLoginAccessTokenTask, whose onPostExecute
     * reports to loginCallback; cancel and failure report here at once.
     */
    public void onResp_SendAuth(BaseResp resp) {
        if (this.loginCallback == null)
            return;

        WeChatLoginResult loginResult = new WeChatLoginResult();

        WeChatLoginAuthResult wr = loginResult.getWeChatLoginAuthResult();

        // A reply of another type reports failure and calls requestWxConfig, which fetches only
        // while configRequested is false.
        if (!(resp instanceof SendAuth.Resp)) {
            LogUtil.d("pay-wechat", "授权登录发生错误");
            wr.setRetCode(0);
            loginResult.setRetCode(0);
            loginResult.setReason("授权登录发生错误");
            this.loginCallback.onResult(loginResult);
            requestWxConfig();
            return;
        }

        SendAuth.Resp authResp = (SendAuth.Resp) resp;

        String code;

        // 授权成功返回code
        if (!TextUtils.isEmpty(code = authResp.code)) {
            Log.d("pay-wechat", "resp token:" + code);
            wr.code = code;
        }

        wr.state = authResp.state;
        wr.url = authResp.url;
        wr.lang = authResp.lang;
        wr.country = authResp.country;

        Log.d("pay-wechat", "resp.errCode: " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtil.d("pay-wechat", "授权登录成功");
                wr.setRetCode(1);
                loginResult.setRetCode(1);
                loginResult.setReason("授权登录成功，加载微信用户参数");

                // get access token
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new GetLoginAccessTokenTask(loginResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetLoginAccessTokenTask(loginResult).execute();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.d("pay-wechat", "授权登录取消");
                wr.setRetCode(2);
                loginResult.setRetCode(2);
                loginResult.setReason("授权登录取消");
                this.loginCallback.onResult(loginResult);
                break;
            default:
                LogUtil.d("pay-wechat", "授权登录失败");
                wr.setRetCode(0);
                loginResult.setRetCode(0);
                loginResult.setReason("授权登录失败");
                this.loginCallback.onResult(loginResult);
                requestWxConfig();
                break;
        }
    }

    public void onResp_SendMessage(BaseResp resp) {
        // Maps the share reply's errCode to retCode 1 success, 2 cancelled, or 0 for denied and
        // other errors, with a matching reason, and passes it to the last callback a share
        // runnable stored; with none stored the result is dropped.
        WeChatShareResult shareResult = new WeChatShareResult();
        shareResult.setRetCode(0);
        String msg = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                msg = "分享成功";
                shareResult.setRetCode(1);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "分享取消";
                shareResult.setRetCode(2);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "分享被拒绝";
                shareResult.setRetCode(0);
                break;
            default:
                msg = "分享失败";
                shareResult.setRetCode(0);
                break;
        }
        shareResult.setReason(msg);
        if (this.shareCallback != null) {
            this.shareCallback.onResult(shareResult);
        }
    }

    /**
     * 打开微信客服功能
     *
     * @param companyId   客服的客服企业ID
     * @param customerUrl 客服URL
     **/
    public void openWxCustomer(String companyId, String customerUrl) {
        // Returns without notice when either argument is empty or the SDK API level is below the
        // customer-service minimum.
        if (TextUtils.isEmpty(companyId) || TextUtils.isEmpty(customerUrl)) {
            LogUtil.d("pay-wechat", "params is empty companyId = " + companyId +
                    " customerUrl = " + customerUrl);
            return;
        }
        if (isSupportWxCustomer()) {
            LogUtil.d("pay-wechat", "companyId = " + companyId + "  customerUrl = " + customerUrl);
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = companyId;
            req.url = customerUrl;
            api.sendReq(req);
        }
    }

    /**
     * Config text is cached in the private libSocialPrefsFile preferences under key WeChatApi;
     * when absent the empty default makes initGetWXInfo treat it as a miss.
     */
    protected String getCachedConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("libSocialPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getString("WeChatApi", "");
    }

    /**
     * apply() updates memory at once and writes the file in the background.
     */
    protected void saveCachedConfig(Context context, String content) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("libSocialPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("WeChatApi", content);
        editor.apply();
    }

    /**
     * Get Wx APPID,If APPID empty,you may not have initialized it.
     */
    public String getAppid() {
        return APP_ID;
    }

    /**
     * Check if wx installed
     *
     * @return if installed wx return true,or return false
     */
    public boolean isInstallWx() {
        // Needs only the IWXAPI created by init, unlike isWXAppInstalled below, which also needs
        // registration.
        if (this.api == null)
            return false;
        return this.api.isWXAppInstalled();
    }

    public boolean isWXAppInstalled() {
        if (!this.registered)
            return false;
        return this.api.isWXAppInstalled();
    }

    public boolean isInited() {
        return this.inited;
    }

    /**
     * Reports only whether registration has happened; no SDK query is made.
     */
    public boolean isWXAppSupportAPI() {
        if (!this.registered)
            return false;
        return true;
    }

    /**
     * 判断是否支持微信支付
     *
     * @return 支持true
     */
    public boolean isSupportPay() {
        // Support means the class <package>.wxapi.WXPayEntryActivity can be loaded by reflection,
        // e.g. com.example.app.wxapi.WXPayEntryActivity; ClassNotFoundException means false.
        boolean supported = false;
        String payEntry = "WXPayEntryActivity";
        String payWx = Utils.get_package_name() + ".wxapi." + payEntry;
        try {
            Class.forName(payWx);
            supported = true;
        } catch (ClassNotFoundException e) {
        }
        return supported;
    }

    /**
     * 判断是否支持微信登录和分享
     *
     * @return 支持true
     */
    public boolean isSupportCommon() {
        // Same reflection test for <package>.wxapi.WXEntryActivity.
        boolean supported = false;
        String commonEntry = "WXEntryActivity";
        String commonWx = Utils.get_package_name() + ".wxapi." + commonEntry;
        try {
            Class.forName(commonWx);
            supported = true;
        } catch (ClassNotFoundException e) {
        }
        return supported;
    }

    /**
     * 查看是否支持微信客服
     *
     * @return true 支持，false 不支持
     */
    public boolean isSupportWxCustomer() {
        // Compares the installed SDK API level to the fixed minimum 671090490; uses api directly,
        // so init must have run.
        boolean flag = api.getWXAppSupportAPI() >= 671090490;
        LogUtil.d("pay-wechat", "isSupportWxCustomer = " + flag);
        LogUtil.d("pay-wechat", "current version = " + api.getWXAppSupportAPI() +
                " lowest =671090490");
        return flag;
    }

    /**
     * 小程序
     *
     * @param webpageUrl  低版本网页链接
     * @param userName    小程序原始id
     * @param path        小程序页面路径
     * @param title       小程序消息title
     * @param description 小程序消息desc
     * @param scene       WXSceneTimeline/WXSceneSession/WXSceneFavorite
     * @param bitmap      小程序消息封面图片
     * @param callback    分享回调
     */
    public void shareMiniProgram(String webpageUrl, String userName, String path, String title, String description, int scene,
                                 Bitmap bitmap, ShareCallback callback) {
        // Each share method checks readiness synchronously, then runs its task on a new thread;
        // the outcome arrives later at the callback through shareCallback.
        if (!checkShareAvailable(callback))
            return;
        new Thread(new ShareMiniProgramTask(this, callback, webpageUrl, userName, path, title, description, scene, bitmap)).start();
    }

    /**
     * emoji表情
     *
     * @param title       消息title
     * @param description 消息desc
     * @param scene       WXSceneTimeline/WXSceneSession/WXSceneFavorite
     * @param emojiPath   表情路径
     * @param bitmap      缩略图
     * @param callback    分享回调
     */
    public void shareGif(String title, String description, int scene, String emojiPath, Bitmap bitmap, ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;
        new Thread(new ShareGifTask(this, callback, emojiPath, title, description, scene, bitmap)).start();
    }

    /**
     * 图片
     *
     * @param title       消息title
     * @param description 消息desc
     * @param scene       WXSceneTimeline/WXSceneSession/WXSceneFavorite
     * @param bitmap      图片
     * @param callback    分享回调
     */
    public void shareImage(String title, String description, int scene, Bitmap bitmap, ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;
        new Thread(new ShareImageTask(this, callback, bitmap, title, description, scene)).start();
    }

    /**
     * 纯文本
     *
     * @param title    消息title
     * @param content  消息内容
     * @param scene    WXSceneTimeline/WXSceneSession/WXSceneFavorite
     * @param callback 分享回调
     */
    public void shareText(String title, String content, int scene, ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;
        new Thread(new ShareTextTask(this, callback, content, title, scene)).start();
    }

    /**
     * 视频
     *
     * @param title       消息title
     * @param description 消息desc
     * @param scene       WXSceneTimeline/WXSceneSession/WXSceneFavorite
     * @param bitmap      迷你视频缩略图
     * @param videoUrl    视频地址
     * @param callback    分享回调
     */
    public void shareVideo(String videoUrl, String videoLowBandUrl, String title, String description, int scene, Bitmap bitmap, ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;
        new Thread(new ShareVideoTask(this, callback, videoUrl, title, description, scene, bitmap)).start();
    }

    /**
     * 网页链接
     *
     * @param title       消息title
     * @param description 消息desc
     * @param scene       WXSceneTimeline/WXSceneSession/WXSceneFavorite
     * @param bitmap      缩略图
     * @param url         网页地址
     * @param callback    分享回调
     */
    public void shareWebpage(String url, String title, String description, int scene, Bitmap bitmap, ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;
        new Thread(new ShareWebpageTask(this, callback, url, title, description, scene, bitmap)).start();
    }

    public void updateUserInfo(UpdateUserInfoCallback callback) {
        // Logs in first when there is no stored result or its retCode is 0, then fetches user info
        // on any non-zero login retCode; a failed login yields a user info with retCode 0. The
        // login call makes this anonymous callback the pending loginCallback.
        LogUtil.d("pay-wechat", "loginResult = " + this.loginResult);
        if (this.loginResult != null)
            LogUtil.d("pay-wechat", "loginResult code = " + this.loginResult.getRetCode());
        if (this.loginResult == null || this.loginResult.getRetCode() == 0) {
            this.login(new LoginCallback() {
                @Override
                public void onResult(WeChatLoginResult result) {
                    if (result != null && result.getRetCode() != 0) {
                        updateUserInfo2(callback);
                    } else {
                        WeChatUserInfo ui = new WeChatUserInfo();
                        ui.setRetCode(0);
                        ui.setReason("更新用户信息错误，登录失败");
                        callback.onResult(ui);
                    }
                }
            });
        } else {
            updateUserInfo2(callback);
        }
    }

    public void updateUserInfo2(UpdateUserInfoCallback callback) {
        // On a new thread, GETs the userinfo endpoint with the stored access token and openid; if
        // parsing succeeds the result becomes userInfo, tagged with the token. The callback always
        // runs on the UI thread with the new object, unparsed when there is no login result or
        // parsing fails.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final WeChatUserInfo ui = new WeChatUserInfo();
                if (loginResult != null) {
                    String url = String.format("https://api.weixin.qq.com/sns/userinfo?" +
                                    "access_token=%s&openid=%s",
                            loginResult.getWeChatLoginAccessTokenResult().accessToken,
                            loginResult.getWeChatLoginAccessTokenResult().openid);
                    String result = new HttpClient().get(url).getBody();
                    LogUtil.d("pay-wechat", "userinfo = " + result);
                    if (ui.parse(result)) {
                        userInfo = ui;
                        userInfo.setToken(loginResult.getWeChatLoginAccessTokenResult().accessToken);
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ui);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Refreshes an expired token: the constructor posts a progress dialog to the UI thread, runs
     * refreshAccessToken on a new thread, then on the UI thread dismisses the dialog and reports
     * success to loginCallback or, on failure, calls login again, which finds token retCode 0 and
     * starts a new auth.
     */
    private class RefreshLoginTask {
        WeChatLoginResult loginResult = null;
        ProgressDialog progressDialog;

        public RefreshLoginTask(WeChatLoginResult loginResult) {
            this.loginResult = loginResult;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(CoreManager.getInstance().getContext(), "提示", "正在更新微信登录信息...");
                }
            });
            new Thread() {
                @Override
                public void run() {
                    refreshAccessToken();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (RefreshLoginTask.this.loginResult.getRetCode() == 1) {
                                loginCallback.onResult(RefreshLoginTask.this.loginResult);
                            } else
                                login(loginCallback);
                        }
                    });
                }
            }.start();
        }

        /**
         * refresh access token if access token is overdue
         */
        protected void refreshAccessToken() {
            // Calls the OAuth refresh endpoint with APP_ID and the stored refresh token, updating
            // the shared result in place: an empty body sets ERR_HTTP and retCode 0, ERR_OK after
            // parsing sets retCode 1 and stores the result as the API's loginResult, and any other
            // code sets 0 with the code name as reason.
            WeChatLoginAccessTokenResult wr = loginResult.getWeChatLoginAccessTokenResult();

            String refreshToken = wr.refreshToken;
            String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?" +
                            "appid=%s&refresh_token=%s&grant_type=refresh_token",
                    APP_ID, refreshToken);

            Log.d("pay-wechat", "refresh access token");
            String result = new HttpClient().get(url).getBody();

            if (result == null || result.length() == 0) {
                wr.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                wr.setRetCode(0);
                loginResult.setRetCode(0);
                loginResult.setReason("登录微信失败，更新微信参数错误");
            } else {
                wr.parseFrom(result);
                if (wr.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                    Log.d("pay-wechat", "onPostExecute, accessToken received");
                    wr.setRetCode(1);
                    loginResult.setRetCode(1);
                    loginResult.setReason("登录微信成功");
                    WeChatApi.this.loginResult = loginResult;
                } else {
                    wr.setRetCode(0);
                    loginResult.setRetCode(0);
                    loginResult.setReason("登录微信失败，原因" + wr.localRetCode.name());
                }
            }
        }
    }

    /**
     * Exchanges the auth code for a token: doInBackground calls the OAuth access_token endpoint
     * with APP_ID, APP_SECRET and the code, filling the result the same way as refreshAccessToken
     * and storing it on success; onPostExecute then reports it to loginCallback on the UI thread
     * whatever the outcome.
     */
    public class GetLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
        WeChatLoginResult loginResult = null;
        ProgressDialog progressDialog;

        public GetLoginAccessTokenTask(WeChatLoginResult loginResult) {
            this.loginResult = loginResult;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            WeChatLoginAuthResult wr = loginResult.getWeChatLoginAuthResult();
            WeChatLoginAccessTokenResult wlr = loginResult.getWeChatLoginAccessTokenResult();

            String url = String.format(
                    "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                            "appid=%s&" +
                            "secret=%s&" +
                            "code=%s&" +
                            "grant_type=authorization_code",
                    APP_ID,
                    APP_SECRET,
                    wr.code);

            Log.d("pay-wechat", "get access token");
            String result = new HttpClient().get(url).getBody();
            if (result == null || result.length() == 0) {
                Log.d("pay-wechat", "登录微信失败，获取授权信息错误");
                wlr.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                wlr.setRetCode(0);
                loginResult.setRetCode(0);
                loginResult.setReason("登录微信失败，获取授权信息错误");
            } else {
                wlr.parseFrom(result);
                if (wlr.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                    Log.d("pay-wechat", "onPostExecute, accessToken received");
                    wlr.setRetCode(1);
                    loginResult.setRetCode(1);
                    loginResult.setReason("登录微信成功");
                    Log.d("pay-wechat", "登录微信成功 doback");
                    WeChatApi.this.loginResult = loginResult;
                } else {
                    Log.d("pay-wechat", "登录微信失败 e = " + wlr.localRetCode.name());
                    wlr.setRetCode(0);
                    loginResult.setRetCode(0);
                    loginResult.setReason("登录微信失败，原因" + wlr.localRetCode.name());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            loginCallback.onResult(loginResult);
        }
    }

}
