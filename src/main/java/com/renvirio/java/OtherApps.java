/*
 * Activity that shows two buttons, each opening an app-store listing through a market: URI, inside
 * a scroll view whose scroll bars are kept from fading. onCreate sets the enter transition,
 * inflates the layout, wires the listeners and then adjusts the scroll view.
 */
package com.renvirio.java;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.caa.sudoku.R;

import java.lang.reflect.Method;

public class OtherApps extends Activity  {
	
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);		
		try
		{
        // A failure here is only logged, so the screen still opens without the transition.
        overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
		}
		catch(Exception e ) 
		{
			e.printStackTrace();
		}
		
        setContentView(R.layout.otherapps);
        
        // One variable is reused for both buttons, and each button gets its own listener.
        Button otherAppBoton = (Button) findViewById(R.id.buttonUnblock);
        otherAppBoton.setOnClickListener(unblockClickListener);
        otherAppBoton = (Button) findViewById(R.id.buttonSumSearch);
        otherAppBoton.setOnClickListener(sudokuSearchClickListener);
        
        ScrollView container = (ScrollView) findViewById(R.id.otherAppsBotonesyTextoContainerXML);
        disableScrollbarFading(container);
    }

    /**
     * Disables the fading of the scroll bars in <code>View</code>.
     * 
     * @param view a <code>View</code> to disable the fading.
     */
    public static void disableScrollbarFading(final ScrollView view) {
        try {
            // Looks the method up on View by reflection and calls it with false. If the method is
            // missing or the call fails, the exception is swallowed and the bars keep their
            // default behavior.
            Method method = View.class.getDeclaredMethod("setScrollbarFadingEnabled", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(view, false);
        }
        catch (Exception ignore) {
            // ignore if setScrollbarFadingEnabled doesn't exist
        }
    }
    
    /** A listener for the unblock button. */
    private View.OnClickListener unblockClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.coolandroidappzfree.unblockme"));
            // Without an app that handles market: links, the click does nothing instead of
            // crashing.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // no app-store application on the device
            }
        }
    };
	
    
    private View.OnClickListener sudokuSearchClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sopadenumeros.coolandroidappzfree.com.sopadenumeros"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // no app-store application on the device
            }
        }
    };
	
}
