/*
 * Bean info for GlgJBean: its constructor stores GlgJBean's class in the inherited used_beanClass
 * field.
 */
package com.syrilor;

public class GlgJBeanBeanInfo extends GlgGenericBeanInfo {

   private static final Class beanClass = GlgJBean.class;

   public GlgJBeanBeanInfo() {
      used_beanClass = beanClass;
   }
}
