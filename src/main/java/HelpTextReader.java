import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A <CODE>Reader</CODE> for reading the help text either
 * in UTF8 or Unicode encoding. Encoding selected when the class is instantiated.
 */
public class HelpTextReader extends Reader {
   /** Possible encoding to be selected. Hex 0xA. */
   private static final int UTF8=10;

   /** Possible encoding to be selected. Hex 0x14. */
   private static final int UNICODE=20;

   /** Input stream from which to read characters. */
   private InputStream input;

   /** Selected encoding. */
   private int encoding;

   /** Help text with right encoding. */
   public String text;

   /** Current offset in <CODE>text</CODE>. */
   private int readOffset;

   // Constructors
   public HelpTextReader() {
   }//HelpTextReader(void)

   /**
    * Construct an instance that reads input from <CODE>input</CODE>
    * in encoding according to <CODE>encoding</CODE>.
    *@param input the actual data to read from
    *@param encoding the actual encoding to be used, either UTF8 or Unicode
    */

   public HelpTextReader(final InputStream input, final String encoding) throws UnsupportedEncodingException {
      this.input = input;
      if("UTF8".equals(encoding)) {
         this.encoding = UTF8;
      } else if("Unicode".equals(encoding)) {
         this.encoding = UNICODE;
      } else {
         throw new UnsupportedEncodingException(encoding);
      }
   }//HelpTextReader(InputStream input, String encoding)

   /**
    * Reads a line of text.
    *@param line the line number to read. 0 based.
    *@return a <CODE>String</CODE> containing the line that was read, or
    *        empty <CODE>String</CODE> should the line not be found.
    */

   public String readLine(final int line) throws IOException {
      // Each call scans from the start of the text counting newlines; it neither uses nor moves
      // readOffset.
      int currentLine = 0;
      int lineStart = 0;

      if(null == text) {
         loadText();
      }
      while(currentLine != line) {
         if((lineStart = text.indexOf('\n', lineStart)) == -1) {
            return "";
         }
         currentLine++;
         lineStart++;
      }

      if(lineStart >= text.length())
         return "";

      int lineEnd;
      if((lineEnd = text.indexOf('\n', lineStart)) == -1) {
         lineEnd = text.length();
      }

      String tmp = text.substring(lineStart, lineEnd);
      if(tmp.endsWith("\r")) {
         return tmp.substring(0, tmp.length() - 1);
      } else {
         return tmp;
      }
   }//public String readLine(int line)

   /**
    * Reads characters into a portion of an array.
    *@param cbuf   Destination buffer
    *@param off    Offset at which to start storing characters
    *@param len    Maximum number of characters to read
    *@return       The number of characters read, or
    *               -1 if the end of the text
    *               has been reached
    */

   public int read(final char[] cbuf, final int off, int len) throws IOException {
      // Shares the loaded text with readLine but keeps its own offset; returns -1 once every
      // character has been read.
      if(null == text) {
         loadText();
      }
      if(readOffset >= text.length())
         return -1;
      if(len > text.length() - readOffset)
         len = text.length() - readOffset;
      text.getChars(readOffset, readOffset + len, cbuf, off);
      readOffset += len;
      return len;
   }//public int read(char[] a, int off, int len)

   /**
    * Closes the help text <CODE>Reader</CODE>.
    */

   public void close() throws IOException {
      // loadText has already closed input after reading it.
      input.close();
   }//public void close()

   /**
    * Loads the contents of the resource file, prepending
    * its length to the bytes before decoding the text.
    */

   public void loadText() throws IOException {
	   try {       

		   byte[] buf = new byte[4096];

		   int read;
		   ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
		   // The two placeholder bytes become the big-endian length prefix that
		   // DataInputStream.readUTF expects; a 300-byte file gets 0x01 0x2C. Only the low 16 bits
		   // of the length fit.
		   tmpBuf.write(0);
		   tmpBuf.write(0);
		   while((read = input.read(buf)) > 0) {
			   tmpBuf.write(buf, 0, read);
		   }
		   input.close();
		   tmpBuf.close();

		   byte[] contents = tmpBuf.toByteArray();
		   contents[0] = (byte)((contents.length - 2 & 0xff00) >> 8);
		   contents[1] = (byte)((contents.length - 2));

		   StringBuffer textBuf;
		   switch(encoding) {
		   case UTF8:
			   DataInputStream utf8Input = new DataInputStream(new ByteArrayInputStream(contents));
			   text = utf8Input.readUTF();
			   utf8Input.close();
			   break;
		   case UNICODE:
			   textBuf = new StringBuffer();
			   int big = 0, little = 1;
			   // The first two file bytes are checked for a byte-order mark. FEFF means big-endian
			   // and is skipped, FFFE swaps the byte order, and anything else is kept as a
			   // big-endian character.
			   char c = (char) ((contents[2]) << 8 & 0xff00 | contents[3] & 0xff);
			   switch(c) {
			   case 0xFEFF:
				   break;
			   case 0xFFFE:
				   big = 1;
				   little = 0;
				   break;
			   default:
				   textBuf.append(c);
				   break;
			   }
			   for(int i = 4; i < contents.length; i += 2)
				   textBuf.append((char) ((contents[i + big]) << 8 & 0xff00 | contents[i + little] & 0xff));

			   text = textBuf.toString();
		   }
            // readUTF keeps a UTF-8 byte-order mark as U+FEFF, so it is stripped here.
            if(0xFEFF == text.charAt(0)) {
               text = text.substring(1);
            }

	   }catch (Exception e) {
		   // Any failure is only printed, and text can then stay null.
		   System.out.println("e is " + e.toString());
	   }
   }//public void loadText()

}//public class HelpTextReader
