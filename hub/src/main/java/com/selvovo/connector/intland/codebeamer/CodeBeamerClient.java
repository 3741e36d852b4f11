/*
 * Empty package-private class that declares no fields, methods or behaviour.
 */
package com.selvovo.connector.intland.codebeamer;

class CodeBeamerClient {
}
