package kd.tmc.fbp.common.enums;

/** Product types by number, each with the entity of its trade bills. */
public enum ProductTypeEnum {
    FOREX("forex", "tm_forex"),
    FOREX_FORWARD("forex_forward", "tm_forex_forward"),
    FOREX_SWAPS("forex_swaps", "tm_forex_swaps"),
    FOREX_OPTIONS("forex_options", "tm_forex_options"),
    RATESWAP("rateswap", "tm_rateswap"),
    RATEBOUND("ratebound", "tm_ratebound"),
    FORWRATEAGREE("forwrateagree", "tm_forwrateagree"),
    STRUCTDEPOSIT("structdeposit", "tm_structdeposit");

    private final String value;
    private final String entity;

    ProductTypeEnum(String value, String entity) {
        this.value = value;
        this.entity = entity;
    }

    public String getValue() {
        return value;
    }

    public String getEntity() {
        return entity;
    }

    /** The product type with this number, or null when there is none. */
    public static ProductTypeEnum getEnumByValue(String value) {
        for (ProductTypeEnum productType : values()) {
            if (productType.value.equals(value)) {
                return productType;
            }
        }
        return null;
    }
}
