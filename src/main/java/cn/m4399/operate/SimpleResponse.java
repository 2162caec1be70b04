package cn.m4399.operate;

/**
 * A reply whose content doesn't matter: it succeeds with HTTP 200.
 */
public class SimpleResponse extends ApiResponse {
}
