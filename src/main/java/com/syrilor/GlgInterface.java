package com.syrilor;

/**
 * GlgInterface is a common interface supported by GLG drawing objects.
 * It provides access to basic GLG object operations, such as Clone,
 * GetSpecAttribute, SetSpecAttribute, and SendMessage.
 */
public interface GlgInterface
{
  /**
   * Creates a copy of the object.
   */
  GlgObject Clone( GlgMessage client_data );

  /**
   * Handles a message sent to the object.
   */
  int SendMessage( GlgMessage msg );
  /**
   * Attribute codes are specific to each implementing class and select one attribute.
   */
  Object GetSpecAttribute( int attr_type );
  boolean SetSpecAttribute( int attr_type, Object attr_value );
}
