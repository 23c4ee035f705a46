/*
 * Bill status values; the tests expect SETTLE_ING on settled business bills and FINISH on finished
 * trade bills.
 */
package kd.tmc.fbp.common.enums;

public enum TcBillStatusEnum {
    SETTLE_ING("SETTLE_ING"),
    FINISH("FINISH");

    private final String value;

    TcBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
