/*
 * Backs up and restores selected files under the app's files directory. onBackup sends
 * settings.xml, plus server.crt and server.key from each direct subdirectory that holds both. Each
 * file goes out as one entity keyed by its relative path. onRestore writes each received entity
 * back to that path, skipping keys that resolve outside the files directory.
 */
package app.shell;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import androidx.annotation.Keep;

@Keep
public class shi3BackupAgent extends BackupAgent {

	public void onCreate()
	{
		Log.i("shi3a", "**********  shi3BackupAgent onCreate");
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState,
						 BackupDataOutput data,
						 ParcelFileDescriptor newState) throws IOException {
		Log.i("shi3a", "**********  shi3BackupAgent onBackup");

		ArrayList<String> backupEntities = new ArrayList<>();

		backupEntities.add("settings.xml");

		File directory = this.getFilesDir();
		File[] nestDirs = this.getFilesDir().listFiles(new DirectoryFilter());

		for (File dir : nestDirs) {
			// A subdirectory contributes only when the certificate and its key both exist, so the
			// pair is listed together or not at all.
			if (new File(dir, "server.crt").exists() && new File(dir, "server.key").exists()) {
				backupEntities.add(dir.getName() + "/server.crt");
				backupEntities.add(dir.getName() + "/server.key");
			}
		}

		for (String name : backupEntities) {
			File entity = new File(directory, name);
			// settings.xml is missing until the app first writes it; the rest is still backed up.
			if (!entity.exists())
				continue;

			// Each file is read whole into memory and written as one entity of its length.
			FileInputStream in = new FileInputStream(entity);
			int len = (int) entity.length();
			byte[] buf = new byte[len];
			in.read(buf);
			in.close();

			data.writeEntityHeader(name, len);
			data.writeEntityData(buf, len);

			Log.i("shi3a", "**********  shi3BackupAgent onBackup " + name + ":" + len + "b");
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
						  ParcelFileDescriptor newState) throws IOException {
		Log.i("shi3a", "**********  shi3BackupAgent onRestore");

		File directory = this.getFilesDir();

		while (data.readNextHeader()) {
			String keyName = data.getKey();
			int dataSize = data.getDataSize();
			byte[] dataBuf = new byte[dataSize];

			data.readEntityData(dataBuf, 0, dataSize);

			Log.i("shi3a", "**********  shi3BackupAgent onRestore: " + keyName + " " + dataSize + "b");

			File entity = new File(directory, keyName);

			// Keys like ../shared_prefs/x resolve outside the files directory and are dropped.
			if (!isInside(directory, entity)) {
				Log.e("shi3a", "**********  shi3BackupAgent onRestore: skipped " + keyName);
				continue;
			}

			// Only one directory level is created, matching the one-level layout onBackup
			// produces.
			entity.getParentFile().mkdir();

			try (FileOutputStream out = new FileOutputStream(entity)) {
				out.write(dataBuf);
			}
		}
	}

	private static boolean isInside(File base, File file) throws IOException {
		// The trailing separator stops a sibling like files2 from matching files, and it also
		// rejects the directory itself.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
}
