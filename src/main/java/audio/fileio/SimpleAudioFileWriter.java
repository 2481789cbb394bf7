package audio.fileio;

/**
 * Audio file writer based on the Tritonus file writer base class.
 */
public class SimpleAudioFileWriter extends DefaultAudioFileWriter
{
}
