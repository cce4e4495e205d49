package app.w3w.dictionary;

/** The engine's dictionary as SdkBuilder and WordResolver name it: the one in k.n.f. */
public class Dictionary extends k.n.f.Dictionary {

    public Dictionary(boolean validate) {
        super(validate);
    }
}
