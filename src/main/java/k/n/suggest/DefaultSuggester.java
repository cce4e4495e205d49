/*
 * Builds the suggestion state for one language: a ResourceLoader over the model and word streams,
 * and a PrefixIndex of the language's corpus words that leaves out words whose corpus index is -1.
 * It also locates the configured user location. Its three words are looked up in the resolver's
 * dictionary, and only when all three are found in one language are their indexes resolved through
 * the grid into an Address. The resolver passed in must be a WordResolver, since its dictionary,
 * indexes and grid are read directly.
 */
package k.n.suggest;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.engine.Address;
import app.engine.Resolver;
import app.engine.WordResolver;
import app.grid.index.Index;
import app.language.Language;
import k.n.f.Dictionary;
import k.n.f.WordLocation;
import k.n.suggest.data.ResourceLoader;
import k.n.suggest.distance.PrefixIndex;

public class DefaultSuggester implements Suggester
{
    public final Settings settings;
    public final Resolver resources;
    public final Language language;
    public final ResourceLoader loader;

    public enum Mode {ORIGINAL_MODE, AREA_MODE, COUNTRY_MODE, ANYWHERE_MODE}

    public DefaultSuggester(
            Settings settings,
            Resolver resources,
            Language language,
            Dictionary dictionary,
            int[] indexes,
            InputStream modelIn,
            InputStream wordsIn)
            throws IOException, ClassNotFoundException
    {
        // access-ordered map capped at 80 entries
        new LinkedHashMap<String, List<Object>>(81, 1.f, true)
        {
            @Override
            public boolean removeEldestEntry(Map.Entry eldest) {
                return this.size() > 80;
            }
        };
        this.settings = settings;
        this.resources = resources;
        this.language = language;

        // Deserializes the model and reads the word list before any corpus work, so a bad model
        // stream fails construction with ClassNotFoundException or IOException.
        this.loader = new ResourceLoader(modelIn, wordsIn);
        int maxWordIndex;
        if (this.language == Language.ENGLISH) {
            maxWordIndex = 40000;
        } else {
            maxWordIndex = 25000;
        }
        List<String> labels = new ArrayList<>();
        boolean[] exclude = new boolean[maxWordIndex];
        // Label i is dictionary word i, and exclude[i] marks words whose entry in indexes is -1,
        // so indexes needs at least maxWordIndex entries.
        for (int i = 0; i < maxWordIndex; i++) {
            String word = dictionary.words[language.ordinal()][i];
            labels.add(word);
            exclude[i] = indexes[i] == -1;
        }
        PrefixIndex prefix = new PrefixIndex(settings.editOperationCosts, labels, exclude);

        // Must hold at least three words; LogManager supplies the dotted user location split on
        // dots.
        String[] w3w = this.settings.userLocationW3w;

        WordResolver wordResolver = (WordResolver) this.resources;

        WordLocation left = wordResolver.dictionary.lookup(w3w [0]);
        WordLocation middle = wordResolver.dictionary.lookup(w3w [1]);
        WordLocation right = wordResolver.dictionary.lookup(w3w [2]);

        Address result = null;
        // If any word is unknown or the languages differ, result stays null and the user
        // coordinates below are left as NaN.
        if (!(left == null || middle == null || right == null))
        {
            Language l1 =  left.language;
            Language l2 = middle.language;
            Language l3 = right.language;
            if (l1 == l2 && l2 == l3)
            {
                result = new Address(l1);
                result.xCount = left.index;
                result.yCount = middle.index;
                result.zCount = right.index;
                result.setWords(wordResolver.dictionary.getWord(left.language, result.xCount),
                                wordResolver.dictionary.getWord(middle.language, result.yCount),
                                wordResolver.dictionary.getWord(right.language, result.zCount));

                Map.Entry<Language, Index> langIndex;

                // Addresses past the limit resolve through the first entry of the indexes map; the
                // others use the index of their own language.
                if (result.exceedsLimit())
                {
                    langIndex = wordResolver.indexes.entrySet().iterator().next();
                } else
                {
                    langIndex = new AbstractMap.SimpleImmutableEntry<>(l1, wordResolver.indexes.get(l1));
                }

                Index index = wordResolver.indexes.get(langIndex.getKey());
                // result is passed in, and its latitude and longitude are read once this returns.
                wordResolver.grid.resolve(index, left.index, middle.index, right.index,
                                                   result, true);
            }

        }

        double userLatitude = result != null ? result.latitude : Double.NaN;
        double userLongitude = result != null ? result.longitude : Double.NaN;

        Mode mode = Mode.ORIGINAL_MODE;

    }

}
