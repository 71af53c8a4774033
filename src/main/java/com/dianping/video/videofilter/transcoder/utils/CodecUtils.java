/*
 * Scans the platform's regular codec list and returns the name of every codec whose direction
 * matches isEncoder and that supports exactly the given MIME type, in list order. The list is
 * empty when nothing matches.
 */
package com.dianping.video.videofilter.transcoder.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public class CodecUtils {
    public static List<String> listCodecNames(String mimeType,boolean isEncoder){
        ArrayList<String> codecNames=new ArrayList<>();
        MediaCodecList mediaCodecList=new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for(MediaCodecInfo info:mediaCodecList.getCodecInfos()){
            if(isEncoder==info.isEncoder()){
                String[] codecTypes=info.getSupportedTypes();
                for(int i=0;i<codecTypes.length;i++){
                    // The match is exact, case-sensitive string equality against each supported
                    // type.
                    if(codecTypes[i].equals(mimeType)){
                        codecNames.add(info.getName());
                        // Stops at the first match, so each codec's name is added at most once.
                        break;
                    }
                }
            }
        }
        return codecNames;
    }
}
