package cn.m4399.operate.extension.ics;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The platform's customer service page.
 */
public class CustomerServiceFragment extends HtmlFragment {
}
