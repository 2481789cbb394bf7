// Stand-in for the native ffmpeg command runner of the video cropper (com.dralavo.videocropper),
// which drives the ycloud ffmpeg library and which no registry serves. Without the native engine a
// command encodes nothing: the file after -i is copied unchanged (not cut, cropped or scaled) to the
// command's last quoted path, its output, and the listener hears the progress and the end, or an
// error when the input cannot be read.
package com.dralavo.videocropper;

import com.ycloud.api.process.MediaListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegCmdProcessor {

    private static final int ERROR_IO = -1;
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private MediaListener listener;

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Runs the command on the calling thread. */
    public void executeCmd(String command) {
        MediaListener l = listener;
        int input = command.indexOf("-i \"");
        List<String> paths = new ArrayList<>();
        Matcher m = QUOTED.matcher(command);
        while (m.find()) {
            paths.add(m.group(1));
        }
        Matcher in = QUOTED.matcher(command);
        if (input < 0 || !in.find(input) || paths.isEmpty()) {
            if (l != null) {
                l.onError(ERROR_IO, "no input or output in " + command);
            }
            return;
        }
        try {
            Files.copy(new File(in.group(1)).toPath(), new File(paths.get(paths.size() - 1)).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            if (l != null) {
                l.onError(ERROR_IO, "cannot run " + command + ": " + e);
            }
            return;
        }
        if (l != null) {
            l.onProgress(1f);
            l.onEnd();
        }
    }

    public void cancel() {
    }

    public void release() {
        listener = null;
    }
}
