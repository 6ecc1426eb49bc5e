package com.peldelia.emp.client.core.slider;

/** The spelling of a name by which an index bar sorts it; names in Latin letters spell as they are
 *  written (a table for Chinese characters is not written yet, issue 4). */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() { return INSTANCE; }

    public String getSelling(String name) {
        return name == null || name.isEmpty() ? "#" : name;
    }
}
