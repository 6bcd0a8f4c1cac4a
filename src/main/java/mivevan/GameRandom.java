/*
 * A java.util.Random subclass built with the default no-argument seeding.
 */
package mivevan;

import java.util.Random;

final class GameRandom extends Random {

    public GameRandom() {
        super();
    }
}
