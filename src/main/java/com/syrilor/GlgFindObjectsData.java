/*
 * Groups object search options as public mutable fields, some flags with defaults, plus two result
 * fields, with no logic of its own.
 */
package com.syrilor;

public class GlgFindObjectsData
{
  /**
   * Starts at 0 until set, as does object_type.
   */
  public int match_type;
  public boolean find_parents;
  public boolean include_top_object = false;
  public boolean find_first_match = true;
  public boolean search_inside = false;
  public boolean search_drawable_only = true;
  public int object_type;
  public String object_name;
  public String resource_name;
  public GlgObject object_id;
  public GlgObjectActionInterface custom_match;

  public GlgObject found_object;
  public boolean found_multiple;
}
