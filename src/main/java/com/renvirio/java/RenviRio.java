/*
 * Rate-prompt Activity: the rate button and the image both save a counter value to preferences,
 * open this app's store listing and close the screen, while the back button only closes it. The
 * result is set to RESULT_CANCELED up front, and since nothing changes it, the caller sees that
 * result whichever way the screen closes.
 */
package com.renvirio.java;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.caa.sudoku.R;

import java.lang.reflect.Method;

public class RenviRio extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.renvirio);
        
        ((Button)findViewById(R.id.buttonrate)).setOnClickListener(rateClickListener);
        ((Button)findViewById(R.id.buttonbacktogamefromrateus)).setOnClickListener(backClickListener);
        ((ImageView)findViewById(R.id.imageViewMini)).setOnClickListener(rateClickListener);
        
        final ScrollView container = (ScrollView) findViewById(R.id.scrollPleaseRate);
        disableScrollbarFading(container);
    }
    
    public static void disableScrollbarFading(final ScrollView view) {
        try {
            // Same reflective call as in OtherApps, with the parameter types and arguments passed
            // as explicit arrays.
            Method method = View.class.getDeclaredMethod("setScrollbarFadingEnabled", new Class[] {Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(view, new Object[] { Boolean.FALSE });
        }
        catch (Exception ignore) {
            // ignore if setScrollbarFadingEnabled doesn't exist
        }
    }
    
    private View.OnClickListener rateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			// The counter is saved before the store is launched, so it is stored even when no
			// store app exists.
			saveRateCounter(11);

	        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.caa.sudoku"));
	        try {
	            RenviRio.this.startActivity(i);
	        } catch (ActivityNotFoundException e) {
	            // no app-store application on the device
	        }
			// Runs even when startActivity failed.
			RenviRio.this.finish();
		}
	};
	
	public void saveRateCounter(int rateCount)
	{ 
	    // Writes one int key to the app's private preferences file; commit writes the change
	    // before returning.
	    final SharedPreferences settings = getSharedPreferences ("PreferenciasSudoku", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("contadorPleaseEnterRate", rateCount);
        editor.commit();		 
	}
    
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			RenviRio.this.finish();
		}
	};	    
    
}
