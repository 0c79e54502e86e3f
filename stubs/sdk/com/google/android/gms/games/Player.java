// Stand-in for a Google Play Games player (not the project's own code): the player of the Google
// sign-in stand-in's local account.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getTitle() {
        return "";
    }
}
