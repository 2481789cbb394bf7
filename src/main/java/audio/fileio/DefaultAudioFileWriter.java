package audio.fileio;

/**
 * Concrete AbstractAudioFileWriter without additional behaviour.
 */
public class DefaultAudioFileWriter extends AbstractAudioFileWriter
{
}
