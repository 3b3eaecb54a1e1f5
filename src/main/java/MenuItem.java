/**
 * Holds one popup menu entry: either a leaf whose command id goes to the listener, or a labelled
 * submenu array, with hasSubmenu recording which constructor built it. decompress runs a
 * BitDecoder, set up with the given state, until the input is consumed or a buffer the size of the
 * input is full. It then calls decode(4) until that returns 1, finishes, and trims the result to
 * the bytes written.
 */
public class MenuItem {

    public String label;

    public boolean hasSubmenu;

    public MenuItem[] submenu;

    public int commandId;

    public boolean expanded = false;

    public MenuItem(String s, int commandId) {
        label = s;
        this.commandId = commandId;
        hasSubmenu = false;
    }

    public MenuItem(String s, MenuItem[] itemArray) {
        label = s;
        submenu = itemArray;
        hasSubmenu = true;
    }

    public MenuItem() {
    }

    public static byte[] decompress(byte[] input, int state) {
    	byte[] buffer = new byte[input.length];
        BitDecoder decoder = new BitDecoder();
        decoder.init(state, 15, false);
        decoder.input = input;
        decoder.inputPos = 0;
        decoder.output = buffer;
        decoder.bitCount = 0;
        while (decoder.inputConsumed != input.length && decoder.outputPos < buffer.length) {
            decoder.lengthBits = 1;
            decoder.bitValue = 1;
            decoder.decode(0);
        }
        do {
            decoder.lengthBits = 1;
        } while (decoder.decode(4) != 1);
        decoder.finish();
        byte[] result = new byte[(int)decoder.outputPos];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }
    
}
