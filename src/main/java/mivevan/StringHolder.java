/*
 * Holds one mutable string in a public field; the constructor sets nothing.
 */
package mivevan;

final class StringHolder {

    public String text;

    StringHolder(LevelMenuCanvas lmc) {
    }
}
