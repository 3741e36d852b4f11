/*
 * JAXB root element typeIdentifiers holding a list of type id strings, each marshalled as an items
 * element inside an item wrapper.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "typeIdentifiers")
public class WindchillTypeIdentifiers {

    @XmlElementWrapper(name = "item")
    @XmlElement(name = "items")
    private List<String> items;

    public WindchillTypeIdentifiers(List<String> typeIds) {
        super();
        this.items = typeIds;
    }

    /**
     * Starts with an empty mutable list rather than null.
     */
    public WindchillTypeIdentifiers() {
        super();
        this.items = new ArrayList<>();
    }

}
