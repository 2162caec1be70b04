/*
 * Holds the one-key login vendor configuration returned by the server. parse Base64-decodes and
 * DES/CBC-decrypts the response's config field, then copies app ids, secrets, API endpoints and
 * the provider table into fields. getServiceType maps a carrier to a major type through
 * MNC.MajorTypes, takes the vendor at the current index from that major's provider array, and
 * translates it to a service name through MINOR_TYPES. hasNextP3rd and nextP3rd move that index on
 * to the next vendor, recycle rewinds it, and valid reports whether a provider table was parsed.
 */
package cn.m4399.operate.account.onekey.main;

import android.util.Base64;

import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.network.JsonResponse;
import cn.m4399.operate.JsonResultParser;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig implements JsonResponse, Serializable {
    private static final long serialVersionUID = 5248967882356067238L;
    /**
     * Maps each carrier key to a table that translates vendor names from the provider array into
     * service names.
     */
    private static final ChainedMap<String, MinorTypes> MINOR_TYPES;
    private static final String CHARSETS = "utf-8";
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
    private static final String SECRET_CONFIG_DECRYPT = "";
    private static final byte[] IV = {};
    private static final int BASE64_MODE = Base64.NO_WRAP;

    static {
        MINOR_TYPES = new ChainedMap<String, MinorTypes>()
                .chain("mobile", new MinorTypes()
                        .chain("", "CmMobile")
                        .chain("tianyi", "CtMobile"))
                .chain("unicom", new MinorTypes()
                        .chain("", "CmUnicom")
                        .chain("", "WoUnicom"))
                .chain("telecom", new MinorTypes()
                        .chain("", "CmTelecom")
                        .chain("tianyi", "CtTelecom"));
    }

    private String ctKey;
    private String ctSecret;
    private String ctApi;
    private String cmId;
    private String cmKey;
    private String cmApi;
    private String woKey;
    private String woSecret;
    private String woApi;
    private JSONObject providers;
    /**
     * Position in the current major's provider array; getServiceType, hasNextP3rd, nextP3rd and
     * recycle all share it.
     */
    private int index;
    /**
     * Set by getServiceType and read by hasNextP3rd, so hasNextP3rd follows the last carrier
     * looked up.
     */
    private String major;

    /**
     * Any failure in decoding or decryption is printed and gives "{}", so parse still succeeds but
     * providers ends up null and valid returns false.
     */
    private String decrypt(String content) {

        try {
            // Strips literal backslash characters before Base64 decoding, e.g. an escaped "a\/b"
            // becomes "a/b".
            content = content.replaceAll("\\\\", "");

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec desKeySpec = new DESKeySpec(SECRET_CONFIG_DECRYPT.getBytes(CHARSETS));
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(IV);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] bytes = Base64.decode(content.getBytes(CHARSETS), BASE64_MODE);
            bytes = cipher.doFinal(bytes);
            return new String(bytes, CHARSETS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public String cmApi() {
        return cmApi;
    }

    public String cmId() {
        return cmId;
    }

    public String cmKey() {
        return cmKey;
    }

    public String ctApi() {
        return ctApi;
    }

    public String ctKey() {
        return ctKey;
    }

    public String ctSecret() {
        return ctSecret;
    }

    /**
     * Returns an empty string when no providers were parsed, the carrier has no major type, or no
     * vendor array exists for that major.
     */
    public String getServiceType(String carrier) {
        if (providers == null) {
            return "";
        }

        String majorType = MNC.MajorTypes.get(carrier);
        if (majorType == null || providers == null) {
            return "";
        }
        // The major is stored before the vendor lookup, so hasNextP3rd tracks this carrier even
        // when no service name is found.
        major = majorType;

        String service;
        MinorTypes minor = MINOR_TYPES.get(carrier);
        JSONArray minorSdks = providers.optJSONArray(major);
        if (minor != null && minorSdks != null && minorSdks.length() > 0) {
            // Past the end of the array the vendor falls back to an empty string. For example,
            // index 1 over ["x","y"] picks "y", which the carrier's table then translates.
            String vendor = minorSdks.optString(index, "");
            service = minor.opt(vendor, "");
        } else {
            service = "";
        }

        return service;
    }

    public boolean hasNextP3rd() {
        if (providers == null) {
            return false;
        }

        JSONArray providerArray = providers.optJSONArray(major);
        // True only if at least one entry follows the current index, e.g. length 3 with index 1
        // gives true and with index 2 gives false.
        return providerArray != null && providerArray.length() - 1 > index;
    }

    @Override
    public boolean isSuccess(int code, JSONObject content) {
        // Success requires JsonResultParser to find code 100 under "code", with the payload under
        // "result".
        return new JsonResultParser().expect(100, "code").resultKey("result").check(content);
    }

    public void nextP3rd() {
        index++;
    }

    @Override
    public void parse(JSONObject content) {
        try {
            String decryptContent = decrypt(content.optString("config"));
            JSONObject config = new JSONObject(decryptContent);
            assemblyConfig(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds to the first vendor so that a fresh selection starts from the top of the provider
     * array.
     */
    public void recycle() {
        index = 0;
    }

    @Override
    public String toString() {
        return "ClientConfig{" +
                "ctKey='" + ctKey + '\'' +
                ", ctSecret='" + ctSecret + '\'' +
                ", ctApi='" + ctApi + '\'' +
                ", woKey='" + woKey + '\'' +
                ", woSecret='" + woSecret + '\'' +
                ", woApi='" + woApi +
                "" +
                cmId + '\'' +
                ", cmKey='" + cmKey + '\'' +
                ", cmApi='" + cmApi + '\'' +
                ", providers=" + providers +
                '}';
    }

    /**
     * A missing app or api section leaves the matching fields as they were, but providers is
     * always overwritten and becomes null when "provider" is absent.
     */
    private void assemblyConfig(JSONObject config) {
        JSONObject app = config.optJSONObject("app");
        if (app != null) {
            JSONObject tianyi = app.optJSONObject("tianyi");
            if (tianyi != null) {
                ctKey = tianyi.optString("appId");
                ctSecret = tianyi.optString("secret");
            }
            JSONObject woApp = app.optJSONObject("");
            if (woApp != null) {
                woKey = woApp.optString("appId");
                woSecret = woApp.optString("secret");
            }
            JSONObject cmApp = app.optJSONObject("");
            if (cmApp != null) {
                cmId = cmApp.optString("appId");
                cmKey = cmApp.optString("secret");
            }
        }
        JSONObject api = config.optJSONObject("api");
        if (api != null) {
            ctApi = api.optString("tianyi");
            woApi = api.optString("");
            cmApi = api.optString("");
        }
        providers = config.optJSONObject("provider");
    }

    boolean valid() {
        return providers != null;
    }

    public String woApi() {
        return woApi;
    }

    public String woKey() {
        return woKey;
    }

    public String woSecret() {
        return woSecret;
    }

    /**
     * Overrides chain to return its own type, so that chained calls in the static initializer
     * yield a MinorTypes value.
     */
    private static final class MinorTypes extends ChainedMap<String, String> {
        @Override
        public MinorTypes chain(String key, String carrier) {
            super.chain(key, carrier);
            return this;
        }
    }
}
