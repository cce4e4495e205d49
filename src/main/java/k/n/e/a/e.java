package k.n.e.a;

import java.io.IOException;

/** Told when the engine set up by c_2 is ready, or why it could not be read. */
public interface e {

    void a(b service);

    void a(IOException e);
}
