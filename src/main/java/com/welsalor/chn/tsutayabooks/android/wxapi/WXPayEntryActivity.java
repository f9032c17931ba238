/*
 * Empty final subclass that reuses the shared WXPayEntryActivity under this package.
 */
package com.welsalor.chn.tsutayabooks.android.wxapi;

public final class WXPayEntryActivity extends cn.valrovex.srs.wxapi.WXPayEntryActivity {
}
