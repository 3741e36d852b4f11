/*
 * Configures the SOAP client used for PPM Pro. It enables preemptive basic authentication, selects
 * SOAP 1.2 and sets the service endpoint path. It also installs this connector's request
 * processor, which sets headers, and its response processor, which maps error messages to
 * exceptions.
 */
package com.selvovo.connector.planview.ppmpro.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.soap.SoapSerializer;
import com.selvovo.artifacts.soap.SoapVersion;
import com.selvovo.artifacts.spi.Configurator;

public class PpmProSoapClientConfigurator extends Configurator<SoapClientConfiguration> {

    /* SOAP namespaces */
    public static final String SOAP_NAMESPACE_SERVICES = "http://services";

    public static final String SOAP_NAMESPACE_OBJECTS_SERVICES = "http://objects.services/xsd";

    @Override
    public void configure(SoapClientConfiguration configurable) {
        configurable.enablePreemptiveBasicAuthentication();
        configurable.setSoapVersion(SoapVersion.VERSION_1_2);
        configurable.setBasePath("/services/MainService.MainServiceHttpsSoap12Endpoint/");
        // Each configure call creates a new serializer and processor instances for that
        // configuration.
        configurable.setRequestProcessor(new PpmProRequestProcessor(new SoapSerializer()));
        configurable.setResponseProcessor(new PpmProResponseProcessor());

    }

}
