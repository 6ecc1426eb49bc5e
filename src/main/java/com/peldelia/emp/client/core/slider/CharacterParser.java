/*
 * Turns a name into the text an index bar sorts by. Each character that pinyin4j knows is replaced
 * by its first toneless reading, and every other character is kept as written. One shared instance
 * holds the output format, which the constructor sets once.
 */
package com.peldelia.emp.client.core.slider;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/** The spelling of a name by which an index bar sorts it: each Chinese character in its pinyin
 *  (pinyin4j), other characters as they are written. */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() { return INSTANCE; }

    public String getSelling(String name) {
        // A null or empty name sorts under "#", which PinyinComparator places last.
        if (name == null || name.isEmpty()) return "#";
        StringBuilder out = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // not a character of the table: kept as written
            }
            // A character with several readings uses the first one. Null means pinyin4j has no
            // reading for it, so "A1" stays "A1".
            if (pinyin != null && pinyin.length > 0) out.append(pinyin[0]);
            else out.append(c);
        }
        return out.toString();
    }
}
