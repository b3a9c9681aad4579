package uk.gov.ralvavo.chris.utils.xml;

import java.io.IOException;
import java.io.OutputStream;

import uk.gov.ralvavo.chris.observe.Informable;

/**
 * Passes XML bytes through to a destination. It switches to a fresh destination from the manager
 * when the per-chunk count goes past chunkingSize or the overall count goes past maxSize. A size
 * of 0 or less disables that limit.
 */
public class ManagedChunkingXMLOutputStream extends ManagedStandardXMLOutputStream {
    protected int chunkingSize = 0;
    protected int currentCount = 0;
    protected int accumulatedCount = 0;
    protected int maxSize = -1;
    protected boolean chunked = false;
    boolean maxSizeReached = false;
    protected Informable manager;

    /**
     * This stream is the blindly take any properly formatted XML and write it to a destination stream. YOU HAVE TO ENSURE THAT THE FIRST XML SNIPPET COMES
     * WITHREAD THE DETERMINED CHUNKING NUMBER!!!!!!
     * 
     * @param chunkingSize
     * @param destination
     * @param manager
     * @param metaInformation
     * @param xmlRoot
     * @throws XMLProcessingException
     */
    public ManagedChunkingXMLOutputStream(final int chunkingSize, final OutputStream destination,
                                          final Informable manager, final byte[] metaInformation,
                                          final XMLRootElement xmlRoot) throws XMLProcessingException {
        this(chunkingSize, -1, destination, manager, metaInformation, xmlRoot);
    }

    public ManagedChunkingXMLOutputStream(final int chunkingSize, final int maxSize,
                                          final OutputStream destination, final Informable manager,
                                          final byte[] metaInformation, final XMLRootElement xmlRoot)
            throws XMLProcessingException {
        super(destination, metaInformation, xmlRoot);
        this.chunkingSize = chunkingSize;
        this.manager = manager;
        this.maxSize = maxSize;
    }

    @Override
    public void addOneToCount() throws XMLProcessingException {
        currentCount++;
        accumulatedCount++;
        checkAndChunk(); // chunkAndIncrement if needed.
    }

    private void checkAndChunk() throws XMLProcessingException {
        // For example, with chunkingSize 3, the fourth addOneToCount makes currentCount 4. A new
        // destination is taken and the count restarts at 1 for that record.
        chunked = (chunkingSize > 0 && currentCount > chunkingSize); // -1 means unconstrained we never chunk.
        // are we too big already?
        maxSizeReached = (maxSize > 0 && accumulatedCount > maxSize);
        if (maxSizeReached) {
            chunked = true;
        }

        if (chunked) {
            // yes!! then set things up to chunk and increment
            destination = (OutputStream) manager.inform();
            currentCount = 1; // not zero - we have 'written' a definition already.
            // accumulatedCount restarts only when maxSize caused the switch. A chunkingSize switch
            // keeps the running total.
            if (maxSizeReached) {
                accumulatedCount = 1;
                maxSizeReached = false;
            }
            try {
                startNewDocument(); // this method behaves intelligently as to what it should write, and the controller should know also.
            } catch (final Exception e) {
                throw new XMLProcessingException("Exception initialising the stream", e);
            }
        }
    }

    /**
     * Writes only the closing root tag. The destination stays open for the controller.
     */
    @Override
    public void close() throws IOException {
        // we are rigidly managed by a controller
        writeEndInformation();
    }

    public boolean isChunked() {
        return chunked;
    }

    @Override
    public int getCurrentCount() {
        return currentCount;
    }

    public int getAccumulatedCount() {
        return accumulatedCount;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getChunkingSize() {
        return chunkingSize;
    }
}
