/*
 * Runs a challenge-response check against the device. verifyDevice sends four random bytes as hex,
 * recomputes a checksum from the reply, and compares it with the CHK value that extractChecksum
 * parses out of that reply's XML. The outcome is kept in the static flags verified and reachable,
 * which start true and are only ever cleared here. isVerified exposes the first flag.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DeviceVerifier {
    static boolean verified = true;
    static boolean reachable = true;

    private static String extractChecksum(String xml) {
        String chkValue = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Asks the parser to reject DOCTYPE declarations. A parser that lacks the feature
                // throws, the exception is ignored, and parsing still goes ahead.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader reader = new StringReader(xml);
            InputSource is = new InputSource(reader);
            Document doc = builder.parse(is);
            NodeList node = doc.getElementsByTagName("LIST");
            if (node.getLength() > 0) {
                // Reads as many CHK elements as there are LIST elements and keeps the last one
                // read. With no LIST element the result stays null.
                for (int i = 0; i < node.getLength(); i++) {
                    chkValue = doc.getElementsByTagName("CHK").item(i).getTextContent();
                }
            }
        } catch (ParserConfigurationException e) {
            // Parse failures are only printed. The result stays null, and a null value never
            // equals the computed checksum.
            e.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return chkValue;
    }

    private static String toHex(byte[] buf) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        String hex = "";
        for (int i = 0; i < buf.length; i++) {
            // Shifting a byte sign-extends it, so both nibbles are masked to 0–15 before lookup.
            // For 0xA7 (-89), top is -6 and masks to 10 ('A'), and bot is 7, giving "A7".
            int top = (byte) (buf[i] >> 4);
            int bot = (byte) (buf[i] & 15);
            hex = hex + digits[top & 15] + digits[bot & 15];
        }
        return hex;
    }

    public static boolean isVerified() {
        return verified;
    }

    protected static boolean verifyDevice() {
        SecureRandom random = new SecureRandom();
        byte[] challenge = new byte[4];
        random.nextBytes(challenge);
        String challengeHex = toHex(challenge);
        // The hex challenge travels as a query parameter. A null reply is treated as an
        // unreachable device.
        String result_xml = CameraApi.fetchUrlDirect("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3031&str=" + challengeHex);
        if (result_xml != null) {
            String valueChk = extractChecksum(result_xml);
            byte[] dataBuffer = result_xml.getBytes();
            byte[] IV = new byte[16];
            int IV_index = 0;
            byte[] checksumBytes = new byte[2];
            // Adds every byte except the last 24 into 16 slots, byte i into slot i mod 16, with
            // byte overflow wrapping. A reply of 24 bytes or fewer skips the loop. getBytes uses
            // the platform default charset.
            for (int i = 0; i < dataBuffer.length - 24; i++) {
                IV[IV_index] = (byte) (IV[IV_index] + dataBuffer[i]);
                IV_index++;
                if (IV_index >= IV.length) {
                    IV_index = 0;
                }
            }
            try {
                // the AES key is the 4 challenge bytes repeated four times
                byte[] encodeRule = new byte[16];
                for (int i2 = 0; i2 < 4; i2++) {
                    encodeRule[i2 * 4] = challenge[0];
                    encodeRule[(i2 * 4) + 1] = challenge[1];
                    encodeRule[(i2 * 4) + 2] = challenge[2];
                    encodeRule[(i2 * 4) + 3] = challenge[3];
                }
                SecretKeySpec sks = new SecretKeySpec(encodeRule, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                // Mode 1 is Cipher.ENCRYPT_MODE. The 16 folded bytes are encrypted under the key
                // built from the challenge.
                cipher.init(1, sks);
                byte[] encodedBuffer = cipher.doFinal(IV);
                for (int i3 = 0; i3 < 16; i3++) {
                }
                checksumBytes[0] = 0;
                checksumBytes[1] = 0;
                // Sums the first 16 cipher bytes in pairs: even-indexed bytes go into the first
                // checksum byte and odd-indexed bytes into the second, each sum wrapping as a
                // byte.
                for (int i4 = 0; i4 < 8; i4++) {
                    checksumBytes[0] = (byte) (checksumBytes[0] + encodedBuffer[i4 * 2]);
                    checksumBytes[1] = (byte) (checksumBytes[1] + encodedBuffer[(i4 * 2) + 1]);
                }
                // Formatter prints a negative Byte as its unsigned value, so each byte gives
                // exactly two uppercase digits; for example, -1 becomes FF. The four-character
                // result must match CHK exactly, case included.
                String calChkValue = String.format("%02X", Byte.valueOf(checksumBytes[0])) + String.format("%02X", Byte.valueOf(checksumBytes[1]));
                if (calChkValue.equals(valueChk)) {
                    return true;
                }
                verified = false;
                return false;
            } catch (NoSuchAlgorithmException e) {
                // A success returns without touching either flag, and crypto failures return false
                // while leaving both flags as they were.
                e.printStackTrace();
                return false;
            } catch (NoSuchPaddingException e2) {
                e2.printStackTrace();
                return false;
            } catch (InvalidKeyException e3) {
                e3.printStackTrace();
                return false;
            } catch (IllegalBlockSizeException e4) {
                e4.printStackTrace();
                return false;
            } catch (BadPaddingException e5) {
                e5.printStackTrace();
                return false;
            }
        }
        // This is reached only when no reply came back, so a mismatch and an unreachable device
        // clear different flags.
        reachable = false;
        return false;
    }
}
