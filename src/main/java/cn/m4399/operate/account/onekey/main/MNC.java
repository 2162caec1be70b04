package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.support.ChainedMap;

/**
 * The phone's operators, by the carrier names one-key login uses ("mobile", "unicom", "telecom"):
 * the major type is the key of the operator's providers in the client configuration.
 */
class MNC {
    /**
     * The value is the key of the carrier's providers in the client configuration.
     */
    static final ChainedMap<String, String> MajorTypes = new ChainedMap<String, String>()
            .chain("mobile", "mobile")
            .chain("unicom", "unicom")
            .chain("telecom", "telecom");

    /**
     * The carrier of a SIM operator code (MCC and MNC, such as "46000"), or "" when unknown.
     */
    static String carrier(String simOperator) {
        // A null code counts as unknown.
        if (simOperator == null) {
            return "";
        }
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "mobile";
            case "46001": case "46006": case "46009":
                return "unicom";
            case "46003": case "46005": case "46011":
                return "telecom";
            // Unlisted codes give "", which FlowController still passes to the configuration.
            default:
                return "";
        }
    }
}
