/*
 * JAXB model of a Windchill QueryResponse body that binds each returned item as a plain
 * WindchillWorkItem; WindchillProductQueryResponse maps the same element to product items instead.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Class modeled to deserialize Windchill's QueryResponse soap response into work items.
 */
@XmlRootElement(name = "QueryResponse", namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws")
public class WindchillQueryResponse extends SoapBody {

    @XmlElementWrapper(name = "return")
    @XmlElement(name = "item")
    private @Nullable List<WindchillWorkItem> workItems;

    public @NonNull List<WindchillWorkItem> getWorkItems() {
        // A null list, as when the return wrapper is absent, yields an empty immutable list;
        // otherwise an immutable copy is returned.
        return workItems == null ? ImmutableList.of() : ImmutableList.copyOf(workItems);
    }

}
