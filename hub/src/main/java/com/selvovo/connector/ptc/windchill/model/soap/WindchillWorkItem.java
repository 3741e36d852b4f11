/*
 * JAXB model of a Windchill work item: ufid, type identifier and a list of name/value properties,
 * shared by query responses and update requests. It derives a three-segment local id from the ufid
 * and a name-keyed map of the properties, which WindchillProductItem reads.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Class modeled to (de)serialize a Windchill work item in Windchill soap messages.
 */
public class WindchillWorkItem {

    @XmlElement(name = "ufid")
    private String ufid;

    @XmlElement(name = "typeIdentifier")
    private String type;

    @XmlElementWrapper(name = "properties")
    @XmlElement(name = "item")
    private @Nullable List<WindchillWorkItemProperty> properties;

    public WindchillWorkItem(String type, List<WindchillWorkItemProperty> properties, String ufid) {
        this(type, properties);
        this.ufid = ufid;
    }

    public WindchillWorkItem(String type, List<WindchillWorkItemProperty> properties) {
        this.type = type;
        this.properties = properties;
    }

    public WindchillWorkItem() {
        // for jaxb
    }

    public @NonNull List<WindchillWorkItemProperty> getProperties() {
        // Null properties, as when the properties wrapper is absent, read as an empty list;
        // Guava's copyOf throws if the list holds a null element.
        return properties == null ? ImmutableList.of() : ImmutableList.copyOf(properties);
    }

    public String getType() {
        return type;
    }

    public String getUfid() {
        return this.ufid;
    }

    public String getLocalId() {
        return convertUfidToLocalId(ufid);
    }

    /**
     * Keeps the first three colon segments, so "a:b:c:d:e" becomes "a:b:c"; fewer than three
     * segments throws IllegalStateException, and a null ufid fails on split.
     */
    public static String convertUfidToLocalId(String ufid) {
        String[] idFragments = ufid.split(":");
        Preconditions.checkState(idFragments.length >= 3, "Expected at least 3 colon-delimited segments in UFID %s",
                ufid);
        return idFragments[0] + ":" + idFragments[1] + ":" + idFragments[2];
    }

    /**
     * Builds a fresh mutable HashMap on each call; a repeated property name keeps its last value,
     * and null values are stored as null.
     */
    public Map<String, String> getPropertiesAsMap() {
        Map<String, String> propertyMap = new HashMap<>();
        for (WindchillWorkItemProperty property : getProperties()) {
            propertyMap.put(property.getName(), property.getValue());
        }
        return propertyMap;
    }

}
