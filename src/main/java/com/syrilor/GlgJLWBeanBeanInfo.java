/*
 * Gives the bean introspection machinery the GlgJLWBean class: the static block resolves it by
 * name once, and each instance assigns it to the inherited used_beanClass field.
 */
package com.syrilor;

public class GlgJLWBeanBeanInfo extends GlgGenericBeanInfo {

    /**
     * Resolved by Class.forName when the cache is empty; a missing class turns into
     * NoClassDefFoundError, so this bean info class fails to initialize.
     */
    private static final Class beanClass;
    static Class beanClassCache;

    static {
	if( beanClassCache == null ) {
	    try {
		beanClass = Class.forName( "com.syrilor.GlgJLWBean" );
	    } catch ( ClassNotFoundException cnfe ) {
		throw new NoClassDefFoundError( cnfe.getMessage() );
	    }
	    beanClassCache = beanClass;
	}
	else
	    beanClass = beanClassCache;
    }

    public GlgJLWBeanBeanInfo() {
	used_beanClass = beanClass;
    }

}
