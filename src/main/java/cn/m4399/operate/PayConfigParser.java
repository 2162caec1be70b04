/*
 * Reads a pay-configuration JSON response into payment channels sorted by rank, plus a perm
 * number. isSuccess accepts only code 200 with a pay_config object. parse then keeps each entry
 * whose key passes ChannelUtils.isValid and whose value is a JSON object.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

public class PayConfigParser implements JsonResponse {
    private static final int DEFAULT_PERM_NUM = 2;

    /**
     * parse appends without clearing, so a second parse on the same instance keeps the channels
     * from both responses.
     */
    final List<PayChannel> payConfigs = new ArrayList<>();
    int permNum;

    @Override
    public boolean isSuccess(int code, final JSONObject json) {
        return code == 200 && json.optJSONObject("pay_config") != null;
    }

    @Override
    public void parse(JSONObject json) {
        final JSONObject config = json.optJSONObject("pay_config");
        if (config != null) {
            for (Iterator<String> i = config.keys(); i.hasNext(); ) {
                String key = i.next();
                JSONObject value = config.optJSONObject(key);
                if (ChannelUtils.isValid(key) && value != null) {
                    payConfigs.add(new PayChannel(key, value));
                }
            }
            Collections.sort(payConfigs, new Comparator<PayChannel>() {
                @Override
                public int compare(PayChannel left, PayChannel right) {
                    // Lower rank sorts first: left rank 3 and right rank 1 give 2, so rank 1 comes
                    // before rank 3. Equal ranks keep the key order, because Collections.sort is
                    // stable.
                    return left.rank - right.rank;
                }
            });
        }

        // A missing perm_num gives DEFAULT_PERM_NUM, which is 2.
        permNum = json.optInt("perm_num", DEFAULT_PERM_NUM);
    }
}
