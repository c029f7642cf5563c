package com.evtevel.extend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 Utils
 */
public class Md5Utils {
	
	/**
	 * Calculate the md5 multiple-precision number from a byte buffer
	 * @param input byte buffer
	 * @return  md5 multiple-precision number, or null if MD5 is unavailable
	 */
    public static byte [] md5( byte [] input ) 
    {
        java.security.MessageDigest digest = null;        
        byte[] ret = null;
                
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            ret = digest.digest(input);
        } 
        catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } 
                
        return ret; 
    } 
    
	/**
	 * Calculate MD5 in hex form, keeping the middle 16 hex characters
	 * @param input byte buffer
	 * @return  the middle 16 hex characters of the md5, or null if MD5 is unavailable
	 */
    public static String md5Hex( byte [] input ) 
    {
    	byte[] hash = md5(input);
    	// An MD5 digest is 16 bytes, which is 32 hex characters; substring(8, 24) keeps characters
    	// 8 to 23, which are digest bytes 4 to 11.
    	if(hash != null) return HexUtils.toHex(hash).substring(8, 24);
    	else return null;
    }

	/**
	 * Calculate MD5 of a file in hex form, keeping the middle 16 hex characters
	 * @param file File object
	 * @return the middle 16 hex characters of the file's md5
	 */
    public static String fileMd5(File file) {
    	int len  = 0;
        byte[] buffer = new byte[1024*1]; 
        MessageDigest messagedigest = null;
        
        try {
        	messagedigest = MessageDigest.getInstance("MD5");
        	
        	FileInputStream in = new FileInputStream(file);
        	// Only the len bytes read are fed to the digest, because the last read usually fills
        	// less than the 1024-byte buffer.
        	while ((len = in.read(buffer, 0, 1024)) != -1) {
        		messagedigest.update(buffer, 0, len);
        	}
            in.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        // Two hex digits per byte, so a digest that begins with zeros keeps them.
        return HexUtils.toHex(messagedigest.digest()).substring(8, 24);
    }
}
