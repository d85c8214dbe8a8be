/*
 * Offers static string checks. It matches a key against word lists ignoring case, validates text
 * against two patterns, and falls back to a default for null or empty text. Both word checks scan
 * COMMON_WORDS first, so a word in that list counts as both reserved and restricted.
 */
package com.naver.nelo.sdk.android.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {
	
	private static final String IDENTIFIER_REGEX = "^[a-zA-Z0-9_]+[a-zA-Z0-9-_.]*$";
	private static final String NAME_REGEX  = "[a-zA-Z]+[a-zA-Z0-9_-]*";
	
	public static boolean isReservedWord(String securityKey) {
        
        // Returns on the first match without ignoring case differences. COMMON_WORDS is scanned
        // before RESERVED_WORDS.
        for (String word : keywords.ReservedWords.COMMON_WORDS) {

            if (securityKey.equalsIgnoreCase(word))
                return true;
        }

        for (String word : keywords.ReservedWords.RESERVED_WORDS) {

            if (securityKey.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRestrictedWord(String securityKey) {
        for (String word : keywords.ReservedWords.COMMON_WORDS) {

            if (securityKey.equalsIgnoreCase(word))
                return true;
        }

        for (String word : keywords.ReservedWords.RESTRICTED_WORDS) {

            if (securityKey.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isValidName(String str) {
    	if (str == null) {
    		return false;
	    }
	    // Uses IDENTIFIER_REGEX. The first character must be a letter, digit or underscore, and
	    // later ones may also be a hyphen or dot. So "_a.b-1" matches, while ".a" and the empty
	    // string do not.
	    return Pattern.compile(StringUtils.IDENTIFIER_REGEX).matcher(str).matches();
    }
    
    public static boolean isValidIdentifier(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // Uses NAME_REGEX with matches(), so the whole string must fit. It must start with a
            // letter, followed by letters, digits, underscores or hyphens. So "a_1" passes and
            // "1a" fails.
            return Pattern.compile(StringUtils.NAME_REGEX).matcher(str).matches();
        }
    }
    
    /**
     * A null object, or one whose toString is empty, yields defaultValue. For example,
     * toStringOrDefault("", "x") gives "x".
     */
    public static String toStringOrDefault(Object object, String defaultValue) {
        if (object == null)
            return defaultValue;
        else
            return defaultIfEmpty(object.toString(), defaultValue);
    }
    
    public static String defaultIfEmpty(String str, String defaultStr) {
    	return TextUtils.isEmpty(str) ? defaultStr : str;
    }
    
	public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }
}
