/*
 * Computes MD5 digests and renders them as lowercase hexadecimal text, either by streaming a file
 * through a 2 KB buffer or by hashing a byte array in memory. Both paths turn each digest byte
 * into two characters, high nibble first. Both return null instead of throwing when hashing or
 * reading fails.
 */
package com.elneto.mibaby.wxapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5 {
    
    
    /**
     * Lookup table indexed by a nibble value from 0 to 15, used by toHexString.
     */
    public static  char[] hexDigits={
        '0','1','2','3','4','5','6','7',
        '8','9','a','b','c','d','e','f'};
    
    // 将 16 字节的摘要转为 32 位十六进制字符串
    public static String toHexString(byte[] b){
        // Reads exactly the first 16 bytes of b, the MD5 digest length, so b must hold at least 16
        // bytes; each byte yields two characters, giving 32.
        char out[] = new char[32];
        
        int j = 0;
        for(int i=0;i<16;i++){
            // Masking with 0xF0 before the unsigned shift removes the sign extension: byte 0xAB
            // gives 0xA0 >>> 4 = 10, so 'a', and then 0x0B gives 'b'.
            out[j++] = hexDigits[(0xF0&b[i])>>>4];
            out[j++] = hexDigits[0x0F&b[i]];
        }
        return new String(out);
    }
    
    /**
     *
     * @param filename
     * @return 返回32位小写Md5
     */
    public static String getFileMD5(String filename){
        File f = new File(filename);
        // A missing path or a directory returns null before any stream is opened.
        if(!f.isFile()){
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte [] buffer = new byte[2048];
        try{
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(f);
            int len;
            System.currentTimeMillis();
            // read returns -1 at end of file, and only the len bytes actually read are fed to the
            // digest.
            while((len = in.read(buffer))!= -1){
                digest.update(buffer,0,len);
            }
            return toHexString(digest.digest());
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // in stays null if opening the file failed, so close is attempted only on a stream
            // that was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Hashes the whole buffer in one update and hex-encodes every digest byte, so the result is
	 * twice md.length long, which is 32 for MD5.
	 */
	public static final String getMessageDigest(byte[] buffer) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char[] str = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The >>> binds tighter than &, so this is (byte0 >>> 4) & 0xf, and the mask drops
				// the sign bits of a negative byte: byte -1 gives 0xf, 'f'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
