package com.selvovo.connector.clarizen;

/**
 * Stateless client handed out by {@link ClarizenPositionUpdateLockProvider}.
 */
class ClarizenClient {
}
