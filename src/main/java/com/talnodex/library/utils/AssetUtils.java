/*
 * Reads a text file from the app's assets and returns its content as one string, or an empty
 * string on failure.
 */
package com.talnodex.library.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {

    //Java文件操作 读取文本内容
    public static String getFromAssets(String fileName, Context mContext) {
        BufferedReader bf = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            AssetManager assetManager = mContext.getAssets();
            // readLine drops line endings and none are added back, so a two-line file "a\nb" comes
            // back as "ab"; the reader uses the platform default charset.
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            // A missing asset or read error is only logged, and the method then falls through to
            // return an empty string, the same result as an empty file.
            e.printStackTrace();
        } finally {
            // bf stays null if open failed, so only a reader that was actually opened gets closed.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
