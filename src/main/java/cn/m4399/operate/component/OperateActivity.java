package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * The SDK's one activity: it hosts the fragment it is started with (web pages, login relays, pay
 * pages). Declared in the manifest; it handles rotation itself and tells its pages.
 */
public class OperateActivity extends AbsActivity {
}
