/*
 * Reads the current user's default vault from Innovator and stores its id and an OData base URL as
 * repository state. retrieveRepositoryState fetches the User whose login_name equals the
 * repository username, with default_vault expanded. It then stores each of the two values only if
 * the vault map contains it. If no user matches or the user has no vault map, nothing is stored.
 */
package com.selvovo.connector.aras.innovator.repository;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Fetches Innovator repository state (vault id and vault base url)
 */
public class InnovatorRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

    public static final RepositoryStateKey<String> VAULT_URL = RepositoryStateKey.createStringKey("vaultUrl");
    public static final RepositoryStateKey<String> VAULT_ID = RepositoryStateKey.createStringKey("vaultId");

    @Inject
    private RestClient restClient;

    @Inject
    private ArtifactRepository repository;

    @Override
    protected void retrieveRepositoryState() {

        Map<String, String> vault = retrieveVaultFromUser();
        if (vault != null) {
            storeVaultIdIfValid(vault);
            storeVaultUrlIfValid(vault);
        }
    }

    @Nullable
    private Map<String, String> retrieveVaultFromUser() {
        InnovatorResponse response = restClient
            .createGet("/User?$filter=login_name+eq+'{username}'&$expand=default_vault", repository.getUsername())
            .execute(InnovatorResponse.class)
            .getPayload();
        // Only the first matching user is used; an empty result leaves the state untouched.
        InnovatorItem user = response.getFirstValue();
        if (user != null) {
            return user.getAttributeAsMap("default_vault");
        } else {
            return null;
        }
    }

    private void storeVaultIdIfValid(Map<String, String> vault) {
        String vaultId = vault.get("id");
        if (vaultId != null) {
            storeValue(VAULT_ID, vaultId);
        }
    }

    private void storeVaultUrlIfValid(Map<String, String> vault) {
        String vaultUrl = vault.get("vault_url");
        if (vaultUrl != null) {
            storeVaultUrl(vaultUrl);
        }
    }

    private void storeVaultUrl(String vaultUrl) {
        int dirPathEnd = vaultUrl.lastIndexOf('/');
        String vaultBasePath = vaultUrl.substring(0, dirPathEnd);
        storeValue(VAULT_URL, vaultBasePath + "/odata");
    }
}
