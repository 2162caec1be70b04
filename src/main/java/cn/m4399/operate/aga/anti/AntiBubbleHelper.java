/*
 * Builds a dismissible banner from an inflated layout that holds an AlignTextView. When the info
 * carries both a link target and link text, the message gets an inline link, and clicks on it go
 * to the caller's handler. Width, display time and top offset are set only when the text view is
 * found; otherwise the banner is returned with just its view.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.AntiBubbleInfo;
import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.Banner;
import cn.m4399.operate.component.DisplayUtils;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.StringUtils;

class AntiBubbleHelper {
    static Banner createAntiBubble(
            Activity activity, AntiBubbleInfo info, Callback<String> linkHandler
    ) {
        final Banner banner = Banner.create();
        final View antiBubble = AppConfig.inflate(ResUtils.layout("m4399_ope_banner_anti_bubble"));
        banner.setView(antiBubble);

        AlignTextView tv = (AlignTextView) antiBubble.findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        if (tv != null) {
            tv.setOnALabelClick(linkHandler);
            final String content;
            final LinkInfo link = info.link;
            // The anchor is added only when both target and text are non-empty. Its href carries
            // the target behind a customonclick: prefix.
            if (StringUtils.allNotEmpty(new CharSequence[]{link.target, link.text})) {
                content = info.content + "  <a href='customonclick:" + link.target + "' style='color:#ffa92d'>"
                        + link.text + "</a>";

            } else {
                content = info.content;
            }
            tv.setContent(content, ResUtils.color("m4399_ope_color_ffffff"), 2.5f, 13);

            // The duration arrives in seconds and the banner takes milliseconds, so 5 becomes
            // 5000.
            long duration = info.duration * 1000L;
            banner.setup(info.tag, duration);
            // The top offset applies when the configuration is not portrait or the screen is
            // rotated; only portrait at rotation 0 gets 0.
            banner.setWidth(activity.getResources().getDimensionPixelOffset(ResUtils.dimen("m4399_ope_banner_width")))
                    .setOffset(!OperateCenter.getInstance().getConfig().isPortrait() || ActivityHelper.getRotation() != 0
                            ? DisplayUtils.getTopOffset(false, activity) : 0)
                    .setDismissible(true);
        }
        return banner;
    }
}
