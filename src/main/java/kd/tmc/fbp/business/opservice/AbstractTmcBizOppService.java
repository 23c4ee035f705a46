package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;

/**
 * Base of the treasury operation services. The host hands in the operation's option, loads the
 * bills with the fields of getSelector, then calls beforeProcess and process, and handlerException
 * when process fails.
 */
public abstract class AbstractTmcBizOppService {
    private OperateOption operateOption = OperateOption.create();

    public List<String> getSelector() {
        return new ArrayList<>(Arrays.asList("id", "billno", "billstatus", "org"));
    }

    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    public void handlerException(DynamicObject[] dataEntities) throws KDException {
    }

    public void setOperateOption(OperateOption operateOption) {
        this.operateOption = operateOption;
    }

    public Map<String, String> getOperationVariable() {
        return operateOption.getVariables();
    }
}
