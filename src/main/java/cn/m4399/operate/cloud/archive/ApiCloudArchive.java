package cn.m4399.operate.cloud.archive;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.m4399.operate.Archive;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Logger;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public cloud archive APIs.
 */
public class ApiCloudArchive {

    // Callbacks are posted to the main thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each call runs on a pooled worker thread. Concurrent calls may finish in any order, for
     * example a get can complete before an earlier save.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Init state lives in this manager, so every ApiCloudArchive instance must be initialized on
     * its own.
     */
    private final ArchiveManager manager = new ArchiveManager();

    private <T> void postSuccessWithData(final OnSuccessHaveDataListener<T> success,
                                         final T data) {
        if (success != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    success.onSuccess(data);
                }
            });
        }
    }

    private void postSuccess(final OnSuccessNoDataListener success) {
        if (success != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    success.onSuccess();
                }
            });
        }
    }

    private void postFailure(final OnFailureListener failure, final int code, final String msg) {
        if (failure != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Concatenation turns a null message into the text "null", so listeners never
                    // receive null.
                    failure.onFailure(code, "" + msg);
                }
            });
        }
    }

    private void reportFailure(final OnFailureListener failure, final Exception e) {
        if (failure != null) {
            // 3 means the server answered with a failure. Everything else gets 5, including the
            // manager's state and argument checks.
            postFailure(failure,
                    e instanceof CloudArchiveResponseFailedException
                            ? 3 : 5,
                    e.getMessage());
        }
    }

    /**
     * Check if the newest UID is the same with old UID, and set the newest UID.
     *
     * @param uid     holder of the last known user id.
     * @param uidNext the newest user id.
     * @param changed called when user is changed, including logging out and logging in from/to
     *                different users.
     */
    private void notifyIfUserChanged(final AtomicReference<String> uid,
                                     String uidNext,
                                     final OnUserChangedListener changed) {
        // getAndSet compares and stores in one step, so a racing observer update and the initial
        // check notify only once for the same uid. For example null then "42" notifies, and "42"
        // then "42" does not.
        String uidOld = uid.getAndSet(uidNext);
        if (!TextUtils.equals(uidOld, uidNext)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // changed is never null here, because observeUserChanges checks it first.
                    changed.onUserChanged();
                }
            });
        }
    }

    private void observeUserChanges(final OnUserChangedListener changed) {
        if (changed != null) {
            // Starts as null, so the first known user counts as a change.
            final AtomicReference<String> uid = new AtomicReference<>();
            // Only reached after a successful manager.init, and that refuses a second init. So
            // each instance adds at most one observer.
            SdkSession.getInstance().addObserver(new Observer() {
                @Override
                public void update(Observable o, Object sessionData) {
                    // Session notifications that are not a UserModel are ignored.
                    if (sessionData instanceof UserModel) {
                        notifyIfUserChanged(uid, ((UserModel) sessionData).uid, changed);
                    }
                }
            });

            // Send a notification to indicate user has changed if user has logged in.
            if (OperateCenter.getInstance().isLogin()) {
                notifyIfUserChanged(uid, SdkSession.getInstance().getUser().uid, changed);
            }
        }
    }

    /**
     * Return whether the {@link ApiCloudArchive} is initialized successfully.
     *
     * @return whether the cloud archive has inited.
     */
    public boolean isInited() {
        return manager.isInitialized();
    }

    /**
     * Initialize the cloud archivement.
     * <p>
     * Note that the {@code success} will be called when the initialization is done.
     *
     * @param publicKey Public key for cloud archive management.
     * @param success   Initialization succeeded.
     * @param failure   Initialization failed. If {@code failure} is not {@code null}, it receives
     *                  the error code and the error message.
     * @param changed   called when the login user has changed.
     */
    public void init(final String publicKey,
                     final OnSuccessNoDataListener success,
                     final OnFailureListener failure,
                     final OnUserChangedListener changed) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.init(publicKey);
                    // Posted before any user-change post, and the main looper runs posts in order.
                    // So onSuccess always runs before the first onUserChanged.
                    postSuccess(success);
                    // Treat as user change notification if user has logged in when initializing.
                    observeUserChanges(changed);
                } catch (Exception e) {
                    Logger.error("cloud archive init failed");
                    Logger.error(e);
                    // An already-initialized manager or an empty key ends up here with code 5.
                    reportFailure(failure, e);
                }
            }
        });
    }

    /**
     * Get archive information list belonged to user.
     *
     * @param user    user's information is {@link ArchiveSnapshot}(uid and accessToken)
     * @param success successful getting and returning an {@link Archive} list.
     * @param failure  failed. If {@code failure} is not {@code null}, the failure callback
     *                 will receive the error code (3 when the server response failed, otherwise 5)
     *                 and the error message.
     */
    public void getArchives(final ArchiveSnapshot user,
                            final OnSuccessHaveDataListener<List<Archive>> success,
                            final OnFailureListener failure) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    postSuccessWithData(success, manager.listArchives(user));
                } catch (Exception e) {
                    Logger.error(e);
                    reportFailure(failure, e);
                }
            }
        });
    }

    /**
     * Save archive to cloud service provider.
     *
     * @param user    user's information is {@link ArchiveSnapshot}(uid and accessToken)
     * @param archive the archive information for saving.
     * @param success called when saving {@code archive} successful.
     * @param failure called when saving archive failed. If {@code failure} is not {@code null},
     *                the failure callback will receive the error code (3 when the server response
     *                failed, otherwise 5) and the error message; an
     *                {@link IllegalArgumentException} message means you input the wrong
     *                parameters, please check them.
     */
    public void saveArchive(final ArchiveSnapshot user,
                            final Archive archive,
                            final OnSuccessNoDataListener success,
                            final OnFailureListener failure) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.saveArchive(user, archive);
                    postSuccess(success);
                } catch (Exception e) {
                    Logger.error(e);
                    reportFailure(failure, e);
                }
            }
        });
    }

    /**
     * Get the archive information by success callback.
     *
     * @param user    user's information is {@link ArchiveSnapshot}(uid and accessToken)
     * @param index   index the archive index that will be gotten.
     * @param success called with an {@link Archive}.
     * @param failure called when getting archive failed.
     */
    public void getArchive(final ArchiveSnapshot user,
                           final int index,
                           final OnSuccessHaveDataListener<Archive> success,
                           final OnFailureListener failure) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    postSuccessWithData(success, manager.getArchive(user, index));
                } catch (Exception e) {
                    Logger.error(e);
                    reportFailure(failure, e);
                }
            }
        });
    }

    /**
     * Users has changed, listen for clearing old data and fetching new.
     */
    public interface OnUserChangedListener {

        void onUserChanged();
    }

    /**
     * Called when the api call succeeded.
     */
    public interface OnSuccessNoDataListener {

        void onSuccess();
    }

    /**
     * Called when the api call succeeded and the response contains data.
     *
     * @param <T> the type of response data.
     */
    public interface OnSuccessHaveDataListener<T> {

        /**
         * Succeeded in the api calling.
         *
         * @param t the the data of the response.
         */
        void onSuccess(T t);
    }

    /**
     * Called when the api call failed.
     */
    public interface OnFailureListener extends OperateCode {

        /**
         * Failed to call the api.
         *
         * @param code    the error code.
         * @param message error message.
         */
        void onFailure(int code, String message);
    }
}
