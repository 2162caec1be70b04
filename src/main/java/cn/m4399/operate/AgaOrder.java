package cn.m4399.operate;

/**
 * A type of the anti-addiction callback (aga.anti.AgaCallback), which nothing implements yet; it
 * carries no member that the code reads.
 */
public class AgaOrder {
}
