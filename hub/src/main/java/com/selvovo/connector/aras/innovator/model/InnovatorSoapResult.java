/*
 * Reads the Result element of a SOAP reply and takes its ids child as the id; getIdChecked throws
 * NullPointerException when that element was absent.
 */
package com.selvovo.connector.aras.innovator.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Result")
public class InnovatorSoapResult extends SoapBody {
    @XmlElement(name = "ids")
    @Nullable
    private String id;

    public String getIdChecked() {
        return checkNotNull(id);
    }
}
