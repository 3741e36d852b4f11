/*
 * Holds the system information nested under a result element: major and minor version strings plus
 * the database and client character set names, each read-only.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A plain XmlType, not a root element, so it is only unmarshalled inside QuerySystemInfoResponse.
 */
@XmlType(name = "SystemInfo", namespace = "urn:rtmService")
public class SystemInfo {

    /**
     * Version parts are kept as the raw strings the server sends; nothing here parses or compares
     * them.
     */
    @XmlElement(name = "sRMMajorVersion")
    private String majorVersion;

    @XmlElement(name = "sRMMinorVersion")
    private String minorVersion;

    @XmlElement(name = "sDBCharSet")
    private String databaseCharset;

    @XmlElement(name = "sClientCharSet")
    private String clientCharset;

    /**
     * Each getter returns null when its element was absent from the reply, since no defaults are
     * applied.
     */
    public @Nullable String getDatabaseCharset() {
        return databaseCharset;
    }

    public @Nullable String getClientCharset() {
        return clientCharset;
    }

    public @Nullable String getMajorVersion() {
        return majorVersion;
    }

    public @Nullable String getMinorVersion() {
        return minorVersion;
    }

}
