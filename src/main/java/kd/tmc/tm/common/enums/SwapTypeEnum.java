/*
 * Kind of rate swap, currency or rate; the tests put currency in rateswaptype.
 */
package kd.tmc.tm.common.enums;

public enum SwapTypeEnum {
    currency("currency"),
    rate("rate");

    private final String value;

    SwapTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
