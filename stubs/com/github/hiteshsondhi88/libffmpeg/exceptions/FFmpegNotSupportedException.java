// Stand-in for the libffmpeg loader's exception: thrown where no ffmpeg executable can be had.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
