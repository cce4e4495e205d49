package k.n.e.a;

import app.engine.Address;
import app.language.Language;
import k.n.log.LogManager;

/** The ready engine: turns a position into its three-word address through LogManager. */
public class W3wService {

    public final LogManager manager;

    public W3wService(LogManager manager) {
        this.manager = manager;
    }

    /**
     * The address of the cell holding the position. Throws W3wLanguageNotLoadedException for a
     * language that was not loaded and W3wInvalidParameterException for coordinates out of range.
     */
    public Address convertToWords(Language language, double latitude, double longitude) {
        return manager.convertToWords(language, latitude, longitude);
    }
}
