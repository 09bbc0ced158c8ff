/*
 * Points the generic bean info at GlgCustomJBean and turns on its custom-properties flag.
 */
package com.syrilor;

public class GlgCustomJBeanBeanInfo extends GlgGenericBeanInfo
{
    private final static Class beanClass = GlgCustomJBean.class;

    public GlgCustomJBeanBeanInfo() {
	used_beanClass = beanClass;
	custom_properties = true;
    }
}
