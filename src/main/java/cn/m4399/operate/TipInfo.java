package cn.m4399.operate;

/**
 * The texts of an anti-addiction tip window.
 */
public class TipInfo {
    public String title = "";
    public String destroyText = "";
    public String tipText = "";
}
