/*
 * Each public call builds a request with the user's uid, token and device info, sends it
 * synchronously through call, and parses the verified data text as JSON: an array of archives for
 * the list, one object for a single archive, and nothing for an upload. call throws an IOException
 * when no reply came, CloudArchiveResponseFailedException for a failed reply and
 * SignatureException for a bad sign, and returns data only after the sign matches.
 */
package cn.m4399.operate.cloud.archive;

import android.util.Base64;

import cn.m4399.operate.Archive;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.RawResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the archive server on the caller's thread. Each reply carries its data as text and a
 * SHA256withRSA sign of that text, checked with the game's public key (Base64 of its X.509 form).
 */
class ArchiveClient {
    private static final String BASE = "https://m.operate-api.example/openapiv2/";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final PublicKey publicKey;

    ArchiveClient(String publicKey) throws GeneralSecurityException {
        byte[] encoded;
        try {
            encoded = Base64.decode(publicKey, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Bad public key", e);
        }
        this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    List<Archive> fetchArchives(ArchiveSnapshot user) throws GeneralSecurityException,
            CloudArchiveResponseFailedException, JSONException, IOException {
        // Any element that isn't an object makes getJSONObject throw JSONException for the whole
        // list.
        JSONArray array = new JSONArray(call(request("archive-list.html", user)));
        List<Archive> archives = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            archives.add(toArchive(array.getJSONObject(i)));
        }
        return archives;
    }

    Archive fetchArchive(ArchiveSnapshot user, int index) throws GeneralSecurityException,
            CloudArchiveResponseFailedException, JSONException, IOException {
        return toArchive(new JSONObject(call(request("archive-get.html", user).param("index", index))));
    }

    void uploadArchive(ArchiveSnapshot user, Archive archive) throws GeneralSecurityException,
            CloudArchiveResponseFailedException, IOException {
        // The reply's data is unused, but call still checks its sign, so a failed or unsigned save
        // throws.
        call(request("archive-save.html", user).param("index", archive.index)
                .param("title", archive.title).param("data", archive.data));
    }

    private static HttpClient request(String path, ArchiveSnapshot user) {
        return HttpClient.create().url(BASE + path)
                .param("device", SdkSession.getInstance().getInfoWithUid(user.uid))
                .param("uid", user.uid)
                .param("access_token", user.accessToken);
    }

    /**
     * Sends the request and returns the reply's data once its sign is checked.
     */
    private String call(HttpClient request) throws GeneralSecurityException,
            CloudArchiveResponseFailedException, IOException {
        RawResponse raw = request.requestSync();
        // A negative status is treated as no reply at all, and its body becomes the IOException's
        // message.
        if (raw.status < 0) {
            throw new IOException(raw.body);
        }
        JSONObject json;
        try {
            json = new JSONObject(raw.body);
        } catch (JSONException e) {
            // A body that isn't JSON becomes an empty object, so isSuccess still decides and the
            // failure message falls back to text such as "HTTP 502".
            json = new JSONObject();
        }
        ArchiveResponse response = new ArchiveResponse();
        if (!response.isSuccess(raw.status, json)) {
            throw new CloudArchiveResponseFailedException(json.optString("message", "HTTP " + raw.status));
        }
        response.parse(json);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        // The sign covers the data text's UTF-8 bytes exactly as received, so any change to that
        // text, even in whitespace, fails the check.
        verifier.update(response.getData().getBytes(UTF_8));
        if (!verifier.verify(Base64.decode(response.getSign(), Base64.DEFAULT))) {
            throw new SignatureException("Archive reply's sign does not match");
        }
        return response.getData();
    }

    private static Archive toArchive(JSONObject json) {
        // Missing fields become 0 or an empty string rather than failing.
        return new Archive(json.optInt("index"), json.optString("title"), json.optString("data"));
    }
}
