/*
 * Option with a card-type flag; LeanKitBoard.getCardTypes keeps only entries where the flag is
 * true.
 */
package com.selvovo.connector.leankit.model;

public class LeanKitCardType extends LeanKitOption {

    private boolean isCardType;

    public boolean isCardType() {
        return isCardType;
    }
}
