/*
 * Converts between byte arrays and hex strings. bytesToHexString emits two lowercase digits per
 * byte, and hexStringToBytes upper-cases its input first, so either case parses. Null or empty
 * input returns null in both directions.
 */
package net.solratra.pose.util;

/**
 * @ClassName: HexUtils
 * @Description: 16进制和byte[]之间的互相转换
 */
public  class  HexUtils {
    private final static String hexString="0123456789ABCDEF";
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if(src == null || src.length<=0){
            return  null;
        }
        for(int i=0;i<src.length;++i){
            // Masking gives 0..255, so a byte of -1 becomes 255 and prints "ff"; values below 16
            // get a leading 0.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length()<2){
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);

        }
        return stringBuilder.toString();
    }
    public static byte[] hexStringToBytes(String hexString){
        if(hexString == null || hexString.equals("")){
            return   null;
        }
        hexString = hexString.toUpperCase();

        // Integer division drops a trailing odd character, so "ABC" yields one byte.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for(int i=0;i<length;++i){
            int pos = i*2;
            d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return  d;
    }

    private static byte charToByte(char c){
        // A character outside 0-9/A-F gives -1; cast to byte and OR'd in, that sets every bit of
        // the result byte.
        return (byte) hexString.indexOf(c);
    }

}
