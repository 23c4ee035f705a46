/*
 * Finds the bills generated from one source bill through the BOTP tracker. It then loads the bills
 * of one target entity with the given fields, and gives an empty collection when there are none.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class TmcBotpHelper {
    /** The target bills of that entity linked to the source bill, each with the comma-separated fields. */
    public static DynamicObjectCollection queryTargetBills(String sourceEntity, Long sourceId, String targetEntity, String fields) {
        // The tracker's map is keyed by target entity name, and only the requested entity's id set
        // is kept.
        HashSet<Long> targetIds = BFTrackerServiceHelper.findTargetBills(sourceEntity, new Long[]{sourceId}).get(targetEntity);
        // When there is no link to that entity, the result is an empty collection rather than
        // null, so callers can loop without a check.
        if (targetIds == null) {
            return new DynamicObjectCollection();
        }
        // Ids go to load in ascending order, and the loaded array is copied into a new
        // DynamicObjectCollection.
        return Arrays.stream(BusinessDataServiceHelper.load(targetEntity, fields, targetIds.stream().sorted().toArray()))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
    }
}
