/*
 * Maps a string to a 64-bit mask recording which character classes it contains: letters ignore
 * case and take bits 0 to 25, digits 26 to 35, selected punctuation bits 36 to 52, and any other
 * character sets bit 63.
 */
package com.norteren.ab.debug;

public class SearchMask
{
    /**
     * Example: "Ab1" sets bits 0, 1 and 27, giving 0x8000003; an empty string gives 0, and bits 53
     * to 62 are never set.
     */
    public static long calculateMask(String text) {
        long mask = 0;
        for(char ch:text.toCharArray()) {
            if(ch >= 'a' && ch <= 'z')
                mask |= (1L << (ch - 'a'));
            else if(ch >= 'A' && ch <= 'Z')
                mask |= (1L << (ch - 'A'));
            else if(ch >= '0' && ch <= '9')
                mask |= (1L << (ch - '0' + 26));
            else if(ch == ',') mask |= (1L << 37);
            else if(ch == '.') mask |= (1L << 36);
            else if(ch == ';') mask |= (1L << 40);
            else if(ch == ':') mask |= (1L << 41);
            else if(ch == '?') mask |= (1L << 39);
            else if(ch == '!') mask |= (1L << 38);
            else if(ch == '-') mask |= (1L << 50);
            else if(ch == '/') mask |= (1L << 49);
            else if(ch == '(') mask |= (1L << 51);
            else if(ch == ')') mask |= (1L << 52);
            else if(ch == '[') mask |= (1L << 42);
            else if(ch == ']') mask |= (1L << 43);
            else if(ch == '{') mask |= (1L << 44);
            else if(ch == '}') mask |= (1L << 45);
            else if(ch == '#') mask |= (1L << 47);
            else if(ch == '@') mask |= (1L << 46);
            else if(ch == '*') mask |= (1L << 48);
            else mask |= (1L << 63); }
        return mask; } }
