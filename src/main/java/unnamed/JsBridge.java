/*
 * Carries out messages from the WebView's JavaScript bridge: handleMessage parses the JSON text,
 * switches on its "handler" string and runs one job with its "data" object, answering through
 * respond. Scanning starts ScanCodeActivity and answers later, from the activity's result
 * listener. Payment and sharing build WeChat SDK requests on the IWXAPI made in the constructor,
 * and they answer with whether sendReq accepted the request. Sharing runs on a new thread because
 * fetch downloads the image and thumbnail bytes over HTTP. getAppInfo reads stored values from
 * PrefsHelper, while openWebpage starts WebpageActivity and sends no answer.
 */
package unnamed;

import android.content.Intent;

import cn.valrovex.srs.activity.BaseActivity;
import cn.valrovex.srs.activity.ScanCodeActivity;
import cn.valrovex.srs.activity.WebpageActivity;
import cn.valrovex.srs.bean.WX_Payment;
import cn.valrovex.srs.bean.WX_Share;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsalor.my.tsutayabooks.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Runs the page's messages. Each message is a JSON object whose "handler" names the job and whose
 * "data" holds its payload; the jobs that answer do so through the message's callback.
 */
public class JsBridge {
    /**
     * Passed to startActivityForResult and checked again in the result listener, so it has to
     * differ from the activity's other request codes, such as WebUtil's 100 and 101.
     */
    public static final int REQUEST_SCAN_CODE = 102;
    private final BaseActivity activity;
    private final IWXAPI wxApi;

    public JsBridge(BaseActivity activity) {
        this.activity = activity;
        String appId = activity.getString(R.string.wechat_app_id);
        // The app id is read from a string resource, and registerApp runs once per bridge, before
        // any payment or share request reaches sendReq.
        this.wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
        this.wxApi.registerApp(appId);
    }

