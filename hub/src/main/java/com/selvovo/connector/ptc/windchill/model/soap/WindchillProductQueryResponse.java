/*
 * JAXB model of a Windchill QueryResponse body whose items bind as WindchillProductItem, so
 * product results can become options; it maps the same root element as WindchillQueryResponse,
 * only with a different item type.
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
 * Class modeled to deserialize Windchill's QueryResponse soap response into product items.
 */
@XmlRootElement(name = "QueryResponse", namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws")
public class WindchillProductQueryResponse extends SoapBody {

    @XmlElementWrapper(name = "return")
    @XmlElement(name = "item")
    private @Nullable List<WindchillProductItem> workItems;

    public @NonNull List<WindchillProductItem> getWorkItems() {
        // When the return wrapper is absent the list stays null and this yields an empty list;
        // otherwise callers get an immutable copy.
        return workItems == null ? ImmutableList.of() : ImmutableList.copyOf(workItems);
    }

}
