/*
 * Delivery way of a trade; getValue gives the same text as the constant's name.
 */
package kd.tmc.tm.common.enums;

public enum DeliveryWayEnum {
    deliverable("deliverable"),
    non_deliverable("non_deliverable");

    private final String value;

    DeliveryWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
