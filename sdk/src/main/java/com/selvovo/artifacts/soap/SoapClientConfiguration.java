package com.selvovo.artifacts.soap;

import com.selvovo.artifacts.rest.RestClientConfiguration;

import java.net.URI;

/**
 * How a {@link SoapClient} talks to a server: the HTTP settings of a REST client configuration plus the SOAP
 * version and the SOAP processors. Connectors' configurators adjust it before the client is created.
 */
public class SoapClientConfiguration extends RestClientConfiguration {

	/**
	 * The defaults are SOAP 1.1, a request processor that adds no headers, and a response
	 * processor that treats only faults as failures.
	 */
	private SoapVersion soapVersion = SoapVersion.VERSION_1_1;
	private SoapRequestProcessor soapRequestProcessor = new SoapRequestProcessor(new SoapSerializer());
	private SoapResponseProcessor soapResponseProcessor = new SoapResponseProcessor();

	public SoapClientConfiguration(URI location) {
		super(location);
	}

	public SoapVersion getSoapVersion() {
		return soapVersion;
	}

	/**
	 * Setters return this so a configurator can chain them. They take effect only for clients
	 * created afterwards.
	 */
	public SoapClientConfiguration setSoapVersion(SoapVersion soapVersion) {
		this.soapVersion = soapVersion;
		return this;
	}

	public SoapRequestProcessor getSoapRequestProcessor() {
		return soapRequestProcessor;
	}

	public SoapClientConfiguration setRequestProcessor(SoapRequestProcessor requestProcessor) {
		this.soapRequestProcessor = requestProcessor;
		return this;
	}

	public SoapResponseProcessor getSoapResponseProcessor() {
		return soapResponseProcessor;
	}

	public SoapClientConfiguration setResponseProcessor(SoapResponseProcessor responseProcessor) {
		this.soapResponseProcessor = responseProcessor;
		return this;
	}
}
