/*
 * Builds ESC/POS printer commands as byte arrays: reset, alignment, bold, underline, font size,
 * tab stops, paper cutting and QR codes. Callers join the pieces with byteMerger or a ByteHelper
 * and send the result, and each setting applies to the text that follows it. getPrintQRCode chains
 * four GS ( k functions in the order the printer needs: module size, error level, stored data,
 * then printing the stored symbol.
 */
package com.solsarex.smart_platform.print;

import java.io.ByteArrayOutputStream;

/**
 * ESC/POS指令工具类
 */
public class ESCUtil {

    /**
     * These are single-byte ASCII control codes. ESC, GS, FS and DLE start multi-byte commands,
     * while LF prints the buffered line and feeds one line.
     */
    public static final byte LF = 0x0a;
    public static final byte ESC = 0x1b;
    public static final byte FS = 0x1c;
    public static final byte DLE = 0x10;
    public static final byte EOT = 0x04;
    public static final byte GS = 0x1d;
    public static final byte CAN = 0x18;

    public static final byte CR = 0x0d;
    public static final byte ENQ = 0x05;
    public static final byte HT = 0x09;
    public static final byte FF = 0x0C;
    public static final byte SP = 0x20;


    /**
     * 初始化打印机
     */
    public static byte[] init_printer() {
        // ESC @ clears the print buffer and resets modes such as bold, underline and alignment to
        // their defaults.
        return new byte[]{ESC, 0x40};
    }

    /**
     * 换行
     */
    public static byte[] nextLine(int lineNum) {
        // Writes one LF per line: lineNum 3 yields three LF bytes, 0 yields an empty array, and a
        // negative count throws NegativeArraySizeException.
        byte[] result = new byte[lineNum];
        for (int i = 0; i < lineNum; i++) {
            result[i] = LF;
        }
        return result;
    }

    /**
     * 可输入空格的数量来调整打印的格式
     */
    public static byte[] blankSpace(int mbSpace) {
        byte[] result = new byte[mbSpace];
        for (int i = 0; i < mbSpace; i++) {
            result[i] = SP;
        }
        return result;
    }

    /**
     * 下划线打开
     */
    public static byte[] underlineWithOneDotWidthOn() {
        // ESC - n sets the underline thickness: 1 is one dot, 2 is two dots, and 0 turns it off.
        return new byte[]{ESC, 0x2D, 0x01}; // 0<=n<=2
    }

    /**
     * 下划线打开
     */
    public static byte[] underlineWithTwoDotWidthOn() {
        return new byte[]{ESC, 0x2D, 0x02}; // 0<=n<=2
    }

    /**
     * 下划线关闭
     */
    public static byte[] underlineOff() {
        return new byte[]{ESC, 0x2D, 0x00};
    }

    /**
     * 加粗打开
     */
    public static byte[] boldOn() {
        // ESC E reads only the lowest bit of n, so 0x0F turns emphasis on just as 1 would.
        return new byte[]{ESC, 0x45, 0x0F};
    }

