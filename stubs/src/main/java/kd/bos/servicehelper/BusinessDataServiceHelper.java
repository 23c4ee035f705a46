/* Stand-in for the kd.bos platform: loads bills from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject bill = MemoryStore.load(entityName, pk);
        if (bill == null) {
            throw new KDBizException(entityName + " " + pk + " does not exist.");
        }
        return bill;
    }
}
