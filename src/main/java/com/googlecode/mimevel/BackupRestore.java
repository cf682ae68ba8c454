/*
 * Backs up and restores the save_games.db database by copying it byte for byte to and from
 * backup/database.bak under the app's external files directory, triggered by two buttons. Both
 * paths first require mounted external storage and report results with toasts. Both share
 * copyFile, which streams through copyStream and turns any IOException into a false result plus a
 * log entry. The screen also turns off scrollbar fading on its ScrollView by reflection.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.caa.sudoku.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class BackupRestore extends Activity {
	private static final String	TAG	= BackupRestore.class.getName();
	
	private View.OnClickListener backupClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			backupDatabase();			
		}			
	};
	
	private View.OnClickListener restoreClickListener =  new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		restoreDatabase();
    	}
    };
    
	private void backupDatabase() {
		// first check that the external storage is actually mounted
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.w(TAG, "Cannot restore or back up database; external storage not mounted");
			return;
		}

		// get the directory where the database is backed up
		final File databaseFile = this.getDatabasePath("save_games.db");
		final File rootStorageDirectory = new File(this.getExternalFilesDir(null), "backup");

		// mkdirs runs only when the directory is missing. If it fails, the backup stops with a log
		// entry and no toast.
		if (!rootStorageDirectory.isDirectory() && !rootStorageDirectory.mkdirs()) {
			Log.e(TAG, "Could not create root directory \"backup\" on external storage");
			return;
		}

		final File backupFile = new File(rootStorageDirectory, "database.bak");

		// With no database file yet, nothing is copied and no toast is shown.
		if (databaseFile.isFile()) {
			final String toastText;
			if (copyFile(databaseFile, backupFile)) {
				toastText = getString(R.string.backupsuccess);
			} else {
				toastText = getString(R.string.backupfail);
			}
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams even if copying
	 * fails. The nested finally still closes out when in.close throws.
	 */
	private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int c;
		try {
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}
	
	private static boolean copyFile(final File source, final File destination) {
		// If the FileOutputStream constructor throws, the input is still closed by the
		// try-with-resources; otherwise copyStream closes both streams.
		try (FileInputStream in = new FileInputStream(source)) {
			copyStream(in, new FileOutputStream(destination));
			return true;
		} catch (IOException ex) {
			Log.e(BackupRestore.TAG, "Could not copy " + source + " to " + destination, ex);
			return false;
		}
	}
	
	/**
	 * Returns true when the directory already exists or mkdirs creates it; only a failure is
	 * logged.
	 */
	private static boolean ensureDirectory(final File directory) {
		if (directory.isDirectory()) {
			return true;
		}
		boolean created = directory.mkdirs();
		if (!created) {
			Log.e(BackupRestore.TAG, "Could not create directory " + directory);
		}
		return created;
	}
	
	/**
	 * Looks up View.setScrollbarFadingEnabled by reflection and calls it with false. Any failure,
	 * such as the method being absent, is silently ignored.
	 */
	public static void disableScrollbarFading(final ScrollView scrollView) {
		try {
			Method m = View.class.getDeclaredMethod("setScrollbarFadingEnabled", new Class[] { boolean.class });
			m.setAccessible(true);
			m.invoke(scrollView, Boolean.FALSE);
		} catch (Exception ex) {
			return;
		}
	}
	
    private void restoreDatabase() {
    	// first check that the external storage is actually mounted
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		Log.w(TAG, "Cannot restore or back up database; external storage not mounted");
    		return;
    	}
    	
    	// get the directory where the database is backed up
		final File databaseFile = getDatabasePath("save_games.db");
		final File rootStorageDirectory = new File(getExternalFilesDir(null), "backup");
		
		// Unlike backup, restore never creates this directory. A missing directory means there is
		// no backup, so the user sees backupfilenotfound.
		if (!rootStorageDirectory.isDirectory()) {
			Log.e(TAG, "Could not create root directory \"backup\" on external storage");
			Toast.makeText(this, getString(R.string.backupfilenotfound), Toast.LENGTH_SHORT).show();
			return;
		}

		final File backupFile = new File(rootStorageDirectory, "database.bak");
		if (backupFile.isFile()) {
			// The database's parent directory is created if missing so the copy has somewhere to
			// write. If that fails, the method returns without a toast.
			if (!ensureDirectory(databaseFile.getParentFile())) {
				return;
			}
			
			Log.i(TAG, "Updating database from " + backupFile.getAbsolutePath());
			// An existing database is overwritten in place; this branch only adds a log line.
			if (databaseFile.isFile()) {
				Log.i(TAG, "Overwriting existing database!");
			}
			
			final String toastText;
			if (copyFile(backupFile, databaseFile)) {
				toastText = getString(R.string.restoresuccess);
			} else {
				toastText = getString(R.string.restorefail);
			}
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.backupfilenotfound), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure while setting the transition is printed and ignored, so the screen still
		// opens.
		try
		{
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		setContentView(R.layout.backuprestore);

		Button btnBackup = (Button) findViewById(R.id.buttonBackup);
		btnBackup.setOnClickListener(backupClickListener);

		Button btnRestore = (Button) findViewById(R.id.buttonRestore);
		btnRestore.setOnClickListener(restoreClickListener);
		
		ScrollView sv = (ScrollView) findViewById(R.id.backupRestoreBotonesyTextoContainerXML);
		
		disableScrollbarFading(sv);
        
	}
}
