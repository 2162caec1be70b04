package cn.m4399.operate;

/**
 * A reply of the platform's message center, kept whole.
 */
public class InfoData extends ApiResponse {
}
