/*
 * Empty client type with no state, handed out by JamaProjectLock.
 */
package com.selvovo.connector.jama;

@SuppressWarnings("restriction")
class JamaClient {
}
