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

    /** The stored bills with these ids, each holding only its id and the comma-separated properties. */
    public static DynamicObject[] load(String entityName, String selectProperties, Object[] pks) {
        DynamicObject[] bills = new DynamicObject[pks.length];
        for (int i = 0; i < pks.length; i++) {
            DynamicObject stored = loadSingle(pks[i], entityName);
            bills[i] = new DynamicObject(entityName);
            bills[i].set("id", stored.get("id"));
            for (String property : selectProperties.split(",")) {
                bills[i].set(property.trim(), stored.get(property.trim()));
            }
        }
        return bills;
    }
}