    /**
     * 加粗关闭
     */
    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }

    /**
     * 居左
     */
    public static byte[] alignLeft() {
        // ESC a n takes effect at the start of a line: 0 is left, 1 centre and 2 right.
        return new byte[]{ESC, 0x61, 0x00};
    }

    /**
     * 居中
     */
    public static byte[] alignCenter() {
        return new byte[]{ESC, 0x61, 0x01};
    }

    /**
     * 居右
     */
    public static byte[] alignRight() {
        return new byte[]{ESC, 0x61, 0x02};
    }

    /**
     * 全切
     */
    public static byte[] feedPaperCutAll() {
        byte[] result = new byte[4];
        // GS V with m=65 feeds the paper n dots (here 0) and then makes a full cut.
        // feedPaperCutPartial uses m=66 for a partial cut.
        result[0] = GS;
        result[1] = 0x56;
        result[2] = 65;
        result[3] = 0;
        return result;
    }

    /**
     * 半切
     */
    public static byte[] feedPaperCutPartial() {
        return new byte[]{GS, 0x56, 66, 0};
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // For example, arrays of length 3 and 2 give a 5-byte result, with bt2 starting at index
        // 3.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * 合并字节数组
     */
    public static byte[] byteMerger(byte[][] bt) {

        // The first pass sums the lengths so the result is allocated once; the second pass copies
        // each child in order.
        int length = 0;
        for (int i = 0; i < bt.length; i++) {
            length += bt[i].length;
        }
        byte[] result = new byte[length];
        int index = 0;
        for (int i = 0; i < bt.length; i++) {
            byte[] child = bt[i];
            for (int j = 0; j < bt[i].length; j++) {
                result[index++] = child[j];
            }
        }
        for (int i = 0; i < result.length; i++) {
        }
        return result;
    }

    /**
     * 打印二维码
     *
     * @param content 二维码内容
     * @param size    图像模块大小
     * @param level   图像纠错等级  0<=n<=3
     */
    public static byte[] getPrintQRCode(String content, int size, int level) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            // Set before the symbol so the code prints centred; centring also stays on for later
            // text until another align command.
            bos.write(alignCenter()); //居中
            bos.write(setQRCodeSize(size));// 设置二维码大小
            bos.write(setQRCodeErrorLevel(level)); //设置二维码纠错等级
            // The store step must come before the print step, because the print function prints
            // the symbol built from whatever data the printer currently holds.
            bos.write(getQCodeBytes(content));// 将二维码内容至打印机缓冲区
            bos.write(getBytesForPrintQRCode(true));// 打印二维码


        } catch (Exception e) {
            // A failed write is only logged; the bytes written up to that point are still
            // returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static byte[] getBytesForPrintQRCode(boolean isFeedAfterPrint) {
        // GS ( k with pL=3, pH=0 counts the three bytes cn=49, fn=81, m=48, which select printing
        // of the stored symbol. The optional trailing LF feeds one line afterwards.
        byte[] result = {};
        if (isFeedAfterPrint) {
            result = new byte[9];
            result[8] = LF;
        } else {
            result = new byte[8];
        }
        result[0] = GS;
        result[1] = 0x28;
        result[2] = 0x6b;
        result[3] = 3;
        result[4] = 0;
        result[5] = 0x31;
        result[6] = 0x51;
        result[7] = 0x30;
        return result;
    }


    private static byte[] getQCodeBytes(String content) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] bytes;
            bytes = content.getBytes("GB18030");
            // 	写入二维码长度

            //最大数据容量
            int qrCodeMaxSize = 7092;
            int qrCodeFrontSize = 8;
            // pL and pH count the bytes after pH, which are cn, fn and m plus the data, so this
            // equals bytes.length + 3. For example, "ABC" gives 6, written as pL=6, pH=0.
            int qrCodeLen = bytes.length + qrCodeFrontSize - 5;
            if (qrCodeLen > qrCodeMaxSize) {
                qrCodeLen = qrCodeMaxSize;
            }

            bos.write(0x1d);
            bos.write(0x28);
            bos.write(0x6b);
            // Written low byte then high byte: 300 becomes pL=44, pH=1.
            bos.write((byte) qrCodeLen);
            bos.write((byte) (qrCodeLen >> 8));
            // cn=49, fn=80 selects storing symbol data, and m=48 follows.
            bos.write(0x31);
            bos.write(0x50);
            bos.write(0x30);
            // Writes at most qrCodeLen - 3 data bytes, so after the 7092 cap at most 7089 bytes go
            // out and the length field still matches.
            for (int i = 0; i < bytes.length && i < qrCodeLen - 3; i++) {
                bos.write(bytes[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * 大小
     */
    public static byte[] fontSizeSetBig(int num) {
        // GS ! n holds the width multiplier minus one in the high nibble and the height multiplier
        // minus one in the low nibble. num 2 gives 0x11 (double width and height), num 8 gives
        // 0x77 (eight times each), num 9 gives 0x01 (double height only), and any other num leaves
        // 0, which is normal size.
        byte realSize = 0;

        switch (num) {
            case 1:
                realSize = 0;
                break;
            case 2:
                realSize = 0x01 + 0x01 * 16;
                break;
            case 3:
                realSize = 0x02 + 0x02 * 16;
                break;
            case 4:
                realSize = 0x03 + 0x03 * 16;
                break;
            case 5:
                realSize = 0x04 + 0x04 * 16;
                break;
            case 6:
                realSize = 0x05 + 0x05 * 16;
                break;
            case 7:
                realSize = 0x06 + 0x06 * 16;
                break;
            case 8:
                realSize = 0x07 + 0x07 * 16;
                break;
            case 9:
                realSize = 0x01;
                break;
        }
        return new byte[]{0x1D, 0x21, realSize};
    }

    /**
     * 小字体
     */
    public static byte[] fontSizeSetSmall(int num) {

        byte realSize = 0;
        // ESC ! with 0 selects the default font with no bold, double size or underline print
        // modes.
        return new byte[]{0x1b, 0x21, realSize};
    }

    /**
     * 设置二维码纠错等级
     */
    private static byte[] setQRCodeErrorLevel(int level) {
        // Function 169 takes 48 + level, so level 0 to 3 maps to codes 48 to 51, which are
        // correction levels L, M, Q and H.
        return new byte[]{0x1D, (byte) 0x28, 0x6B, 0x03, 00, 0x31, 0x45, (byte) (48 + level)};
    }

    /**
     * 设置二维码大小
     */
    private static byte[] setQRCodeSize(int size) {
        // Function 167 sets the module width in dots from one byte.
        return new byte[]{0x1D, (byte) 0x28, 0x6B, 0x03, 00, 0x31, 0x43, (byte) size};
    }

    /**
     * 横向跳格
     */
    public static byte[] set_HT_position(byte mbyte) {
        // ESC D lists tab stops and ends with 0; here it sets one stop at column mbyte, and HT
        // then moves the print position there.
        return new byte[]{0x1b, 0x44, mbyte, 0x00};
    }


}
