package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerVersion;

/**
 * XML escape character with various corrections.
 *
 */
public class ProCloudServerCommentCorrector {
    private final ProCloudServerVersion version;

    public ProCloudServerCommentCorrector(ProCloudServerVersion version) {
        this.version = version;
    }

    /**
     * Correct the escaped XML special characters, depending on the ProCloud version.
     *
     * @param description
     *            String with escaped XML special characters
     * @return the string with the XML special characters " < > & ' restored
     */
    public String correctEscapeCharacters(String description) {
        // Versions in neither range are returned without change.
        String correctedDescription = description;
        if (shouldCorrectAllXmlSpecialCharacters()) {
            correctedDescription = correctAllXmlSpecialCharacters(description);
        } else if (shouldCorrectApostrophe()) {
            correctedDescription = correctApostrophe(description);
        }
        return correctedDescription;
    }

    /**
     * Version are less then 4.2 or in range [5.0, 5.1.123[
     */
    private boolean shouldCorrectAllXmlSpecialCharacters() {
        // For example 4.1 and 5.1.100 restore all five entities, 4.2 through 4.x restore none, and
        // 5.1.123 or later restores only the apostrophe.
        return version.compareTo(new ProCloudServerVersion("4.2")) < 0
                || version.compareTo(new ProCloudServerVersion("5.0")) >= 0
                        && version.compareTo(new ProCloudServerVersion("5.1.123")) < 0;
    }

    private String correctAllXmlSpecialCharacters(String description) {
        return description.replace("&quot;", "\"")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&#039;", "\'");
    }

    /**
     * Version is 5.1.123 or higher.
     */
    private boolean shouldCorrectApostrophe() {
        return version.compareTo(new ProCloudServerVersion("5.1.123")) >= 0;
    }

    /**
     * Correct escaped apostrophe.
     */
    private String correctApostrophe(String description) {
        return description.replace("&#039;", "\'");
    }
}
