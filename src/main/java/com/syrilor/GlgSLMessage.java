/*
 * Carries a stream and counters through load/save message traversals; init zeroes every field
 * before the base init so a reused message starts empty.
 */
package com.syrilor;

class GlgSLMessage extends GlgMessage
{
    GlgStream stream;
    GlgObject result_object;
    GlgObject load_sd_array;
    int count;
    int level;
    int pos;
    int flags;
    int version;

    GlgSLMessage( int _msg_type )
    {
	super( _msg_type );
    }

    GlgMessage init()
    {
	stream = null;
	result_object = null;
	load_sd_array = null;
	count = 0;
	level = 0;
	pos = 0;
	flags = 0;
	version = 0;

	return super.init();
    }
}
