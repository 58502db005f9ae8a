package com.elsarix.extension.camera.rs;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Java glue for the yuv2rgb RenderScript kernel, in the form the RenderScript compiler generates:
 * the compiled kernel is loaded from the raw resource "yuv2rgb". Its globals are gCurrentFrame
 * (slot 0, the YUV input) and gIntFrame (slot 1, the integer output); yuv2rgbFrames is kernel 1.
 */
public class ScriptC_yuv2rgb extends ScriptC
{

	/**
	 * These slots must match the kernel's exported globals and kernel order, or the wrong
	 * allocation is bound.
	 */
	private static final int EXPORT_VAR_gCurrentFrame		= 0;
	private static final int EXPORT_VAR_gIntFrame			= 1;
	private static final int EXPORT_FOREACH_yuv2rgbFrames	= 1;


	public ScriptC_yuv2rgb( RenderScript rs )
	{
		this( rs, rs.getApplicationContext().getResources() );
	}


	private ScriptC_yuv2rgb( RenderScript rs, Resources resources )
	{
		// getIdentifier gives 0 when the package has no raw resource named "yuv2rgb".
		super( rs, resources, resources.getIdentifier( "yuv2rgb", "raw", rs.getApplicationContext().getPackageName() ) );
	}


	public void set_gCurrentFrame( Allocation v )
	{
		setVar( EXPORT_VAR_gCurrentFrame, v );
	}


	public void set_gIntFrame( Allocation v )
	{
		setVar( EXPORT_VAR_gIntFrame, v );
	}


	public void forEach_yuv2rgbFrames( Allocation ain, Allocation aout, Script.LaunchOptions sc )
	{
		// sc may restrict the launch to part of the cells; no user data is passed.
		forEach( EXPORT_FOREACH_yuv2rgbFrames, ain, aout, null, sc );
	}

}
