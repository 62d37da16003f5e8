/*
 * Constants for the order string; getNewOrderInfo in BasketBall puts DEFAULT_PARTNER and
 * DEFAULT_SELLER into its partner and seller_id fields.
 */
package cn.fentetra.mcnba.sdk360;

public final class Keys {
	public static final String DEFAULT_PARTNER="YOUR_ALIPAY_PARTNER_ID";
	public static final String DEFAULT_SELLER="YOUR_ALIPAY_PARTNER_ID";
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
