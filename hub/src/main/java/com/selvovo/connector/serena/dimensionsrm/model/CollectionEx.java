/*
 * XML type CollectionEx that adds no fields to Item; only its XML type name differs.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CollectionEx", namespace = "urn:rtmService")
public class CollectionEx extends Item {
}
