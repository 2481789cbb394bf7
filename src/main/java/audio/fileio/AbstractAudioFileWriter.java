package audio.fileio;

/**
 * Base class for AudioFileWriter implementations.
 */
public abstract class AbstractAudioFileWriter implements AudioFileWriter
{
}
