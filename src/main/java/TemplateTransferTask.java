/*
 * Exports or imports the template store through a Templates.db file in the given directory. Mode 0
 * writes a record count and every template record's bytes; mode 1 reads that count and as many UTF
 * strings into a cleared store. Each pass shows a modal alert whose gauge advances once per
 * template, then returns to screen 5 and reports the outcome in a new alert.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

final class TemplateTransferTask implements Runnable, CommandListener {
	private int mode;
	private String directory;
	private Alert alert;
	private Gauge gauge;
	private Command cancelCommand;
	private FileBrowser owner;

	public TemplateTransferTask(FileBrowser browser, String dir, int action) {
		this.owner = browser;
		this.directory = dir;
		this.mode = action;
		this.cancelCommand = new Command("等待", 4, 0);
	}

	public final void run() {
		try {
			if (this.mode == 0 && this.directoryReady()) {
				FileConnection connection = null;
				DataOutputStream output = null;
				boolean exported = false;
				try {
					connection = (FileConnection) Connector.open(
							"file:///" + this.directory + "Templates.db");
					if (connection.exists()) {
						connection.delete();
					}
					connection.create();
					output = new DataOutputStream(connection
							.openOutputStream());
					int[] recordIds = RecordStoreHelper.listTemplateIds();

					// The gauge maximum is the record count, so it reaches full exactly after the
					// last record; with 4 records it steps 0, 1, 2, 3, 4.
					this.gauge = new Gauge(null, false, recordIds.length, 0);
					this.alert = new Alert("提示：", "正在导出模板…", null, null);
					try {
						this.alert.setIndicator(this.gauge);
					} catch (IllegalArgumentException e) {
						// MicroEmulator 2.0.4 refuses every gauge; the alert shows without it.
					}
					this.alert.setTimeout(-2);
					this.alert.addCommand(this.cancelCommand);
					this.alert.setCommandListener(this);
					this.owner.midlet.display.setCurrent(this.alert);

					// The file begins with the count as a 4-byte big-endian int. Import reads each
					// entry with readUTF, so the file reads back only when every record's bytes
					// are in that length-prefixed form.
					output.writeInt(recordIds.length);
					output.flush();
					for (int i = 0; i < recordIds.length; i++) {
						byte[] data = RecordStoreHelper.readRecord("Templates",
								recordIds[i]);
						output.write(data);
						output.flush();
						this.advanceGauge();
					}
					output.close();
					((Connection) connection).close();
					exported = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Screen 5 is shown after a failed export too, and the short pause comes before
				// the result alert replaces it.
				this.owner.showScreen(5);
				Thread.sleep(100L);
				this.owner.midlet.display.setCurrent(
						new Alert("提示：", exported ? "导出成功!" : "导出失败!", null, AlertType.INFO));
			}
			// Mode 1 goes on to import; mode 0 ends here, and any other mode does nothing.
			if (this.mode != 1) {
				return;
			}
			boolean imported = this.importTemplates();
			this.owner.showScreen(5);
			Thread.sleep(100L);
			this.owner.midlet.display.setCurrent(
					new Alert("提示：", imported ? "导入成功!" : "导入失败!", null, AlertType.INFO));
			FileBrowser.refreshTemplatesFor(this.owner);
		} catch (Exception e) {
			if (this.owner.midlet.display.getCurrent() == this.alert) {
				this.owner.showScreen(5);
			}
		}
	}

	/**
	 * Returns true when the directory exists or was created through FileOps.makeDirs, and false
	 * when opening the connection throws IOException.
	 */
	private boolean directoryReady() {
		try {
			FileConnection root = (FileConnection) Connector.open(
					"file:///" + this.directory);
			if (!root.exists()) {
				FileOps.makeDirs(this.directory);
			}
			root.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean importTemplates() {
		FileConnection connection = null;
		DataInputStream input = null;
		try {
			connection = (FileConnection) Connector.open(
					"file:///" + this.directory + "Templates.db");
			input = new DataInputStream(connection.openInputStream());
			int templateCount = input.readInt();

			this.gauge = new Gauge(null, false, templateCount, 0);
			this.alert = new Alert("提示：", "正在导入模板…", null, null);
			try {
				this.alert.setIndicator(this.gauge);
			} catch (IllegalArgumentException e) {
				// as above
			}
			this.alert.setTimeout(-2);
			this.alert.addCommand(this.cancelCommand);
			this.alert.setCommandListener(this);
			this.owner.midlet.display.setCurrent(this.alert);

			// Existing templates are cleared only after every template has been read, so a
			// missing or cut-off file leaves them untouched.
			Vector read = new Vector();
			for (int i = 0; i < templateCount; i++) {
				read.addElement(input.readUTF());
				this.advanceGauge();
			}
			RecordStoreHelper.clearStore("Templates");
			for (int i = 0; i < templateCount; i++) {
				RecordStoreHelper.addTemplate((String) read.elementAt(i));
			}
			input.close();
			((Connection) connection).close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Steps the gauge by one but never past its maximum, and does nothing before a gauge exists.
	 */
	private void advanceGauge() {
		if (this.gauge == null) {
			return;
		}
		if (this.gauge.getValue() < this.gauge.getMaxValue()) {
			this.gauge.setValue(this.gauge.getValue() + 1);
		}
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == this.cancelCommand) {
			return;
		}
	}
}
