/*
 * Describes GlgBean to the generic bean-info base class by setting its inherited used_beanClass
 * field at construction.
 */
package com.syrilor;

// --------------------------------------------------------------------
// Bean description
//
public class GlgBeanBeanInfo
   extends GlgGenericBeanInfo
{
   private static final Class beanClass = GlgBean.class;

   public GlgBeanBeanInfo()
   {
      used_beanClass = beanClass;
   }
}
