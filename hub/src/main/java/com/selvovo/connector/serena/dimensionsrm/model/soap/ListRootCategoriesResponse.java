/*
 * Unmarshals the ListRootCategoriesResponse body, collecting each item element inside the result
 * wrapper into a list of Item, the same layout ListCategoriesResponse reads.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.Item;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "ListRootCategoriesResponse")
public class ListRootCategoriesResponse extends SoapBody {
    @XmlElementWrapper(name = "result")
    @XmlElement(name = "item")
    private List<Item> categories;

    /**
     * Returns the JAXB-filled list directly; when the result wrapper is missing it returns null
     * rather than an empty list.
     */
    public List<Item> getCategories() {
        return categories;
    }

}
