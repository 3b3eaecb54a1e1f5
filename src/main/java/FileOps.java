import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File and folder operations on JSR-75 FileConnection. Paths have no "file:///" prefix, such as
 * "c/dir/name", and a folder's path ends in "/".
 */
public final class FileOps {

	private static FileConnection open(String path) throws IOException {
		return (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
	}

	/**
	 * Does nothing if the file already exists. Every failure is swallowed, so the caller cannot
	 * tell a failure from success.
	 */
	public static void createFile(String path) {
		try {
			FileConnection fc = open(path);
			if (!fc.exists())
				fc.create();
			fc.close();
		} catch (Exception e) {
		}
	}

	// The folder's name comes without its "/".
	public static void createDirectory(String path) {
		try {
			// The trailing "/" makes the URL name a folder, which mkdir needs. Callers must
			// therefore pass the path without it.
			FileConnection fc = open(path + "/");
			if (!fc.exists())
				fc.mkdir();
			fc.close();
		} catch (Exception e) {
		}
	}

	// newName is a bare name, without a path.
	public static void rename(String path, String newName) {
		try {
			FileConnection fc = open(path);
			fc.rename(newName);
			fc.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Creates or replaces the file with the data; false when that fails.
	 */
	public static boolean writeFile(String path, byte[] data) {
		try {
			FileConnection fc = open(path);
			// Deleting and creating again means no bytes of a longer old file remain after the new
			// data.
			if (fc.exists())
				fc.delete();
			fc.create();
			OutputStream out = fc.openOutputStream();
			out.write(data);
			out.close();
			fc.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Makes every missing folder on the path, so "c/a/b/" makes c/a/ and then c/a/b/.
	public static void makeDirs(String dir) {
		// The search starts after the first "/", so the root such as "c/" is never made. For
		// "c/a/b/" the slashes at 3 and 5 give "c/a" and "c/a/b". A last part without a trailing
		// "/" is not made.
		for (int i = dir.indexOf('/', dir.indexOf('/') + 1); i >= 0; i = dir.indexOf('/', i + 1)) {
			createDirectory(dir.substring(0, i));
		}
	}

	public static void copyFile(String from, String to) {
		try {
			FileConnection source = open(from);
			DataInputStream in = source.openDataInputStream();
			// The whole file is read into one array, sized from fileSize cast to int.
			byte[] data = new byte[(int) source.fileSize()];
			in.readFully(data);
			in.close();
			source.close();
			writeFile(to, data);
		} catch (Exception e) {
		}
	}

	// Copies a folder with all it holds; both paths end in "/".
	public static void copyDirectory(String from, String to) {
		// The trailing "/" is dropped because createDirectory adds it back.
		createDirectory(to.substring(0, to.length() - 1));
		try {
			FileConnection fc = open(from);
			// The names are read before the connection closes. The true flag also lists hidden
			// entries, and folder names end in "/".
			Enumeration names = fc.list("*", true);
			fc.close();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				if (name.endsWith("/"))
					copyDirectory(from + name, to + name);
				else
					copyFile(from + name, to + name);
			}
		} catch (Exception e) {
		}
	}

	public static void deleteFile(String path) {
		try {
			FileConnection fc = open(path);
			fc.delete();
			fc.close();
		} catch (Exception e) {
		}
	}

	// Deletes a folder with all it holds.
	public static void deleteDirectory(String path) {
		try {
			FileConnection fc = open(path);
			Enumeration names = fc.list("*", true);
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				if (name.endsWith("/"))
					deleteDirectory(path + name);
				else
					deleteFile(path + name);
			}
			// A folder must be empty before it can be deleted, so its contents go first. The first
			// failure stops the rest silently.
			fc.delete();
			fc.close();
		} catch (Exception e) {
		}
	}
}
