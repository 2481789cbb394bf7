package audio.fileio;

import java.io.DataOutputStream;

/**
 * A lightweight Java class which works exactly like java.io.DataOutputStream, but implements also
 * AudioDataOutput.
 * <p>
 * All output methods throw an IOException if there was any IO error writing to the stream.
 */
public class DataAudioOutputStream extends DataOutputStream implements AudioDataOutput
{
    /**
     * Protected, so only subclasses create instances.
     */
    protected DataAudioOutputStream()
    {
        // The wrapped stream is null, so no write can reach an underlying stream.
        super(null);
    }
}
