/*
 * Operation values of a setting row; the tests pair bedey with a bdelivery_n bill, so a row value
 * can differ from the bill's operate.
 */
package kd.tmc.tm.common.enums;

public enum SettleSettingOpEnum {
    EXERCISE("exercise"),
    BE_DEY("bedey"),
    INTEREST_PAY("interestpay"),
    CAPITAL_PAY("capitalpay"),
    EXPIRE_DEY("expiredey");

    private final String value;

    SettleSettingOpEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
