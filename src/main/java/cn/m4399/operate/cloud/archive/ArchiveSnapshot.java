package cn.m4399.operate.cloud.archive;

/**
 * The user a {@link cn.m4399.operate.CloudArchive} works for, copied when it is made.
 */
public class ArchiveSnapshot {
    /**
     * All three are final, so a snapshot never changes after it is made.
     */
    final String uid;
    final String accessToken;
    final int level;

    public ArchiveSnapshot(String uid, String accessToken, int level) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.level = level;
    }
}
