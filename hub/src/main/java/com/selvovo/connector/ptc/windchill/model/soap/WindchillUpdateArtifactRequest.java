/*
 * JAXB model of a Windchill Update request body that wraps work items under an objects element;
 * callers pair it with SOAP_ACTION.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Update", namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws")
public class WindchillUpdateArtifactRequest extends SoapBody {

    public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!Update";

    @XmlElementWrapper(name = "objects")
    @XmlElement(name = "item")
    private List<WindchillWorkItem> item;

    /**
     * Builds a one-element list, so a request made this way carries exactly one work item.
     */
    public WindchillUpdateArtifactRequest(WindchillWorkItem item) {
        this.item = new ArrayList<WindchillWorkItem>();
        this.item.add(item);
    }

    /**
     * Leaves the list null, so an instance built this way carries no items.
     */
    public WindchillUpdateArtifactRequest() {
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("item", this.item).toString();
    }
}
