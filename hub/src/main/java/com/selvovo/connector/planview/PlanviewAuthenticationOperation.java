/*
 * Logs in to the remote SOAP service and stores the returned certificate as authentication state
 * under the LoginCert key. The framework-facing authenticate() delegates to a static helper. The
 * helper builds a login request from the repository, calls the login service and fails when no
 * certificate comes back.
 */
package com.selvovo.connector.planview;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.planview.model.login.PlanviewLoginRequest;
import com.selvovo.connector.planview.model.login.PlanviewLoginResponse;

import javax.inject.Inject;

public class PlanviewAuthenticationOperation extends AuthenticationOperation {

    public static final String COOKIE_KEY = "LoginCert";
    /**
     * Key under which authenticate() stores the login certificate.
     */
    public static final AuthenticationStateKey<String> COOKIE_AUTH_STATE_KEY = AuthenticationStateKey
            .createStringKey(COOKIE_KEY);

    @Inject
    private SoapClient client;

    @Inject
    private ArtifactRepository repository;

    @Override
    protected void authenticate() throws AuthenticationFailedException {
        String loginCert = authenticate(client, repository);
        addAuthenticationState(COOKIE_AUTH_STATE_KEY, loginCert);
    }

    /**
     * Static, and given its client and repository as arguments, so it needs no instance state.
     */
    static String authenticate(SoapClient client, ArtifactRepository repository) {
        PlanviewLoginRequest payload = new PlanviewLoginRequest(repository);
        SoapResponse<PlanviewLoginResponse> response = client
                .createCall("LoginService.svc")
                .soapAction("http://schemas.planview.com/PVE/Core/2008/05/20/ILoginService/Login")
                .execute(PlanviewLoginResponse.class, payload);
        // A null result and an empty result both become null here, so either one throws
        // AuthenticationFailedException.
        String loginCert = Strings.emptyToNull(response.getBody().getResult());
        if (loginCert == null) {
            throw new AuthenticationFailedException();
        }

        return loginCert;
    }
}
