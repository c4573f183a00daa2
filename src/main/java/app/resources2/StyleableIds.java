/*
 * Holds two int arrays, two and seven entries long, filled once in the static initializer. Nothing
 * in this code changes their values or order afterwards.
 */
package app.resources2;

public abstract class StyleableIds {

    public static final int[] themeAttrIds;

    public static final int[] styleAttrIds;

    static {
        int[] themeIds = new int[2];
        themeIds[0] = 2130903650;
        themeIds[1] = 2130904076;
        themeAttrIds = themeIds;

        int[] styleIds = new int[7];
        styleIds[0] = 16842931;
        styleIds[1] = 2130903662;
        styleIds[2] = 2130903663;
        styleIds[3] = 2130903664;
        styleIds[4] = 2130903713;
        styleIds[5] = 2130903723;
        styleIds[6] = 2130903724;
        styleAttrIds = styleIds;
    }
}
