/*
 * Tests the screenshot menu item against the editor's own painting. The paint helper draws the
 * canvas into an off-screen image on the event thread, with the status strip cleared, and returns
 * RGB values without alpha. The test writes a shot into a cleared folder, then checks the PNG
 * signature, the image size and every pixel against a fresh paint.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreenshotTest {

	// the editor's pixels as it paints now, with an empty status strip
	static int[] paint() {
		int w = EditorCanvas.screenWidth;
		int h = EditorCanvas.screenHeight;
		Image image = Image.createImage(w, h);
		Harness.onEventThread(() -> {
			// The status message is cleared first, so a transient message cannot make two paints
			// differ.
			Harness.canvas().showMessage("", -1);
			Harness.canvas().paint(image.getGraphics());
		});
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		// Alpha is masked off so the comparison depends only on colour.
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}

	static String status() {
		return EditorCanvas.formatStatus(Harness.canvas(), EditorCanvas.statusValue(Harness.canvas()), 0);
	}

	@Test
	public void menu62WritesTheEditorsPixelsAsAPngInTheConfiguredFolder() throws Exception {
		File dir = new File("target/home/.microemulator/filesystem/c/ScreenshotTest");
		if (dir.isDirectory())
			for (File f : dir.listFiles())
				f.delete();
		dir.mkdirs();
		RecordStoreHelper.systemPath = "c/ScreenshotTest/";
		Harness.menu(25);
		Harness.type("shot");
		// The strip is cleared before the shot for the same reason paint clears it, so the two
		// pixel arrays can match.
		Harness.onEventThread(() -> Harness.canvas().showMessage("", -1));
		Harness.menu(62);
		Harness.waitFor(() -> "截图保存成功！".equals(status()));
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".png"));
		byte[] png = Files.readAllBytes(files[0].toPath());
		// These are the eight signature bytes every PNG file starts with.
		assertArrayEquals(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10}, Arrays.copyOf(png, 8));
		BufferedImage read = ImageIO.read(files[0]);
		int w = EditorCanvas.screenWidth;
		assertEquals(w, read.getWidth());
		assertEquals(EditorCanvas.screenHeight, read.getHeight());
		int[] rgb = read.getRGB(0, 0, w, read.getHeight(), null, 0, w);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		assertArrayEquals(paint(), rgb);
	}
}
