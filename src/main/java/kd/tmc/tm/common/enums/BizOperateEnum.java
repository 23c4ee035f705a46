package kd.tmc.tm.common.enums;

/** The operates of a business bill, by their stored value. */
public enum BizOperateEnum {
    bdelivery, bdelivery_n, bdelivery_f,
    expiredey, expiredey_n, expiredey_f,
    flat, flat_n, flat_f,
    exercise,
    defer, defer_n, defer_f,
    maudate, maudate_n, maudate_f,
    pay,
    interestpay,
    capitalpay
}
