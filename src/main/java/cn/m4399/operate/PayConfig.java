package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The game's pay configuration: its game union from the platform and, once the pay server
 * verified it, the pay channels by rank.
 */
public class PayConfig implements JsonResponse {
    public String gameUnion;
    /** Where the user's order history is read, and how many orders a page holds. */
    public JSONObject historyConfig = new JSONObject();
    /**
     * List order is the rank; apply replaces the whole list.
     */
    private final List<PayChannel> channels = new ArrayList<>();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Needs both an HTTP 200 and a body code of 200.
        return code == 200 && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        gameUnion = json.optString("game_union");
        // Without a "history" object, the empty default is kept.
        JSONObject history = json.optJSONObject("history");
        if (history != null) {
            historyConfig = history;
        }
    }

    /** Takes the channels the pay server gives. */
    public void apply(PayConfigParser parser) {
        // Clears first, so channels from an earlier apply never mix with the new ones.
        channels.clear();
        channels.addAll(parser.payConfigs);
    }

    public boolean isEmpty() {
        return channels.isEmpty();
    }

    /**
     * This is the live list, so changes made through it change the config.
     */
    public List<PayChannel> channels() {
        return channels;
    }

    /**
     * First channel whose id equals the given id. With no match, or a null id, it returns null.
     */
    public PayChannel channel(String id) {
        for (PayChannel channel : channels) {
            if (channel.id.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /** The first open channel, by rank, that takes the amount, or null. */
    public PayChannel channelFor(int money) {
        for (PayChannel channel : channels) {
            // Skips channels with inMtState set and channels that refuse this amount.
            if (!channel.inMtState && channel.isMoneyAllowed(money)) {
                return channel;
            }
        }
        return null;
    }
}
