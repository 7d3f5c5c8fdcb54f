/*
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it (sign-in, billing and share through
 * an app these machines lack); see README. Only the members that the SDK calls.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_VIDEO = 4;
        int TYPE_URL = 5;
        int TYPE_EMOJI = 8;
        int TYPE_MINIPROGRAM = 36;

        int type();
    }
}
