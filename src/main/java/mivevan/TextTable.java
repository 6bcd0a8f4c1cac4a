package mivevan;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Text table is a key value table read from a resource.
 * Each entry starts with #, the key ends at a colon or line end
 * and the value runs up to the next #. Newlines are removed from
 * values and values are trimmed. Keys are converted to lower case and trimmed.
 */
public final class TextTable {

    private Vector keys = new Vector();
    private Vector values = new Vector();

    /**
     * Create a new text table.
     * @param filename Name of the file to read into this text table.
     */
    public TextTable(String filename) {
        DataInputStream dis =null;
        try {
            byte c;
            dis = new DataInputStream(getClass().getResourceAsStream(filename));
            /* Read the rows. */
            c = (byte)dis.read();
            while (c != -1) {
                String key = "";
                String value = "";
                /* Skip to the start of the next entry. */
                while (c != -1 && c != '#') c = (byte)dis.read();
                /* Read key and read value. */
                while ((c= (byte)dis.read()) != -1  &&  c != ':' && c!= '\n'&&  c!= '#') key += (char) c;
                // An entry with an empty key is skipped along with its value.
                if (key.trim().length() > 0) {
                    // Skips the byte that ended the key.
                    c = (byte)dis.read();
                    while (c!= -1 && c != '#') { if (c!= '\n')value += (char) c; c = (byte)dis.read(); }
                    // keys and values stay index-aligned. With duplicate keys both are kept, and
                    // lookup finds the first.
                    keys.addElement(key.toLowerCase().trim());
                    values.addElement(value.trim());
                }
                /* Read next row. */
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            try {
                dis.close(); 
            } catch (Exception e) {
            }
        }        
    }
    /**
     * Find the value matching a key from the text table.
     * @param key The key to search for in the text table.
     * @return The value associated with this key or null if not found.
     */
    public final String lookup(String key) {        
        try {
            // A missing key gives indexOf -1, elementAt throws, and null is returned. Only the
            // argument's case is folded, not its spaces.
            return (String)values.elementAt(keys.indexOf(key.toLowerCase()));
        } catch (Exception e) {
            return null;
        }
    }
}
