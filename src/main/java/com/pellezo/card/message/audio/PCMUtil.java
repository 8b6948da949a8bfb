/*
 * Maps a block of 16-bit PCM samples to a loudness level from 0 to 5 using their root-mean-square
 * amplitude.
 */
package com.pellezo.card.message.audio;

/**
 * Description: 简单聊音频工具类
 */
public class PCMUtil {

    public static int getVolume(short[] pcmData, int readSize)
    {
        double sum = 0;
        int resLevel = 0;

        if(pcmData == null)
            return 0;

        for (int i = 0; i < readSize;i++)
        {
            sum += pcmData[i] * pcmData[i];
        }

        // If readSize is 0, the double division gives NaN, which casts to 0 and returns level 0.
        // Samples 3000 and -3000 give an RMS of 3000 and level 2.
        double amplitude = sum / readSize;
        int mVolume = (int) Math.sqrt(amplitude);
        if(mVolume > 0 && mVolume <= 1000)
            resLevel = 1;
        else if(mVolume > 1000 && mVolume <= 3000)
            resLevel = 2;
        else if(mVolume > 3000 && mVolume <= 8000)
            resLevel = 3;
        else if(mVolume > 8000 && mVolume <= 15000)
            resLevel = 4;
        else if(mVolume > 15000 && mVolume <= 32768)
            resLevel = 5;

        return resLevel;
    }
}
