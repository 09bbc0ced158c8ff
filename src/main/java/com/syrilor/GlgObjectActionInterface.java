package com.syrilor;

/**
 * Action applied to each object of a traversal; false stops the traversal.
 */
public interface GlgObjectActionInterface
{
  boolean Action( GlgObject object );
}
