package com.selvovo.connector.ptc.windchill.model.soap;

import javax.xml.bind.annotation.XmlElement;

/**
 * Class modeled to deserialize Windchill workitem Properties from Windchill query soap response.
 */
public class WindchillWorkItemProperty {

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "value")
    private String value;

    /**
     * Builds a name/value pair for outgoing requests.
     */
    public WindchillWorkItemProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public WindchillWorkItemProperty() {
        // default constructor for Jaxb deserialization
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
