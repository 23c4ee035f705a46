/*
 * Values rate and amount are lowercase while the constant names are capitalised, so compare by
 * getValue.
 */
package kd.tmc.tm.common.enums;

public enum ExRateCalMethodEnum {
    Rate("rate"),
    Amount("amount");

    private final String value;

    ExRateCalMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
