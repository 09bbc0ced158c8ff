/*
 * Message carrying the parameters of a resource operation: attribute name, typed value, type,
 * level and four boolean flags, all reset by init.
 */
package com.syrilor;

class GlgResOPMessage extends GlgMessage
{
  GlgResOPMessage( int msg_type )
  {
    super( msg_type );
  }

  String attrName;
  GlgTypedValue typedValue;
  int attrType;
  int attrLevel;
  boolean required;
  boolean searchParents;
  boolean skipObjectSearch;
  boolean flag4;

  GlgMessage init()
  {
    attrName = null;
    typedValue = null;
    attrType = 0;
    attrLevel = 0;
    required = false;
    searchParents = false;
    skipObjectSearch = false;
    flag4 = false;
    return super.init();
  }
}
