/*
 * Mutable wrapper around an int, so a value can be changed in place; NewObject and ReleaseObject
 * pass allocation and release to GlgUtil.
 */
package com.syrilor;

@SuppressWarnings("ALL")
public class GlgInteger
{
	public int ivalue;

	public GlgInteger()
	{
	}

	public GlgInteger(int intval)
	{
		ivalue = intval;
	}

	/**
	 * A null source leaves ivalue at its default of 0.
	 */
	public GlgInteger(GlgInteger source)
	{
		if (source != null)
			ivalue = source.ivalue;
	}

	public GlgInteger(Integer source)
	{
		if (source != null)
			ivalue = source.intValue();
	}

	public static GlgInteger NewObject(int value)
	{
		return (GlgUtil.NewIntegerValue(value));
	}

	/**
	 * Hands the object to GlgUtil's cache; the caller should not keep using it.
	 */
	public static void ReleaseObject(GlgInteger value)
	{
		if (value != null)
		{
			GlgUtil.FreeCacheObject(GlgGlobal.misc_array, value);
			value = null;
		}
	}

	/**
	 * Unlike the copy constructor, there is no null check here, so a null source throws
	 * NullPointerException.
	 */
	public void CopyFrom(GlgInteger source)
	{
		ivalue = source.ivalue;
	}

	public int intValue() {return ivalue;}

	public int IntValue() {return ivalue;}
}
