package cn.m4399.operate;

/**
 * A line of the dialog that one-key login asks to show: a label and its value.
 */
public class DialogItem {
    public final String label;
    public final String value;

    public DialogItem(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
