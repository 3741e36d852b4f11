/*
 * Unmarshals the QueryLinkClassesResponse body, mapping its result element to one LinkClassDefList
 * of link class definitions.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.LinkClassDefList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryLinkClassesResponse", namespace = "urn:rtmService")
public class QueryLinkClassesResponse extends SoapBody {
    @XmlElement(name = "result", required = true)
    private LinkClassDefList result;

    /**
     * Returns the LinkClassDefList as JAXB set it, with no copy; an omitted result element leaves
     * this null.
     */
    public LinkClassDefList getResult() {
        return result;
    }

}
