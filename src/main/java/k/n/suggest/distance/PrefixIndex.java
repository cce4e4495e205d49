/*
 * Sorts the corpus words that are not excluded and records, for each sorted position, how many
 * leading letters it shares with the word before it. Words are encoded as bytes 0 to 25 for a to z
 * and 26 for any other character. They are ordered by those bytes, with the shorter word first
 * when one is a prefix of the other. For example, able, about and above sort in that order with
 * shared lengths 0, 2 and 3.
 */
package k.n.suggest.distance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import k.n.f.Dictionary;

public class PrefixIndex
{
    public final List<IndexedWord> entries;
    public final int[] commonPrefixLengths;

    public PrefixIndex(OperationCosts operationCosts, List<String> corpus, boolean[] exclusions) {
        KeyboardCosts.buildNearCostMatrix(operationCosts.nearSubstitutionCost, operationCosts.farSubstitutionCost);
        entries = new ArrayList<IndexedWord>(corpus.size());
        for (int i = 0; i < corpus.size(); i++) {
            // exclusions must be at least as long as corpus.
            if(!exclusions[i]) {
                entries.add(new IndexedWord(corpus.get(i), i));
            }
        }
        Collections.sort(entries);
        commonPrefixLengths = new int[entries.size()];
        // Starting from an empty array makes the first entry's shared length 0.
        byte[] previous = new byte[0];
        for (int i = 0; i < entries.size(); i++) {
            IndexedWord entry = entries.get(i);
            byte[] current = entry.encodedLetters;
            int j;
            final int length = Math.min(previous.length, current.length);

            for (j = 0; j < length; j++)
            {
                if (previous[j] != current[j])
                {
                    break;
                }
            }
            // j is the first position that differs, or the shorter length when one word is a
            // prefix of the other.
            commonPrefixLengths[i] = j;
            previous = current;
        }
    }

    public class IndexedWord implements Comparable
    {
        public final byte[] encodedLetters;

        public IndexedWord(String word, int index) {
            String lowerCaseWord = Dictionary.normalize(word).toLowerCase();
            String encodedWord = "";
            for (int i = 0; i < lowerCaseWord.length(); i++) {
                char letter = lowerCaseWord.charAt(i);
                // Characters other than a to z become the brace, one past z, so they encode as 26
                // and sort after every letter.
                if (letter >= 'a' && letter <= 'z') {
                    encodedWord += letter;
                } else // e.g. for apostrophes, replace by different high-valued character
                {
                    encodedWord += '{'; // one plus letter 'z'
                }
            }
            encodedLetters = new byte[encodedWord.length()];
            for (int i = 0; i < encodedWord.length(); i++) {
                encodedLetters [i] = (byte) (encodedWord.charAt(i) - 'a');
            }
        }

        @Override
        public int compareTo(Object o)
        {
            IndexedWord rhs = (IndexedWord) o;
            int minLength = Math.min(encodedLetters.length, rhs.encodedLetters.length);
            for (int i=0; i<minLength; i++)
            {
                int compareResult = Integer.compare(
                        encodedLetters[i],
                        rhs.encodedLetters[i]);
                if (compareResult != 0)
                {
                    return compareResult;
                }
            }
            // When the words match up to the shorter length, the shorter one comes first, so ab
            // sorts before abc.
            return Integer.compare(encodedLetters.length, rhs.encodedLetters.length);
        }
    }
 // class IndexedWord
}