    public void handleMessage(String message, WVJBWebView.WVJBResponseCallback callback) {
        JSONObject json = JSONObject.parseObject(message);
        String handler = json.getString("handler");
        // A message without a "handler" key gets no callback, and neither does a handler name that
        // the switch does not match.
        if(handler == null) {
            return;
        }
        // Null when the message has no "data". openWebpage, wxPay and wxShare read it, so those
        // messages need it; scanCode and getAppInfo never touch it.
        JSONObject data = json.getJSONObject("data");
        switch(handler) {
            case "scanCode":
                scanCode(callback);
                break;
            case "openWebpage":
                // The target URL travels as the "url" extra, and the page gets no answer for this
                // handler.
                Intent intent = new Intent(activity, WebpageActivity.class);
                intent.putExtra("url", data.getString("url"));
                activity.startActivity(intent);
                break;
            case "wxPay":
                wxPay(data.toJavaObject(WX_Payment.class), callback);
                break;
            case "wxShare":
                // Parsed from text: fastjson fills the inner MediaObject through its WX_Share there.
                WX_Share share = JSON.parseObject(data.toJSONString(), WX_Share.class);
                // The switch returns before the share is sent, so this callback fires later, from
                // the new thread rather than the caller's.
                new Thread(() -> wxShare(share, callback)).start();
                break;
            case "getAppInfo":
                // Both values are read as strings from the preferences, and PrefsHelper gives null
                // for a key that was never stored.
                PrefsHelper prefs = PrefsHelper.getInstance(activity);
                JSONObject info = new JSONObject();
                info.put("version", prefs.get("version"));
                info.put("jpushRegistrationId", prefs.get("jpushRegistrationId"));
                respond(info.toJSONString(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Every answer goes out here as JSON text, on whichever thread the job finished on.
     */
    public void respond(String json, WVJBWebView.WVJBResponseCallback callback) {
        callback.onResult(json);
    }

    /**
     * ScanCodeActivity's result comes back through the activity's result listener.
     */
    private void scanCode(WVJBWebView.WVJBResponseCallback callback) {
        // The listener is installed before the scanner starts, so the result cannot arrive with
        // nobody listening. Results carrying other request codes return early and leave the
        // listener in place.
        activity.setResultListener((request, result, data) -> {
            if(request != REQUEST_SCAN_CODE) {
                return;
            }
            // Cleared on the first matching result, so this callback is answered only once.
            activity.setResultListener(null);
            JSONObject answer = new JSONObject();
            // If no Intent comes back, the result is null; otherwise it is the scanner's
            // "SCAN_RESULT" extra.
            answer.put("result", data == null ? null : data.getStringExtra("SCAN_RESULT"));
            respond(answer.toJSONString(), callback);
        });
        activity.startActivityForResult(new Intent(activity, ScanCodeActivity.class), REQUEST_SCAN_CODE);
    }

    /**
     * Copies the seven fields of the page's payment into a PayReq. The answer reports only whether
     * sendReq accepted the request, not how the payment ended.
     */
    private void wxPay(WX_Payment payment, WVJBWebView.WVJBResponseCallback callback) {
        PayReq req = new PayReq();
        req.appId = payment.getAppId();
        req.partnerId = payment.getPartnerId();
        req.prepayId = payment.getPrepayId();
        req.packageValue = payment.getPackageValue();
        req.nonceStr = payment.getNonceStr();
        req.timeStamp = payment.getTimeStamp();
        req.sign = payment.getSign();
        respondSent(wxApi.sendReq(req), callback);
    }

    /**
     * Runs off the main thread, since the image bytes are fetched here.
     */
    private void wxShare(WX_Share share, WVJBWebView.WVJBResponseCallback callback) {
        WXMediaMessage message = new WXMediaMessage();
        WX_Share.MediaObject media = share.getMediaObject();
        String thumbUrl = share.getThumbUrl();
        // A text share wins: when isText is true, any media object is ignored.
        if(share.getIsText()) {
            WXTextObject text = new WXTextObject();
            text.text = share.getText();
            message.mediaObject = text;
        } else if(media != null) {
            // String.valueOf turns a missing type into "null", which matches no case. The message
            // then goes out with a title, description and thumbnail but no media object, instead
            // of throwing on the switch.
            switch(String.valueOf(share.getMediaObjectType())) {
                case "image":
                    // The image bytes are downloaded here, on this background thread; if the
                    // download fails, WXImageObject gets null.
                    message.mediaObject = new WXImageObject(fetch(media.getImageUrl()));
                    break;
                case "music":
                    WXMusicObject music = new WXMusicObject();
                    music.musicUrl = media.getMusicUrl();
                    music.musicDataUrl = media.getMusicDataUrl();
                    message.mediaObject = music;
                    break;
                case "video":
                    WXVideoObject video = new WXVideoObject();
                    video.videoUrl = media.getVideoUrl();
                    message.mediaObject = video;
                    break;
                case "webpage":
                    message.mediaObject = new WXWebpageObject(media.getWebpageUrl());
                    break;
                case "miniProgram":
                    WXMiniProgramObject program = new WXMiniProgramObject();
                    program.webpageUrl = media.getWebpageUrl();
                    program.userName = media.getUserName();
                    program.path = media.getPath();
                    program.withShareTicket = media.getWithShareTicket();
                    // The type must be a decimal integer string, because parseInt throws on
                    // anything else.
                    if(media.getMiniProgramType() != null) {
                        program.miniprogramType = Integer.parseInt(media.getMiniProgramType());
                    }
                    if(media.getHdImageUrl() != null) {
                        // For a mini program, the HD image replaces thumbUrl, so it is the one
                        // fetched below for thumbData.
                        thumbUrl = media.getHdImageUrl();
                    }
                    message.mediaObject = program;
                    break;
                default:
                    break;
            }
        }
        message.title = share.getTitle();
        message.description = share.getDescription();
        // The thumbnail is fetched after any media image. With an image share, the server
        // therefore sees /image.png first and /thumb.png second.
        message.thumbData = fetch(thumbUrl);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // "timeline" and "favorite" pick those scenes, and any other value, including null, picks
        // the chat session. Calling equals on the literal keeps a null scene from throwing.
        req.scene = "timeline".equals(share.getScene()) ? SendMessageToWX.Req.WXSceneTimeline
            : "favorite".equals(share.getScene()) ? SendMessageToWX.Req.WXSceneFavorite
            : SendMessageToWX.Req.WXSceneSession;
        respondSent(wxApi.sendReq(req), callback);
    }

    /**
     * The answer has the shape {"sent":true} or {"sent":false}.
     */
    private void respondSent(boolean sent, WVJBWebView.WVJBResponseCallback callback) {
        JSONObject answer = new JSONObject();
        answer.put("sent", sent);
        respond(answer.toJSONString(), callback);
    }

    /**
     * The bytes at the URL, or null when there is no URL or it cannot be read.
     */
    private static byte[] fetch(String url) {
        // A null URL makes no request. A malformed URL or a read failure raises IOException and
        // ends in null as well.
        if(url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The stream is closed by try-with-resources and the connection is closed in finally.
            // Bytes are copied in 8 KB chunks until read returns -1; a 3-byte body, for example,
            // takes one read of 3, then -1.
            try(InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for(int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
