package k.n.f;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.language.Language;

/**
 * The word lists of the loaded languages. A list is read one word a line; a word's number is its
 * line number, which is the number the grid gives each of a cell's three words.
 */
public class Dictionary {

    /** words[language.ordinal()][index]; a language that is not loaded has no list. */
    public String[][] words = new String[Language.values().length][];

    public final boolean validate;

    /** Normalized word to its place, filled by load; a word already loaded keeps its first place. */
    private final Map<String, WordLocation> locations = new HashMap<String, WordLocation>();

    public Dictionary(boolean validate) {
        this.validate = validate;
    }

    /** Reads the language's list from the stream and closes it. */
    public void load(InputStream in, Language language) throws IOException {
        final List<String> list = new ArrayList<String>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line = reader.readLine();
            while (line != null) {
                list.add(line.trim());
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        words[language.ordinal()] = list.toArray(new String[0]);
        for (int i = 0; i < list.size(); i++) {
            final String key = normalize(list.get(i)).toLowerCase(Locale.ROOT);
            if (!locations.containsKey(key)) {
                locations.put(key, new WordLocation(language, i));
            }
        }
    }

    /** The place of a word in the loaded lists, or null for a word none of them holds. */
    public WordLocation lookup(String word) {
        return locations.get(normalize(word.trim()).toLowerCase(Locale.ROOT));
    }

    public String getWord(Language language, int index) {
        return words[language.ordinal()][index];
    }

    /** The word without accents: letters decomposed and their combining marks dropped. */
    public static String normalize(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
