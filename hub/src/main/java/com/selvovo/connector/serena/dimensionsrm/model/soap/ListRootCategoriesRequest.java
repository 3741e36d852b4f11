/*
 * Marks the ListRootCategories request, which sends the inherited session id and no category id at
 * all.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "ListRootCategories")
public class ListRootCategoriesRequest extends SdrmSessionRequest {
}
