/*
 * Unmarshals the QueryClassesExResponse body, mapping its result element to one ClassDefExList
 * describing the returned class definitions.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.ClassDefExList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryClassesExResponse", namespace = "urn:rtmService")
public class QueryClassesExResponse extends SoapBody {
    @XmlElement(name = "result", required = true)
    private ClassDefExList result;

    /**
     * Returns the ClassDefExList as JAXB set it, with no copy; an omitted result element leaves
     * this null.
     */
    public ClassDefExList getResult() {
        return result;
    }

}
