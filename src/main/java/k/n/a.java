package k.n;

import app.language.Language;

/** The languages as the map view model names them: the engine's own Language values. */
public final class a {

    public static final Language ENGLISH = Language.ENGLISH;

    private a() {
    }
}
