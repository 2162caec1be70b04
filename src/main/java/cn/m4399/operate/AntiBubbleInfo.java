package cn.m4399.operate;

/**
 * A short anti-addiction notice shown as a bubble over the game for {@link #duration} seconds; a
 * bubble of the same tag replaces the one shown.
 */
public class AntiBubbleInfo {
    public String tag = "";
    public String content = "";
    public LinkInfo link = new LinkInfo();
    public int duration;
}
