/*
 * Keeps up to five account names in a history store as one comma-separated string, newest first:
 * saveAccount puts the given account at the front without repeating it, and loadAccounts returns
 * the stored string unchanged.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.HistoryStore;

class AccountHistory {
    private static final String HISTORY_PREF = "history_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final int MAX_HISTORY = 5;

    static void saveAccount(String account) {
        HistoryStore history = HistoryStore.of(HISTORY_PREF);

        String old = history.getString(KEY_ACCOUNTS, "");
        if (null == old) {
            history.put(KEY_ACCOUNTS, account);
            return;
        }

        String[] oldAccounts = old.split(",");
        StringBuilder sb = new StringBuilder(account);
        // len counts only the old entries kept, and at most four are kept, so five names remain;
        // e.g. old "a,b,c,d,e" with account "c" gives "c,a,b,d,e".
        for (int i = 0, len = 0; i < oldAccounts.length && len < MAX_HISTORY - 1; i++) {
            if (!account.equals(oldAccounts[i])) {
                sb.append(",").append(oldAccounts[i]);
                len++;
            }
        }
        history.put(KEY_ACCOUNTS, sb.toString()).commit();
    }

    static String loadAccounts() {
        return HistoryStore.of(HISTORY_PREF).getString(KEY_ACCOUNTS, "");
    }
}
