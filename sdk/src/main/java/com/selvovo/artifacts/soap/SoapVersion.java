package com.selvovo.artifacts.soap;

/**
 * The SOAP version of the envelope, which decides its namespace and how the action is sent.
 */
public enum SoapVersion {
	/** text/xml with a SOAPAction header */
	VERSION_1_1("http://schemas.xmlsoap.org/soap/envelope/", "text/xml"),
	/** application/soap+xml with the action as a content type parameter */
	VERSION_1_2("http://www.w3.org/2003/05/soap-envelope", "application/soap+xml");

	/**
	 * Namespace of the Envelope, Header and Body elements written by the serializer.
	 */
	private final String namespace;
	/**
	 * Sent as the request content type, with a UTF-8 charset added by the serializer.
	 */
	private final String mediaType;

	SoapVersion(String namespace, String mediaType) {
		this.namespace = namespace;
		this.mediaType = mediaType;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getMediaType() {
		return mediaType;
	}
}
