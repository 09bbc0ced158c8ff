package com.syrilor;

class GlgResOPMessage extends GlgMessage
{
  GlgResOPMessage( int msg_type )
  {
    super( msg_type );
  }

  String name;
  GlgTypedValue typed_value;
  int index;
  int count;
  boolean flag1;
  boolean flag2;
  boolean flag3;
  boolean flag4;

  /**
   * Resets every field to its default, so a reused message carries no earlier request.
   */
  GlgMessage init()
  {
    name = null;
    typed_value = null;
    index = 0;
    count = 0;
    flag1 = false;
    flag2 = false;
    flag3 = false;
    flag4 = false;
    return super.init();
  }
}
