package com.syrilor;

/**
 * One row of the custom property sheet: an exported resource of the bean's
 drawing and its edited value.
 */
class GlgPropertyRecord implements java.io.Serializable
{
  String resource_name;
  int resource_type;          // 1 = string, 2 = double, 3 = point
  String string_value;
  double x, y, z;
  boolean changed;            // Edited by the user; applied on reload
  boolean v_type;             // Applied after the hierarchy setup if false
}
