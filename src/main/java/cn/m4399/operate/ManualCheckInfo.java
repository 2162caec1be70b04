package cn.m4399.operate;

/**
 * The window of a real-name under manual check: the account, the warning, the review page and the
 * links to the foreign real-name and to an appeal. Page URLs take uid, access token and state.
 */
public class ManualCheckInfo {
    public LinkInfo close = new LinkInfo();
    public Account account = new Account();
    public String title = "";
    public String warnTip = "";
    public int warnIcon;
    public String tip = "";
    public LinkInfo foreign = new LinkInfo();
    public LinkInfo appeal = new LinkInfo();
    public LinkInfo review = new LinkInfo();
    public LinkInfo destroy = new LinkInfo();
    public float dimAmount = 0.6f;

    public static class Account {
        public boolean shown;
        public String name = "";
    }
}
