/**
 * Only constructed by the MIDlet; it calls nothing on it.
 */
public class DecomposeUnicode {
}
