/* Stand-in for the kd.bos platform: the rows of an entry, or a list of bills. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
