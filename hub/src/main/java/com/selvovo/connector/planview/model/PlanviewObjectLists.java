/*
 * JAXB binding for a nested array, where each ArrayOfanyType child element is unmarshalled into
 * one PlanviewObjectList.
 */
package com.selvovo.connector.planview.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfArrayOfanyType", propOrder = { "arrayOfanyType" })
public class PlanviewObjectLists {

    @XmlElement(name = "ArrayOfanyType", namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", nillable = true)
    private List<PlanviewObjectList> arrayOfanyType;

    // Lazily creates the list, so an absent or empty element yields an empty mutable list instead
    // of null, and callers can add to it directly.
    public List<PlanviewObjectList> getLists() {
        if (arrayOfanyType == null) {
            arrayOfanyType = new ArrayList<PlanviewObjectList>();
        }
        return arrayOfanyType;
    }
}
