/*
 * Splits strings into two lists according to whether the matching flag in values is 0 or not. It
 * then reports each non-empty list to the callback with whether the other list is empty. Group
 * zero is always reported before group one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class StringPartitioner {


    public static void partitionByFlag(int lineNumber, String[] strings, int[] values, PartitionCallback callback) {
        List<String> list0 = new ArrayList<>();
        List<String> list1 = new ArrayList<>();

        // values must be at least as long as strings, or indexing throws. Example: flags {0,2,0}
        // give a zero group of two strings and a one group of one, and both callbacks get false.
        for (int i = 0; i < strings.length; i++) {
            String str = strings[i];
            if (values[i] == 0) {
                list0.add(str);
            } else {
                list1.add(str);
            }
        }

        if (callback != null) {
            if (!list0.isEmpty()) callback.onGroupZero(lineNumber, list0, list1.isEmpty());
            if (!list1.isEmpty()) callback.onGroupOne(lineNumber, list1, list0.isEmpty());
        }
    }

    public interface PartitionCallback {
        void onGroupZero(int lineNumber, List<String> zeroGroup, boolean isOneEmpty);

        void onGroupOne(int lineNumber, List<String> oneGroup, boolean isZeroEmpty);
    }

}
