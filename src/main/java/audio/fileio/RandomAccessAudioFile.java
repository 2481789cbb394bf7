package audio.fileio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A lightweight Java class which works exactly like java.io.RandomAccessFile, but implements also
 * AudioDataOutput.
 * <p>
 * All output methods throw an IOException if there was any IO error writing to the file.
 */
public class RandomAccessAudioFile extends RandomAccessFile implements AudioDataOutput
{
    protected RandomAccessAudioFile() throws FileNotFoundException
    {
        // The casts choose the File, String constructor; an uncast null would match the String
        // overload too and not compile.
        super((File) null, (String) null);
    }
}
