package cn.m4399.operate;

/**
 * The support layer's file helpers under the name that the SDK's own package uses.
 */
public class FileUtils extends cn.m4399.operate.support.FileUtils {
    /**
     * The private constructor keeps it from being made or extended.
     */
    private FileUtils() {
    }
}
