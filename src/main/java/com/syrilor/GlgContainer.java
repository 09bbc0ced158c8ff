/*
 * Declares keyed add, delete and find operations, each taking a key type, mode and callback data,
 * plus a size query.
 */
package com.syrilor;

public interface GlgContainer
{
  int GetSize();

  boolean Delete( Object key, int key_type, int add_mode, Object callback_data,
    Object context );

  boolean Add( Object key, int key_type, int add_mode, Object callback_data,
    Object context );

  Object Find( Object key, int key_type, int add_mode, Object callback_data,
    int return_type );

  Object FindBy( int key_type, int add_mode, Object callback_data );
}
