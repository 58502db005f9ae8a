package com.elsarix.extension.camera.controller;

import java.util.ArrayList;

/**
 * Description of one camera as returned by getAvailableDevices; view angles are in radians.
 */
public class CameraDeviceInfo
{

	public String					id					= "";
	public String					name				= "";
	/**
	 * Stays "unknown" and the other fields stay empty or zero until the describer sets them.
	 */
	public String					position			= "unknown";
	public int						orientation			= 0;

	public boolean					hasFlash			= false;
	public boolean					hasTorch			= false;

	public float					horizontalViewAngle	= 0;
	public float					verticalViewAngle	= 0;

	/**
	 * Both lists start empty and are never shared between instances.
	 */
	public ArrayList<CameraMode>	previewModes		= new ArrayList<CameraMode>();
	public ArrayList<CameraMode>	cameraModes			= new ArrayList<CameraMode>();

}
