package com.elsarix.extension.pdfreader.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.pdfreader.PDFReaderContext;

/**
 * Checks the developer key in args[0] and id in args[1]; createView gates on the result.
 */
public class VDKFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		boolean success = false;
		try
		{
			// Missing or wrongly typed arguments throw and leave success false.
			success = VDK.v( context.getActivity(), args[0].getAsString(), args[1].getAsInt() );
		}
		catch (Exception e)
		{
		}
		((PDFReaderContext) context).v = success;
		return FREObject.newObject( success );
	}
}
