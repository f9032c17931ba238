/*
 * Empty final subclass that reuses the shared WXEntryActivity under this package.
 */
package cn.valrovex.srs.stg.wxapi;

public final class WXEntryActivity extends cn.valrovex.srs.wxapi.WXEntryActivity {
}
