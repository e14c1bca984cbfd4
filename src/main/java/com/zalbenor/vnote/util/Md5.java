/*
 * Turns a string into its MD5 digest written as lowercase hex, through one shared, lazily created
 * instance.
 */
package com.zalbenor.vnote.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    private static Md5 instance;

    private Md5(){}

    public static Md5 getInstance(){
        if(instance == null){
            instance = new Md5();
        }
        return instance;
    }

    public String md5(String s){

        String md5 = "";

        try {

            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            m.update(s.getBytes());
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // 0xFF & makes each byte unsigned, and single digits are zero-padded, so -1 gives
                // ff and 10 gives 0a, for 32 characters in total.
                String h = Integer.toHexString(0xFF & aDigest);
                while(h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Stays empty if MD5 is unavailable.
        return md5;
    }
}
