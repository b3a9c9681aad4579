/*
 * Marks a message class as test-in-live when it ends with "-TIL" and reports this as "Y" or "N". A
 * null class throws NullPointerException.
 */
package uk.gov.ralvavo.chris.utils;

public class MessageUtils {

    private static final String TEST_IN_LIVE_SUFFIX = "-TIL";

    public static final boolean isTestInLiveMessage(String messageClass) {

        return messageClass.endsWith(TEST_IN_LIVE_SUFFIX);
    }

    public static final String getTestInLive(String messageClass) {

        return isTestInLiveMessage(messageClass) ? "Y" : "N";
    }
}
