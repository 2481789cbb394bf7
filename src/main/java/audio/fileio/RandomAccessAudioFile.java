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
    protected RandomAccessAudioFile(File file, String mode) throws FileNotFoundException
    {
        super(file, mode);
    }
}
