/*
 * Empty final subclass that reuses the shared WXEntryActivity under this package.
 */
package com.welsalor.chn.tsutayabooks.android.wxapi;

public final class WXEntryActivity extends cn.valrovex.srs.wxapi.WXEntryActivity {
}
