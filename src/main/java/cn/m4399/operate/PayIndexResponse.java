package cn.m4399.operate;

/**
 * The reply of the pay check (pay-index), kept whole: its code says whether the user may pay,
 * and "yun_game" whether the game runs in the cloud.
 */
public class PayIndexResponse extends ApiResponse {
}
