/*
 * Activity with no members of its own, inherited by the final per-package subclasses.
 */
package cn.valrovex.srs.wxapi;

import androidx.appcompat.app.AppCompatActivity;

public class WXPayEntryActivity extends AppCompatActivity {
}
