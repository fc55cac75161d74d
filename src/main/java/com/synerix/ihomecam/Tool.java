/*
 * Byte-level helpers that find start-code-delimited units in an encoded video stream and read a
 * picture width and height from SPS bytes. extractSPS returns the bytes between the SPS and PPS
 * markers. getWidthHeightFromSPS and getDimensionsFromSps each parse such bytes on their own and
 * log the size they find.
 */
package com.synerix.ihomecam;

import android.util.Log;

import java.util.Arrays;

public class Tool {
    /**
     * Byte patterns that extractSPS searches for: a start code, and the same start code followed
     * by 66 or by 68.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final byte[] SPS_CODE = {0, 0, 0, 1, 66};
    private static final byte[] PPS_CODE = {0, 0, 0, 1, 68};

    /**
     * 查找SPS起始位置
     * @param spsBytes SPS数据
     * @return SPS起始位置
     */
    private static int findSPSIndex(byte[] spsBytes) {
        int spsSize = spsBytes.length;
        for (int i = 0; i < spsSize - 4; i++) {
            if (spsBytes[i] == 0x00 && spsBytes[i + 1] == 0x00 && spsBytes[i + 2] == 0x00 && spsBytes[i + 3] == 0x01) {
                if (((spsBytes[i + 4] & 0x7E) >> 1) == 0x21) { // H.265 SPS
                    return i + 4;
                }
            }
        }
        return -1;
    }

    /**
     * 从H.265 SPS数据中获取图像分辨率
     * @param spsBytes SPS数据
     * @return 图像分辨率
     */
    public static int[] getWidthHeightFromSPS(byte[] spsBytes) {
        // Width and height are readUE results plus one; when chromaFormatIdc is 3, two further
        // readUE results are subtracted.
        int chromaFormatIdc = getChromaFormatIdc(spsBytes);
        int spsWidth = readUE(spsBytes) + 1;
        int spsHeight = readUE(spsBytes) + 1;

        // 根据chroma_format_idc确定图像分辨率
        if (chromaFormatIdc == 3) {
            int widthOffset = readUE(spsBytes);
            int heightOffset = readUE(spsBytes);
            spsWidth -= widthOffset;
            spsHeight -= heightOffset;
        }

        int[] size = new int[]{spsWidth, spsHeight};

        Tool.log(size[0], size[1]);

        return size;
    }

    /**
     * 获取chroma_format_idc
     * @param spsBytes SPS数据
     * @return chroma_format_idc
     */
    private static int getChromaFormatIdc(byte[] spsBytes) {
        // Example: 00 00 03 at bytes 23 to 25 and no such run at 26 leaves offset at 27, so the
        // method returns the low two bits of byte 27.
        int offset = 23;
        // 跳过 00 00 03 字节序列
        while (spsBytes[offset] == 0x00 && spsBytes[offset + 1] == 0x00 && spsBytes[offset + 2] == 0x03) {
            offset += 3;
        }
        offset++;
        return (spsBytes[offset] & 0x03);
    }

    /**
     * 读取UE值
     * @param data 数据
     * @return UE值
     */
    private static int readUE(byte[] data) {
        // Drops and counts leading zero bytes, then shifts data[0] >> 7 of each byte into value
        // until a byte equal to 1 is reached, and finally adds 2^(i+1) - 1. The copies are new
        // arrays, so the caller's array is unchanged.
        int i = 0;
        for (i = 0; data[0] == 0x00; i++) {
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        int value = 0;
        while (data[0] != 0x01) {
            value = (value << 1) | (data[0] >> 7);
            data = Arrays.copyOfRange(data, 1, data.length);
            i++;
        }
        value = (value << 1) | (data[0] >> 7);
        data = Arrays.copyOfRange(data, 1, data.length);
        value += (1 << (i + 1)) - 1;
        return value;
    }

    /**
     * 从H.265码流中提取SPS
     * @param h265Data H.265码流
     * @return SPS数据
     */
    public static byte[] extractSPS(byte[] h265Data) {
        // Example: 00 00 00 01 66 AA BB 00 00 00 01 68 gives start 0, SPS 0 and PPS 7, and returns
        // AA BB; any marker that is missing gives null.
        int startIndex = indexOf(h265Data, START_CODE, 0);
        int endIndex = indexOf(h265Data, START_CODE, startIndex + START_CODE.length);
        if (startIndex < 0 || endIndex < 0) {
            return null;
        }
        int spsStartIndex = indexOf(h265Data, SPS_CODE, startIndex);
        if (spsStartIndex < 0) {
            return null;
        }
        int spsEndIndex = indexOf(h265Data, PPS_CODE, spsStartIndex + SPS_CODE.length);
        if (spsEndIndex < 0) {
            return null;
        }
        return Arrays.copyOfRange(h265Data, spsStartIndex + SPS_CODE.length, spsEndIndex);
    }

    /**
     * 在字节数组中查找字节数组的位置
     * @param source 源字节数组
     * @param target 目标字节数组
     * @param startIndex 起始位置
     * @return 目标字节数组的位置
     */
    private static int indexOf(byte[] source, byte[] target, int startIndex) {
        // Returns -1 when the target is longer than the rest of the source or never matches.
        for (int i = startIndex; i <= source.length - target.length; i++) {
            int j = 0;
            for (; j < target.length; j++) {
                if (source[i + j] != target[j]) {
                    break;
                }
            }
            if (j == target.length) {
                return i;
            }
        }
        return -1;
    }

    public static void log(int w, int h) {
        Log.i("xxx", w + "&" + h);
    }

    public static int[] getDimensionsFromSps(byte[] sps) {
        int[] dimensions = new int[2];
        // Find the start code of the SPS NAL unit in the SPS data array
        int startCodeIndex = findStartCode(sps, 0, sps.length);

        // The second search starts one byte past the first match, so for start codes at 0 and 8 it
        // returns 0 and then 8.
        int offset = startCodeIndex + 1;

        // Find the next start code after the first one
        int endCodeIndex = findStartCode(sps, offset, sps.length);
        Tool.log(startCodeIndex, endCodeIndex);
        // Without both start codes there is no SPS to read: the size stays 0 x 0.
        if (startCodeIndex < 0 || endCodeIndex < 0)
            return dimensions;

        int picWidthInMbsMinus1 = ((sps[startCodeIndex] & 3) << 8) | (sps[offset] & 0xff);
        int picHeightInMapUnitsMinus1 = ((sps[endCodeIndex] & 7) << 8) | (sps[endCodeIndex + 1] & 0xff);

        dimensions[0] = picWidthInMbsMinus1;
        dimensions[1] = picHeightInMapUnitsMinus1;
        Tool.log(dimensions[0], dimensions[1]);

        return dimensions;
    }

    /**
     * Matches only exactly three zero bytes followed by 1; with four zeros before the 1, zeroCount
     * is 4 and there is no match.
     */
    private static int findStartCode(byte[] data, int offset, int limit) {
        int pos = offset;
        int zeroCount = 0;
        while (pos < limit) {
            if (zeroCount == 3 && (data[pos] & 0xff) == 1) {
                return pos - 3;
            }
            if ((data[pos] & 0xff) == 0) {
                zeroCount++;
            } else {
                zeroCount = 0;
            }
            pos++;
        }
        return -1;
    }
}
