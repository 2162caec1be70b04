package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The amounts a pay channel takes, as the pay configuration gives them: a comma-separated list of
 * amounts, where an item "a-b" takes every amount from a to b.
 */
class IntRange {
    private final List<int[]> items = new ArrayList<>();

    static IntRange parse(String text) {
        IntRange range = new IntRange();
        // text must not be null. "6, 10-30, 50" gives the items [6,6], [10,30] and [50,50].
        for (String item : text.split(",")) {
            // "30-10" is stored as [10,30]. A leading minus leaves an empty first bound that does
            // not parse, so negative amounts are dropped.
            String[] bounds = item.trim().split("-");
            try {
                int low = Integer.parseInt(bounds[0].trim());
                int high = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : low;
                range.items.add(new int[]{Math.min(low, high), Math.max(low, high)});
            } catch (NumberFormatException e) {
                // An item that is no amount takes nothing.
            }
        }
        // Items are sorted by their low bound, which the lookups below rely on.
        Collections.sort(range.items, (l, r) -> l[0] - r[0]);
        return range;
    }

    /** Whether one of the items takes the value. */
    boolean isMatch(int value) {
        for (int[] item : items) {
            if (value >= item[0] && value <= item[1]) {
                return true;
            }
        }
        return false;
    }

    /** Whether the value lies between the least and the greatest amount. */
    boolean contains(int value) {
        // Gaps count: for "1-5,10", contains(7) is true while isMatch(7) is false.
        return !items.isEmpty() && value >= items.get(0)[0] && value <= items.get(items.size() - 1)[1];
    }

    /** The greatest amount taken that is not above the value, or -1. */
    int previousValue(int value) {
        int found = -1;
        for (int[] item : items) {
            // For "10-30,50": previousValue(40) is 30, previousValue(20) is 20, previousValue(5)
            // is -1. Items are sorted by low bound, so the last item that qualifies wins.
            if (item[0] <= value) {
                found = Math.min(value, item[1]);
            }
        }
        return found;
    }

    /** The least amount taken that is not below the value, or -1. */
    int nextValue(int value) {
        for (int[] item : items) {
            // For "10-30,50": nextValue(40) is 50, nextValue(20) is 20, nextValue(60) is -1.
            if (item[1] >= value) {
                return Math.max(value, item[0]);
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int[] item : items) {
            // Prints the parsed form, so "30-10, 5" prints as "5,10-30".
            sb.append(sb.length() == 0 ? "" : ",").append(item[0]).append(item[0] == item[1] ? "" : "-" + item[1]);
        }
        return sb.toString();
    }
}
