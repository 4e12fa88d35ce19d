package net.solratra.pose.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into tokens: each Chinese character becomes its pinyin without tones, any other
 * character stays as it is.
 */
public class HanziToPinyin {
    private static HanziToPinyin INSTANCE;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static class Token {
        public String target;

        Token(String target) {
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HanziToPinyin();
        }
        return INSTANCE;
    }

    /**
     * A null or empty input gives an empty list.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
            String character = new String(Character.toChars(input.codePointAt(i)));
            if (Character.UnicodeScript.of(character.codePointAt(0)) == Character.UnicodeScript.HAN) {
                tokens.add(new Token(transliterator.transliterate(character).trim()));
            } else {
                tokens.add(new Token(character));
            }
        }
        return tokens;
    }
}
