/*
 * Checks cloud archive calls and forwards them to an ArchiveClient that init creates. Each public
 * operation first reports an event with the user's uid and level. It then requires that init has
 * run and that the snapshot carries a uid and an access token, and only then calls the client.
 * Failed checks throw exceptions whose messages come from string resources. init can succeed only
 * once per instance.
 */
package cn.m4399.operate.cloud.archive;

import android.text.TextUtils;

import cn.m4399.operate.Archive;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.support.ResUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ArchiveManager {

    /**
     * Null until init succeeds; the operations reach it only after checkInitialized has passed.
     */
    private ArchiveClient client;
    /**
     * Becomes true only after client is assigned, inside init's synchronized block.
     */
    private boolean initialized;

    private void checkPublicKey(String publicKey) throws IllegalArgumentException {
        // A null or empty key is rejected before any client is built, so the manager stays
        // uninitialized and init can be called again.
        if (TextUtils.isEmpty(publicKey)) {
            throw new IllegalArgumentException(ResUtils.string(ResUtils.stringId(
                    "m4399_cloud_archive_public_key_cannot_be_empty")));
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public List<Archive> listArchives(ArchiveSnapshot user) throws IllegalStateException,
            GeneralSecurityException, CloudArchiveResponseFailedException, JSONException, IOException {

        // The event is reported before any check, so calls that then fail validation are still
        // reported.
        EventReporter.report(58, buildUserInfoJson(user));

        checkInitialized();
        checkLoggedIn(user);

        return client.fetchArchives(user);
    }

    public void init(String publicKey) throws IllegalStateException, IllegalArgumentException,
            GeneralSecurityException {
        synchronized (this) {
            // A second init throws even when it passes the same key.
            if (initialized) {
                throw new IllegalStateException(ResUtils.string(ResUtils.stringId(
                        "m4399_cloud_archive_already_init")));
            }

            checkPublicKey(publicKey);
            // If the ArchiveClient constructor throws, initialized stays false and a later init
            // may retry.
            client = new ArchiveClient(publicKey);
            initialized = true;
        }
    }

    private void checkInitialized() throws IllegalStateException {
        if (!isInitialized()) {
            throw new IllegalStateException(ResUtils.string(ResUtils.stringId(
                    "m4399_cloud_archive_not_inited")));
        }
    }

    private void checkLoggedIn(ArchiveSnapshot user) throws IllegalStateException {
        // Both uid and access token must be non-empty; either one missing means not logged in.
        if (TextUtils.isEmpty(user.uid) || TextUtils.isEmpty(user.accessToken)) {
            throw new IllegalStateException(ResUtils.string(ResUtils.stringId(
                    "m4399_cloud_archive_not_logged_in")));
        }
    }

    /**
     * Checks run in order: null archive, then empty title, then empty data. The first one that
     * fails decides the message.
     */
    private void checkArchive(Archive archive) throws IllegalArgumentException {
        if (archive == null) {
            throw new IllegalArgumentException(ResUtils.string(ResUtils.stringId(
                    "m4399_cloud_archive_archive_cannot_be_null")));
        }

        if (TextUtils.isEmpty(archive.title)) {
            throw new IllegalArgumentException(ResUtils.string(ResUtils.stringId(
                    "m4399_cloud_archive_archive_title_cannot_be_empty")));
        }

        if (TextUtils.isEmpty(archive.data)) {
            throw new IllegalArgumentException(ResUtils.string(ResUtils.stringId(
                    "m4399_cloud_archive_archive_data_cannot_be_empty")));
        }
    }

    public void saveArchive(ArchiveSnapshot user, Archive archive) throws IllegalStateException,
            IllegalArgumentException, GeneralSecurityException, CloudArchiveResponseFailedException,
            JSONException, IOException {

        EventReporter.report(59, buildUserInfoJson(user));

        checkInitialized();
        checkLoggedIn(user);
        // The archive is checked last, so an uninitialized or logged-out call reports
        // IllegalStateException even when the archive is also invalid.
        checkArchive(archive);

        client.uploadArchive(user, archive);
    }

    private String buildUserInfoJson(ArchiveSnapshot user) {
        JSONObject event = new JSONObject();
        try {
            // The shape is {"cloud_archive_user_info":{"uid":...,"level":...}}. With org.json,
            // putting a null value drops that key instead of writing null.
            JSONObject data = new JSONObject()
                    .put("uid", user.uid)
                    .put("level", user.level);
            event.put("cloud_archive_user_info", data);
        } catch (JSONException e) {
            // On failure the exception is only printed, and the outer object may still be empty,
            // so "{}" is returned.
            e.printStackTrace();
        }
        return event.toString();
    }

    public Archive getArchive(ArchiveSnapshot user, int index) throws IllegalStateException,
            GeneralSecurityException, CloudArchiveResponseFailedException, JSONException, IOException {
        EventReporter.report(60, buildUserInfoJson(user));

        checkInitialized();
        checkLoggedIn(user);

        // The index is passed to the client without a range check here.
        return client.fetchArchive(user, index);
    }
}
