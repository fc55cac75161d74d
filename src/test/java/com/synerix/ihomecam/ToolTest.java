package com.synerix.ihomecam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {
    private static final byte[] VPS = {0, 0, 0, 1, 64, 1, 12};
    private static final byte[] SPS = {0, 0, 0, 1, 66, 1, 1, 96, 0, 0, 3};
    private static final byte[] PPS = {0, 0, 0, 1, 68, 1, (byte) 0xC1};

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    @Test
    public void extractSPSGivesTheBytesBetweenSpsAndPps() {
        assertArrayEquals(new byte[]{1, 1, 96, 0, 0, 3}, Tool.extractSPS(concat(VPS, SPS, PPS)));
        assertNull(Tool.extractSPS(concat(VPS, SPS)));
        // One start code only: no second one to end the first NAL unit.
        assertNull(Tool.extractSPS(new byte[]{0, 0, 0, 1, 66, 1, 68}));
    }

    @Test
    public void pictureSizeIsReadAsTheCodeComputesIt() {
        // readUE reads from the start of the array each time: 0 0 05 01 gives 15, so width and
        // height are both 16; chroma_format_idc (low bits of byte 24) 3 then subtracts 15 again.
        byte[] sps = new byte[32];
        sps[2] = 5;
        sps[3] = 1;
        sps[24] = 1;
        assertArrayEquals(new int[]{16, 16}, Tool.getWidthHeightFromSPS(sps));
        sps[24] = 3;
        assertArrayEquals(new int[]{1, 1}, Tool.getWidthHeightFromSPS(sps));

        // Both values are read from the zero bytes of the start codes.
        assertArrayEquals(new int[]{0, 0}, Tool.getDimensionsFromSps(concat(SPS, PPS)));
        // With one start code there is no end to the SPS: no size.
        assertArrayEquals(new int[]{0, 0}, Tool.getDimensionsFromSps(SPS));
    }
}
