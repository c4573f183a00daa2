/*
 * Holds constant attribute id arrays that styled-attribute lookups read by position, so each
 * array's order fixes which result index belongs to which id.
 */
package app.attrs;

// Attribute id arrays used for styled attribute lookups
public abstract class StyleableIds {
    /**
     * Ids are in ascending order in every array here; inserting or reordering an entry shifts the
     * positions that lookups read.
     */
    public static final int[] themeAttrs = {
            16843173,
            16843551,
            16844359,
            2130903086,
            2130903651
    };

    public static final int[] customAttrs = {
            2130903549,
            2130903550,
            2130903551,
            2130903552,
            2130903553,
            2130903554,
            2130903555
    };

    public static final int[] viewAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903547,
            2130903556,
            2130903557,
            2130903558,
            2130904273
    };

    public static final int[] textAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };


    /**
     * Shares its first id with themeAttrs, but the two arrays index separately: that id is index 0
     * in both.
     */
    public static final int[] compatAttrs = {
            16843173,
            16844052
    };
}
