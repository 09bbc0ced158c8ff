/*
 * Subclasses GlgJBean unchanged, adding only a fixed serialization version id.
 */
package com.syrilor;

public
class GlgCustomJBean extends GlgJBean {
  static final long serialVersionUID = 0;
}
