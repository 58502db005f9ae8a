package com.elsarix.extension.pdfreader.pdfview.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elsarix.extension.pdfreader.util.FREUtils;

import java.io.File;

/**
 * Hands the PDF in the "filepath" extra to an external viewer, where the in-app view is not
 * supported, then finishes. "identifier" names the view it stands for.
 */
public class OpenPDFActivity extends Activity
{

	public static final String TAG = OpenPDFActivity.class.getSimpleName();


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		String filepath = getIntent().getStringExtra( "filepath" );
		// -1 when the extra is missing.
		int identifier = getIntent().getIntExtra( "identifier", -1 );
		FREUtils.log( TAG, "onCreate( %s, %d )", filepath, identifier );

		Intent view = new Intent( Intent.ACTION_VIEW );
		// A null filepath makes new File throw.
		view.setDataAndType( Uri.fromFile( new File( filepath ) ), "application/pdf" );
		// NO_HISTORY keeps the viewer off the back stack once the user leaves it.
		view.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION );
		// If no app handles PDFs, nothing starts, yet the activity still finishes.
		if (view.resolveActivity( getPackageManager() ) != null)
		{
			startActivity( view );
		}
		finish();
	}

}
