/*
 * Produces one-time passwords from a challenge string. genVector makes a random 20-character
 * challenge, genHash turns a string into its SHA-256 hex digest, and genPassword cuts a six-digit
 * password out of that digest. isOTPMatching chains genHash and genPassword on a vector and
 * compares the result with a password from the client. genVector writes into static fields, so
 * each call overwrites the previous challenge held in randomNumber and VECTOR.
 */
package com.renrirex.otp.timesync.security;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

public class OTPUtil {
	public static final String TAG = OTPUtil.class.getSimpleName();
	static SecureRandom randomGenerator = new SecureRandom();
	private static final int MAX_INT = 100;
	static byte[] randomNumber = new byte[20];
	public static String VECTOR = "";
	public static final Random random = new Random();
	
	/*生成挑战码Vector字符*/
	public static String genVector() throws UnsupportedEncodingException {
		int byteLength = randomNumber.length;	
		for(int i = 0;i<byteLength;i++){
			// Each byte is 0 to 99, since getRandomInt returns values from 0 up to max minus one.
			randomNumber[i] = (byte) getRandomInt(MAX_INT);
		}
		// The bytes are decoded with the platform default charset.
		VECTOR = new String(randomNumber);
		
		System.out.println("生成的Vector: "+VECTOR);
        Log.v(TAG, "生成的Vector: "+VECTOR);
			
		return VECTOR;
		
	}
	
	
    public static String genHash(String v) throws Exception{

    	MessageDigest md = MessageDigest.getInstance("SHA-256");

    	md.update(v.getBytes());
    	
    	byte byteData[] = md.digest();
    	
    	//convert the byte to hex format method 1
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < byteData.length; i++) {
    	 // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
    	 // zero-pads each byte: 0x0a gives 266, then "10a", then "0a".
    	 sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
    	}
    	
    	return sb.toString();
    }
    
    public static String genPassword(String v) {
    	char[] hashArray = v.toCharArray();
    	
    	// v must have at least 64 characters; for a 64-digit hex digest, only its last 12 digits
    	// are used.
    	char[] shortHashArray = new char[12];
    	
    	char[] tempChar = new char[6];
    	
    	for(int i=0; i<12; i++){
    		shortHashArray[i] = hashArray[i+52];
    	}
    	
    	String Password = "";
    	    	
    	
    	
    	for(int i=0; i<6;i++){
    		tempChar[0] = shortHashArray[i*2];
    		tempChar[1] = shortHashArray[i*2+1];
    		  		
    		String temp = new String(tempChar);
    		
    		// tempChar has six slots but only two are filled; trim removes the trailing null
    		// characters before parsing, so each pair yields 0 to 255.
    		int hexNum =Integer.parseInt(temp.trim(),16);
    		
    		String hexNumString = Integer.toString(hexNum);
			
	    	// Each pair adds one to three digits, and these branches cap the growth so the result
	    	// is always exactly six digits: the pairs 0a, ff and 03 give "10", then "10255", then
	    	// "102553".
	    	if(Password.length() == 5){
	    		Password += hexNumString.charAt(0);
	    	}else if(Password.length() == 4){
	    		if(hexNum<10){
	    			Password += hexNumString.charAt(0);
		    	}else{	    			
		    		Password += hexNumString.charAt(0);
		    		Password += hexNumString.charAt(1);
	    		}	    		
	    	}else if (Password.length() < 6) {
				Password += hexNumString;
			}else{
				return Password;
			}
    	}
    	
    	return Password;    	
    }
    
    public static boolean isOTPMatching(String Vector, String pwdFormClient) throws Exception{
    	String hash = genHash(Vector);
    	
    	String pwdFormSrv = genPassword(hash);
    	
    	if(pwdFormSrv.equalsIgnoreCase(pwdFormClient)){
    		System.out.println("动\ufffd??\ufffd口令配对成功！");
    		return true;
    	}else{
    		System.out.println("动\ufffd??\ufffd口令配对失败！");
    		return false;
    		
    	}  	
    }

     public static int getRandomInt(int max) {
         return randomGenerator.nextInt(max);
     }

}
