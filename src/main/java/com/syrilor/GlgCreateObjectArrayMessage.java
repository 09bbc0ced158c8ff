/*
 * Message carrying an array index and an array object; init clears both, and finalize calls init
 * before base finalization.
 */
package com.syrilor;

class GlgCreateObjectArrayMessage
 extends GlgMessage
{
  int arrayIndex;
  GlgObject arrayObject;

  GlgCreateObjectArrayMessage( int code )
  {
    super( code );
  }

  GlgMessage init()
  {
    arrayIndex = 0;
    arrayObject = null;
    return super.init();
  }

  protected void finalize() throws Throwable
  {
    init();
    super.finalize();
  }
}
