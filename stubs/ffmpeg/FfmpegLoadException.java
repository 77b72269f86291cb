// Stand-in for the libffmpeg loader's exception: thrown where no ffmpeg executable can be had.
package ffmpeg;

public class FfmpegLoadException extends Exception {
    public FfmpegLoadException(String message) {
        super(message);
    }
}
