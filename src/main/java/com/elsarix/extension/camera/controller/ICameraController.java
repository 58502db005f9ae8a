/*
 * Contract for a camera back end: report support, check and request permissions by type name, list
 * devices, connect one device with parameters, disconnect it and finally dispose. Device getters
 * only have a device to return once connect has succeeded.
 */
package com.elsarix.extension.camera.controller;

import java.util.ArrayList;

public interface ICameraController
{

    public boolean                  isSupported();



    /**
     * Auth...
     */

    public String                   authorisationStatus( String type );

    public boolean                  hasAuthorisation( String type );

    public boolean                  requestAuthorisation( String type );



    /**
     * Devices
     */

    public ArrayList<CameraDeviceInfo>  getAvailableDevices();

    public ICameraDevice                getDevice( String id );

    public ICameraDevice                getCurrentDevice();



    /**
     * Connect
     */

    public boolean                  connect( String device_id, CameraParameters parameters );

    public boolean                  disconnect();



    /**
     * Cleanup
     */

    public void                     dispose();



}
