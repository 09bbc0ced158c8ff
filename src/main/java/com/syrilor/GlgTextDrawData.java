package com.syrilor;

/**
 * Text drawing record that GlgLabelData and GlgLegendItemData keep for their labels. The owners
 * reuse one instance, so init() prepares it in place and returns it, as their own init() does.
 */
class GlgTextDrawData
{
  GlgTextDrawData init()
  {
    return this;
  }
}
