/*
 * Static helpers for strings, files, hashing and DES, shared across the package. Several checks
 * treat null, "" and whitespace-only strings alike. The two width functions count any char above
 * 0xFF as two units. The crypto helpers move between bytes and text through toHex and fromHex. The
 * regex getters compile their pattern once and cache it in a static field. The file and crypto
 * helpers catch the exceptions they expect and report failure by returning false, null or ""
 * instead of throwing.
 */
package app.download;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringUtils {
	/**
	 * Each pattern field stays null until its getter is first called; the getter then compiles the
	 * pattern and caches it here for reuse.
	 */
	private static Pattern mentionPattern;
	private static Pattern hashPattern;
	private static Pattern urlPattern;
		
	/**
	 * Null and whitespace-only input come back unchanged; otherwise each CRLF pair becomes LF,
	 * while a lone CR is left as it is.
	 */
	public static String normalizeNewlines(String value) {
		if(isBlank(value)){
			return value;
		}
		return value.replace("\r\n", "\n");
	}

	/**
	 * Weighs chars above 0xFF as 2 and all others as 1, and cuts before the first char that pushes
	 * the sum past length. Example: "ab中d" with length 3 gives a=1, b=2, 中=4 > 3, so i=2 and the
	 * result is "ab" plus the trimmed suffix. The suffix is not counted against length. A string
	 * that fits is returned as is, with no suffix.
	 */
	public static String truncateWithSuffix(String value, int length, String suffix) {
		if(value==null || value.length()==0 || length<1){
			return value;
		}
		
		char[] a = value.toCharArray();
		int i;
		int off = 0;
		for (i = 0; i < a.length; i++) {
			off += a[i] > 0xff ? 2 : 1;
			if (off > length) {
				break;
			}
		}
		if(i == a.length){
			return value;
		}
		else{
			if(suffix==null || suffix.trim().length()==0){
				return new String(a, 0, i);
			}
			else{
				return new String(a, 0, i) + suffix.trim();
			}
		}
	}

	public static String trimIfNotEmpty(String value) {
		if(value==null || value.length()==0){
			return value;
		}
		
		return value.trim();
	}

	public static String removeWhitespace(String value) {
		if(value==null || value.length()==0){
			return value;
		}
		
		// Trims, then deletes every regex \s char anywhere in the string, so "a b\tc" becomes
		// "abc".
		return value.trim().replaceAll("\\s", "");
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}

	public static boolean isNull(Number number){
		return number == null;
	}
	
	public static boolean isEmpty(byte[] bytes){
		return bytes == null || bytes.length == 0;
	}

	/**
	 * 是否至少有一个对象不为null或空<br />
	 */
	public static boolean anyNotEmpty(Object... strings){
		// An empty argument list returns false. Each element goes through isEmpty(Object), so an
		// element of an unhandled type such as Integer throws IllegalArgumentException, unless an
		// earlier element has already returned true.
		for(int i=0; i< strings.length; i++){
			if(!isEmpty(strings[i])){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Null is empty. Strings are empty when nothing is left after trimming. Collections, byte
	 * arrays and int arrays are empty when they have no elements. Any other type is rejected with
	 * IllegalArgumentException.
	 */
	public static boolean isEmpty(Object value){
		if(value == null){
			return true;
		}
		else if(value instanceof String){
			return ((String)value).trim().length()==0 ? true : false;
		}
		else if(value instanceof Collection){
			return ((Collection<?>)value).size()==0 ? true : false; 
		}
		else if(value instanceof byte[]){
			return ((byte[])value).length==0 ? true : false; 
		}
		else if(value instanceof int[]){
			return ((int[])value).length==0 ? true : false; 
		}
		else{
			throw new IllegalArgumentException("undefined type: " + value.getClass().getName());
		}
	}
	
	public static int length(String value) {
		if(value==null || value.length()==0){
			return 0;
		}
		
		return value.length();
	}
	
	/**
	 * Subtracts visualLength from the budget. "ab中" weighs 1+1+2=4, so visualLength is 2, and a
	 * budget of 10 leaves 8. Null or "" leaves the full budget.
	 */
	public static int remainingWidth(String value, int length) {
		if(value==null || value.length()==0){
			return length;
		}
		
		return length - visualLength(value);
	}
	
	/**
	 * 是否全为空格
	 * @param value
	 */
	public static boolean isBlank(String value){
		// String.trim strips only chars up to U+0020, so a string made only of full-width spaces
		// is not blank here.
		if(value==null || value.trim().length()==0){
			return true;
		}
		return false;
	}
	/**
	 * 是否不全为空格
	 * @param value
	 */
	public static boolean isNotBlank(String value){
		if(value==null || value.trim().length()==0){
			return false;
		}
		return true;
	}

	/**
	 * 字符数是否不超过限制，null或""视为符合<br />
	 * @param token
	 * @param width
	 */
	public static boolean isWithinWidth(String token, int width, String encoding){
		if(token==null || token.length()==0){
			return true;
		}

		// Compares the plain char count, so a CJK char counts as 1 here, unlike in visualLength.
		return length(token) <= width;
	}
	
	/**
	 * 是否为null或去除空格后为空<br />
	 */
	public static boolean isEmptyAfterTrim(String value){
		if(value == null || value.trim().equals(""))
		    return true;
		else
		    return false;
	}
	
	/**
	 * 中、日、韩 (char > 255) 等价于2个英文字符、1个中文字符<br />
	 * ui等价长度
	 */
	public static int visualLength(String value){
		if(value==null || value.length()==0){
			return 0;
		}
		
		int length = 0;
		char[] cs = value.toCharArray();
		for(int i=0; i<cs.length; i++){
			length += cs[i] > 0xff ? 2 : 1;
		}
		
		// Integer division rounds an odd total down: "a中" weighs 3 and yields 1.
		return (length / 2);
	}

	/**
	 * The 16-byte MD5 digest becomes 32 lower-case hex chars, and substring(8, 24) keeps the
	 * middle 16. Input is encoded with the platform default charset. Any exception, including the
	 * one thrown for null input, yields "".
	 */
	public static String md5Hash16(String encrypt){

        try
        {
            MessageDigest messageDigest =MessageDigest.getInstance("MD5");
            messageDigest.update(encrypt.getBytes());
            return toHex(messageDigest.digest()).substring(8, 24);
        }catch (Exception e){
            return "";
        }
	}
	/**
	 * Writes each byte as two lower-case hex digits, high nibble first. Masking with 0xf0 before
	 * the shift keeps the sign extension of negative bytes out of the digit.
	 */
	private static String toHex(byte[] bytes) {
		StringBuffer ret = new StringBuffer(bytes.length * 2);
		for(int i=0; i<bytes.length; i++){
			ret.append(Character.forDigit((bytes[i]&0xf0) >> 4, 16));
			ret.append(Character.forDigit(bytes[i]&0x0f, 16));
		}
		return ret.toString();
	}
	
	/**
	 * Reads two chars per byte, so an odd trailing char is dropped by the halving. A pair that is
	 * not hex throws NumberFormatException.
	 */
	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for(int i=0; i<bytes.length; i++){
			bytes[i] = (byte)Integer.parseInt(hex.substring(i*2, i*2+2), 16);
		}
		return bytes;
	}
	
	/**
	 * 解密DES加密的数据
	 * @param src
	 * @param key
	 */
	public static String desDecrypt(String src, String key){
	    try{
	    	byte[] encryShellCode = fromHex(src);
	    	
	    	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	    	
	    	// The first 8 chars of key are used as both the DES key and the CBC IV. A key shorter
	    	// than 8 chars throws inside the try, and the method returns "".
	    	DESKeySpec desKeySpec = new DESKeySpec(key.substring(0, 8).getBytes());
	    	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	    	SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
	    	cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key.substring(0, 8).getBytes()));
	    	
	    	byte[] decryShell = cipher.doFinal(encryShellCode);
	    	
	    	// Decodes as GB2312 to match desEncrypt, which also emits hex that fromHex accepts.
	    	// Text encrypted there with the same key therefore decrypts back here.
	    	return new String(decryShell, "GB2312");
	    }catch(Exception e){
	    	e.printStackTrace();
	    	return "";
	    }
	}
	
	/**
	 * 使用DES加密字符串，返回大写十六进制密文
	 * 
	 */
	public static String desEncrypt(String src, String key){
		try{
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			
			DESKeySpec desKeySpec = new DESKeySpec(key.substring(0, 8).getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key.substring(0, 8).getBytes()));
			
			StringBuilder sb = new StringBuilder();  
	         
	        // The plaintext is encoded as GB2312. PKCS5 padding makes the ciphertext a multiple of
	        // 8 bytes, so the hex output is a multiple of 16 chars.
	        for (byte b : cipher.doFinal(src.getBytes("GB2312"))) {  
	            sb.append(String.format("%02X", b));  
	        }  
	  
	        return sb.toString().toUpperCase();  
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	private static String getPunctuationRegex() {
		// Body of a regex character class: ASCII punctuation plus ranges of CJK and full-width
		// symbols.
		return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
	}
	
	public static Pattern getHashPattern(){
		if(hashPattern == null){
			// Non-greedy, so "#a# and #b#" yields two matches, "#a#" and "#b#", rather than one
			// match spanning both.
			hashPattern = Pattern.compile("#[^#]+?#");
		}
		return hashPattern;
	}
	public static  Pattern getUrlPattern(){
		if(urlPattern == null){
			// Accepts http or https, then host chars (letters, digits, underscore, dots), an
			// optional port, slash-separated path segments, an optional query of key=value pairs
			// and an optional fragment.
			urlPattern = Pattern.compile("http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?");
		}
		return urlPattern;
	}
	public static Pattern getMentionPattern(){
		if(mentionPattern == null){
			// Matches @ followed by a Latin letter or a CJK ideograph in U+4E00 to U+9FA5, then
			// any run of letters, digits, those ideographs, hyphens or underscores. For example,
			// "@Ann_1," matches "@Ann_1".
			mentionPattern = Pattern.compile(String.format("@([a-zA-Z\u4e00-\u9fa5])([a-zA-Z0-9\u4e00-\u9fa5]|-|_)*", getPunctuationRegex()));
		}
		
		return mentionPattern;
	}
	
	/**
	 * 写入文件
	 */
	public static boolean writeText(String content, String path){
		boolean ok = true;
		BufferedReader input = null;
		BufferedWriter output = null;
		try{
			File path_file = new File(path);
			// Missing parent directories are created before the writer is opened.
			if(!path_file.getParentFile().exists()){
				path_file.getParentFile().mkdirs();
			}
			
			input = new BufferedReader(new StringReader(content));
			// FileWriter uses the platform default charset and replaces any existing file.
			output = new BufferedWriter(new FileWriter(path_file));
			
			int read = 0;
			char[] buf = new char[1024];
			while((read = input.read(buf)) != -1){
				output.write(buf, 0, read);
			}
			output.flush();
			
			
			output.close();
			input.close();
		}catch(IOException e){
			ok = false;
			e.printStackTrace();
		}finally{
			// Closing again here covers the exception path. A second close after the one in the
			// try body has no effect for these buffered streams.
			try {
				if(input != null){
					input.close();
				}
				if(output != null){
					output.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}
	/**
     * 读取文件
     * 
     * @param file
     * @return 文件实际内容
     */
    public static String readText(File file, String charset) {
        InputStreamReader reader = null;
        StringWriter writer = new StringWriter();
        try {
            // A null or blank charset falls back to the platform default.
            if ((null == charset) || ("".equals(charset.trim()))) {
                reader = new InputStreamReader(new FileInputStream(file));
            }
            else {
                reader = new InputStreamReader(new FileInputStream(file),charset);
            }
       
            char[] tmp = new char[2048];
            int l;
            while ((-1) != (l = reader.read(tmp))) {
                writer.write(tmp, 0, l);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file or an unsupported charset, returns null rather
            // than partial text.
            return null;
        }
        finally {
            if (reader != null)
                try {
                    reader.close();
                }
                catch (IOException e) {
                   e.printStackTrace();
                }
        }
        return (writer != null) ? writer.toString() : null;
    }
}
