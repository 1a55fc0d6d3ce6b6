package org.lieguoqibing.wxapi;

/**
 * WeChat returns its pay answers here; WXEntryActivity's handling passes them to WeChatMgr.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
