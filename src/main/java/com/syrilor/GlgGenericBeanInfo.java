/*
 * Supplies JavaBeans introspection data for the bean class held in used_beanClass: bound property
 * descriptors, a default property, icons and a display name. getPropertyDescriptors builds every
 * descriptor on each call and returns one of two arrays chosen by custom_properties. The editor
 * classes, and the bean classes that getBeanDescriptor compares against, are looked up by name on
 * first use and cached in static fields shared by all instances. used_beanClass and
 * custom_properties must be set before the introspector calls these methods, since each method
 * reads them.
 */
package com.syrilor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

class GlgGenericBeanInfo
	extends SimpleBeanInfo
{
	/**
	 * Each descriptor names its getter and setter explicitly in the "GetX"/"SetX" form, so the
	 * constructor throws IntrospectionException if used_beanClass lacks either method; that
	 * exception is caught at the end and rethrown as Error. setBound(true) tells builder tools the
	 * property fires PropertyChangeEvents.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor drawing_url =
				new PropertyDescriptor( "DrawingURL", used_beanClass,
					"GetDrawingURL", "SetDrawingURL" );
			drawing_url.setBound(true);

			PropertyDescriptor drawing_resource =
				new PropertyDescriptor( "DrawingResource", used_beanClass,
					"GetDrawingResource", "SetDrawingResource" );
			drawing_resource.setBound(true);
            // The editor class is resolved once and cached statically; a missing class becomes
            // NoClassDefFoundError, an unchecked error that needs no throws clause.
            if( drawingResourceEditorClass == null )
                try
				{
                    drawingResourceEditorClass = 
						Class.forName( "com.syrilor.GlgDrawingResourceEditor" );
				} 
				catch( ClassNotFoundException e )
				{
                    throw new NoClassDefFoundError(e.getMessage());
				}
            drawing_resource.setPropertyEditorClass( drawingResourceEditorClass );

			PropertyDescriptor data_url =
				new PropertyDescriptor( "DataURL", used_beanClass, 
					"GetDataURL", "SetDataURL" );
			data_url.setBound(true);

			PropertyDescriptor setup_data_url =
				new PropertyDescriptor( "SetupDataURL", used_beanClass,
					"GetSetupDataURL", "SetSetupDataURL" );
			setup_data_url.setBound(true);

			PropertyDescriptor update_period =
				new PropertyDescriptor( "UpdatePeriod", used_beanClass,
					"GetUpdatePeriod", "SetUpdatePeriod" );
			update_period.setBound(true);

			PropertyDescriptor trace_href =
				new PropertyDescriptor( "TraceHRef", used_beanClass,
					"GetTraceHRef", "SetTraceHRef" );
			trace_href.setBound(true);

			PropertyDescriptor java_log =
				new PropertyDescriptor( "JavaLog", used_beanClass,
					"GetJavaLog", "SetJavaLog" );
			java_log.setBound(true);

			PropertyDescriptor resource_log =
				new PropertyDescriptor( "ResourceLog", used_beanClass,
					"GetResourceLog", "SetResourceLog" );
			resource_log.setBound(true);

			PropertyDescriptor api_log =
				new PropertyDescriptor( "APILog", used_beanClass,
					"GetAPILog", "SetAPILog" );
			api_log.setBound(true);

			PropertyDescriptor ignore_errors =
				new PropertyDescriptor( "IgnoreErrors", used_beanClass,
					"GetIgnoreErrors", "SetIgnoreErrors" );
			ignore_errors.setBound(true);

			PropertyDescriptor hresource0 =
				new PropertyDescriptor( "HResource0", used_beanClass,
					"GetHResource0", "SetHResource0" );
			hresource0.setBound(true);

			PropertyDescriptor hresource1 =
				new PropertyDescriptor( "HResource1", used_beanClass,
					"GetHResource1", "SetHResource1" );
			hresource1.setBound(true);

			PropertyDescriptor hresource2 =
				new PropertyDescriptor( "HResource2", used_beanClass,
					"GetHResource2", "SetHResource2" );
			hresource2.setBound(true);

			PropertyDescriptor hresource3 =
				new PropertyDescriptor( "HResource3", used_beanClass,
					"GetHResource3", "SetHResource3" );
			hresource3.setBound(true);

			PropertyDescriptor hresource4 =
				new PropertyDescriptor( "HResource4", used_beanClass,
					"GetHResource4", "SetHResource4" );
			hresource4.setBound(true);

			PropertyDescriptor vresource0 =
				new PropertyDescriptor( "VResource0", used_beanClass,
					"GetVResource0", "SetVResource0" );
			vresource0.setBound(true);

			PropertyDescriptor vresource1 =
				new PropertyDescriptor( "VResource1", used_beanClass,
					"GetVResource1", "SetVResource1" );
			vresource1.setBound(true);

			PropertyDescriptor vresource2 =
				new PropertyDescriptor( "VResource2", used_beanClass,
					"GetVResource2", "SetVResource2" );
			vresource2.setBound(true);

			PropertyDescriptor vresource3 =
				new PropertyDescriptor( "VResource3", used_beanClass,
					"GetVResource3", "SetVResource3" );
			vresource3.setBound(true);

			PropertyDescriptor vresource4 =
				new PropertyDescriptor( "VResource4", used_beanClass,
					"GetVResource4", "SetVResource4" );
			vresource4.setBound(true);

            PropertyDescriptor custom_props =
                new PropertyDescriptor( "CustomProperties", used_beanClass,
					"GetCustomProperties", "SetCustomProperties" );
            custom_props.setBound(true);
            // Same lazy lookup and caching as the drawing resource editor above.
            if( customPropertyEditorClass == null )
                try
				{
                    customPropertyEditorClass =
						Class.forName( "com.syrilor.GlgCustomPropertyEditor" );
				} 
				catch( ClassNotFoundException e )
				{
                    throw new NoClassDefFoundError(e.getMessage());
				}
            custom_props.setPropertyEditorClass( customPropertyEditorClass );

			// With custom properties on, the 11 entries include the CustomProperties descriptor
			// and leave out the HResource and VResource descriptors.
			if( custom_properties ) 
			{
				PropertyDescriptor[] rv =
				{
					drawing_resource,
					drawing_url,
					custom_props,

					data_url,
					setup_data_url,
					update_period,
					ignore_errors,
				
					java_log,
					resource_log,
					api_log,
					trace_href,
				};
				return rv;
			}

			// Otherwise 20 entries are returned: the ten general properties followed by
			// HResource0-4 and VResource0-4.
			PropertyDescriptor[] rv =
			{
				drawing_resource,
				drawing_url,

				data_url,
				setup_data_url,
				update_period,
				trace_href,

				java_log,
				resource_log,
				api_log,
				ignore_errors, 

				hresource0,
				hresource1,
				hresource2,
				hresource3,
				hresource4,

				vresource0,
				vresource1,
				vresource2,
				vresource3,
				vresource4
			};
			return rv;
		}
		catch( IntrospectionException e )
		{
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 1 is DrawingURL in both arrays, because drawing_resource sits at 0 and drawing_url at
	 * 1 in each; reordering either array must keep this.
	 */
	public int getDefaultPropertyIndex()  
	{ 
		return( 1 );    // DrawingURL
	} 

	/**
	 * 16x16 requests, mono or color, get Glg16.gif, 32x32 requests get Glg32.gif, and any other
	 * type gets null; loadImage looks up the name relative to this class.
	 */
	public Image getIcon( int type ) 
	{ 
		if( type == java.beans.BeanInfo.ICON_MONO_16x16 ||
		    type == java.beans.BeanInfo.ICON_COLOR_16x16 )
			return( loadImage( "Glg16.gif" ) );
		else if( type == java.beans.BeanInfo.ICON_MONO_32x32 ||
			 type == java.beans.BeanInfo.ICON_COLOR_32x32 )
			return( loadImage( "Glg32.gif" ) );
		else
			return( null );
	} 

	/**
	 * Comparisons run in order and short-circuit, so each cached bean class is loaded only when
	 * the earlier tests fail; for example a GlgJBean class loads GlgBean and GlgCustomBean before
	 * matching "Glg Swing Bean". A null class or no match gives "Glg Bean", and any class in the
	 * chain that cannot be found raises NoClassDefFoundError.
	 */
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor rv = new BeanDescriptor( used_beanClass );
		
		if( used_beanClass == null )
			rv.setDisplayName( "Glg Bean" );
		else if( used_beanClass == ( glgBeanClass == null ? glgBeanClass = GlgGenericBeanInfo.classForName( "com.syrilor.GlgBean" ) : glgBeanClass ) ||
			 used_beanClass == ( glgCustomBeanClass == null ? glgCustomBeanClass = GlgGenericBeanInfo.classForName( "com.syrilor.GlgCustomBean" ) : glgCustomBeanClass ) )
			rv.setDisplayName( "Glg AWT Bean" );
		else if( used_beanClass == ( glgJBeanClass == null ? glgJBeanClass = GlgGenericBeanInfo.classForName( "com.syrilor.GlgJBean" ) : glgJBeanClass ) ||
			 used_beanClass == ( glgCustomJBeanClass == null ? glgCustomJBeanClass = GlgGenericBeanInfo.classForName( "com.syrilor.GlgCustomJBean" ) : glgCustomJBeanClass ) )
			rv.setDisplayName( "Glg Swing Bean" );
		else if( used_beanClass == ( glgJLWBeanClass == null ? glgJLWBeanClass = GlgGenericBeanInfo.classForName( "com.syrilor.GlgJLWBean" ) : glgJLWBeanClass ) ||
			 used_beanClass == ( glgCustomJLWBeanClass == null ? glgCustomJLWBeanClass = GlgGenericBeanInfo.classForName( "com.syrilor.GlgCustomJLWBean" ) : glgCustomJLWBeanClass ) )
			rv.setDisplayName( "Glg Lighweight Swing Bean" );
		else
			rv.setDisplayName( "Glg Bean" );

		return( rv );
	}

	/**
	 * Caches filled on first use inside getBeanDescriptor; null means not yet looked up.
	 */
	static Class glgBeanClass = null;
	static Class glgCustomBeanClass = null;
	static Class glgJBeanClass = null;
	static Class glgCustomJBeanClass = null;
	static Class glgJLWBeanClass = null;
	static Class glgCustomJLWBeanClass = null;

	/**
	 * Wraps Class.forName so the checked exception becomes NoClassDefFoundError, letting it sit
	 * inside the conditional expressions above.
	 */
	static Class classForName( String cname )
	{
		Class rv;
		try { rv = Class.forName( cname ); }
		catch ( ClassNotFoundException e ) { throw new NoClassDefFoundError(e.getMessage()); }
		return( rv );
	}

	/**
	 * Editor classes cached across all instances after the first getPropertyDescriptors call.
	 */
	static Class drawingResourceEditorClass = null;
	static Class customPropertyEditorClass = null;

	/**
	 * Class whose Get/Set methods the descriptors bind to, and the one getBeanDescriptor reports
	 * on.
	 */
	Class used_beanClass = null;
	/**
	 * Selects the shorter descriptor array that carries CustomProperties instead of the H/V
	 * resources.
	 */
	boolean custom_properties = false;
}
