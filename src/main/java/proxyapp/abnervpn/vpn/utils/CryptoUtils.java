/*
 * Reversibly encodes text for stored preferences. EncryptThis turns the text into Base64 and then
 * into hex, and DecryptThis undoes both steps. Both return their input unchanged when a step
 * throws.
 */
package proxyapp.abnervpn.vpn.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class CryptoUtils {

    public static String EncryptThis(String msg){
        try {
            msg = stringToHex( Base64.encodeToString(msg.getBytes(),Base64.DEFAULT));
        } catch (Exception ignored) { }
        return msg;
    }

    public static String DecryptThis(String msg){
        try {
            return new String( Base64.decode(hexToString(msg),Base64.DEFAULT) );
        } catch (Exception e) { return msg; }
    }


    public static String Base64Decode(String msg){
        try {
            return new String( Base64.decode(msg,Base64.DEFAULT) );
        } catch (Exception e) { return msg; }
    }


    public static String stringToHex(String base) {
        // Each byte becomes two hex digits, and %040x left-pads the result with zeros to at least
        // 40 digits. Example: "QQ==\n" is 5 bytes, giving 10 digits after 30 zeros.
        return String.format("%040x", new BigInteger(1, base.getBytes(StandardCharsets.UTF_8)));
    }

    public static  String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // Takes two hex digits per character, so odd-length input such as the default "0" throws
        // on the last substring. Non-hex input such as "{}" throws in parseInt. In both cases
        // DecryptThis returns its input.
        for (int i = 0; i < hex.length(); i+=2) {
            String str = hex.substring(i, i+2);
            sb.append((char)Integer.parseInt(str, 16));
        }
        return sb.toString();
    }





}
