/*
 * Bill kinds a settlement setting can choose; the tests' settings pick exchangebill,
 * EXCHANGE_BILL's value.
 */
package kd.tmc.tm.common.enums;

public enum SettleSettingEnum {
    EXCHANGE_BILL("exchangebill"),
    PAY_REC_BILL("payrecbill");

    private final String value;

    SettleSettingEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
