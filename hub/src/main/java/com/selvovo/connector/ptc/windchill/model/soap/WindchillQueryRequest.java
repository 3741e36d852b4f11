/*
 * JAXB model of a Windchill Query request body: a type identifier, a criteria string, an optional
 * container ufid and a fixed list of property names wanted back. Callers send it together with
 * SOAP_ACTION, as the product options operation does.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class modeled to serialize Windchill's Query Request soap message
 */
@XmlRootElement(name = "Query", namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws")
public class WindchillQueryRequest extends SoapBody {
    /**
     * SOAP action value that callers pair with this body when executing the call.
     */
    public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!Query";
    @XmlElement(name = "typeIdentifier")
    private String typeIdentifier;
    @XmlElement(name = "criteria")
    private String criteria;
    @XmlElement(name = "containerUfid")
    private String container;
    @XmlElementWrapper(name = "propertyNames")
    @XmlElement(name = "item")
    private static final List<String> PROPERTY_NAMES = Arrays.asList("name", "number", "thePersistInfo.modifyStamp",
            "checkoutInfo.state", "containerInfo.defaultCabinetRef");

    /**
     * Leaves the container null, so the query is not scoped to any container.
     */
    public WindchillQueryRequest(String typeIdentifier, String criteria) {
        this.typeIdentifier = typeIdentifier;
        this.criteria = criteria;
    }

    public WindchillQueryRequest(String typeIdentifier, ValueWithLabel container) {
        this.typeIdentifier = typeIdentifier;
        // Container-scoped queries always use the fixed criteria "name = *" and send only the
        // container's id as containerUfid.
        this.criteria = "name = *";
        this.container = container.getId();
    }

    public WindchillQueryRequest() {
    }

    @Override
    public String toString() {
        // Includes the shared property-name list next to the per-request fields.
        return MoreObjects.toStringHelper(this).add("typeIdentifier", typeIdentifier).add("criteria", criteria)
                .add("container", container).add("propertyNames", PROPERTY_NAMES).toString();
    }

}
