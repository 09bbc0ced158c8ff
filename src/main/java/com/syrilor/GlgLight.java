package com.syrilor;

/**
 * Light source whose five attributes are held as data objects; ltDISetup copies their current
 * values into the plain fields below for use during drawing.
 */
class GlgLight extends GlgObject implements GlgInterface {
	GlgObject light_type_obj;
	GlgObject light_coeff_obj;
	GlgObject ambient_coeff_obj;
	GlgObject light_point_obj;
	GlgObject light_direction_obj;
	boolean world_shading;

	int light_type;
	double light_coeff;
	double ambient_coeff;
	GlgPoint light_vector;
	GlgObject viewport;	/* Set by the HI setup */

	GlgLight() {
		this.type = 34;
		this.class_level = 0;

		obCreate();

		// The light type defaults to the data point's initial value; only the light point's z and
		// the two coefficients get explicit defaults here.
		this.light_type_obj = new GlgDDataPoint(8, null);

		this.light_point_obj = new GlgGDataPoint(1, null);
		((GlgGDataValue)((GlgDataPoint)this.light_point_obj).data_obj).value.z = 1000.;
		this.light_direction_obj = new GlgGDataPoint(1, null);

		this.light_coeff_obj = new GlgDDataPoint(8, null);
		((GlgDDataValue)((GlgDataPoint)this.light_coeff_obj).data_obj).value = 1.;

		this.ambient_coeff_obj = new GlgDDataPoint(8, null);
		((GlgDDataValue)((GlgDataPoint)this.ambient_coeff_obj).data_obj).value = 0.;
	}

	public GlgObject Clone(GlgMessage dup_msg)
	{ return new GlgLight(this, dup_msg); }

//----------------------------------------------------------------------
// This is not part of the API.  This ctor creates a copy of the light
// with cloned attribute objects; used to clone the light.
//
	GlgLight(GlgObject source, GlgMessage dup_msg)
	{
		this.type = 34;
		this.class_level = 0;

		// Each attribute object is cloned, so the copy and the source never share attribute
		// objects; world_shading is copied by value.
		this.light_type_obj  = (((GlgLight)source).light_type_obj == null ? null :	
							((GlgLight)source).light_type_obj.obClone(dup_msg));
		this.light_point_obj  = (((GlgLight)source).light_point_obj == null ? null :	
							((GlgLight)source).light_point_obj.obClone(dup_msg));
		this.light_direction_obj  = (((GlgLight)source).light_direction_obj == null ? null :	
							((GlgLight)source).light_direction_obj.obClone(dup_msg));
		this.light_coeff_obj  = (((GlgLight)source).light_coeff_obj == null ? null :	
							((GlgLight)source).light_coeff_obj.obClone(dup_msg));
		this.ambient_coeff_obj  = (((GlgLight)source).ambient_coeff_obj == null ? null :	
							((GlgLight)source).ambient_coeff_obj.obClone(dup_msg));
		this.world_shading = ((GlgLight)source).world_shading;
	}

// Creates the object from a stream
//
	GlgLight(GlgMessage rw_msg) {
		this.type = 34;
		this.class_level = 0;
		ltReadWrite(rw_msg);
	}

	/**
	 * The same sequence both writes (mode 35) and reads, so the field order must stay identical in
	 * both directions or saved data will load into the wrong fields.
	 */
	int ltReadWrite(GlgMessage rw_msg) {
		GlgStream stream = ((GlgSLMessage)rw_msg).stream;

	// Write the objects in mode 35, otherwise read them.

		if (stream.stream_type == 35)
			 stream.WriteObject(this.light_type_obj);
		else this.light_type_obj = stream.ReadObject();

		if (stream.stream_type == 35)
			 stream.WriteObject(this.light_point_obj);
		else this.light_point_obj = stream.ReadObject();

		if (stream.stream_type == 35)
			 stream.WriteObject(this.light_direction_obj);
		else this.light_direction_obj = stream.ReadObject();

		if (stream.stream_type == 35)
			 stream.WriteObject(this.light_coeff_obj);
		else this.light_coeff_obj = stream.ReadObject();

		if (stream.stream_type == 35)
			 stream.WriteObject(this.ambient_coeff_obj);
		else this.ambient_coeff_obj = stream.ReadObject();

		// Type 36 messages with a version below 44 carry no world_shading byte, so the flag is set
		// to false and the stream is not touched.
		if (rw_msg.index == 36 &&
		    ((GlgSLMessage)rw_msg).version < 44)
		{
			this.world_shading = false;
		}
		else
		{
			if (stream.stream_type == 35)
				 stream.WriteByte( this.world_shading ? (byte)1 : (byte)0);
			else this.world_shading = stream.ReadByte() != 0;
		}
		return 0;
	}

