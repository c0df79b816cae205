package brasaria.android.configure;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Brings the function configuration up to date, all in the constructor (run it off the main
 * thread): copies the files of the assets folder to the storage folder where they are not there
 * yet, then asks the update address for newer files ({"files":{name:content}}), writes each to the
 * temporary folder and moves it over the stored one.
 */
public class Brasaria_Configure_AssetsManager {

	public interface AssetsManagerListener {
		void onGetConfigStatus(boolean success);

		void onDataUpdateStatus(String fileName, boolean statusSuccess);

		void onErrorDataReady(String code);
	}

	public Brasaria_Configure_AssetsManager(Context context, String updateUrl, String storagePath,
			String tempStoragePath, String assetsDirName, AssetsManagerListener listener) {
		File storage = new File(storagePath);
		File temp = new File(tempStoragePath);
		storage.mkdirs();
		temp.mkdirs();
		try {
			for (String name : context.getAssets().list(assetsDirName)) {
				File target = new File(storage, name);
				if (!target.exists())
					write(target, Brasaria_FileUtils.read(context.getAssets().open(assetsDirName + "/" + name)));
			}
		} catch (Exception e) {
			Logs.e("info", "AssetsManager copy e = " + e);
			listener.onErrorDataReady("copy");
		}
		if (Brasaria_Statics.IsNull(updateUrl)) {
			listener.onGetConfigStatus(false);
			return;
		}
		String reply = new Brasaria_Go_Http(context).Get_HttpString(updateUrl, null, false, false, null, 0);
		boolean success = false;
		try {
			JSONObject files = new JSONObject(reply).getJSONObject("files");
			for (Iterator<String> it = files.keys(); it.hasNext();) {
				String name = it.next();
				File tempFile = new File(temp, name);
				write(tempFile, files.getString(name).getBytes("UTF-8"));
				boolean moved = tempFile.renameTo(new File(storage, name));
				listener.onDataUpdateStatus(name, moved);
			}
			success = true;
		} catch (Exception e) {
			Logs.e("info", "AssetsManager update e = " + e);
			listener.onErrorDataReady("update");
		}
		listener.onGetConfigStatus(success);
	}

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
