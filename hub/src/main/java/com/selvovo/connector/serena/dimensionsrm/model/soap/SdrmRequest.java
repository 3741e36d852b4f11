/*
 * Abstract base for every request body here, adding a hook that lists further SdrmSessionHolder
 * objects inside a request.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

import org.eclipse.jdt.annotation.NonNull;

@XmlType
public abstract class SdrmRequest extends SoapBody {

    /**
     * The default returns an empty immutable list; only subclasses that override it can expose
     * nested holders to receive a session id.
     */
    @NonNull
    public List<SdrmSessionHolder> getChildSessionHolders() {
        return ImmutableList.of();
    }
}
