/*
 * Builds message objects whose subclass is chosen by an integer type code, and offers static
 * helpers that each send one message to an object. Every helper gets a message from
 * GlgUtil.NewMessage and passes it to the object's obSendMessage. It then returns the message
 * through GlgUtil.FreeCacheObject to the GlgGlobal.message_array slot named by its index, and only
 * after that does init clear the index. Traverse wraps a caller's message inside a type 21
 * message.
 */
package com.syrilor;

class GlgMessage
{
/**
 * Selects the GlgGlobal.message_array slot that a message is released into; the constructor stores
 * the type code here and init sets it to 0.
 */
int index;

GlgMessage init() {
    index = 0;
    return this;
}

GlgMessage(int idx) {
    index = idx;
}

/**
 * Each code is passed to the subclass constructor, and several codes share one class (16 and 17
 * both give GlgDrawListMessage); any unlisted code, such as 18, yields null.
 */
static GlgMessage NewTypedMessage(int type)
{
    switch( type )
    {
    case 2: return new GlgCloneMessage(type);
    case 5: return new GlgHISetupMessage(type);
    case 6: return new GlgDISetupMessage(type);
    case 7: return new GlgResetMessage(type);
    case 16:
    case 17: return new GlgDrawListMessage(type);
    case 19: return new GlgChangeMessage(type);
    case 20: return new GlgChildChangeMessage(type);
    case 21: return new GlgTraverseMessage(type);
    case 22:
    case 23: return new GlgIsSelectedMessage(type);
    case 24:
    case 25:
    case 26:
	return new GlgCreateCPSelectionMessage(type);
    case 27: return new GlgCreateParentHIMessage(type);
    case 29:
    case 40: return new GlgTraverseAllMessage(type);
    case 30:
    case 31: return new GlgCreateObjectArrayMessage(type);
    case 32: return new GlgClearFlagMessage(type);
    case 33: return new GlgFindResMessage(type);
    case 34: return new GlgFindTagsMessage(type);
    case 35:
    case 36: return new GlgSLMessage(type);
    case 37: return new GlgDrawMessage(type);
    case 38: return new GlgStaticDrawMessage(type);
    case 39: return new GlgUpdateViewportsMessage(type);
    case 42:
    case 43:
    case 44:
    case 45:
    case 46: return new GlgResOPMessage(type);
    default: return null;
    }
}

static int Traverse( GlgObject object, GlgMessage msg )
{
    GlgMessage traverse_msg;
    int retval;

    traverse_msg =
	GlgUtil.NewMessage( 21 );
    ((GlgTraverseMessage) traverse_msg).childMessage = msg;
    retval = object.obSendMessage( traverse_msg );
    if( traverse_msg != null )
    {
	// The index is read before init resets it to 0; doing these steps in the other order would
	// release every message into slot 0.
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ traverse_msg.index ],
	                         traverse_msg );
	traverse_msg.init();
	traverse_msg = null;
    }
    return retval;
}

static void msHISetup( GlgObject object )
{
GlgMessage msg;

msg = GlgUtil.NewMessage(5);
object.obSendMessage(msg);
if(msg != null)
{
    GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
    msg.init();
    msg = null;
}
}


static void msDISetup( GlgObject object )
{
GlgMessage msg;

msg = GlgUtil.NewMessage(6);
// For type 13 objects, the object's parent goes into the setup message before it is sent.
if( object.type == 13 )
   ((GlgSetupMessage)msg).object = GlgHUtil.obGetParent(object);
object.obSendMessage(msg);
if(msg != null)
{
    GlgUtil.FreeCacheObject(GlgGlobal.message_array[msg.index], msg);
    msg.init();
    msg = null;
}
}

static void msDISetupFull( GlgObject object )
{
// The partial setup runs only when partialDISetup is set and fullDISetup is false.
if( object.partialDISetup != null && !object.fullDISetup )
    GlgHUtil.obPartialDISetup( object, object.partialDISetup );
else
    msDISetup( object );
}

static void msReset( GlgObject object )
{
GlgMessage msg;

msg = GlgUtil.NewMessage( 7 );
object.obSendMessage( msg );
if( msg != null )
{
    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
    msg.init();
    msg = null;
}
}

static void msChange( GlgObject object )
{
GlgMessage msg;

msg = GlgUtil.NewMessage( 19 );
object.obSendMessage( msg );
if( msg != null )
{
    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
    msg.init();
    msg = null;
}
}

}
