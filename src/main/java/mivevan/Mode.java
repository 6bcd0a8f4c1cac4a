package mivevan;

/**
 * A State object.
 */
public final class Mode {
    
    /**
     * Initialize the enumerator.
     */
    private Mode(int enumValue) {
         // The constructor is private, so the five constants are the only instances and can be
         // compared with ==.
         value = enumValue;
    }
    
    /**
     *  Enumeration value.
     */
    private final int value;
    
    
    /**
     *  State 0.
     */
    public static final Mode STATE_0 = new Mode( 0 );
    /**
     *  State 1
     */
    public static final Mode STATE_1 = new Mode( 1 );
    /**
     *  State 2
     */
    public static final Mode STATE_2 = new Mode( 2 );
    /**
     *  State 3
     */
    public static final Mode STATE_3 = new Mode( 3 );
    /**
     *  State 4
     */
    public static final Mode STATE_4 = new Mode( 4 );    
    
     
    /**
     *  Get the value of this enumeration.
     */
    public final int getValue() {
        return value;
    }
}
