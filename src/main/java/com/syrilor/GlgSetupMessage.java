/*
 * A setup message that adds one GlgObject, held in its object field, to the state GlgMessage
 * keeps. Its init clears that object before running the parent's init and returns whatever the
 * parent returns, so a reused message never keeps an earlier object.
 */
package com.syrilor;

class GlgSetupMessage extends GlgMessage
{
/*------------------------------------------------------------------------
-------------------------------  Fields  ---------------------------------
------------------------------------------------------------------------*/

    GlgObject object;

/*------------------------------------------------------------------------
----------------------------  Constructor  -------------------------------
------------------------------------------------------------------------*/

    GlgSetupMessage( int type )
    {
        super( type );
    }

/*------------------------------------------------------------------------
-------------------------  Extended Methods  -----------------------------
------------------------------------------------------------------------*/

    GlgMessage init()
    {
        object = null;
        return super.init();
    }

}
