/*
 * Mutable text wrapper over a StringBuilder. It can be built from strings, characters, UTF-8 bytes
 * or the contents of a named file, looked up first among the assets and then among the app's
 * private files. It offers searching, substrings, replacement, formatted appends, number parsing
 * and writing to a private file. The builder is null only when a file load fails; loaded() reports
 * that, and most other methods assume it is non-null. Several methods take an index and a length,
 * where a negative length means up to the end of the string.
 */
package com.dalbetro.japppipe;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class ADString {
	
	/**
	 * When null, toString falls back to Object's default form.
	 */
	private StringBuilder _internalString;
	
	public ADString(String string) {
		
		ADLog.d(this, "asapppipe", "creating java ADString from string " + string);
		_internalString = new StringBuilder(string);
		
	}
	
	public ADString(ADString string) {
		
		ADLog.d(this, "asapppipe", "creating java ADString from ADString " + string);
		_internalString = new StringBuilder(string.toString());
		
	}
	
	/**
	 * If neither source can be read, the builder is left null and loaded() returns false.
	 */
	public ADString(ADString filename, boolean nag) {

		ADLog.i(this, "asapppipe", "creating java ADString from file named " + filename);
		
		InputStream inFileStream = null;
		try {
			AssetManager am = ADMainActivity.getMainActivity().getAssets();
			inFileStream = am.open(filename.toString());
			StringBuffer fileContentBuffer = ADString.readFromFile(inFileStream);
			_internalString = new StringBuilder(fileContentBuffer);
		} catch (IOException e1) {
			// The asset stream is closed here because the variable is reused for the second
			// source, and the finally block can only close the last stream assigned.
			if (inFileStream != null) {
				try {
		            inFileStream.close();
				} catch(IOException e2) {
		            //ignore
				}				
			}
			// not found among the assets: fall back to the app's private files
			try {
				inFileStream = ADMainActivity.getMainActivity().openFileInput(filename.toString());
				StringBuffer fileContentBuffer = ADString.readFromFile(inFileStream);
				_internalString = new StringBuilder(fileContentBuffer);
			} catch (IOException e) {
				ADLog.w(null, "asapppipe", "Generic error while reading from file:" + e.getMessage());	
				_internalString = null;
			}
		} finally {
		    if (inFileStream != null) {
		        try {
		            inFileStream.close();
		        } catch(IOException e) {
		            //ignore
		        }
		    }
		}
		
	}
	
	public ADString(CharSequence charSeq) {
		
		ADLog.d(this, "asapppipe", "creating java ADString from charSeq " + charSeq);
		_internalString = new StringBuilder(charSeq);
		
	}
	
	public ADString(int capacity) {
		
		ADLog.d(this, "asapppipe", "creating java ADString!!!");
		_internalString = new StringBuilder(capacity);
		
	}

	/**
	 * Decodes as UTF-8; the platform charset is used only if UTF-8 is reported unsupported.
	 */
	public ADString(byte[] bytes) {
		
        try {
        	_internalString = new StringBuilder(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        	_internalString = new StringBuilder(new String(bytes));
        }
        
    }

	public ADString(char c) {
        	
		_internalString = new StringBuilder(String.valueOf(c));
	
	}

	/**
	 * A negative len copies from start to the end, as subString does.
	 */
	public ADString(ADString string, int start, int len) {
	
		this(string.subString(start, len));
	
	}

	public boolean loaded() {
	
		return _internalString != null;
		
	}
	
	public char[] getCharacters() {

		return _internalString.toString().toCharArray();
		
	}
	
	/**
	 * Encodes as UTF-8, matching the byte-array constructor.
	 */
	public byte[] getBytes() {
		
		byte bytes[] = null;
		try {
        	bytes = _internalString.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        	bytes = _internalString.toString().getBytes();
        }

        return bytes;
	
	}
	
	public boolean startsWith(ADString string) {
		
		return this.startsWith(string.toString());
		
	}
	
	public boolean startsWith(String string) {
		
		// The length check comes first, so a prefix longer than this string returns false instead
		// of throwing; an empty prefix always matches.
		return _internalString.length() >= string.length() && (_internalString.substring(0, string.length())).equals(string);
		
	}
	
	public void copy(ADString obj) {
		
		_internalString = new StringBuilder(obj.toString());
		
	}
	
	public boolean isEqual(ADString obj) {

		return this.isEqualToString(obj);
		
	}
	
	public void setLength(int length) {
		
		_internalString.setLength(length);
		
	}
	
	public int length() {
		
		return _internalString.length();
		
	}
	
	/**
	 * Searches only the window starting at idx, and the result counts from idx, not from the start
	 * of the string. For example, "abcabc" with 'c', idx 3 and len -1 searches "abc" and returns
	 * 2, although the match is at 5 in the whole string. Returns -1 if the character is not found.
	 */
	public int indexOfCharacter(char chr, int idx, int len) {

		int lenToUse = len;
		
		if (lenToUse < 0) {
			lenToUse = _internalString.length() - idx;
		}
		
		return _internalString.substring(idx, idx + lenToUse).indexOf(String.valueOf(chr));
		
	}
	
	public int indexOfString(ADString str) {
		
		return _internalString.indexOf(str.toString());
		
	}
	
	public int indexOfString(String str) {
		
		return _internalString.indexOf(str);
		
	}
	
	/**
	 * Same window as indexOfCharacter, but returns the last match, again counted from idx.
	 */
	public int indexOfCharacterBackSearch(char chr, int idx, int len) {
		
		int lenToUse = len;
		
		if (lenToUse < 0) {
			lenToUse = _internalString.length() - idx;
		}
		
		return _internalString.substring(idx, idx + lenToUse).lastIndexOf(String.valueOf(chr));
		
	}
	
	public int indexOfStringBackSearch(ADString str) {
		
		return _internalString.lastIndexOf(str.toString());
		
	}
	
	public int indexOfString(ADString str, int idx) {
		
		return _internalString.indexOf(str.toString(), idx);

	}
	
	/**
	 * The result counts from idx, as in indexOfCharacter.
	 */
	public int indexOfString(ADString str, int idx, int len) {

		int lenToUse = len;
		
		if (lenToUse < 0) {
			lenToUse = _internalString.length() - idx;
		}
		
		return _internalString.substring(idx, idx + lenToUse).indexOf(str.toString());
		
	}
	
	public char characterAtIndex(int idx) {
		
		return _internalString.charAt(idx);
		
	}
	
	/**
	 * "hello" with idx 1 and len 3 gives "ell"; with len -1 it gives "ello".
	 */
	public ADString subString(int idx, int len) {
		
		if (len < 0) {
			return new ADString(_internalString.substring(idx));			
		} else {
			return new ADString(_internalString.substring(idx, idx + len));
		}
		
	}
	
	public int replaceStringWithCharacter(ADString str, char chr) {
		
		return this.replaceStrings(str, new ADString(String.valueOf(chr)));
		
	}
	
	public boolean isEqualToString(ADString str) {
		
		return this.isEqualToString(str, false);
		
	}
	
	public boolean isEqualToString(String str) {
		
		return this.isEqualToString(str, false);
		
	}
	
	public boolean isEqualToString(ADString str, boolean isCaseInsensitive) {

		// Logs both strings at info level on every comparison.
		ADLog.i(this, "asapppipe", "this: " + this.toString() + " other: " + str + " caseIns " + isCaseInsensitive);
		if (isCaseInsensitive) {
			return str.toString().equalsIgnoreCase(this.toString());
		} else {
			return str.toString().equals(this.toString());
		}
		
	}
	
	public boolean isEqualToString(String str, boolean isCaseInsensitive) {
		
		if (isCaseInsensitive) {
			return str.equalsIgnoreCase(this.toString());
		} else {
			return str.equals(this.toString());
		}
		
	}
	
	/**
	 * Replaces every occurrence from left to right. After each replacement the search resumes just
	 * past the inserted text, so that text is never searched again. For example, "aaa" with "a"
	 * replaced by "ab" becomes "ababab" and returns 3. A null argument returns 0.
	 */
	public int replaceStrings(ADString oldString, ADString newString) {
		
		int newStrLoc;
		int currIndex = 0;
		int replCount = 0;
		
		if (oldString == null) {
			return 0;
		}
		
		if (newString == null) {
			return 0;
		}
		
		int newStrLen = newString.length();
		
		int oldStrLen = oldString.length();
		
		// Without the length check, an empty pattern would match at every index and the loop would
		// never stop.
		while (oldStrLen > 0 && currIndex < this.length()) {
			newStrLoc = this.indexOfString(oldString, currIndex);
			if (newStrLoc < 0) {
				break;
			}
			_internalString.replace(newStrLoc, newStrLoc + oldStrLen, newString.toString());
			currIndex = newStrLoc + newStrLen;
			replCount++;
		}
		
		return replCount;
		
	}
	
	public void appendString(ADString str) {
		
		ADLog.i(this, "asapppipe", "appending to current string " + str);
		if (str != null) {
			_internalString.append(str.toString());
		}
		ADLog.i(this, "asapppipe", "appended result " + this.toString());
		
	}
	
	public void appendString(String str) {
		
		if (str != null) {
			_internalString.append(str);
		}
		
	}
	
	/**
	 * Unlike subString, len is not treated as a sentinel here; it must fit inside str.
	 */
	public void appendSubString(ADString str, int idx, int len) {
		
		ADLog.i(this, "asapppipe", "appending to current string " + str);
		if (str != null) {
			_internalString.append(str._internalString.substring(idx, idx + len));
		}
		ADLog.i(this, "asapppipe", "appended result " + this.toString());		
		
	}
	
	public void appendInt(int i) {
		
		ADLog.i(this, "asapppipe", "appending int " + i);
		_internalString.append(i);
		ADLog.i(this, "asapppipe", "appended result " + this.toString());
		
	}
	
	public void appendHex(int i) {
		
		ADLog.i(this, "asapppipe", "appending hex " + i);
		// Lowercase hex with no prefix; a negative value prints its two's-complement form, so -1
		// gives "ffffffff".
		String hexString = String.format("%x", i);
		_internalString.append(hexString);
		ADLog.i(this, "asapppipe", "appended result " + this.toString());		
		
	}
	
	public void appendFloat(float f, int decimals) {
		
		ADLog.i(this, "asapppipe", "appending float " + f);
		String floatString;
		// With decimals of 0 or more the digits are fixed, so 2.5f with 2 gives "2.50". A negative
		// count uses %f's six digits. Both use the default locale, so the decimal separator can
		// differ between devices.
		if (decimals >= 0) {
			floatString = String.format("%." + decimals + "f", f);
		} else {
			floatString = String.format("%f", f);
		}
		_internalString.append(floatString);
		ADLog.i(this, "asapppipe", "appended result " + this.toString());	
		
	}
	
	public int intValue() {
		
		// Throws NumberFormatException if the text is not a plain integer; the same applies to the
		// other parse methods.
		return Integer.parseInt(new String(_internalString));
	
	}
	
	public double doubleValue() {
		
		return Double.parseDouble(new String(_internalString));
	
	}
	
	public float floatValue() {
		
		return Float.parseFloat(new String(_internalString));
	
	}
	
	/**
	 * Reads 512 characters at a time until read returns -1, decoding with the platform's default
	 * charset. The caller owns the stream and must close it.
	 */
	private static StringBuffer readFromFile(InputStream fileIs) throws IOException {
		
		ADLog.i(null, "asapppipe", "Reading from file...");
		
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(fileIs));
		int bufferedReaderBufferLength = 512;
	    StringBuffer buf = new StringBuffer();
	    char[] bufferedReaderBuffer = new char[bufferedReaderBufferLength];
	    int bytesRead = 0;
	    do {
	        bytesRead = bufReader.read(bufferedReaderBuffer, 0, bufferedReaderBufferLength);
	        if (bytesRead > 0) {
	             buf.append(bufferedReaderBuffer, 0, bytesRead);
	        }
	    } while (bytesRead != -1);
		
		ADLog.i(null, "asapppipe", buf.toString());

		return buf;

	}
	
	/**
	 * Creates or overwrites a file in the app's private storage, in UTF-8. Errors are logged and
	 * not thrown.
	 */
	public void writeToFile(ADString fileName) {
		
		OutputStreamWriter out = null;
		FileOutputStream fos = null;
		
		try {
				
			fos = ADMainActivity.getMainActivity().openFileOutput(fileName.toString(), Context.MODE_PRIVATE);
			
			out = new OutputStreamWriter(fos, "UTF-8");
			out.write(this.toString());
			
		} catch (FileNotFoundException e) {
		
			ADLog.w(this, "asapppipe", "Write file not found: " + e.getMessage());
		    
		} catch (IOException e) {
		
			ADLog.w(this, "asapppipe", "Generic error while writing on file: " + e.getMessage());
			
		} finally {
		    // The writer is closed before the file stream so that its buffered text is flushed
		    // into it.
		    if (out != null) {
		        try {
		        	out.close();
		        } catch(IOException e) {
		            //ignore
		        }
		    }
		    if (fos != null) {
		        try {
		            fos.close();
		        } catch(IOException e) {
		            //ignore
		        }        
		    }
		}
	
	}
	
	public void printDebug() {
		
		ADLog.d(this, "asapppipe", this.toString());
	
	}
	
	@Override
	public String toString() {
	
		String str;
		
		if (_internalString != null) {
			str = _internalString.toString();
		} else {
			str = super.toString();
		}
		
		return str;
	
	}

}
