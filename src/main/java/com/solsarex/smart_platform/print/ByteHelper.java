/*
 * Gathers bytes from strings and arrays into one growing list, then copies them out as a single
 * array to send to a printer. Strings are encoded as GB2312 before they are stored.
 */
package com.solsarex.smart_platform.print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ByteHelper {
    public final static String charsetName = "gb2312";

    private ArrayList<Byte> byte_list = new ArrayList<>();

    public void append(String str) throws UnsupportedEncodingException {
        // If the platform lacks the GB2312 charset, this throws before anything is appended.
        append(str.getBytes(charsetName));
    }

    /**
     * A call with a single array argument resolves to this overload, not the varargs one; both add
     * bytes in argument order.
     */
    public void append(byte[] mbyte) {
        for (int i = 0; i < mbyte.length; i++) {
            byte_list.add(mbyte[i]);
        }
    }

    public void append(byte[]... mbyte) {
        for (int i = 0; i < mbyte.length; i++) {
            for (int j = 0; j < mbyte[i].length; j++) {
                byte_list.add(mbyte[i][j]);
            }
        }
    }

    /**
     * 类转换，从Byte ArrayList集合转为byte[],但未加密
     */
    public byte[] byte_output() {
        // An empty buffer yields a zero-length array. The list is not cleared, so a later call
        // returns these bytes again plus anything appended since.
        if (byte_list.size() <= 0) {
            return new byte[]{};
        }
        byte[] str_byte = new byte[byte_list.size()];
        for (int j = 0; j < byte_list.size(); j++) {
            str_byte[j] = byte_list.get(j);
        }

        return str_byte;
    }

    /**
     * Converts only the list passed in and leaves the instance buffer untouched.
     */
    public byte[] byte_output(ArrayList<Byte> byte_list) {
        if (byte_list.size() <= 0) {
            return new byte[]{};
        }
        byte[] str_byte = new byte[byte_list.size()];
        for (int j = 0; j < byte_list.size(); j++) {
            str_byte[j] = byte_list.get(j);
        }

        return str_byte;
    }

}
