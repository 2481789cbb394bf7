package audio.fileio;

import java.io.DataOutput;

/**
 * An abstraction of a DataOutput used for writing audio data.
 */
public interface AudioDataOutput extends DataOutput
{
	// no additional methods
}
