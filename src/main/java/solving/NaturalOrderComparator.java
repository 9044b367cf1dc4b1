/*
 * Orders strings by walking both in step, comparing each pair of digit runs by numeric value and
 * other characters by char code.
 */
package solving;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Compares strings in natural order: runs of digits compare as numbers
 * ("a2" before "a10"), everything else as text.
 */
public class NaturalOrderComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            if (Character.isDigit(a.charAt(i)) && Character.isDigit(b.charAt(j))) {
                int si = i, sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i)))
                    i++;
                while (j < b.length() && Character.isDigit(b.charAt(j)))
                    j++;
                // BigInteger handles digit runs of any length without overflow; leading zeros drop
                // out, so "01" and "1" tie.
                int c = new BigInteger(a.substring(si, i)).compareTo(new BigInteger(b.substring(sj, j)));
                if (c != 0)
                    return c;
            } else {
                if (a.charAt(i) != b.charAt(j))
                    return a.charAt(i) - b.charAt(j);
                i++;
                j++;
            }
        }
        // The leftover lengths decide: "ab" before "abc" gives 0 - 1 = -1, while "a01" and "a1"
        // return 0.
        return (a.length() - i) - (b.length() - j);
    }
}
