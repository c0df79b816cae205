/*
 * Permission gate shown before the main game activity: it reads the permissions to request from
 * its launch extras, explains the storage need in a dialog, and requests them. A granted
 * WRITE_EXTERNAL_STORAGE starts the class named AppActivity and closes this screen. On denial it
 * either explains and asks again, or, once the system stops showing a rationale, offers the app
 * settings page or ends the process.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionsDialog extends Activity {


	private String SDTitle = "SD卡權限";
	private String SDnotMsg = "若您想獲得拳皇98終極之戰OL相關遊戲服務，請在手機設置中授權該遊戲的SD卡存取權限，謝謝！";
	private String SDMsg = "為了保留您手機中的儲存空間，需要獲得您手機SD卡的存取權限，若您未授權相關權限，您將無法進入獲得相關遊戲服務；";

	/**
	 * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
	 */
	private static final int REQUEST_PERMISSION_STORAGE = 100;
	public String keyType ;
	private String[] permissList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		// The launching intent must carry extras containing the "permissArray" string array.
		permissList=bundle.getStringArray("permissArray");
		showDialog(SDTitle, SDMsg,0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean perssFlag=true;
		// permissions and grantResults are parallel arrays; only the WRITE_EXTERNAL_STORAGE entry
		// decides the outcome, and the other permissions are ignored.
		for (int i = 0; i < grantResults.length; i++) {
			String per=permissions[i];
			if(per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				 if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				 perssFlag=false;
				 Class appActivity=null;
				 try{
                    appActivity = Class.forName("org.cocos2dx.lua.AppActivity");
				 }catch(Exception e){System.out.println("class not found");}

				startActivity(new Intent(PermissionsDialog.this, appActivity));
				finish();
				 }
			}
		}
		if(perssFlag)
		{
			// This returns false after the user picks "don't ask again", so that path switches to
			// the settings/exit dialog.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showDialog(SDTitle, SDMsg,0);
			}else{
				showDialog("注意", SDnotMsg,2);
			}
				
		}
	}
	private void showDialog(String title, String msg, final int type) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setCancelable(false);
		dialog.setMessage(msg);
		// Type 2 gets two buttons; otherwise type 0 re-requests and any other type exits, and only
		// 0 and 2 are passed here.
		if (type == 2) {
			dialog.setPositiveButton("結束游戲", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					exitPermissionActivity();
				}
			});
			dialog.setNegativeButton("前往APP設置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					Intent localIntent = new Intent();
					// Opens the per-app settings screen and finishes, so the check only runs again
					// when this activity is relaunched.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					{
						localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						localIntent.setData(Uri.fromParts("package", getPackageName(), null));
					}else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
					{
						localIntent.setAction(Intent.ACTION_VIEW);
						localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
					}
					startActivity(localIntent);
					finish();
				}
			});
		} else
			dialog.setPositiveButton("瞭解", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (type == 0)
						ActivityCompat.requestPermissions(PermissionsDialog.this, permissList, REQUEST_PERMISSION_STORAGE);
					else
						exitPermissionActivity();
				}
			});
		dialog.create();
		dialog.show();
	}
	private void exitPermissionActivity()
	{
		finish();
		// Kills the whole app process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
