package cn.m4399.operate.support.network;

import cn.m4399.operate.ApiResponse;

/**
 * The coupon reply, kept whole as {@link ApiResponse} keeps it.
 */
public class CouponResponse extends ApiResponse {
}
