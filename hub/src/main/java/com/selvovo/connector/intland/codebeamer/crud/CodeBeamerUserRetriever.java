/*
 * Fetches one CodeBeamer user by issuing a GET with the given ID used directly as the request
 * path.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerUser;

class CodeBeamerUserRetriever {

    CodeBeamerUser getUser(RestClient restClient, String personId) {
        return restClient.doGet(personId, CodeBeamerUser.class);
    }
}
