package cn.m4399.operate;

import cn.m4399.operate.cloud.archive.ApiCloudArchive;
import cn.m4399.operate.cloud.archive.ArchiveSnapshot;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;

import java.util.List;

/**
 * Game cloud archive: getting, listing and saving archives of the logged-in user.
 */
public class CloudArchive {
    /**
     * One InitListener object serves as both the success and the failure callback of api.init, and
     * also receives user changes.
     */
    public interface InitListener extends ApiCloudArchive.OnSuccessNoDataListener,
              ApiCloudArchive.OnFailureListener {
        /**
         * Initially successful listener.
         */
        @Override
        void onSuccess();

        /**
         * Fail listener of initialization.
         */
        @Override
        void onFailure(int code, String msg);

        /**
         * The listener when currently instance is to be changed.
         */
        void onUserChanged(CloudArchive oldInstance, CloudArchive newInstance);
    }

    public interface SaveListener extends ApiCloudArchive.OnSuccessNoDataListener,
              ApiCloudArchive.OnFailureListener {
        /**
         * Archive uploading successful event listener.
         */
        @Override
        void onSuccess();

        /**
         * Archive upload fail listener.
         */
        @Override
        void onFailure(int code, String msg);
    }

    public interface GetListener extends ApiCloudArchive.OnSuccessHaveDataListener<Archive>,
              ApiCloudArchive.OnFailureListener {
        /**
         * Archive obtaining successful listener.
         */
        void onSuccess(Archive archive);

        /**
         * Archive obtaining fail listener.
         */
        @Override
        void onFailure(int code, String msg);
    }

    public interface ListListener extends ApiCloudArchive.OnSuccessHaveDataListener<List<Archive>>,
              ApiCloudArchive.OnFailureListener {
        /**
         * Archives obtaining successful listener.
         */
        void onSuccess(List<Archive> archives);

        /**
         * Archives obtaining fail listener.
         */
        @Override
        void onFailure(int code, String msg);
    }

    /**
     * The api is shared by all instances. Only instance is replaced when the user changes.
     */
    private static final ApiCloudArchive api = new ApiCloudArchive();
    private final ArchiveSnapshot userSnapshot;
    private static CloudArchive instance;

    /**
     * Requires a session user. Its uid, state and level are copied once here, so later calls on
     * this object keep using them after the user changes.
     */
    private CloudArchive() {
        UserModel user = SdkSession.getInstance().getUser();
        userSnapshot = new ArchiveSnapshot(user.uid, user.state, user.level);
    }

    /**
     * Returns null when no user is logged in, so onUserChanged may pass null as the new instance.
     */
    private static CloudArchive createIfLoggedIn() {
        return OperateCenter.getInstance().isLogin() ? new CloudArchive() : null;
    }

    /**
     * Get CloudArchive instance: the one kept since the last user change, or a new one.
     *
     * @return instance of CloudArchive
     */
    public static CloudArchive getCloudArchive() {
        // Reads instance once into a local so the null check and the return see the same value. A
        // new object made here is not stored, and unlike createIfLoggedIn this path does not check
        // login.
        CloudArchive current = instance;
        return current == null ? new CloudArchive() : current;
    }

    /**
     * Init cloud synchronizer.
     *
     * @param gameKey      game key
     * @param initListener listener of initialization results
     */
    public static void init(String gameKey,
                            final InitListener initListener) {
        api.init(gameKey, initListener, initListener, new ApiCloudArchive.OnUserChangedListener() {
            @Override
            public void onUserChanged() {
                // The old instance is captured before it is replaced, so the listener receives
                // both.
                CloudArchive oldInstance = instance;
                CloudArchive newInstance = createIfLoggedIn();
                instance = newInstance;
                // A null initListener is allowed; instance is still updated on a user change.
                if (initListener != null) {
                    initListener.onUserChanged(oldInstance, newInstance);
                }
            }
        });
    }

    public static boolean isInited() {
        return api.isInited();
    }

    /**
     * Obtain user's cloud archive for the specified type.
     *
     * @param archiveType archive's type
     * @param listener    listener of result for getting archive
     */
    public void get(int archiveType, GetListener listener) {
        // The listener is passed twice, as the success and as the failure callback.
        api.getArchive(userSnapshot, archiveType, listener, listener);
    }

    /**
     * Get user's cloud archives.
     *
     * @param listener listener of result for listing archives
     */
    public void list(ListListener listener) {
        api.getArchives(userSnapshot, listener, listener);
    }

    /**
     * The operation to save archive.
     *
     * @param archive  saved archive
     * @param listener listener of result for saving archive
     */
    public void save(Archive archive, SaveListener listener) {
        api.saveArchive(userSnapshot, archive, listener, listener);
    }
}
