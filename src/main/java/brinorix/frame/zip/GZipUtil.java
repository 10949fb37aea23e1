/*
 * Compresses and decompresses GZIP data between files and byte arrays. Each method copies through
 * a 1024-byte buffer, then closes each stream in its own try. Exceptions are printed and never
 * rethrown, so the methods return normally even when a copy fails.
 */
package brinorix.frame.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {
	/**
	 * Reads a file and returns its GZIP form. A 2500-byte file is fed as reads of 1024, 1024 and
	 * 452 bytes before read returns -1. Returns null if the file can't be opened, because output
	 * is then never created.
	 */
	public static byte[] zip(String sourceFile) {
		byte[] data = null;
		FileInputStream input = null;
		ByteArrayOutputStream output = null;
		GZIPOutputStream gzipoutput = null;
		int num = 0;
		
		try {
			input = new FileInputStream(sourceFile);
			output = new ByteArrayOutputStream();
			gzipoutput = new GZIPOutputStream(output);

			byte[] buffer = new byte[1024];
			
			while((num = input.read(buffer, 0, buffer.length)) != -1) {
				gzipoutput.write(buffer,0, num);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(input != null) {
			try {
				input.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// The GZIP stream must be closed before toByteArray is called: close finishes the deflater
		// and writes the trailer into output, so bytes taken earlier would be incomplete.
		if(gzipoutput != null) {
			try {
				gzipoutput.close();
			} catch(IOException e) {
				e.printStackTrace();
			}						
		}
		
		if(output != null) {
			try {
				data = output.toByteArray();
				
				output.close();
			} catch(IOException e) {
				e.printStackTrace();
			}						
		}
		
		return data;		
	}
	
	/**
	 * Uses the same copy loop, but the compressed bytes go straight to targetFile, which
	 * FileOutputStream creates or overwrites.
	 */
	public static void zip(String sourceFile, String targetFile) {
		FileInputStream input = null;
		FileOutputStream output = null;
		GZIPOutputStream gzipoutput = null;
		int num = 0;
		
		try {
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);
			gzipoutput = new GZIPOutputStream(output);

			byte[] buffer = new byte[1024];
		
			while((num = input.read(buffer, 0, buffer.length)) != -1) {
				gzipoutput.write(buffer,0, num);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(input != null) {
			try {
				input.close();
			} catch(IOException e) {
				e.printStackTrace();
			}				
		}
		
		// Closed before output so the trailer reaches the file. GZIPOutputStream.close also closes
		// output, which makes the following close a repeat.
		if(gzipoutput != null) {
			try {
				gzipoutput.close();
			} catch(IOException e) {
				e.printStackTrace();
			}					
		}
		
		if(output != null) {
			try {
				output.close();
			} catch(IOException e) {
				e.printStackTrace();
			}					
		}
	}
	
	/**
	 * A null array fails in the ByteArrayInputStream constructor, which leaves output null, so
	 * null is returned.
	 */
	public static byte[] zip(byte[] sourceData) {
		byte[] data = null;
		ByteArrayInputStream input = null;
		ByteArrayOutputStream output = null;
		GZIPOutputStream gzipoutput = null;
		int num = 0;
		
		try {
			input = new ByteArrayInputStream(sourceData);
			output = new ByteArrayOutputStream();
			gzipoutput = new GZIPOutputStream(output);

			byte[] buffer = new byte[1024];
			
			while((num = input.read(buffer, 0, buffer.length)) != -1) {
				gzipoutput.write(buffer,0, num);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(input != null) {
			try {
				input.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// As in the file version, closing here completes the GZIP data before output is read.
		if(gzipoutput != null) {
			try {
				gzipoutput.close();
			} catch(IOException e) {
				e.printStackTrace();
			}						
		}
		
		if(output != null) {
			try {
				data = output.toByteArray();
				
				output.close();
			} catch(IOException e) {
				e.printStackTrace();
			}						
		}
		
		return data;
	}
	
	
	/**
	 * GZIPInputStream reads and checks the header when it is constructed, so a source that isn't
	 * GZIP fails there, after targetFile has already been opened.
	 */
	public static void unzip(String sourceFile, String targetFile) {
		FileInputStream input = null;
		FileOutputStream output = null;
		GZIPInputStream gzipinput = null;
		int num = 0;
		
		try {
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);
			gzipinput = new GZIPInputStream(input);

			byte[] buffer = new byte[1024];
			
			while((num = gzipinput.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer,0, num);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Output holds plain bytes, so it needs no trailer. Closing gzipinput also closes input,
		// so the last close repeats.
		if(output != null) {
			try {				
				output.close();
			} catch(IOException e) {
				e.printStackTrace();
			}					
		}
		
		if(gzipinput != null) {
			try {
				gzipinput.close();
			} catch(IOException e) {
				e.printStackTrace();
			}					
		}
		
		if(input != null) {
			try {
				input.close();
			} catch(IOException e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Output exists before the header is read. Input that fails to decode therefore returns what
	 * was written so far, or an empty array if decoding fails at once, rather than null.
	 */
	public static byte[] unzip(byte[] sourceData) {
		byte[] data = null;
		ByteArrayInputStream input = null;
		ByteArrayOutputStream output = null;
		GZIPInputStream gzipinput = null;
		int num = 0;
		
		try {
			input = new ByteArrayInputStream(sourceData);
			output = new ByteArrayOutputStream();
			gzipinput = new GZIPInputStream(input);

			byte[] buffer = new byte[1024];
			
			while((num = gzipinput.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer,0, num);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(output != null) {
			try {
				// The bytes are taken before close, though closing a ByteArrayOutputStream leaves
				// its buffer readable.
				data = output.toByteArray();
				
				output.close();
			} catch(IOException e) {
				e.printStackTrace();
			}						
		}
		
		if(gzipinput != null) {
			try {
				gzipinput.close();
			} catch(IOException e) {
				e.printStackTrace();
			}						
		}
		
		return data;
	}
}
