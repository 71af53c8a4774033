/*
 * Declares the operations of a media player: choosing a source from a file path or an asset file
 * descriptor, asynchronous preparation, rendering onto a Surface, start, stop, seek, reset and
 * release. It also declares four nested listener interfaces for completion, preparation, errors
 * and info events, each registered through its own setter.
 */
package com.sankuai.meituan.animplayer;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import java.io.IOException;

public interface IMediaPlayer {

    public interface OnCompletionListener {

         void onCompletion();
    }

    public interface OnPreparedListener {

         void onPrepared();
    }

    public interface OnErrorListener {

         /**
          * Carries two integer codes and a text description of the error.
          */
         void onError(int what, int extra, String info);
    }

    public interface OnInfoListener {

         /**
          * Returns a boolean result to the player.
          */
         boolean onInfo(int what, int extra);
    }

     void setDataSource(String filePath) throws IOException;

     void setDataSource(AssetFileDescriptor afd) throws IOException;

     String getDataSource();

     void prepareAsync();

     void setSurface(Surface surface);

     void start();

     void stop();

     /**
      * Takes a position in milliseconds and declares the unchecked IllegalStateException.
      */
     void seek(long ms) throws IllegalStateException;

     void release();

     void reset();

     boolean isPlaying();

     void setOnCompletionListener(OnCompletionListener listener);

     void setOnPreparedListener(OnPreparedListener listener);

     void setOnErrorListener(OnErrorListener listener);

     void setOnInfoListener(OnInfoListener listener);
}
