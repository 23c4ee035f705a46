/* Stand-in for the kd.bos platform: saves bills to the store, giving an id to a bill without one. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            MemoryStore.save(bill);
        }
    }
}
