import java.util.Vector;

/**
 * Splits a string at a separator, keeping the last piece even when it is empty.
 */
public class StringSpliter {

    public String[] split(char separator, String text) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            start = end + 1;
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
