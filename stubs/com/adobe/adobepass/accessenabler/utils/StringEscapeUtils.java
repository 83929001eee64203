/*
 * Stand-in for the AccessEnabler string helper (a pay-TV sign-in service, not served here): HTML
 * and XML entity decoding. Named entities it does not know are left as they are.
 */
package com.adobe.adobepass.accessenabler.utils;

import java.util.HashMap;
import java.util.Map;

public final class StringEscapeUtils {

    private static final Map<String, String> ENTITIES = new HashMap<>();

    static {
        String[] pairs = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0",
                "hellip", "\u2026", "ndash", "\u2013", "mdash", "\u2014", "lsquo", "\u2018", "rsquo", "\u2019",
                "ldquo", "\u201c", "rdquo", "\u201d", "copy", "\u00a9", "reg", "\u00ae", "trade", "\u2122"};
        for (int i = 0; i < pairs.length; i += 2) {
            ENTITIES.put(pairs[i], pairs[i + 1]);
        }
    }

    private StringEscapeUtils() {
    }

    public static String unescapeHtml(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i + 1) : -1;
            String decoded = end > i + 1 ? decode(text.substring(i + 1, end)) : null;
            if (decoded == null) {
                out.append(c);
                i++;
            } else {
                out.append(decoded);
                i = end + 1;
            }
        }
        return out.toString();
    }

    /** The text of one entity name (what stands between '&' and ';'), or null if it is none. */
    private static String decode(String name) {
        if (name.length() > 1 && name.charAt(0) == '#') {
            try {
                boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
                int code = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
                return Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return ENTITIES.get(name);
    }
}
