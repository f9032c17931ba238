/*
 * Empty final subclass that reuses the shared WXPayEntryActivity under this package.
 */
package cn.valrovex.srs.stg.wxapi;

public final class WXPayEntryActivity extends cn.valrovex.srs.wxapi.WXPayEntryActivity {
}
