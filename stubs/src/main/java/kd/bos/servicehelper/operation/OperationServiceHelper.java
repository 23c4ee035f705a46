/*
 * Stand-in for the kd.bos platform: runs delete, and the push operations that the project's
 * operations.properties names (entity.operation=target entity) by the first conversion rule, the
 * option's variables carried as custom params. Any other operation fails.
 */
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        // Unlike the platform, delete here runs no validators or plug-ins and reports success even
        // for ids never stored.
        if ("delete".equals(operationKey)) {
            for (Object id : ids) {
                MemoryStore.remove(entityNumber, id);
            }
            return new OperationResult(true);
        }
        String target = MemoryStore.resource("operations.properties").getProperty(entityNumber + "." + operationKey);
        List<ConvertRuleElement> rules = target == null ? null : ConvertMetaServiceHelper.loadRules(entityNumber, target);
        if (rules == null || rules.isEmpty()) {
            return new OperationResult(false);
        }
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(entityNumber);
        args.setTargetEntityNumber(target);
        args.setRuleId(rules.get(0).getId());
        args.setSelectedRows(Stream.of(ids).map(id -> {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(id);
            return row;
        }).collect(Collectors.toList()));
        option.getVariables().forEach(args::addCustomParam);
        // Only the success flag is kept; the push's failure message is dropped.
        return new OperationResult(ConvertServiceHelper.pushAndSave(args).isSuccess());
    }
}
