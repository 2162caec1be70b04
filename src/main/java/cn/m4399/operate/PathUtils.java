/*
 * Joins a base path and its parts, in order, into one path string.
 */
package cn.m4399.operate;

import java.io.File;

/**
 * File paths made of parts.
 */
public class PathUtils {
    public static String join(String base, String[] parts) {
        File f = new File(base);
        for (String part : parts) {
            f = new File(f, part);
        }
        return f.getPath();
    }
}
