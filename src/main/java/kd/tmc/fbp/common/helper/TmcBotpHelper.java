package kd.tmc.fbp.common.helper;

import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class TmcBotpHelper {
    /** The target bills of that entity linked to the source bill, each with the comma-separated fields. */
    public static DynamicObjectCollection queryTargetBills(String sourceEntity, Long sourceId, String targetEntity, String fields) {
        DynamicObjectCollection targetBills = new DynamicObjectCollection();
        HashSet<Long> targetIds = BFTrackerServiceHelper.findTargetBills(sourceEntity, new Long[]{sourceId}).get(targetEntity);
        if (targetIds != null) {
            targetIds.stream().sorted().forEach(id -> {
                DynamicObject targetBill = BusinessDataServiceHelper.loadSingle(id, targetEntity);
                DynamicObject row = new DynamicObject(targetEntity);
                row.set("id", id);
                for (String field : fields.split(",")) {
                    row.set(field.trim(), targetBill.get(field.trim()));
                }
                targetBills.add(row);
            });
        }
        return targetBills;
    }
}
