package com.brilavan.social.wechat;

/**
 * The outcome of a share: retCode 1 shared, 2 cancelled, 0 denied or failed.
 */
public class WeChatShareResult extends WeChatResult {
}
