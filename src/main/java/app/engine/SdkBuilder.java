/*
 * Reads the shared grid blocks and per-latitude cell totals from binary streams, builds a grid
 * index for each requested language along with one dictionary, and wraps both in a WordResolver.
 * The grid and cell streams are read once, and every language reuses the same cell totals and
 * blocks, reordered by the permutation in its own index stream. The public fields are set first,
 * then build() is called after English or at least one language source has been chosen.
 */
package app.engine;

import com.elnevia.exception.W3wInvalidParameterException;

import app.language.Language;
import app.w3w.dictionary.Dictionary;
import app.grid.build.Block;
import app.grid.build.IndexBuilder;
import app.grid.index.Index;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A class to build a W3w Data Object using a series of input streams.
 */
public class SdkBuilder {

    /**
     * Pair of streams for one non-English language: indexStream gives its block order and
     * dictionaryStream is handed to Dictionary.load. The private constructor keeps creation inside
     * SdkBuilder.
     */
    public class LanguageSource {
        public InputStream indexStream;
        public InputStream dictionaryStream;

        private LanguageSource() {
        }
    }

    public boolean includeEnglish = false;
    public boolean validate = true;

    public Map<Language, LanguageSource> languageSources = new EnumMap<Language, LanguageSource>(Language.class);
    public InputStream gridStream;
    public InputStream cellStream;
    public InputStream englishStream;

    public SdkBuilder(InputStream gridStream, InputStream cellStream, InputStream englishStream) {
        this.gridStream = gridStream;
        this.cellStream = cellStream;
        this.englishStream = englishStream;
    }

    public WordResolver build() throws IOException {

        // Fails before any stream is read, since with English off and no language sources there
        // would be no index to build.
        if (!includeEnglish && languageSources.isEmpty()) {
            throw new W3wInvalidParameterException(
                    "There must be at least one language added to build W3wSDK."
                            + " Please call add() or addEnglish() prior to build()."
            );
        }

        final Map<Language, Index> indexes = new EnumMap<Language, Index>(Language.class);
        final Dictionary dictionary = new Dictionary(validate);

        // Skip the header string, then read the number of blocks.
        final DataInputStream in1 = new DataInputStream(new BufferedInputStream(gridStream));
        in1.readUTF();
        final short totalWeight = in1.readShort();
        // Create a building block that allows to construct new arrays
        final IndexBuilder builder = new IndexBuilder();

        int size = 0;
        final List<Block> blocks = new ArrayList<Block>(totalWeight);
        // Each block record is an int entry count and a short, followed by three arrays of that
        // many big-endian shorts for ranks, ids and weights. One byte buffer of size*2 bytes is
        // reused for all three reads.
        for (int i = 0; i < totalWeight; i++) {
            size = in1.readInt();
            short bits = in1.readShort();
            final short[] n = new short[size];
            final short[] a = new short[size];
            final short[] b = new short[size];

            byte[] buffer = new byte[size * Short.SIZE / 8];
            in1.readFully(buffer);
            ByteBuffer.wrap(buffer).asShortBuffer().asReadOnlyBuffer().get(n);
            in1.readFully(buffer);
            ByteBuffer.wrap(buffer).asShortBuffer().asReadOnlyBuffer().get(a);
            in1.readFully(buffer);
            ByteBuffer.wrap(buffer).asShortBuffer().asReadOnlyBuffer().get(b);
            blocks.add(new Block(bits, n, a, b));
        }

        builder.blocks = blocks;

        // Read the cell base stuff.
        InputStream in = cellStream;
        // Cell totals are 4320 shorts (8640 bytes). A channel read may deliver fewer bytes than
        // asked, so reading repeats until the buffer is full.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 4320);
        ReadableByteChannel channel = Channels.newChannel(in);
        while (byteBuffer.remaining() > 0) {
            channel.read(byteBuffer);
        }

        // Don't forget to rewind the byteBuffer cuz read() changes the position..
        ((Buffer) byteBuffer).rewind();
        // The short view starts at the buffer's position, so without the rewind it would be empty
        // and get() would throw BufferUnderflowException.
        ShortBuffer ints = byteBuffer.asShortBuffer();
        short[] cells = new short[4320];
        ints.get(cells);

        // Take care of the English stuff.
        if (includeEnglish) {
            // English uses the blocks in file order.
            Index index = builder.build(builder.blocks, cells);
            indexes.put(Language.ENGLISH, index);
        }
        // The English dictionary is loaded even when includeEnglish is false.
        dictionary.load(englishStream, Language.ENGLISH);

        // Take care of the other languages.
        for (Map.Entry<Language, LanguageSource> p : languageSources.entrySet()) {
            final Language language = p.getKey();
            final InputStream sorted = p.getValue().indexStream;
            final InputStream packed = p.getValue().dictionaryStream;

            // The block order for this language is read from its index stream.
            in = sorted;
            // Each language's index stream starts with 627 shorts that name, for each output slot,
            // which file block goes there.
            byteBuffer = ByteBuffer.allocateDirect(2 * 627);
            channel = Channels.newChannel(in);
            while (byteBuffer.remaining() > 0) {
                channel.read(byteBuffer);
            }
            // Don't forget to rewind the byteBuffer cuz read() changes the position..
            ((Buffer) byteBuffer).rewind();

            ints = byteBuffer.asShortBuffer();
            short[] indexSorted = new short[627];
            ints.get(indexSorted);

            // Reorder the blocks for this language.
            final List<Block> original = builder.blocks;
            final int blockCount = original.size();
            Block[] all = new Block[original.size()];
            // Slot i receives block indexSorted[i]. For example, if the first two entries are 5
            // and 0, the language's index starts with block 5 and then block 0. More than 627
            // blocks would overrun indexSorted, and an entry outside the block list makes get()
            // throw.
            for (int i = 0; i < blockCount; i++) {
                all[i] = original.get(indexSorted[i]);
            }
            indexes.put(language, builder.build(Arrays.asList(all), cells));

            dictionary.load(packed, language);
        }

        // Return the object!
        return new WordResolver(dictionary, indexes);
    }
}
