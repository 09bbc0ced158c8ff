/*
 * GlgBean subclass that adds only a fixed serialization version identifier.
 */
package com.syrilor;

public class GlgCustomBean
 extends GlgBean
{
  static final long serialVersionUID = 0;
}
