import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class StringTable {

   /** Names of the languages, one for each file /lang/N.txt */
   public static String[] languageNames = { "ENGLISH" };

   /** Texts of the current language: a text's index is its line number in the file */
   private static String[] texts;

   public static String get(int index) {
      return texts[index];
   }

   public final void setLanguage(int language) {
      try {
         String data = read("/lang/" + language + ".txt");
         Vector lines = new Vector();
         int start = 0;
         // Lines are split on \n only, so a \r before it stays in the text. A final break adds an
         // empty last text.
         for (int end; (end = data.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(data.substring(start, end));
         }
         lines.addElement(data.substring(start));
         texts = new String[lines.size()];
         lines.copyInto(texts);
      } catch (IOException e) {
      }
   }

   /**
    * Reads a UTF-8 text resource whole
    * @param name path of the resource
    */
   public static String read(String name) throws IOException {
      InputStream in = StringTable.class.getResourceAsStream(name);
      if (in == null) throw new IOException(name);
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer buffer = new StringBuffer();
      // The text is read one char at a time until the reader returns -1.
      for (int c; (c = reader.read()) >= 0;) {
         buffer.append((char) c);
      }
      reader.close();
      return buffer.toString();
   }
}
