/*
 * Tests, under Robolectric, that the Home card shows the three-word address of the current
 * position and updates when the position moves. They also check that positions outside the loaded
 * data give no words, and that the card stays empty until the word engine has loaded. signedIn
 * places the position, signs a new user in and builds MainActivity. engine builds a second word
 * service from the same raw resources, and cellOf turns the card's words back into a cell centre
 * through that service's dictionary and grid, so assertInCell can compare it with the position.
 * tearDown puts the positioning manager back at the start point for the next test.
 */
package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.engine.Address;
import app.engine.WordResolver;
import app.language.Language;
import k.n.f.WordLocation;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Home card's three-word address, and the engine behind it. */
@RunWith(RobolectricTestRunner.class)
public class ThreeWordAddressTest {

    /** Where the map SDK stand-in starts: by the Charminar. */
    private static final double LAT = 17.3616, LNG = 78.4747;
    /** One cell is 1/24/1546 of a degree of latitude high: about 3 m. */
    private static final double CELL = 1d / 24 / 1546;

    @After
    public void tearDown() {
        // Clears any executor override, so a later test's async tasks run normally again.
        ShadowPausedAsyncTask.reset();
        PositioningManager.getInstance().stop();
        PositioningManager.getInstance().setPosition(new GeoPosition(new GeoCoordinate(LAT, LNG)));
    }

    private MainActivity signedIn() throws Exception {
        moveTo(LAT, LNG);
        Device.ready();
        Server.get();
        // nanoTime in the address gives every run its own account on the shared server.
        Server.signIn("w3w" + System.nanoTime() + "@walk.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of main-looper time let the activity's startup callbacks run before any view
        // is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    private static String card(MainActivity main) {
        return ((TextView) main.findViewById(R.id.hf_w3w)).getText().toString();
    }

    private static void moveTo(double latitude, double longitude) {
        PositioningManager.getInstance().setPosition(new GeoPosition(new GeoCoordinate(latitude, longitude)));
    }

    /** The engine the app builds from its raw data, as MainActivity does. */
    private static k.n.e.a.W3wService engine() {
        // A one-element array lets the anonymous listener pass the service out of its callback;
        // the await below polls it.
        final k.n.e.a.W3wService[] ready = new k.n.e.a.W3wService[1];
        k.n.e.a.W3wSetup factory = new k.n.e.a.W3wSetup(Device.app(), R.raw.w3w_master, R.raw.w3w_ybuckets,
                R.raw.w3w_en_words, new k.n.e.a.W3wSetupListener() {
            @Override
            public void onReady(k.n.e.a.W3wService service) {
                ready[0] = service;
            }

            @Override
            public void onFailed(IOException e) {
                // A load failure fails the test at once instead of leaving await to time out.
                throw new AssertionError(e);
            }
        });
        // English words are added before the task runs; cellOf and convertToWords both ask for
        // Language.ENGLISH.
        factory.addEnglish();
        new k.n.e.a.W3wSetupTask(factory).execute();
        Server.await(() -> ready[0] != null);
        return ready[0];
    }

    /** The centre of the cell that the three words name, found from the words alone. */
    private static Address cellOf(k.n.e.a.W3wService engine, String words) {
        WordResolver resolver = engine.manager.resources;
        // The regex [.] splits on a literal dot; a bare "." would match every character. Fewer
        // than three parts would throw at w[2].
        String[] w = words.split("[.]");
        WordLocation x = resolver.dictionary.lookup(w[0]);
        WordLocation y = resolver.dictionary.lookup(w[1]);
        WordLocation z = resolver.dictionary.lookup(w[2]);
        Address cell = new Address(Language.ENGLISH);
        // Fills cell's latitude and longitude from the three dictionary indexes, using the English
        // index table.
        resolver.grid.resolve(resolver.indexes.get(Language.ENGLISH), x.index, y.index, z.index, cell, true);
        return cell;
    }

    private static void assertInCell(Address cell, double latitude, double longitude) {
        // Latitude must be within one cell of the centre, about 2.7e-5 degrees; longitude is
        // allowed twice that, about 5.4e-5.
        assertEquals(latitude, cell.latitude, CELL);
        assertEquals(longitude, cell.longitude, CELL * 2);
    }

    @Test
    public void homeCardShowsTheThreeWordsOfThePositionAndItsHelp() throws Exception {
        MainActivity main = signedIn();
        k.n.e.a.W3wService engine = engine();
        // Waits for text of the form word.word.word, which is the shape cellOf splits.
        Server.await(() -> card(main).matches("[a-z]+\\.[a-z]+\\.[a-z]+"));
        String here = card(main);
        assertInCell(cellOf(engine, here), LAT, LNG);

        // About 0.0097 degrees north and 0.0057 east of the start, many cells away, so the words
        // must change.
        moveTo(17.3713, 78.4804);
        Server.await(() -> !card(main).equals(here) && !card(main).isEmpty());
        assertInCell(cellOf(engine, card(main)), 17.3713, 78.4804);

        main.findViewById(R.id.hf_w3w_help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(main.getString(R.string.w3w_help), help.getStringExtra("title"));
    }

    @Test
    public void aPositionOutsideTheDataHasNoWords() throws Exception {
        MainActivity main = signedIn();
        Server.await(() -> !card(main).isEmpty());
        moveTo(48.8584, 2.2945);
        Server.await(() -> card(main).isEmpty());
        // Asked directly, a longitude of 80.5 also yields the empty string.
        assertEquals("", main.getW3wAddress(17.3616, 80.5));
    }

    @Test
    public void beforeTheEngineIsReadyTheCardHasNoWordsThenGetsThem() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Async tasks are collected in held instead of running, so engine setup cannot finish
        // until they are released.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = signedIn();
        assertEquals("", main.getW3wAddress(LAT, LNG));
        assertEquals("", card(main));
        // The location text still fills, so only the words are waiting on the engine.
        assertTrue(((TextView) main.findViewById(R.id.hf_current_location)).getText().length() > 1);

        // Each held task runs on its own thread, letting the engine finish loading.
        for (Runnable task : held) new Thread(task).start();
        Server.await(() -> !card(main).isEmpty());
        assertEquals(main.getW3wAddress(LAT, LNG), card(main));
    }

    @Test
    public void theWordsLeadBackToTheSameCell() {
        k.n.e.a.W3wService engine = engine();
        // Round trip: position to words, words to cell centre, centre back to the same words.
        Address first = engine.convertToWords(Language.ENGLISH, LAT, LNG);
        String words = first.firstWord + "." + first.secondWord + "." + first.thirdWord;
        Address cell = cellOf(engine, words);
        assertEquals(first.latitude, cell.latitude, 1e-9);
        assertEquals(first.longitude, cell.longitude, 1e-9);
        Address again = engine.convertToWords(Language.ENGLISH, cell.latitude, cell.longitude);
        assertEquals(words, again.firstWord + "." + again.secondWord + "." + again.thirdWord);
        // One CELL north of the centre lies in the neighbouring cell, so its words must differ.
        Address north = engine.convertToWords(Language.ENGLISH, cell.latitude + CELL, cell.longitude);
        assertNotEquals(words, north.firstWord + "." + north.secondWord + "." + north.thirdWord);
    }
}
