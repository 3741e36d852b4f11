/*
 * Builds the body of the Statusing UpdateStatus request, whose change element carries a whole
 * ChangeXml document marshalled into a string. The string stays null until setChangeXml runs.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.xml.JAXBContextProvider;
import com.selvovo.artifacts.soap.SoapBody;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The change XML is sent as a serialized string in the changexml element.
 */
@XmlRootElement(name = "UpdateStatus", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "xml" })
public class UpdateStatusRequest extends SoapBody {
    // SOAP action URI for this operation.
    public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/UpdateStatus";
    @XmlElement(name = "changexml", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
    private String xml;

    public void setChangeXml(ChangeXml changeXml) {
        this.xml = toXml(changeXml);
    }

    private String toXml(ChangeXml changeXml) {
        try {
            final JAXBContext context = createContext(changeXml);
            Marshaller marshaller = context.createMarshaller();
            // Fragment mode leaves out the XML declaration, so the string can sit inside the outer
            // envelope as text.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            Writer w = new StringWriter();
            marshaller.marshal(changeXml, w);
            return w.toString();
        } catch (JAXBException e) {
            throw new ConnectorException("Failed to serialize ChangeXml", e);
        }
    }

    // Builds the context from the object's runtime class; it is protected so subclasses can supply
    // a different one.
    protected JAXBContext createContext(Object data) throws JAXBException {
        return JAXBContextProvider.newInstance(data.getClass());
    }
}
