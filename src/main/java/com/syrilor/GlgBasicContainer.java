package com.syrilor;

/**
 * A container that can be emptied (GlgList or GlgDynArray).
 */
interface GlgBasicContainer extends GlgContainer
{
  void FlushI( int new_size );
}
