/*
 * Points the generic bean info at GlgCustomJLWBean and turns on its custom-properties flag.
 */
package com.syrilor;

public class GlgCustomJLWBeanBeanInfo extends GlgGenericBeanInfo
{
    private final static Class beanClass = GlgCustomJLWBean.class;

    public GlgCustomJLWBeanBeanInfo() {
	used_beanClass = beanClass;
	custom_properties = true;
    }
}
