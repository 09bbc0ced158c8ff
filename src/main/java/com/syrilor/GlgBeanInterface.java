package com.syrilor;

import java.awt.Dimension;

/**
 * Contract for bean hosts: the applet services the component asks for, plus callbacks, most of
 * which receive the viewport concerned.
 */
public interface GlgBeanInterface
{
  public Dimension getSize();

  public String getParameter( String name );
  public java.applet.AppletContext getAppletContext();
  public void showStatus( String msg );
  public java.net.URL getDocumentBase();

  public void ReadyCallback();

  public void HCallback( GlgObject viewport );

  public void VCallback( GlgObject viewport );

  public void UpdateCallback( GlgObject viewport );

  public void HRefCallback( String href, int action_type );

  public void Trace2Callback( GlgObject viewport, GlgTraceData trace_data );
}
