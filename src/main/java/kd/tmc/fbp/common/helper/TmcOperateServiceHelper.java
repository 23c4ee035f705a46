package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {
    /** Runs the operation and hands back its result; a failure is left to the caller, not raised. */
    public static OperationResult execOperate(String operation, String entityName, Object[] ids, OperateOption option, boolean ignoreWarn) {
        option.setVariableValue("ignorewarn", String.valueOf(ignoreWarn));
        return OperationServiceHelper.executeOperate(operation, entityName, ids, option);
    }
}
