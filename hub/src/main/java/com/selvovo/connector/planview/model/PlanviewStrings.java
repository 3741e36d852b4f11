/*
 * JAXB binding for an array of strings in the serialization arrays namespace.
 */
package com.selvovo.connector.planview.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfstring", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", propOrder = { "string" })
public class PlanviewStrings {

    @XmlElement(nillable = true, namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
    private List<String> string;

    // Creates the list on first access, so a missing element gives an empty mutable list rather
    // than null, and callers can add strings to it.
    public List<String> getList() {
        if (string == null) {
            string = new ArrayList<String>();
        }
        return string;
    }

}
