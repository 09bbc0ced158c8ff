package com.syrilor;

import java.awt.Dimension;

/**
 * Contract for bean hosts: paired Get/Set enable flags plus callbacks, most of which receive the
 * viewport concerned.
 */
public interface GlgBeanInterface
{
  public Dimension getSize();

  public boolean GetSelectEnabled();
  public boolean GetTraceEnabled();
  public boolean GetTrace2Enabled();
  public boolean GetHierarchyEnabled();

  public void SetSelectEnabled( boolean flag );
  public void SetTraceEnabled( boolean flag );
  public void SetTrace2Enabled( boolean flag );
  public void SetHierarchyEnabled( boolean flag );


  public void ReadyCallback();

  public void HCallback( GlgObject viewport );

  public void VCallback( GlgObject viewport );

  public void UpdateCallback( GlgObject viewport );

  public void HRefCallback( String href, int action_type );

  public void Trace2Callback( GlgObject viewport, GlgTraceData trace_data );
}
