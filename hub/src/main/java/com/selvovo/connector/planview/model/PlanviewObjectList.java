/*
 * JAXB binding for a serialized array of elements of any type, read and written directly through
 * its one field.
 */
package com.selvovo.connector.planview.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfanyType", propOrder = { "anyType" })
public class PlanviewObjectList {

    @XmlElement(namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", nillable = true)
    private List<Object> anyType;

    // Creates the list on first access, so callers get an empty mutable list instead of null when
    // no elements were unmarshalled.
    public List<Object> getList() {
        if (anyType == null) {
            anyType = new ArrayList<Object>();
        }
        return anyType;
    }
}
