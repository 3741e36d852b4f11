package com.selvovo.artifacts.rest.xml;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads XML bodies with JAXB.
 */
public class XmlDeserializer extends Deserializer {

	@Override
	protected <T> T deserializeContent(Class<T> type, Reader reader) throws IOException {
		try {
			// A new unmarshaller is created per call, since unmarshallers are not thread-safe
			// while the cached context is.
			Unmarshaller unmarshaller = JAXBContextProvider.newInstance(type).createUnmarshaller();
			// Unmarshalling against the declared type binds the root element even without
			// @XmlRootElement.
			return unmarshaller.unmarshal(new StreamSource(reader), type).getValue();
		} catch (JAXBException e) {
			// As an IOException, it is wrapped by deserialize into a ConnectorException.
			throw new IOException("Cannot read XML: " + e.getMessage(), e);
		}
	}

	@Override
	public List<String> getAcceptableContentTypes() {
		return ImmutableList.of("application/xml", "text/xml");
	}
}
