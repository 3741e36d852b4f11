/*
 * Holds shared constants: the SOAP service namespaces, the session id key, string-typed field
 * property keys and an HTML markup media type. The private constructor keeps the class from being
 * instantiated.
 */
package com.selvovo.connector.serena.dimensionsrm;

import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

public class SdrmConstants {

    public static final String NS_RTM_SERVICE = "urn:rtmService";
    public static final String NS_RTM_ADMIN_SERVICE = "urn:rtmAdminService";

    public static final String SESSION_ID = "sessionId";

    public static final FieldPropertyKey<String> ATTRIBUTE_CLASS_NAME = FieldPropertyKey.stringProperty("className");
    
    public static final FieldPropertyKey<String> PROPERTY_SERENA_DATE_FORMAT = FieldPropertyKey.stringProperty("serena-date-format");

    /**
     * HTML text registered as its own markup language, labelled "SDRM HTML".
     */
    public static final MediaType SDRM_HTML_MARKUP = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
            "SDRM HTML");

    private SdrmConstants() {
    }
}
