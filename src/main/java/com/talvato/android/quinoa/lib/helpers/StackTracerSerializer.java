package com.talvato.android.quinoa.lib.helpers;

/**
 * Utility class to serialize a given stack trace
 */
public class StackTracerSerializer {

    /**
     * Convert Sense360 specific stack trace elements to string
     *
     * @param stackTrace  The stack trace to be converted
     * @param newLineCharacter  Character to use for new line
     */
    public static String convertStackTraceToString(StackTraceElement[] stackTrace, String newLineCharacter) {
        int i = findFirstSense360Index(stackTrace);
        return buildStackTraceString(stackTrace, i, newLineCharacter);
    }

    private static int findFirstSense360Index(StackTraceElement[] stackTrace) {
        // Index of the first com.talvato element, or 0 if there is none
        int i = 0;
        for (int x = 0; x < stackTrace.length; x++) {
            StackTraceElement stackTraceElement = stackTrace[x];

            if (stackTraceElement.getClassName().startsWith("com.talvato")) {
                i = x;
                break;
            }
        }

        // Returning 0 covers both "the first element matches" and "nothing matches"; in both cases
        // output starts at the top of the trace.
        return i;
    }

    // Build up to five lines, starting one element before the given index (if there is one)
    private static String buildStackTraceString(StackTraceElement[] stackTrace, int startingIndex, String newLineCharacter) {
        int y = 0;
        int maxLines = 5;
        // For example, a first match at index 3 prints elements 2 through 6. An empty array
        // returns "".
        int startIndex = startingIndex > 0 ? startingIndex - 1 : startingIndex;
        String returnStackTrace = "";
        for (int x = startIndex; x < stackTrace.length; x++) {
            if (y >= maxLines) {
                break;
            }

            StackTraceElement el = stackTrace[x];
            // Every line, including the last, ends with newLineCharacter.
            returnStackTrace = returnStackTrace + "line" + y + ": " + el.toString() + newLineCharacter;
            y++;
        }

        return returnStackTrace;
    }
}