	int ltDISetup(GlgMessage msg) {
		GlgViewport vp = (GlgViewport)this.viewport;

		// The attributes must be traversed first so their xf_value fields are current before they
		// are read below.
		ltTraverse(msg);

		this.light_type = (int)((GlgDDataPoint)this.light_type_obj).xf_value;

		this.light_coeff = ((GlgDDataPoint)this.light_coeff_obj).xf_value;
		this.ambient_coeff = ((GlgDDataPoint)this.ambient_coeff_obj).xf_value;

	// Update the light vector: direction minus light point.

		if (vp.attr_change && this.light_type != 0)
		{
			if (this.light_vector == null)
				this.light_vector = new GlgPoint();

			GlgPoint direction = ((GlgGDataPoint)this.light_direction_obj).xf_value;

			this.light_vector.x = direction.x - ((GlgGDataPoint)this.light_point_obj).xf_value.x;
			this.light_vector.y = direction.y - ((GlgGDataPoint)this.light_point_obj).xf_value.y;
			this.light_vector.z = direction.z - ((GlgGDataPoint)this.light_point_obj).xf_value.z;
		}

		return 0;
	}

//----------------------------------------------------------------------
// With world shading, the lights are set up without the parent object.
//
	int ltHISetup(GlgMessage msg) {
		this.viewport = ((GlgHISetupMessage)msg).parent_vp;

		// The caller's parent_obj is saved and put back after the traversal so that the message
		// stays valid for the caller's other children.
		if (this.world_shading)
		{
			GlgObject parent_obj = ((GlgHISetupMessage)msg).parent_xforms;
			((GlgHISetupMessage)msg).parent_xforms = null;
			ltTraverse(msg);
			((GlgHISetupMessage)msg).parent_xforms = parent_obj;
		}
		else this.ltTraverse(msg);
		return 0;
	}

	/**
	 * All five attribute objects must be non-null here; each one receives the message in turn.
	 */
	int ltTraverse(GlgMessage msg) {
		this.light_type_obj.obSendMessage(msg);
		this.light_point_obj.obSendMessage(msg);
		this.light_direction_obj.obSendMessage(msg);
		this.light_coeff_obj.obSendMessage(msg);
		this.ambient_coeff_obj.obSendMessage(msg);

		return 0;
	}

	int ltChange(GlgMessage msg) {
		GlgBaseChangeMessage change_msg = (GlgBaseChangeMessage)msg;
		GlgObject vp = this.viewport;

		GlgObject changed_obj = change_msg.changed_obj;

		// Any change to one of the five attributes marks the viewport for a transform update;
		// changes to other objects are ignored.
		if (changed_obj == this.light_type_obj ||
		    changed_obj == this.light_point_obj ||
		    changed_obj == this.light_direction_obj)
		{
			vp.needs_update_xform = true;
		}
		else if (changed_obj == this.light_coeff_obj ||
		         changed_obj == this.ambient_coeff_obj)
		{
			vp.needs_update_xform = true;
		}
	
		return 0;
	}

	/** Returns the value of a specified attribute in the GlgLight object.
	@param attr The attribute ID in the GlgLight object.
	@return The value of the specified attribute.
	@see #SetSpecAttribute(int,Object)
	*/
	public Object GetSpecAttribute(int attr)
	{
		switch (attr)
		{
		case 90:
			return this.light_type_obj;
		case 91:
			return this.light_point_obj;
		case 109:
			return this.light_direction_obj;
		case 110:
			return this.light_coeff_obj;
		case 92:
			return this.ambient_coeff_obj;
		}
		// Unknown attribute IDs are reported and return null.
		GlgGlobal.ErrorHandler("Invalid default case.", true);
		return null;
	}

	/** Sets a value of a specified attribute in the GlgLight object return TRUE if
	the value was accepted.
	@param attr The attribute ID in the GlgLight object.
	@param attr_val The value of the attribute.
	@return If the value has been set or not.
	@see #GetSpecAttribute(int)
	*/
	public boolean SetSpecAttribute(int attr, Object attr_val)
	{
		switch (attr)
		{
		// If the current object has type 3, the value is passed to it through SetAttr. Otherwise
		// attr_val replaces the object, even when it is null, and the result is whether it was
		// non-null.
		case 90:
			return this.light_type_obj != null && this.light_type_obj.type == 3 ?
				GlgAttribute.SetAttr(this.light_type_obj, attr_val) :
				(this.light_type_obj = (GlgObject)(attr_val)) != null;
		case 91:
			return this.light_point_obj != null && this.light_point_obj.type == 3 ?
				GlgAttribute.SetAttr(this.light_point_obj, attr_val) :
				(this.light_point_obj = (GlgObject)(attr_val)) != null;
		case 109:
			return this.light_direction_obj != null && this.light_direction_obj.type == 3 ?
				GlgAttribute.SetAttr(this.light_direction_obj, attr_val) :
				(this.light_direction_obj = (GlgObject)(attr_val)) != null;
		case 110:
			return this.light_coeff_obj != null && this.light_coeff_obj.type == 3 ?
				GlgAttribute.SetAttr(this.light_coeff_obj, attr_val) :
				(this.light_coeff_obj = (GlgObject)(attr_val)) != null;
		case 92:
			return this.ambient_coeff_obj != null && this.ambient_coeff_obj.type == 3 ?
				GlgAttribute.SetAttr(this.ambient_coeff_obj, attr_val) :
				(this.ambient_coeff_obj = (GlgObject)(attr_val)) != null;
		}
		GlgGlobal.ErrorHandler("Invalid default case.", true);
		return false;
	}

	/** Sends a message to the object.
	@param msg The message to send to the object.
	@return The message handler dependent value.
	*/
	public int SendMessage(GlgMessage msg) {
		// Message types not listed return 0 without touching the attributes.
		switch (msg.index)
		{
		default:
			return 0;

		case 6:
			return this.ltDISetup(msg);
		case 5:
			return this.ltHISetup(msg);

		case 7:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 40:
			return this.ltTraverse(msg);

		case 19:
			return this.ltChange(msg);

		case 35:
			return this.ltReadWrite(msg);
		}
	}
}
