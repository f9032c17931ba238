/*
 * Seven string fields of a payment request, with accessors, equals, hashCode and toString
 * generated by Lombok's @Data.
 */
package cn.valrovex.srs.bean;

import lombok.Data;

@Data
public class WX_Payment {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;
}
