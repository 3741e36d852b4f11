/*
 * Unmarshals the ListObjectLinksResponse body, whose element is named results, not result as in
 * the other responses, into one LinkList.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.LinkList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ListObjectLinksResponse", namespace = "urn:rtmService")
public class ListObjectLinksResponse extends SoapBody {

    @XmlElement(name = "results", required = true)
    private LinkList results;

    /**
     * Returns the unmarshalled LinkList as is, with no copy and no null check.
     */
    public LinkList getResults() {
        return results;
    }
}
