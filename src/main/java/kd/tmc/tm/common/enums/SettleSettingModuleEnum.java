/*
 * Module values of a setting row; the test's setting() writes bizbill for forex rows and
 * bizbill_currencyswap for rate rows.
 */
package kd.tmc.tm.common.enums;

public enum SettleSettingModuleEnum {
    BIZBILL("bizbill"),
    BIZBILL_CURRENCYSWAP("bizbill_currencyswap");

    private final String value;

    SettleSettingModuleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
