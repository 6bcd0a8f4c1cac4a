/*
 * Renders text from strip images in which glyphs sit side by side, with one width table per font
 * size. Static initialization fills the width tables. init() turns each table into running-sum
 * offsets and loads the strips, and drawText needs both of these. charWidth and stringWidth use
 * the widths alone, so they work before init(). drawText maps fontSize to a width table, an offset
 * table and an image, clips to each glyph's cell and advances x by that glyph's width; all state
 * is static and shared.
 */
package mivevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    // Horizontal position of each glyph inside its strip image, built from the width tables in init()
    private static short[] symbolOffsets4;
    private static short[] symbolOffsets3;
    private static short[] symbolOffsets2;
    private static short[] symbolOffsets1;
    private static short[] upperOffsets;
    private static short[] digitOffsets2;
    private static short[] digitOffsets1;
    /**
     * Glyph widths in pixels. The two digit tables are indexed by c - '0' and cover '0' to 'Z',
     * with zero width for the seven characters ':' through '@'. upperWidths is indexed by c - 'A'
     * for 'A' to 'Z', and the four symbol tables by c - '!' for '!' to '~'.
     */
    private static byte[] digitWidths1;
    private static byte[] digitWidths2;
    private static byte[] upperWidths;
    private static byte[] symbolWidths4;
    private static byte[] symbolWidths3;
    private static byte[] symbolWidths2;
    private static byte[] symbolWidths1;
    /**
     * Strip images for the symbol sizes (images1) and for the letter and digit sizes (images2);
     * init() fills only slot 2 of each.
     */
    private static Image[] images1;
    private static Image[] images2;
    /**
     * Advances for space and tab. No strip holds a glyph for them, so drawText only moves x.
     */
    private static int spaceWidth;
    private static int tabWidth;

    static {
        BitmapFont.digitWidths1 = new byte[] { 11, 6, 11, 11, 11, 11, 12, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 12, 12, 11, 11, 12, 10, 12, 11, 5, 9, 12, 10, 16, 12, 11, 11, 13, 12, 11, 9, 12, 12, 16, 10, 13, 10 };
        BitmapFont.digitWidths2 = new byte[] { 15, 8, 16, 16, 16, 15, 16, 15, 16, 16, 0, 0, 0, 0, 0, 0, 0, 17, 16, 15, 16, 16, 15, 16, 16, 7, 13, 16, 14, 22, 17, 16, 16, 17, 17, 16, 13, 16, 17, 23, 14, 17, 14 };
        BitmapFont.upperWidths = new byte[] { 18, 15, 14, 18, 13, 13, 17, 15, 9, 13, 15, 12, 19, 19, 17, 14, 18, 13, 13, 14, 16, 18, 24, 16, 16, 18 };
        BitmapFont.symbolWidths4 = new byte[] { 4, 8, 9, 9, 16, 12, 4, 5, 5, 6, 9, 4, 5, 4, 5, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 6, 9, 9, 9, 10, 16, 11, 12, 12, 12, 11, 10, 12, 12, 4, 9, 12, 10, 13, 12, 12, 11, 12, 12, 11, 10, 12, 12, 15, 11, 11, 9, 5, 5, 5, 9, 10, 5, 9, 10, 9, 10, 9, 6, 10, 10, 3, 4, 9, 4, 14, 10, 10, 10, 10, 7, 9, 5, 10, 9, 13, 9, 9, 9, 6, 4, 6, 9 };
        BitmapFont.symbolWidths3 = new byte[] { 4, 7, 8, 8, 10, 10, 3, 5, 5, 5, 8, 4, 5, 4, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 4, 8, 8, 8, 9, 14, 9, 10, 10, 10, 9, 9, 11, 10, 4, 8, 10, 8, 13, 10, 11, 9, 11, 10, 9, 8, 10, 9, 13, 9, 10, 9, 5, 5, 5, 8, 9, 5, 8, 9, 8, 9, 9, 5, 9, 9, 4, 4, 8, 4, 12, 9, 9, 9, 9, 7, 8, 5, 9, 9, 11, 8, 7, 7, 5, 3, 5, 8 };
        BitmapFont.symbolWidths2 = new byte[] { 3, 6, 8, 6, 9, 9, 3, 4, 5, 4, 7, 3, 4, 4, 4, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 3, 3, 7, 7, 7, 7, 12, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 12, 8, 9, 7, 4, 4, 4, 7, 8, 4, 7, 7, 7, 7, 7, 5, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 6, 2, 6, 7 };
        BitmapFont.symbolWidths1 = new byte[] { 3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 6, 3, 3, 2, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 6, 11, 8, 6, 6, 6, 6, 5, 7, 6, 2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6, 6, 6, 8, 9, 7, 6, 5, 3, 4, 3, 5, 7, 3, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 7, 10, 6, 6, 5, 4, 3, 5, 8 };
        BitmapFont.spaceWidth = 4;
        BitmapFont.tabWidth = 8;
    }
    
    /**
     * Must run before drawText, which reads the offset tables and images created here. Each offset
     * is the sum of all earlier widths in its table, so offset[i] is the left edge of glyph i in
     * its strip. For symbolWidths1, which starts 3, 5, 7, the offsets start 0, 3, 8, 15.
     */
    public static void init() {
        BitmapFont.symbolOffsets4 = new short[BitmapFont.symbolWidths4.length];
        BitmapFont.digitOffsets2 = new short[BitmapFont.digitWidths2.length];
        BitmapFont.symbolOffsets2 = new short[BitmapFont.symbolWidths2.length];
        BitmapFont.symbolOffsets1 = new short[BitmapFont.symbolWidths1.length];
        BitmapFont.upperOffsets = new short[BitmapFont.upperWidths.length];
        BitmapFont.digitOffsets1 = new short[BitmapFont.digitWidths1.length];
        BitmapFont.symbolOffsets3 = new short[BitmapFont.symbolWidths3.length];
        // The first glyph of every strip starts at column 0, and each loop below builds on this
        // entry.
        BitmapFont.symbolOffsets4[0] = 0;
        BitmapFont.digitOffsets2[0] = 0;
        BitmapFont.symbolOffsets2[0] = 0;
        BitmapFont.symbolOffsets1[0] = 0;
        BitmapFont.upperOffsets[0] = 0;
        BitmapFont.digitOffsets1[0] = 0;
        BitmapFont.symbolOffsets3[0] = 0;
        // Sums are stored as short, so they hold only while a strip's total width stays within the
        // short range.
        try {
            for (int i = 1; i < BitmapFont.symbolWidths4.length; ++i) {
                BitmapFont.symbolOffsets4[i] = (short)(BitmapFont.symbolOffsets4[i - 1] + BitmapFont.symbolWidths4[i - 1]);
            }
            for (int i = 1; i < BitmapFont.symbolWidths3.length; ++i) {
                BitmapFont.symbolOffsets3[i] = (short)(BitmapFont.symbolOffsets3[i - 1] + BitmapFont.symbolWidths3[i - 1]);
            }
            for (int i = 1; i < BitmapFont.symbolWidths2.length; ++i) {
                BitmapFont.symbolOffsets2[i] = (short)(BitmapFont.symbolOffsets2[i - 1] + BitmapFont.symbolWidths2[i - 1]);
            }
            for (int i = 1; i < BitmapFont.symbolWidths1.length; ++i) {
                BitmapFont.symbolOffsets1[i] = (short)(BitmapFont.symbolOffsets1[i - 1] + BitmapFont.symbolWidths1[i - 1]);
            }
            for (int i = 1; i < BitmapFont.upperWidths.length; ++i) {
                BitmapFont.upperOffsets[i] = (short)(BitmapFont.upperOffsets[i - 1] + BitmapFont.upperWidths[i - 1]);
            }
            for (int i = 1; i < BitmapFont.digitWidths2.length; ++i) {
                BitmapFont.digitOffsets2[i] = (short)(BitmapFont.digitOffsets2[i - 1] + BitmapFont.digitWidths2[i - 1]);
            }
            for (int i = 1; i < BitmapFont.digitWidths1.length; ++i) {
                BitmapFont.digitOffsets1[i] = (short)(BitmapFont.digitOffsets1[i - 1] + BitmapFont.digitWidths1[i - 1]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failed load is printed and leaves the slot null. The second image still loads
            // because it has its own try.
            BitmapFont.images1 = new Image[6];
            BitmapFont.images1[2] = Image.createImage("/w1.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BitmapFont.images2 = new Image[6];
            BitmapFont.images2[2] = Image.createImage("/g1.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns one character's advance at the given size. Characters from '!' to '~' are looked up
     * in the table chosen by fontSize, space and tab get fixed widths, and anything else returns
     * 0, as does a fontSize with no case. The index is c minus the table's first character, so for
     * sizes 18, 20 and 22 the character must lie in '0' to 'Z' or 'A' to 'Z'.
     */
    static int charWidth(final char c, final int fontSize) {
        if (c > ' ' && c < '\u007f') {
            switch (fontSize) {
                case 22: {
                    // Example: '7' gives index 7 and width 10, and 'A' gives index 17 and width
                    // 12.
                    return BitmapFont.digitWidths1[c - '0'];
                }
                case 20: {
                    return BitmapFont.digitWidths2[c - '0'];
                }
                case 18: {
                    return BitmapFont.upperWidths[c - 'A'];
                }
                case 16: {
                    return BitmapFont.symbolWidths4[c - '!'];
                }
                case 14: {
                    return BitmapFont.symbolWidths3[c - '!'];
                }
                case 12: {
                    return BitmapFont.symbolWidths2[c - '!'];
                }
                case 9: {
                    return ((byte[])null)[c - 'A'];
                }
                case 10: {
                    return BitmapFont.symbolWidths1[c - '!'];
                }
            }
        }
        else {
            // DEL, characters above it and control characters other than tab fall through to 0.
            if (c == ' ') {
                return BitmapFont.spaceWidth;
            }
            if (c == '\t') {
                return BitmapFont.tabWidth;
            }
        }
        return 0;
    }
    
    /**
     * Sums charWidth over every character, so "AB" at size 18 gives 18 + 15 = 33 and an empty
     * string gives 0. For the same string and size this equals the distance drawText moves x.
     */
    static int stringWidth(final String s, final int fontSize) {
        int width = 0;
        for (int length = s.length(), i = 0; i < length; ++i) {
            width += charWidth(s.charAt(i), fontSize);
        }
        return width;
    }
    
    // Draws each glyph by clipping to its cell and shifting the strip image so the glyph lands at x
    static void drawText(final Graphics g, final String s, final int _x, final int _y, final int unused, final int fontSize, final int drawMode) {
        // x is the running pen position. Each glyph is placed at x, and x then advances by that
        // glyph's width whether or not anything was drawn.
        int x = _x;
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char c = s.charAt(i);
            int advance;
            // Space, tab and other characters outside '!' to '~' draw nothing and only advance by
            // charWidth.
            if (c > ' ' && c < '\u007f') {
                switch (fontSize) {
                    case 9: {
                        g.setClip(x, _y, ((byte[])null)[c - '!'], ((short[])null)[c - '!']);
                        g.drawImage(null, x - ((short[])null)[c - '!'], _y, Graphics.TOP | Graphics.LEFT);
                        advance = ((byte[])null)[c - '!'];
                        break;
                    }
                    case 10: {
                        // With drawMode 1 nothing is drawn, but x still advances by the glyph width
                        // and leaves a gap.
                        if (drawMode != 1) {
                            g.setClip(x, _y, BitmapFont.symbolWidths1[c - '!'], fontSize);
                            // The strip's top-left corner lands at (x - offset, _y). With offset 12 and width 9, the
                            // clip from x to x + 9 shows exactly strip columns 12 to 20.
                            g.drawImage(BitmapFont.images1[2], x - BitmapFont.symbolOffsets1[c - '!'], _y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.symbolWidths1[c - '!'];
                        break;
                    }
                    case 12: {
                        // With drawMode 3 only the clip is set and nothing is drawn, but x still
                        // advances.
                        if (drawMode == 3) {
                            g.setClip(x, _y, BitmapFont.symbolWidths2[c - '!'], fontSize);
                        }
                        else {
                            g.setClip(x, _y, BitmapFont.symbolWidths2[c - '!'], fontSize);
                            g.drawImage(BitmapFont.images1[2], x - BitmapFont.symbolOffsets2[c - '!'], _y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.symbolWidths2[c - '!'];
                        break;
                    }
                    // Sizes 14 and 16 ignore drawMode and always clip and draw.
                    case 14: {
                        g.setClip(x, _y, BitmapFont.symbolWidths3[c - '!'], fontSize);
                        g.drawImage(BitmapFont.images1[2], x - BitmapFont.symbolOffsets3[c - '!'], _y, Graphics.TOP | Graphics.LEFT);
                        advance = BitmapFont.symbolWidths3[c - '!'];
                        break;
                    }
                    case 16: {
                        g.setClip(x, _y, BitmapFont.symbolWidths4[c - '!'], fontSize);
                        g.drawImage(BitmapFont.images1[2], x - BitmapFont.symbolOffsets4[c - '!'], _y, Graphics.TOP | Graphics.LEFT);
                        advance = BitmapFont.symbolWidths4[c - '!'];
                        break;
                    }
                    case 18: {
                        // Mode 1 only sets the clip. Only drawMode 2 draws, and any other value
                        // draws nothing. Every drawMode value still advances x.
                        if (drawMode == 1) {
                            g.setClip(x, _y, BitmapFont.upperWidths[c - 'A'], fontSize);
                        }
                        else if (drawMode == 2) {
                            g.setClip(x, _y, BitmapFont.upperWidths[c - 'A'], fontSize);
                            g.drawImage(BitmapFont.images2[2], x - BitmapFont.upperOffsets[c - 'A'], _y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.upperWidths[c - 'A'];
                        break;
                    }
                    // Same drawMode handling as size 18, but the clip height is fixed at 14
                    // instead of fontSize, and glyphs come from images2 at the digit offsets.
                    case 20: {
                        if (drawMode == 1) {
                            g.setClip(x, _y, BitmapFont.digitWidths2[c - '0'], 14);
                        }
                        else if (drawMode == 2) {
                            g.setClip(x, _y, BitmapFont.digitWidths2[c - '0'], 14);
                            // For 'A' the offset is 149, which is the sum of the ten digit widths
                            // plus the seven zero widths before it. With width 17, the clip shows
                            // strip columns 149 to 165.
                            g.drawImage(BitmapFont.images2[2], x - BitmapFont.digitOffsets2[c - '0'], _y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.digitWidths2[c - '0'];
                        break;
                    }
                    case 22: {
                        if (drawMode == 1) {
                            // Size 22 shares the images2 strip with size 20 but uses its own digit
                            // offsets and widths.
                            g.setClip(x, _y, BitmapFont.digitWidths1[c - '0'], 14);
                        }
                        else if (drawMode == 2) {
                            g.setClip(x, _y, BitmapFont.digitWidths1[c - '0'], 14);
                            g.drawImage(BitmapFont.images2[2], x - BitmapFont.digitOffsets1[c - '0'], _y, Graphics.TOP | Graphics.LEFT);
                        }
                        advance = BitmapFont.digitWidths1[c - '0'];
                        break;
                    }
                    // A fontSize with no case here has none in charWidth either, so printable
                    // characters advance by 0 and stack at the same x.
                    default: {
                        advance = charWidth(c, fontSize);
                        break;
                    }
                }
            }
            else {
                advance = charWidth(c, fontSize);
            }
            x += advance;
        }
        // Each setClip in the loop replaced the clip, so once all glyphs are done it is reset to a
        // fixed rectangle at the origin. A clip the caller set beforehand is not restored.
        g.setClip(0, 0, 360, 640);
    }
}
