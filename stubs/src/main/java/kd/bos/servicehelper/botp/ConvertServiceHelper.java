/*
 * Stand-in for the kd.bos platform: a push creates, numbers and saves one target bill per selected
 * source bill by the rule, carrying the custom params as its fields, and links it to the source.
 */
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.MemoryStore;

public class ConvertServiceHelper {
    public static ConvertOperationResult pushAndSave(PushArgs args) {
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        if (ConvertMetaServiceHelper.loadRules(source, target).stream().noneMatch(r -> r.getId().equals(args.getRuleId()))) {
            return new ConvertOperationResult(false, "No rule " + args.getRuleId() + " from " + source + " to " + target + ".");
        }
        for (ListSelectedRow row : args.getSelectedRows()) {
            if (MemoryStore.load(source, row.getPrimaryKeyValue()) == null) {
                return new ConvertOperationResult(false, source + " " + row.getPrimaryKeyValue() + " is not saved.");
            }
        }
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject bill = new DynamicObject(target);
            long id = MemoryStore.nextId();
            bill.set("id", id);
            bill.set("billno", target + "-" + id);
            args.getCustomParams().forEach(bill::set);
            MemoryStore.save(bill);
            MemoryStore.link(source, row.getPrimaryKeyValue(), target, id);
        }
        return new ConvertOperationResult(true, null);
    }
}
