/*
 * Reads suggestion resources from streams. The constructor deserializes one ModelData object, then
 * reads every line of a word stream, trimmed, into a list. loadWords reads tab-separated lines
 * into StringPair values, and each step times itself with System.nanoTime.
 */
package k.n.suggest.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class ResourceLoader
{
    public ResourceLoader(InputStream modelIn, InputStream wordIn)
            throws IOException, ClassNotFoundException
    {
        long startTime = System.nanoTime();
        // Closing the object stream also closes modelIn; a stream whose first object is not a
        // ModelData fails with ClassCastException.
        ObjectInputStream objectIn = new ObjectInputStream(modelIn);
        ModelData corpus = (ModelData) objectIn.readObject();
        objectIn.close();

        long endTime = System.nanoTime();
        long elapsedTime = endTime - startTime;

        startTime = System.nanoTime();
        List<String> lemma = new ArrayList<String>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(wordIn));
        String text = reader.readLine();
        // Reads to the end of the stream: an empty stream gives an empty list, and blank lines are
        // kept as empty strings.
        while (text != null) {
            String word = text.trim();
            lemma.add(word);
            text=reader.readLine();
        }
        endTime = System.nanoTime();
        elapsedTime = endTime - startTime;
    }

    // loads the tab-separated city list
    public void loadWords (InputStream wordIn) throws IOException
    {
        long startTime = System.nanoTime();
        List<StringPair> cities = new ArrayList<StringPair>();
        String language;
        String city;
        BufferedReader reader = new BufferedReader(new InputStreamReader(wordIn));
        String text = reader.readLine();
        while (text != null)
        {
            // Each line needs a tab, since without one words[1] throws
            // ArrayIndexOutOfBoundsException; text after a second tab is ignored.
            String[] words = text.split("\t");
            language = words [0];
            city = words [1];
            cities.add(new StringPair(language, city));
            text = reader.readLine();
        }
        long endTime = System.nanoTime();
        long elapsedTime = endTime - startTime;

    }

    public static class StringPair {

        public StringPair(String itemName1, String itemName2) {
        }
    }
}
