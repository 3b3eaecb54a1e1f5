/*
 * Persists the editor's state in three MIDP record stores and holds that state in public static
 * fields that the rest of the program reads and writes directly. Settings live in four fixed
 * records of "Settings", templates are one UTF string per record in "Templates", and dictionary
 * words are grouped into 26 fixed records of "Dictionary". Each store helper opens its store with
 * create set to true, does one operation, closes it, and catches any exception, so callers get
 * null, zero, an empty result or unchanged fields instead. loadSettings must run before
 * saveSettings, because it creates the four records that saveSettings overwrites by id.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper
{
	public static String[] charsetNames = {"UTF-8", "GBK", "GB2312", "GB18030", "BIG5", "UTF-16", "UTF-16BE", "UTF-16LE"};
	public static String helloWorldSource = "import javax.microedition.lcdui.*;\nimport javax.microedition.midlet.MIDlet;\n\npublic class HelloWorld extends MIDlet\n{\n  public Display d = Display.getDisplay(this);\n  public void startApp()\n  {\n    d.setCurrent(new Form(\"HelloWorld!\"));\n  }\n  public void pauseApp(){}\n  public void destroyApp(boolean b)\n  {\n    notifyDestroyed();\n  }\n}";
	
	// RMS stores: Settings, Templates, Dictionary
	
	public static byte[] readRecord(String name, int id)
	{
		// Returns the raw bytes of record id in store name, or null when they cannot be read;
		// opening with create true means a missing store is created empty rather than reported.
		RecordStore store = null;
		byte[] data = null;
		
		try
		{
			store = RecordStore.openRecordStore(name, true);
			data = store.getRecord(id);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return data;
	}

	public static int recordSize(String name, int id)
	{
		// 0 comes back both for a failure and for a record with no data, so callers cannot tell
		// the two apart.
		RecordStore store = null;
		int size = 0;
		
		try
		{
			store = RecordStore.openRecordStore(name, true);
			size = store.getRecordSize(id);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return size;
	}

	public static void deleteRecord2(String name, int id)
	{
		// A missing id or store ends silently with nothing changed.
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.deleteRecord(id);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
	}

	public static int storeSize(String name)
	{
		// Total bytes the store occupies as reported by RMS; 0 means the query failed.
		RecordStore store = null;
		int size = 0;
		
		try
		{
			store = RecordStore.openRecordStore(name, true);
			size = store.getSize();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return size;
	}

	public static int availableSize(String name)
	{
		// Bytes the store can still grow by; 0 is also what a failure returns.
		RecordStore store = null;
		int size = 0;
		
		try
		{
			store = RecordStore.openRecordStore(name, true);
			size = store.getSizeAvailable();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return size;
	}

	public static void clearStore(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The enumeration is a snapshot of the ids, so deleting records during the walk does
			// not move it.
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			
			while (e.hasNextElement() == true)
			{
				store.deleteRecord(e.nextRecordId());
			}
			
			// deleteRecordStore refuses a store that is still open, so the close has to come
			// first.
			store.closeRecordStore();
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadSettings()
	{
		try
		{
			// Record 1 holds file-browser state, 2 editor and formatting options, 3 the colour
			// list, 4 the directory history. Record ids start at 1 in a new store, so the four
			// addRecord calls below produce exactly ids 1 to 4.
			RecordStore store = RecordStore.openRecordStore("Settings", true);
			
			if (store.getNumRecords() == 0)
			{
				// On first run the records are empty; reading an empty record throws at the first
				// read, the catch ends loading, and every field keeps its initial value.
				store.addRecord(new byte[0], 0, 0);
				store.addRecord(new byte[0], 0, 0);
				store.addRecord(new byte[0], 0, 0);
				store.addRecord(new byte[0], 0, 0);
			}
			
			// Fields are read in exactly the order saveSettings writes them; adding, removing or
			// reordering a field on one side only shifts every later value. If a read fails
			// midway, fields already assigned keep their loaded values and the rest keep defaults.
			DataInputStream settings = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			currentDir = settings.readUTF();
			// readByte sign-extends, so an int stored through writeByte round-trips only in
			// -128..127: a fontSize of 8 comes back as 8, but 200 would come back as -56.
			readEncoding = settings.readByte();
			saveEncoding = settings.readByte();
			systemPath = settings.readUTF();
			keepBackup = settings.readBoolean();
			showHidden = settings.readBoolean();
			settings.close();
			
			settings = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
			searchText = settings.readUTF();
			replaceText = settings.readUTF();
			highlightCode = settings.readBoolean();
			nightMode = settings.readBoolean();
			wordLookup = settings.readBoolean();
			partialRepaint = settings.readBoolean();
			showLineNumbers = settings.readBoolean();
			caseSensitive = settings.readBoolean();
			maskAlpha = settings.readInt();
			lookupWidth = settings.readInt();
			fontFaceIndex = settings.readByte();
			fontSizeIndex = settings.readByte();
			fontFace = settings.readByte();
			bold = settings.readBoolean();
			italic = settings.readBoolean();
			underline = settings.readBoolean();
			fontSize = settings.readByte();
			fontStyle = settings.readByte();
			customColors = settings.readBoolean();
			openLastFile = settings.readBoolean();
			// maxHistory is stored as a short, so only values in -32768..32767 survive a save and
			// load.
			maxHistory = settings.readShort();
			indentSize = settings.readInt();
			keepBlankLines = settings.readBoolean();
			breakAfterComma = settings.readBoolean();
			inlineArrays = settings.readBoolean();
			arrayItemsPerLine = settings.readInt();
			settings.close();
			
			settings = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
			// Record 3 is a count followed by that many ints; the array is replaced, which also
			// detaches preferredColors from the default array.
			int size = settings.readInt();
			preferredColors = new int[size];
			
			for (int i = 0; i < size; i++)
			{
				preferredColors[i] = settings.readInt();
			}
			
			settings.close();
			settings = new DataInputStream(new ByteArrayInputStream(store.getRecord(4)));
			size = settings.readInt();
			
			for (int i = 0; i < size; i++)
			{
				// Entries are appended to whatever history already holds, so calling loadSettings
				// twice duplicates them.
				history.addElement(settings.readUTF());
			}
			
			settings.close();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
				
		}
	}

	public static void saveSettings()
	{
		try
		{
			// Overwrites records 1 to 4 by id, which only works after loadSettings has created
			// them; otherwise setRecord throws and the catch drops the save.
			RecordStore store = RecordStore.openRecordStore("Settings", true);
			
			ByteArrayOutputStream settingsByte = new ByteArrayOutputStream();
			DataOutputStream settings = new DataOutputStream(settingsByte);
			// writeUTF throws on a null string or one whose encoding exceeds 65535 bytes; the
			// catch then ends the save, and records not yet written keep their old contents.
			settings.writeUTF(currentDir);
			settings.writeByte(readEncoding);
			settings.writeByte(saveEncoding);
			settings.writeUTF(systemPath);
			settings.writeBoolean(keepBackup);
			settings.writeBoolean(showHidden);
			settings.close();
			settingsByte.close();
			// toByteArray still returns the written bytes after close, since closing a
			// ByteArrayOutputStream leaves its buffer intact.
			byte[] data = settingsByte.toByteArray();
			store.setRecord(1, data, 0, data.length);
			
			settingsByte = new ByteArrayOutputStream();
			settings = new DataOutputStream(settingsByte);
			settings.writeUTF(searchText);
			settings.writeUTF(replaceText);
			settings.writeBoolean(highlightCode);
			settings.writeBoolean(nightMode);
			settings.writeBoolean(wordLookup);
			settings.writeBoolean(partialRepaint);
			settings.writeBoolean(showLineNumbers);
			settings.writeBoolean(caseSensitive);
			settings.writeInt(maskAlpha);
			settings.writeInt(lookupWidth);
			settings.writeByte(fontFaceIndex);
			settings.writeByte(fontSizeIndex);
			settings.writeByte(fontFace);
			settings.writeBoolean(bold);
			settings.writeBoolean(italic);
			settings.writeBoolean(underline);
			settings.writeByte(fontSize);
			settings.writeByte(fontStyle);
			settings.writeBoolean(customColors);
			settings.writeBoolean(openLastFile);
			settings.writeShort(maxHistory);
			settings.writeInt(indentSize);
			settings.writeBoolean(keepBlankLines);
			settings.writeBoolean(breakAfterComma);
			settings.writeBoolean(inlineArrays);
			settings.writeInt(arrayItemsPerLine);
			settings.close();
			settingsByte.close();
			data = settingsByte.toByteArray();
			store.setRecord(2, data, 0, data.length);
			
			settingsByte = new ByteArrayOutputStream();
			settings = new DataOutputStream(settingsByte);
			// The count goes first so loadSettings knows how many ints to read back.
			settings.writeInt(preferredColors.length);
			
			for (int i = 0; i < preferredColors.length; i++)
			{
				settings.writeInt(preferredColors[i]);
			}
			
			settings.close();
			settingsByte.close();
			data = settingsByte.toByteArray();
			store.setRecord(3, data, 0, data.length);
			settingsByte = new ByteArrayOutputStream();
			settings = new DataOutputStream(settingsByte);
			settings.writeInt(history.size());
			
			for (int i = 0; i < history.size(); i++)
			{
				settings.writeUTF((String)(history.elementAt(i)));
			}
			
			settings.close();
			settingsByte.close();
			data = settingsByte.toByteArray();
			store.setRecord(4, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
	}
	private static int indexInHistory(String directory)
	{
		// Linear search comparing lower-cased strings, so "/A/" matches "/a/"; returns the first
		// matching index or -1.
		int index = -1;

		for (int i = 0; i < history.size(); i++)
		{
			if (history.elementAt(i).toString().toLowerCase().equals(directory.toLowerCase()) == true)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	public static void addToHistory(String directory)
	{
		// An existing entry, compared without case, is removed so the directory moves to the end
		// instead of appearing twice, and the new spelling replaces the old one.
		if (indexInHistory(directory) != -1)
		{
			history.removeElementAt(indexInHistory(directory));
		}
		
		history.addElement(directory);
		
		// The oldest entries sit at index 0 and are dropped until the limit holds. With maxHistory
		// 3 and history [a, b, c], adding B gives [a, c, B]; adding d then gives [a, c, B, d], and
		// a is removed to leave [c, B, d]. A maxHistory of 0 leaves the history empty.
		while (history.size() > maxHistory)
		{
			history.removeElementAt(0);
		}
	}

	public static int[] listTemplateIds()
	{
		RecordStore store = null;
		int[] ids = null;
		
		try
		{
			store = RecordStore.openRecordStore("Templates", true);
			// The array is sized by the record count, filled from the enumeration, then passed to
			// StringUtil.sort before return; null comes back if the store cannot be read.
			ids = new int[store.getNumRecords()];
			RecordEnumeration e = store.enumerateRecords(null, null, true);
			
			for (int i = 0; e.hasNextElement() == true; i++)
			{
				ids[i] = e.nextRecordId();
			}
			StringUtil.sort(ids);
			
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return ids;
	}

	public static String readTemplate(int id)
	{
		RecordStore store = null;
		String text = null;
		
		try
		{
			store = RecordStore.openRecordStore("Templates", true);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
			text = in.readUTF();
			in.close();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return text;
	}

	public static String[] listTemplateTitles()
	{
		RecordStore store = null;
		String[] titles = null;
		
		try
		{
			store = RecordStore.openRecordStore("Templates", true);
			int[] ids = listTemplateIds();
			// The count is taken from the ids: listTemplateIds closes the store, and where opens
			// are not counted (MicroEmulator) that closes this opening too.
			titles = new String[ids.length];
			
			for (int i = 0; i < titles.length; i++)
			{
				// A null from readTemplate makes length() throw; the catch then returns the array
				// with that slot and all later ones left null.
				String text = readTemplate(ids[i]);
				// Titles are capped at 50 characters plus an ellipsis: a 60-character template
				// becomes its first 50 characters followed by "…", 51 in all.
				if (text.length() > 50)
				{
					text = new StringBuffer().append(text.substring(0, 50)).append("…").toString();
				}
				
				titles[i] = text;
			}
			
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return titles;
	}

	public static void addTemplate(String text)
	{
		try
		{
			// Each template record holds a single writeUTF string, the form readTemplate decodes;
			// the new record takes the store's next id.
			RecordStore store = RecordStore.openRecordStore("Templates", true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream out2 = new DataOutputStream(out);
			out2.writeUTF(text);
			out2.close();
			out.close();
			byte[] data = out.toByteArray();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
	}

	public static void updateTemplate(int id, String text)
	{
		try
		{
			// Rewrites the record in place and keeps its id; an unknown id makes setRecord throw
			// and the text is dropped.
			RecordStore store = RecordStore.openRecordStore("Templates", true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream out2 = new DataOutputStream(out);
			out2.writeUTF(text);
			out2.close();
			out.close();
			byte[] data = out.toByteArray();
			store.setRecord(id, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
	}
	public static boolean isDictionaryLoaded()
	{
		RecordStore store = null;
		boolean loaded = false;
		
		try
		{
			// The dictionary counts as loaded only with exactly 26 records, the number
			// loadDictionary creates; any other count, including a newly created empty store,
			// reads as not loaded.
			store = RecordStore.openRecordStore("Dictionary", true);
			if (store.getNumRecords() == 26)
			{
				loaded = true;
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return loaded;
	}

	public static void loadDictionary(InputStream in)
	{
		RecordStore store = null;
		
		try
		{
			// The store is rebuilt from scratch so the 26 records get ids 1 to 26.
			// deleteRecordStore throws if the store does not exist or is open, and the catch then
			// ends the whole load before anything is read.
			RecordStore.deleteRecordStore("Dictionary");
			store = RecordStore.openRecordStore("Dictionary", true);
			
			for (int i = 0; i < 26; i++)
			{
				// Placeholder records let writeDictionaryWords address each group by a fixed id
				// with setRecord.
				store.addRecord(null, 0, 0);
			}
			
			DataInputStream in2 = new DataInputStream(in);
			// Input format: an int group count, then for each group an int word count followed by
			// that many UTF strings. Group i is written to record i + 1; a group after the 26th
			// has no record, so its write fails silently and the loop continues.
			int size = in2.readInt();
			
			for (int i = 0; i < size; i++)
			{
				int subSize = in2.readInt();
				Vector words = new Vector(subSize);
				
				for (int j = 0; j < subSize; j++)
				{
					words.addElement(in2.readUTF());
				}
				
				writeDictionaryWords(words, i + 1);
			}
			
			// Closing the DataInputStream also closes the caller's stream.
			in2.close();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
	}

	public static Vector readDictionaryWords(int letterId)
	{
		RecordStore store = null;
		Vector words = new Vector();
		
		try
		{
			// letterId must be 1 to 26. An empty or missing record makes the read throw, and an
			// empty Vector is returned, never null; a read that fails partway returns the words
			// read so far.
			store = RecordStore.openRecordStore("Dictionary", true);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(letterId)));
			int size = in.readInt();
			
			for (int i = 0; i < size; i++)
			{
				words.addElement(in.readUTF());
			}
			
			in.close();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
		return words;
	}

	public static void writeDictionaryWords(Vector words, int letterId)
	{
		RecordStore store = null;
		
		try
		{
			store = RecordStore.openRecordStore("Dictionary", true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream out2 = new DataOutputStream(out);
			// Uses the layout readDictionaryWords expects: a count, then one UTF string per
			// element taken from its toString.
			out2.writeInt(words.size());
			
			for (int i = 0; i < words.size(); i++)
			{
				out2.writeUTF(words.elementAt(i).toString());
			}
			
			out2.close();
			out.close();
			byte[] data = out.toByteArray();
			store.setRecord(letterId, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * These fields hold the live settings; their initial values are the defaults used until
	 * loadSettings succeeds, and saveSettings writes whatever they hold.
	 */
	public static String currentDir = "/";
	public static int readEncoding = 0;
	public static int saveEncoding = 0;
	public static String systemPath = "";
	public static boolean keepBackup = false;
	public static boolean showHidden = false;

	public static String searchText = "";
	public static String replaceText = "";
	public static boolean caseSensitive = false;
	public static boolean highlightCode = false;
	
	public static boolean nightMode = false;
	
	public static boolean wordLookup = false;
	public static boolean openLastFile = false;
	public static boolean partialRepaint = false;
	public static boolean showLineNumbers = false;
	public static boolean customColors = false;
	public static int maskAlpha = 50;
	
	public static int lookupWidth = 100;
	/**
	 * The length limit that addToHistory enforces.
	 */
	public static int maxHistory = 10;

	public static int fontFaceIndex = 0;
	public static int fontSizeIndex = 0;
	public static int fontFace = 0;
	
	public static boolean bold = false;
	public static boolean italic = false;
	public static boolean underline = false;

	public static int fontSize = 8;
	public static int fontStyle = 0;
	
	/**
	 * Starts as the same array object as Colors.defaultPreferredColors, so writing its elements
	 * changes that array too until loadSettings replaces it.
	 */
	public static int[] preferredColors = Colors.defaultPreferredColors;
	
	public static int indentSize = 4;
	
	public static boolean keepBlankLines = true;
	public static boolean breakAfterComma = false;
	public static boolean inlineArrays = true;

	public static int arrayItemsPerLine = 10;
	
	/**
	 * Directory strings, oldest at index 0 and newest last.
	 */
	public static Vector history = new Vector();

}
