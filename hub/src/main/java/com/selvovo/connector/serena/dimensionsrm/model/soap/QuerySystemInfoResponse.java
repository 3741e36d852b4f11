/*
 * Unmarshals the system information reply, bound to a root element named SystemInfoResult, whose
 * result element maps to one SystemInfo.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SystemInfoResult", namespace = "urn:rtmService")
public class QuerySystemInfoResponse extends SoapBody {
    @XmlElement(name = "result")
    private SystemInfo systemInfo;

    /**
     * Null when the reply has no result element.
     */
    public @Nullable SystemInfo getSystemInfo() {
        return systemInfo;
    }

}
