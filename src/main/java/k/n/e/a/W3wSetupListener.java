package k.n.e.a;

import java.io.IOException;

/** Told when the engine set up by W3wSetupTask is ready, or why it could not be read. */
public interface W3wSetupListener {

    void onReady(W3wService service);

    void onFailed(IOException e);
}
