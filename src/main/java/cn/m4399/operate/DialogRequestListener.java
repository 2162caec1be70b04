package cn.m4399.operate;

import java.util.List;

/**
 * Asked to show a dialog of one-key login, with its host and lines.
 */
public interface DialogRequestListener {
    void onShowDialog(String host, List<DialogItem> items);
}
