/*
 * Shows a screen of links to other store listings, a website and a social page, and forwards each
 * lifecycle, dialog and activity-result callback to Kiwi. onCreate builds the layout first through
 * onCreateOtherApps, which calls super.onCreate, sets the content view and wires the click
 * listeners, and only then passes the activity to Kiwi.onCreate. Each app row opens a market
 * details URI built from a string resource, and the other two rows open a URL resource. Both paths
 * show a short toast when no activity can handle the intent.
 */
package com.weldevo.piano;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import pl.weldevo.pianolessons.R;

public class OtherApps extends Activity
{
	LinearLayout app1;
	LinearLayout app2;
	LinearLayout app3;
	LinearLayout app4;
	LinearLayout app5;
	LinearLayout app6;
	LinearLayout weldevo;
	LinearLayout facebook;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// super.onCreate and setContentView run inside onCreateOtherApps before Kiwi.onCreate, so
		// the views already exist when Kiwi receives the activity.
		onCreateOtherApps( savedInstanceState );
		Kiwi.onCreate( this, PianoConst.GOOGLE );
	}

	public void onStart() 
	{
		super.onStart();
		Kiwi.onStart( this );
	}
	
	public void onResume()
	{
		super.onResume();
		Kiwi.onResume( this );
	}
	
	public void onPause()
	{
		super.onPause();	
		Kiwi.onPause( this );
	}
	
	public void onStop()
	{
		super.onStop();
		Kiwi.onStop( this );
	}

	public void onDestroy()
	{
		super.onDestroy();
		Kiwi.onDestroy( this );
	}
	
	/**
	 * Kiwi gets the first chance to build the dialog for this id. A null result means the id is
	 * not Kiwi's, so the platform default is used, and both overloads follow this same rule.
	 */
	public Dialog onCreateDialog (int id, Bundle args ) 
	{
	    Dialog dialog = Kiwi.onCreateDialog( this, id );
	    if( dialog != null ) return dialog;
	    return super.onCreateDialog( id, args );
	}
	
	public Dialog onCreateDialog (int id ) 
	{
	    Dialog dialog = Kiwi.onCreateDialog( this, id );
	    if( dialog != null ) return dialog;
	    return super.onCreateDialog( id );
	}	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Kiwi.onActivityResult returns true when it has consumed the result, and only otherwise
		// does the superclass see it.
		if( !Kiwi.onActivityResult( this, requestCode, resultCode, data ) )
		{
			super.onActivityResult(requestCode, resultCode, data);
		}			
	}
	
	private void onCreateOtherApps( Bundle poprzednia )
	{
		super.onCreate(poprzednia);
		setContentView(R.layout.otherapps_layout);
		initListeners();
	}
	
	private void initListeners()
	{
        // The findViewById results are cast without null checks, so each id must exist in
        // otherapps_layout or the setOnClickListener calls below throw.
        app1 = (LinearLayout)findViewById(R.id.app1);
        app2 = (LinearLayout)findViewById(R.id.app2);
        app3 = (LinearLayout)findViewById(R.id.app3);
        app4 = (LinearLayout)findViewById(R.id.app4);
        app5 = (LinearLayout)findViewById(R.id.app5);        
        app6 = (LinearLayout)findViewById(R.id.app6);
        weldevo = (LinearLayout)findViewById(R.id.weldevo);
        facebook = (LinearLayout)findViewById(R.id.facebook);
        

	 	// Each URI string is read from resources when the row is clicked, not when the listener is
	 	// created.
	 	app1.setOnClickListener(new View.OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					linkToApp( getString(R.string.uri_app1) );
				}
    		});
        app2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				linkToApp( getString(R.string.uri_app2) );
			}
		});        
        app3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				linkToApp( getString(R.string.uri_app3) );
			}
		});  
        app4.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				linkToApp( getString(R.string.uri_app4) );
			}
		});          
        app5.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				linkToApp( getString(R.string.uri_app5) );
			}
		});          
        app6.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				linkToApp( getString(R.string.uri_app6) );
			}
		});    
        weldevo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setIntent( getString(R.string.website_url) );
			}
		});   
        facebook.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{  
				setIntent( getString(R.string.facebook_url) );
			}
		});
	}
	
	private void linkToApp( String appPackage )
	{
		String intentString = "market://details?id=";
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentString + appPackage));
	    try
	    {
	    	startActivity(browserIntent);
	    } 
	    catch( ActivityNotFoundException e )
	    {
	    	Toast.makeText( getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT ).show();
	    }
	}

	/**
	 * Opens the given URI unchanged with ACTION_VIEW and uses the same toast fallback as
	 * linkToApp. It overloads Activity.setIntent(Intent) with a String parameter, so it never
	 * replaces the activity's own intent.
	 */
	private void setIntent( String uri )
	{
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	    try
	    {
	    	startActivity(browserIntent);
	    } 
	    catch( ActivityNotFoundException e )
	    {
	    	Toast.makeText( getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT ).show();
	    }
	}
}
