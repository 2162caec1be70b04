package cn.m4399.operate.extension.ics;

/**
 * The customer service page of the 54 service desk.
 */
public class CustomerServiceFragment54 extends CustomerServiceFragment {
}
