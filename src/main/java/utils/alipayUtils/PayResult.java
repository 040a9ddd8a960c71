/*
 * Splits the raw pay result text into its resultStatus and result values. A null input gives two
 * empty strings, and memo serves only as a boundary when finding where the other values end.
 */
package utils.alipayUtils;

/**
 * The text Alipay's PayTask.pay returns: resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        String raw = rawResult == null ? "" : rawResult;
        resultStatus = valueOf(raw, "resultStatus");
        result = valueOf(raw, "result");
    }

    /**
     * The text between "key={" and the "}" that ends it: the one before the next ";key={", or the
     * last "}".
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after a ';', and a missing key yields "".
        // Example: in "resultStatus={9000};result={ok};memo={}", resultStatus starts at 14 and
        // ends at the '}' of "};result={", index 18, giving "9000".
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix) + 1;
        if (start <= 0 && !raw.startsWith(prefix)) return "";
        start += prefix.length();
        int end = raw.lastIndexOf('}');
        for (String other : KEYS) {
            int next = raw.indexOf("};" + other + "={", start - 1);
            if (next >= start && next < end) end = next;
        }
        return end >= start ? raw.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
