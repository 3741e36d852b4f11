/*
 * Unmarshals the ListCategoriesResponse body, collecting each item element inside the result
 * wrapper into a list of Item.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.Item;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "ListCategoriesResponse")
public class ListCategoriesResponse extends SoapBody {
    @XmlElementWrapper(name = "result")
    @XmlElement(name = "item")
    private List<Item> categories;

    /**
     * Returns the list JAXB filled in, with no copy; if the result wrapper was absent the field
     * stays unset and this returns null.
     */
    public List<Item> getCategories() {
        return categories;
    }

}
