/*
 * Copies each trade bill's billstatus onto the bills it was pushed from, which it finds through
 * the BOTP tracker, and saves them. Callers must set the trade bill's status first, because only
 * the value present at call time is copied.
 */
package kd.tmc.tm.common.helper;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TradeBillFinishWriteHelper {
    /** Writes each trade bill's status back to the bills it was generated from, and saves them. */
    public static void writeBack(DynamicObject[] tradeBills) {
        for (DynamicObject tradeBill : tradeBills) {
            // Sources come grouped by entity name; only direct sources are visited, not their own
            // sources.
            Map<String, HashSet<Long>> sources = BFTrackerServiceHelper.findSourceBills(
                    tradeBill.getDataEntityType().getName(), new Long[]{tradeBill.getLong("id")});
            for (Map.Entry<String, HashSet<Long>> source : sources.entrySet()) {
                // Each source is loaded on its own, with all its fields, by its id and entity.
                DynamicObject[] sourceBills = source.getValue().stream()
                        .map(id -> BusinessDataServiceHelper.loadSingle(id, source.getKey())).toArray(DynamicObject[]::new);
                for (DynamicObject sourceBill : sourceBills) {
                    sourceBill.set("billstatus", tradeBill.get("billstatus"));
                }
                // There is one save per source entity, made after every bill of that entity is
                // set.
                SaveServiceHelper.save(sourceBills);
            }
        }
    }
}
