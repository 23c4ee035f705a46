/*
 * Trade direction, buy or sell; getValue gives the constant's own lowercase name.
 */
package kd.tmc.fbp.common.enums;

public enum TradeDirectionEnum {
    buy("buy"),
    sell("sell");

    private final String value;

    TradeDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
