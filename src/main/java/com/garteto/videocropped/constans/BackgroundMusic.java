/*
 * Holds a fixed list of background-music file names and one global mute flag, both public, static
 * and changeable by any caller.
 */
package com.garteto.videocropped.constans;

/**
 * 背景音乐
 */

public class BackgroundMusic {

    public static String[] musicFiles = {
            "欢乐背景音1.mp3",
            "欢乐背景音2.mp3",
            "欢乐背景音3.mp3",
            "忧伤背景音1.mp3",
            "忧伤背景音2.mp3"};

    public static boolean musicMuted = false;

}
