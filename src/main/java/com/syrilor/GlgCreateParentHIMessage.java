/*
 * Message carrying one parent object, which init clears before the base reset.
 */
package com.syrilor;

class GlgCreateParentHIMessage
 extends GlgMessage
{
  GlgObject parentObject;

  GlgCreateParentHIMessage( int code )
  {
    super( code );
  }

  GlgMessage init()
  {
    parentObject = null;
    return super.init();
  }
}
