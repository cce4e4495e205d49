package k.n.f;

import app.language.Language;

/** Where a word stands in the dictionary: its language and its number in that language's list. */
public class WordLocation {
    public final Language language;
    public final int index;

    public WordLocation(Language language, int index) {
        this.language = language;
        this.index = index;
    }
}
