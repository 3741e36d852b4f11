package com.selvovo.internal.hub.logging.masking;

import java.util.OptionalInt;
import java.util.stream.IntStream;

/**
 * Heuristic locator for where sensitive content starts inside a log message.
 */
class LogMessageParser {

    private final String message;

    private LogMessageParser(String message) {
        this.message = message;
    }

    public static LogMessageParser from(String message) {
        return new LogMessageParser(message);
    }

    /**
     * This is an attempt to get past request headers. Some requests and exceptions dump internals that we do not want to
     * parse (e.g. headers). We try to get to the request URL or the exception class name.
     *
     * @return the index of last character of the connector package name if there is one this makes a lot of assumptions
     *         about connector package naming conventions, as well as the convention that the package name is
     *         immediately followed by a space
     */
    public int indexOfSensitivePortion() {
        int index = indexOfLastCharacterOfConnectorClassName();
        // Without a recognisable marker the whole message is searched, starting at 0.
        if (index < 0) {
            return 0;
        }
        return index;
    }

    private int indexOfLastCharacterOfConnectorClassName() {
        final int newline = message.indexOf('\n');
        int connectorPackageIndex = message.lastIndexOf("com.selvovo.");
        int httpsIndex = message.lastIndexOf("https://");
        int httpIndex = message.lastIndexOf("http://");
        // The latest of the three markers wins; missing ones are -1, so a negative max means none
        // found.
        OptionalInt max = IntStream.of(connectorPackageIndex, httpsIndex, httpIndex).max();
        if (max.isPresent() && max.getAsInt() >= 0) {
            // A marker after the first newline is ignored, as it may sit inside dumped headers; a
            // newline at index 0 does not count.
            if (max.getAsInt() > newline && newline > 0) {
                // don't consider the connector package name to be a giveaway if the newline was encountered before
                // the connector package name
                return -1;
            }
            int indexOfNextSpace = message.substring(max.getAsInt()).indexOf(" ");
            if (indexOfNextSpace < 0) {
                return -1;
            }
            return max.getAsInt() + indexOfNextSpace;
        }
        return -1;
    }
}
