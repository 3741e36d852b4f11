package com.selvovo.artifacts.rest.xml;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.data.Serializer;

import java.io.StringWriter;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends the payload as XML (application/xml, UTF-8) marshalled by JAXB.
 */
public class XmlSerializer extends Serializer {

	@Override
	public HttpEntity serialize(Object data) {
		try {
			// The context is per runtime class of the payload.
			Marshaller marshaller = JAXBContextProvider.newInstance(data.getClass()).createMarshaller();
			// This sets the encoding named in the XML declaration. StringEntity then encodes the
			// text as UTF-8, so the two agree.
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			marshaller.marshal(data, writer);
			return new StringEntity(writer.toString(), ContentType.create("application/xml", "UTF-8"));
		} catch (JAXBException e) {
			throw new ConnectorException("Cannot write the request as XML: " + e.getMessage(), e);
		}
	}
}
