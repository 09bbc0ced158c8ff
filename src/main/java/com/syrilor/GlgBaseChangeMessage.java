/*
 * A message that carries the object that changed and one other object; init nulls both before the
 * base class's init runs.
 */
package com.syrilor;

class GlgBaseChangeMessage extends GlgMessage
{
    GlgObject changed_obj;
    GlgObject other_obj;

    GlgBaseChangeMessage(int msg_type)
    {
	super(msg_type);
    }

    GlgMessage init()
    {
	changed_obj = null;
	other_obj = null;
	return super.init();
    }

}
