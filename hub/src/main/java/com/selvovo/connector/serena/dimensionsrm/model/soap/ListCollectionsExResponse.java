/*
 * Unmarshals the ListCollectionsExResponse body, mapping its result element to a single
 * CollectionExList that holds the returned collections data.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.CollectionExList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ListCollectionsExResponse", namespace = "urn:rtmService")
public class ListCollectionsExResponse extends SoapBody {
    @XmlElement(name = "result", required = true)
    private CollectionExList result;

    /**
     * Returns the field exactly as JAXB set it; there is no copy and no null check, so an omitted
     * result element yields null.
     */
    public CollectionExList getResult() {
        return result;
    }
}
