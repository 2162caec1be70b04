package cn.m4399.operate.account;

import cn.m4399.operate.DialogItem;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog that one-key login asks to show: its host as the title and a line per item.
 */
public class QuickLoginDialog extends Dialog {
    public QuickLoginDialog(Activity activity, String host, List<DialogItem> items) {
        super(activity);
        setTitle(host);
        LinearLayout lines = new LinearLayout(activity);
        lines.setOrientation(LinearLayout.VERTICAL);
        for (DialogItem item : items) {
            TextView line = new TextView(activity);
            // Each item is one line, "label: value"; an empty list leaves only the title.
            line.setText(item.label + ": " + item.value);
            lines.addView(line);
        }
        setContentView(lines);
    }
}
