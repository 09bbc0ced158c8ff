/*
 * Points the generic bean info at GlgCustomBean and turns on its custom-properties flag.
 */
package com.syrilor;

public class GlgCustomBeanBeanInfo extends GlgGenericBeanInfo {
    private final static Class beanClass = GlgCustomBean.class;

    public GlgCustomBeanBeanInfo() {
        used_beanClass = beanClass;
        custom_properties = true;
    }
}
