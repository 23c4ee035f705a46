/* Stand-in for the kd.bos platform: follows the links the pushes recorded, by entity. */
package kd.bos.servicehelper.botp;

import java.util.HashSet;
import java.util.Map;

import kd.bos.servicehelper.MemoryStore;

public class BFTrackerServiceHelper {
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] ids) {
        return MemoryStore.find(entityNumber, ids, true);
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] ids) {
        return MemoryStore.find(entityNumber, ids, false);
    }
}
