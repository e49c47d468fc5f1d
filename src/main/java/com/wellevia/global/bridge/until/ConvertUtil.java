package com.wellevia.global.bridge.until;

import com.wellevia.global.bridge.LogHelper;

/**
 * Maps login platform identifiers between the numeric form used by the server and the string form
 * used by the client.
 */
public class ConvertUtil {

    /**
     * server type to client type
     *
     * @param thirdType server type
     * @return client type
     */
    public static String serverToClient(int thirdType) {
        // Codes with no case, including 6, 8, 11, 13 and all negatives, are logged as errors and
        // yield an empty string rather than an exception.
        switch (thirdType) {
            case 0:
                return "ge";
            case 1:
                return "fb";
            case 2:
                return "google";
            case 3:
                return "twitter";
            case 4:
                return "line";
            case 5:
                return "gp";
            case 7:
                return "phone";
            case 9:
                return "vk";
            case 10:
                return "naver";
            case 12:
                return "wechat";
            case 14:
                return "yandex";
            case 15:
                return "mailru";
            case 16:
                return "infiplay";
            case 17:
                return "huawei";
            case 18:
                return "shareCode";
        }
        LogHelper.e("不支持的三方类型（int）:" + thirdType);
        return "";
    }

    /**
     * client type to server type
     *
     * @param platformType client type
     * @return server type
     */
    public static int clientToServer(String platformType) {
        // The inverse of serverToClient; "honor", "cr" and "apj" exist only in this direction.
        // Matching is case-sensitive, unknown names return -1, and a null argument throws
        // NullPointerException from the string switch.
        switch (platformType) {
            case "ge":
                return 0;
            case "fb":
                return 1;
            case "google":
                return 2;
            case "twitter":
                return 3;
            case "line":
                return 4;
            case "gp":
                return 5;
            case "phone":
                return 7;
            case "vk":
                return 9;
            case "naver":
                return 10;
            case "wechat":
                return 12;
            case "yandex":
                return 14;
            case "mailru":
                return 15;
            case "infiplay":
                return 16;
            case "huawei":
                return 17;
            case "shareCode":
                return 18;
            case "honor":
                return 19;
            case "cr":
                return 25;
            case "apj":
                return 24;
        }
        LogHelper.e("不支持的三方类型（String）:" + platformType);
        return -1;
    }
}
