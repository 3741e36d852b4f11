/*
 * Declares the settings a SharePoint repository is configured with: location, credentials,
 * deployment type, proxy and throttling settings, and a switch for legacy NTLM authentication. The
 * connector binds this class as its repository schema and attaches the deployment-type options to
 * DEPLOYMENT_TYPE.
 */
package com.selvovo.connector.microsoft.sharepoint;

import static com.selvovo.artifacts.spi.schema.Fields.newBooleanField;
import static com.selvovo.artifacts.spi.schema.Fields.newProxySettingsField;
import static com.selvovo.artifacts.spi.schema.Fields.newRepositoryLocationField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newThrottlingSettingsField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointListDeploymentTypeOptionsOperation;

import java.net.URI;

public class SharePointRepositorySchema extends DefineRepositorySchemaOperation {

    public static final Field<URI> LOCATION = newRepositoryLocationField().create();

    /**
     * Username and password map to the framework's generic repository credential fields and are
     * the only fields marked required here.
     */
    public static final Field<String> USERNAME = newStringField().mapsTo(RepositoryFields.USERNAME).required()
            .create();

    public static final Field<String> PASSWORD = newStringField().mapsTo(RepositoryFields.PASSWORD).required()
            .create();

    /**
     * Mapped to the options operation's own DEPLOYMENT_TYPE field; the chosen value keeps both its
     * value and its label.
     */
    public static final Field<ValueWithLabel> DEPLOYMENT_TYPE = newValueWithLabelField().mapsTo(
            SharePointListDeploymentTypeOptionsOperation.DEPLOYMENT_TYPE).description(
            "Deployment type of the Sharepoint instance").create();

    public static final Field<ProxySettings> PROXY_SETTINGS = newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = newThrottlingSettingsField().create();

    /**
     * Given an explicit identity, label and description instead of relying on the factory's
     * defaults; per its description, it applies only to on-premise repositories.
     */
    public static final Field<Boolean> ENABLE_NTLM_AUTHENTICATION = newBooleanField().identity(
            "enableNtlmAuthentication").label("Enable Legacy NTLM Authentication").description(
            "When enabled and connected to an on-premise repository, legacy NTLM authentication will be "
                    + "used. Examplesoft does not recommend using NTLM authentication because there are known "
                    + "security vulnerabilities with this protocol.").create();
}
